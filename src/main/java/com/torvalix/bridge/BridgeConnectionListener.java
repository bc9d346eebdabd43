/*
 * Callback contract for a bridge connection's lifecycle: discovery, connection established, lost,
 * resumed or failed, login and pushlink prompts, and bridge readiness after initialization and
 * full configuration. It also exposes connection and authentication state, the current bridge, and
 * hold and heartbeat requests. In the shown code, BridgeStateListener calls onBridgeReady,
 * onBridgeFullConfig, isConnected and onConnectionFailed.
 */
package com.torvalix.bridge;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;

import java.util.List;

public interface BridgeConnectionListener {

    void onBridgeReady(Bridge connectedBridge);

    void onBridgeConnectionFailed(BridgeConnection connection);

    void onNoBridgeForPortalAccount();

    /**
     * BridgeStateListener passes null here when a state update arrives with no bridge while not
     * connected, so implementations must accept a null connection.
     */
    void onConnectionFailed(BridgeConnection connection);

    void onConnectionResumed(BridgeConnection connection);

    void onNoBridgeFound();

    void onConnectionEstablished(BridgeConnection connection);

    void onDiscoveryStarted();

    void acquireConnectionHold();

    void onConnectionLost(BridgeConnection connection);

    void onRemoteQuotaExceeded();

    void onBridgeFullConfig(Bridge connectedBridge);

    void releaseConnectionHold();

    void onBridgeDiscovered(BridgeDiscoveryResult result);

    void onRemoteLoginRequired();

    void onPushlinkRequired(BridgeConnection connection);

    void onBridgesDiscovered(List<BridgeDiscoveryResult> list);

    void requestHeartbeat(BridgeStateCacheType cacheType);

    boolean isAuthenticated();

    /**
     * BridgeStateListener reads this to decide whether a state update without a bridge counts as a
     * connection failure.
     */
    boolean isConnected();

    Bridge getBridge();
}
