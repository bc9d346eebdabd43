/* Stand-in for the bridge SDK's RemoteBridgeConnectionOptions (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

public class RemoteBridgeConnectionOptions extends BridgeConnectionOptions {
    private final String bridgeId;
    private final String deviceId;
    private final String callbackUrl;
    private final String accountId;
    private final String clientId;
    private final String clientSecret;
    private final String appName;
    private final String deviceName;
    private final String appId;
    private final String appVersion;

    public RemoteBridgeConnectionOptions(String bridgeId, String deviceId, String callbackUrl, String accountId, String clientId,
            String clientSecret, String appName, String deviceName, String appId, String appVersion) {
        this.bridgeId = bridgeId;
        this.deviceId = deviceId;
        this.callbackUrl = callbackUrl;
        this.accountId = accountId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.appName = appName;
        this.deviceName = deviceName;
        this.appId = appId;
        this.appVersion = appVersion;
    }

    public String getBridgeId() {
        return bridgeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
