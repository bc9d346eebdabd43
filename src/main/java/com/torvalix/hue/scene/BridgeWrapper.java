/*
 * Wraps an SDK Bridge for app code: configuration reads, local and remote connection lookups,
 * heartbeats, and renames. Connections are fetched from the bridge on every call, so setBridge
 * takes effect at once for all of them. heartbeat prefers the local connection and falls back to
 * the remote one. updateName changes the local Bridge object and then sends the change through the
 * shared interaction manager. A separate flag records whether markInitialized was called.
 */
package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.connection.LocalBridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.RemoteBridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeInteractionManager;
import com.torvalix.common.Logger;
import com.torvalix.hue.scene2.BridgePersistUtil;

public class BridgeWrapper {
    private Bridge bridge;
    /**
     * Taken from the connection-manager singleton when the wrapper is built; only updateName uses
     * it, and setBridge does not refresh it.
     */
    private BridgeInteractionManager bridgeInteraction = BridgeConnectionManager.getInstance().getBridgeInteraction();
    /**
     * Stays false until markInitialized is called; nothing here clears it, and replacing the
     * bridge through setBridge keeps it.
     */
    private boolean initialized;

    public BridgeWrapper(Bridge bridge) {
        this.bridge = bridge;
    }

    public boolean isV1Model() {
        // Null-checks the configuration. The getters below dereference the configuration and its
        // network or time parts directly, so they expect a fully configured bridge.
        return bridge.getBridgeConfiguration() != null
                && "BSB001".equals(bridge.getBridgeConfiguration().getModelIdentifier());
    }

    public String getName() {
        return bridge.getName();
    }

    public String getUniqueId() {
        return bridge.getBridgeConfiguration().getUniqueIdentifier();
    }

    public String getMac2() {
        return bridge.getBridgeConfiguration().getNetworkConfiguration().getMac();
    }

    public String getIpAddress2() {
        return bridge.getBridgeConfiguration().getNetworkConfiguration().getIpAddress();
    }

    public String getSwVersion2() {
        return bridge.getBridgeConfiguration().getSwVersion();
    }

    public String getTimeZone2() {
        return bridge.getBridgeConfiguration().getTimeConfiguration().getTimeZone();
    }

    public void clearSavedBridge() {
        BridgePersistUtil.clearBridge();
    }

    public boolean updateName(String name, BridgeOperationCallback callback) {
        // The local Bridge takes the new name before the request is sent, and keeps it whatever
        // updateName returns or reports later.
        bridge.setName(name);
        return bridgeInteraction.updateName(name, callback);
    }

    public boolean hasRemoteConnection() {
        // Unlike the other accessors, this tolerates a null bridge.
        return bridge != null && bridge.getBridgeConnection(BridgeConnectionType.REMOTE) != null;
    }

    public String getLoginUrl() {
        // Gives an empty string, not null, when there is no remote connection.
        return hasRemoteConnection() ? getRemoteConnection().getLoginURL() : "";
    }

    public Bridge getBridge() {
        return bridge;
    }

    private LocalBridgeConnection getLocalConnection() {
        return (LocalBridgeConnection) bridge.getBridgeConnection(BridgeConnectionType.LOCAL);
    }

    public RemoteBridgeConnection getRemoteConnection() {
        return (RemoteBridgeConnection) bridge.getBridgeConnection(BridgeConnectionType.REMOTE);
    }

    public boolean isLocalConnected() {
        LocalBridgeConnection connection = getLocalConnection();
        // A missing connection counts as not connected, so callers need no null check.
        return connection != null && connection.isConnected();
    }

    public boolean isRemoteConnected() {
        RemoteBridgeConnection connection = getRemoteConnection();
        return connection != null && connection.isConnected();
    }

    public void disconnectRemote() {
        RemoteBridgeConnection connection = getRemoteConnection();
        if (connection == null) {
            // A missing remote connection is only logged; the call does nothing else.
            Logger.log("MBridge", "Request to disconnect remote but connection is null");
        } else {
            connection.disconnect();
        }
    }

    public void removeRemote() {
        RemoteBridgeConnection connection = getRemoteConnection();
        // Steps run in order: disconnect, invalidate the authorization, then detach the connection
        // from the bridge. With no remote connection nothing happens.
        if (connection != null) {
            connection.disconnect();
            connection.invalidateAuthorization();
            bridge.removeBridgeConnection(connection);
        }
    }

    public void heartbeat(BridgeStateCacheType stateCacheType) {
        LocalBridgeConnection connection = getLocalConnection();
        // A local connection that exists but is disconnected is handled like a missing one and
        // sends the heartbeat down the remote path.
        if (connection != null && connection.isConnected()) {
            connection.getHeartbeatManager().performOneHeartbeat(stateCacheType);
        } else {
            Logger.log("MBridge", "Perform Heartbeat but local is null");
            // fall back to the remote connection
            heartbeatRemote(stateCacheType);
        }

    }

    private void heartbeatRemote(BridgeStateCacheType stateCacheType) {
        RemoteBridgeConnection connection = getRemoteConnection();
        // When neither connection is usable, no heartbeat runs and only log lines are left.
        if (connection != null && connection.isConnected()) {
            connection.getHeartbeatManager().performOneHeartbeat(stateCacheType);
        } else {
            Logger.log("MBridge", "Perform Heartbeat but remote is null");
        }

    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void markInitialized() {
        initialized = true;
    }

    public boolean wasInitialized() {
        return initialized;
    }
}
