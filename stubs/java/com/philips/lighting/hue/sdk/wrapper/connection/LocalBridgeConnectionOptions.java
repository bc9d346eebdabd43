/* Stand-in for the bridge SDK's LocalBridgeConnectionOptions (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

public class LocalBridgeConnectionOptions extends BridgeConnectionOptions {
    private final String connectionIp;
    private String userName;

    public LocalBridgeConnectionOptions(String connectionIp, String userName) {
        this.connectionIp = connectionIp;
        this.userName = userName;
    }

    public String getConnectionIp() {
        return connectionIp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
