/* Stand-in for the bridge SDK's BridgeBuilder (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateUpdatedCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.LocalBridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.LocalBridgeConnectionOptions;

import java.util.ArrayList;
import java.util.List;

public class BridgeBuilder {
    private final String appName;
    private final String deviceName;
    private String ipAddress;
    private String bridgeId;
    private BridgeConnectionType connectionType = BridgeConnectionType.LOCAL;
    private BridgeConnectionCallback connectionCallback;
    private final List<BridgeStateUpdatedCallback> stateCallbacks = new ArrayList<>();

    public BridgeBuilder(String appName, String deviceName) {
        this.appName = appName;
        this.deviceName = deviceName;
    }

    public BridgeBuilder setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public BridgeBuilder setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
        return this;
    }

    public BridgeBuilder setConnectionType(BridgeConnectionType connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public BridgeBuilder setBridgeConnectionCallback(BridgeConnectionCallback callback) {
        this.connectionCallback = callback;
        return this;
    }

    public BridgeBuilder addBridgeStateUpdatedCallback(BridgeStateUpdatedCallback callback) {
        stateCallbacks.add(callback);
        return this;
    }

    /** A bridge with a local connection to the address (its user name comes from Persistence once the id is known). */
    public Bridge build() {
        Bridge bridge = new Bridge(bridgeId, appName, deviceName);
        bridge.setBridgeConnectionCallback(connectionCallback);
        for (BridgeStateUpdatedCallback callback : stateCallbacks) {
            bridge.addBridgeStateUpdatedCallback(callback);
        }
        if (ipAddress != null && connectionType != BridgeConnectionType.REMOTE) {
            bridge.addBridgeConnection(new LocalBridgeConnection(new LocalBridgeConnectionOptions(ipAddress, null)));
        }
        return bridge;
    }
}
