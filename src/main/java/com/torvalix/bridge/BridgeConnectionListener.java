package com.torvalix.bridge;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;

import java.util.List;

/**
 * Receives connection, authentication, pushlink and discovery events for a bridge, and answers
 * queries about the current connection state.
 */
public interface BridgeConnectionListener {

    void onBridgeReady(Bridge connectedBridge);

    void onBridgeConnectionFailed(BridgeConnection connection);

    void onAuthenticationRequired();

    /**
     * Can be called with a null connection when a state update arrives without a bridge while not
     * connected.
     */
    void onConnectionFailed(BridgeConnection connection);

    void onConnectionResumed(BridgeConnection connection);

    void onConnectionLost();

    void onConnectionEstablished(BridgeConnection connection);

    void onConnectionStarted();

    void onDisconnected();

    void onConnectionLost(BridgeConnection connection);

    void onAuthenticationSucceeded();

    void onBridgeFullConfig(Bridge connectedBridge);

    void onSearchStarted();

    void onBridgeDiscovered(BridgeDiscoveryResult result);

    void onSearchFinished();

    void onPushlinkRequired(BridgeConnection connection);

    void onBridgesDiscovered(List<BridgeDiscoveryResult> list);

    void onCacheTypeChanged(BridgeStateCacheType cacheType);

    boolean isAuthenticated();

    boolean isConnected();

    Bridge getBridge();
}
