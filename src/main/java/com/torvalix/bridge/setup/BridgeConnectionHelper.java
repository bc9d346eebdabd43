/*
 * Discovers Hue bridges and connects to one of them, locally or remotely, through the Hue SDK, and
 * reports each outcome to a BridgeConnectionListener. startSearch arms two search timeouts and
 * then starts BridgeDiscovery. The discovery callback cancels those timeouts and reports whether
 * it found no bridge, one bridge or several. connect and connectRemoteBridge both pass through
 * ensureBridge, which keeps one Bridge in a field and reuses it only while the bridge id matches.
 * A single connectionCallback, shared by local and remote connections, turns SDK ConnectionEvents
 * into listener calls. The TimeoutScheduler ids are shared: discovery uses ids 1 to 3, and
 * connection events cancel id 4.
 */
package com.torvalix.bridge.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionProvider;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateUpdatedCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.ConnectionEvent;
import com.philips.lighting.hue.sdk.wrapper.connection.RemoteBridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.RemoteBridgeConnectionOptions;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscovery;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryCallback;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeBuilder;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge2.SharedPrefManager;
import com.torvalix.hue.scene.BridgeWrapper;
import com.torvalix.common.Logger;
import com.torvalix.common.timeout.TimeoutEvents;
import com.torvalix.common.timeout.TimeoutScheduler;
import com.torvalix.common.util.AndroidVersions;

import java.util.List;
import java.util.UUID;

/**
 * Helper class to discover Hue Bridges and make connection to Bridge or handle their state.
 */
public class BridgeConnectionHelper {
    /**
     * Reset each time timeouts are scheduled; it is used only to log how long discovery took.
     */
    private long searchStartTime;
    public BridgeConnectionListener listener;
    public TimeoutScheduler timeouts;

    private BridgeDiscovery bridgeDiscovery = new BridgeDiscovery();
    /**
     * Counts the searches this instance has started and is never reset, so each later search gets
     * a longer timeout.
     */
    private int searchAttempt = 0;

    /**
     * The one bridge this helper works with, built by ensureBridge or adopted in
     * connectRemoteBridge; the connection callback reads its identifier.
     */
    private Bridge bridge;
    /**
     * Set only when connectRemoteBridge adds a remote connection; it is persisted once that remote
     * connection reports CONNECTED.
     */
    private String remoteGuid;

    public BridgeConnectionHelper(TimeoutScheduler timeoutScheduler, BridgeConnectionListener listener) {
        this.searchStartTime = System.currentTimeMillis();
        this.timeouts = timeoutScheduler;
        this.listener = listener;
    }

    /**
     * Timeouts are armed before the search starts, so cancelTimeouts in the discovery callback
     * finds them scheduled; calling this again reschedules them with a longer delay.
     */
    public void startSearch() {
        Logger.debug("BridgeDiscoveryAndConnectionHelper", "Starting Bridge Ip Scan");
        scheduleTimeouts();
        bridgeDiscovery.search(this.discoveryCallback);
        this.listener.onDiscoveryStarted();
    }

    /**
     * A return code other than SUCCESS is reported as no bridge found, after the search timeouts
     * are cancelled.
     */
    private BridgeDiscoveryCallback discoveryCallback = new BridgeDiscoveryCallback() {

        @Override
        public void onFinished(List<BridgeDiscoveryResult> discoveryResults, ReturnCode returnCode) {
            Logger.info("BridgeDiscoveryAndConnectionHelper", "on finished of bridge discovery call back " + returnCode.name());
            if (returnCode == ReturnCode.SUCCESS) {
                handleSearchResults(discoveryResults);
            } else {
                cancelTimeouts();
                listener.onNoBridgeFound();
            }
        }

        // Timeouts are cancelled first whatever the result. A null or empty list gives
        // onNoBridgeFound, exactly one entry gives onBridgeDiscovered with that entry, and more
        // gives onBridgesDiscovered with the whole list.
        private void handleSearchResults(List<BridgeDiscoveryResult> discoveryResults) {

            cancelTimeouts();

            if (discoveryResults != null && !discoveryResults.isEmpty()) {

                // The first entry is always logged but is handed on alone only when it is the sole
                // result.
                final BridgeDiscoveryResult discoveryResult = discoveryResults.get(0);

                Logger.info("BridgeDiscoveryAndConnectionHelper", "Possible Bridge found " + discoveryResult.getUniqueID() + " ;; "
                        + discoveryResult.getIP() + " time taken " + (System.currentTimeMillis() - searchStartTime));

                if (discoveryResults.size() == 1) {  // only one bridge found
                    listener.onBridgeDiscovered(discoveryResult);
                } else { // multiple bridges are found
                    listener.onBridgesDiscovered(discoveryResults);
                }
            } else {

                Logger.debug("BridgeDiscoveryAndConnectionHelper", "No Possible bridge found : " + discoveryResults);
                listener.onNoBridgeFound();
            }
        }
    };

    // Timeout ids 2 and 3 are the two search timeouts; each retry waits 2 seconds longer.
    private void scheduleTimeouts(){
        // Attempt 0 gives 40000, so id 2 fires at 40000/6 = 6666 (integer division) and id 3 at
        // 20000; attempt 1 gives 42000, so 7000 and 21000.
        final long timeout = 40000 + (searchAttempt * 2000);
       timeouts.schedule(2, timeout / 6, new TimeoutEvents.BridgeSearchTimeout("bridge_searching_timeout_10"));
       timeouts.schedule(3, timeout / 2, new TimeoutEvents.BridgeSearchTimeout("bridge_searching_timeout_30"));

        // Incremented after scheduling, so the first search uses the base value of 40000.
        searchAttempt++;
        searchStartTime = System.currentTimeMillis();
    }

    /**
     * Disconnects every connection of the bridge passed in, not the bridge field, and leaves the
     * field unchanged.
     */
    public void disconnectBridge(Bridge bridge) {
        final List<BridgeConnection> connections = bridge.getBridgeConnections();
        for (BridgeConnection connection : connections) {
            connection.disconnect();
        }
    }

    /**
     * Clears search timeout ids 1 to 3; id 4 is left for the connection callback to cancel.
     */
    private void cancelTimeouts() {
        timeouts.cancel(1);
        timeouts.cancel(2);
        timeouts.cancel(3);
    }

    /**
     * ensureBridge stores the bridge in the field, so its return value is not needed before
     * connecting.
     */
    public void connect(String lastBridgeId, String lastBridgeIp, BridgeStateUpdatedCallback bridgeStateListener) {

        Logger.debug("BridgeDiscoveryAndConnectionHelper", "Request to connect with ip : " + lastBridgeIp + " and id " + lastBridgeId);
        ensureBridge(lastBridgeId, lastBridgeIp, bridgeStateListener);
        bridge.connect();

    }

    @NonNull
    private Bridge ensureBridge(String lastBridgeId, String bridgeIp, BridgeStateUpdatedCallback bridgeStateListener) {
        // Reuse needs both an existing bridge and a non-null id equal to its identifier; a null id
        // always leads to a new bridge being built.
        if (bridge != null && lastBridgeId != null) {
            if (lastBridgeId.equals(bridge.getIdentifier())) {
                // Bridge ID match, reuse the existing bridge
                return bridge;
            }else {
                // Disconnect the bridge if exists
                Logger.warn("BridgeDiscoveryAndConnectionHelper", "disconnecting old bridge because of id mismatch");
                // The mismatched bridge is disconnected before the field is overwritten below.
                bridge.disconnect();
            }
        }

        String norriMex = "norriMex";
        String deviceName = "deviceName_xyz";

        BridgeBuilder bridgeBuilder = new BridgeBuilder(norriMex, deviceName);
        bridgeBuilder.setIpAddress(bridgeIp);
        bridgeBuilder.setBridgeId(lastBridgeId);

        // Registering the shared connectionCallback sends this bridge's events to the listener,
        // and the caller's state callback is attached as well.
        bridgeBuilder.setConnectionType(BridgeConnectionType.LOCAL)
                .setBridgeConnectionCallback(connectionCallback)
                .addBridgeStateUpdatedCallback((bridgeStateListener));

        // The new bridge replaces the field and becomes the one that callbacks read.
        bridge = bridgeBuilder.build();
        return bridge;
    }

    /**
     * Events not handled by any branch below are ignored.
     */
    private BridgeConnectionCallback connectionCallback = new BridgeConnectionCallback() {  // Internal Bridge Sdk Callback

        @Override
        public void onConnectionEvent(BridgeConnection bridgeConnection, ConnectionEvent connectionEvent) {

            Logger.debug("BridgeDiscoveryAndConnectionHelper", "Bridge onConnectionEvent " + connectionEvent.name() + " bridge connection "+
                                                           (bridgeConnection == null ? "NULL" : bridgeConnection.toString()));

            if (connectionEvent == ConnectionEvent.CONNECTED) {

                // A remote connection stores remoteGuid under the bridge identifier, so the next
                // connectRemoteBridge reuses it; a local connection gets a request timeout of 3 on
                // its options instead.
                if (bridgeConnection instanceof RemoteBridgeConnection) {
                    SharedPrefManager.getInstance().setRemoteGuid(bridge.getIdentifier(), remoteGuid);
                } else {
                   bridgeConnection.getConnectionOptions().setRequestTimeout(3);
                }

                // A connection that is not yet authenticated is not reported on CONNECTED; only
                // the AUTHENTICATED branch reports it.
                if (bridgeConnection.isAuthenticated()){
                    listener.onConnectionEstablished(bridgeConnection);
                }

                // Timeout 4 is cancelled on CONNECTED whether or not the connection is
                // authenticated.
                timeouts.cancel(4);

            } else if (connectionEvent == ConnectionEvent.LINK_BUTTON_NOT_PRESSED) {

                listener.onPushlinkRequired(bridgeConnection);

            } else if (connectionEvent == ConnectionEvent.AUTHENTICATED) {

                listener.onConnectionEstablished(bridgeConnection);

            } else if (connectionEvent == ConnectionEvent.CONNECTION_LOST) {

                // The mapping is crossed against the names: CONNECTION_LOST calls
                // onConnectionFailed, while DISCONNECTED below calls onConnectionLost.
                listener.onConnectionFailed(bridgeConnection);

            } else if (connectionEvent == ConnectionEvent.DISCONNECTED) {

                listener.onConnectionLost(bridgeConnection);

            } else if (connectionEvent == ConnectionEvent.COULD_NOT_CONNECT ||
                    connectionEvent == ConnectionEvent.NOT_AUTHENTICATED) {

                // A failed attempt stops timeout 4 before the failure is reported.
                timeouts.cancel(4);
                listener.onBridgeConnectionFailed(bridgeConnection);

            } else if (connectionEvent == ConnectionEvent.CONNECTION_RESTORED) {

                listener.onConnectionResumed(bridgeConnection);
            } else if (connectionEvent == ConnectionEvent.LOGIN_REQUIRED ||
                       connectionEvent == ConnectionEvent.TOKEN_EXPIRED ||
                       connectionEvent == ConnectionEvent.TOKEN_UNKNOWN ||
                       connectionEvent == ConnectionEvent.TOKEN_BRIDGE_MISMATCH) {

                // Four login and token events all lead to the same listener call.
                listener.onRemoteLoginRequired();
            } else if (connectionEvent == ConnectionEvent.NO_BRIDGE_FOR_PORTAL_ACCOUNT) {
                listener.onNoBridgeForPortalAccount();
            } else if (connectionEvent == ConnectionEvent.RATE_LIMIT_QUOTA_VIOLATION) {
                listener.onRemoteQuotaExceeded();
            }
        }

        @Override
        public void onConnectionError(BridgeConnection bridgeConnection, List<HueError> list) {
            // Errors are only logged; the listener is not told.
            Logger.debug("BridgeDiscoveryAndConnectionHelper", "Bridge onConnectionError " + list.toString());
        }
    };

    /**
     * A non-empty code is set as the authorization URL, and a null or empty one leaves the
     * connection as it is; the shared callback is attached before connect so no events are missed.
     */
    public void connectRemote(String code, BridgeWrapper bridgeWrapper) {
        RemoteBridgeConnection remoteBridgeConnection = bridgeWrapper.getRemoteConnection();
        if (!TextUtils.isEmpty(code)) {
            remoteBridgeConnection.setAuthorizationUrl(code);
        }
        remoteBridgeConnection.setBridgeConnectionCallback(connectionCallback);
        remoteBridgeConnection.connect();
    }

    public Bridge connectRemoteBridge(@Nullable Bridge bridge, String bridgeId, String bridgeIp, String bridgeAccountId,
                                      BridgeStateUpdatedCallback bridgeStateUpdatedCallback) {
        // With no bridge given, ensureBridge builds or reuses one; a given bridge is adopted into
        // the field so the callback reads its identifier.
        if (bridge == null) {
            bridge = ensureBridge(bridgeId, bridgeIp, bridgeStateUpdatedCallback);
        } else {
            this.bridge = bridge;
        }

        // Add the remote connection only if the bridge has none yet.
        if (bridge.getBridgeConnection(BridgeConnectionType.REMOTE) == null) {
            // An empty stored value means no GUID is saved yet; a new random one is persisted only
            // after the remote connection reports CONNECTED.
            remoteGuid = SharedPrefManager.getInstance().getRemoteGuid(bridgeId);
            if (remoteGuid.isEmpty()) {
                // no GUID stored for this bridge, so create a new one
                Logger.info("BridgeDiscoveryAndConnectionHelper", "No GUID present for this bridge, creating new");
                remoteGuid = UUID.randomUUID().toString();
            }
            // The options combine the bridge id, the GUID and the account id with fixed strings
            // and the app version name.
            RemoteBridgeConnectionOptions connectionOptions = new RemoteBridgeConnectionOptions(bridgeId, remoteGuid, "norrimex://remotelogin",
                    bridgeAccountId, "YOUR_CLIENT_ID",
                    "YOUR_CLIENT_SECRET",
                    "norriMex", "deviceName_xyz", "hue-hello",
                    AndroidVersions.getVersionName());

            // The connection from the provider is cast to RemoteBridgeConnection and attached;
            // because of the check above, repeated calls do not add a second remote connection.
            bridge.addBridgeConnection((RemoteBridgeConnection) BridgeConnectionProvider.getBridgeConnection(connectionOptions, bridge));
        }
        // Returns either the bridge that was passed in or the one from ensureBridge, and in both
        // cases it is also held in the field.
        return bridge;
    }

}
