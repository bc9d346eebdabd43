/*
 * Runs each time the app returns to the foreground, and reconciles the bridge connection there. It
 * reloads the persisted bridge shadow into the shared BridgeConnectionManager, records one
 * connection status, and picks a recovery step. A connected bridge gets a full-state sync as a
 * heartbeat. If that sync throws, the manager is disconnected and then goes down the same
 * reconnect-or-search path as a bridge that was never connected.
 */
package com.torvalix.norrimex.application;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene2.BridgePersistUtil;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class ConnectionChecker {
    public static void checkConnection(BridgeConnectionManager bridgeManager) {
        // The shadow is reloaded before any check, so hasBridgeShadow in reconnectBridge reflects
        // what is persisted now.
        bridgeManager.setBridgeShadow(BridgePersistUtil.loadBridge());

        if (bridgeManager.isConnected()) {

            // There are three connected cases. Authenticated with remote needs no reconnect.
            // Authenticated only is "connected_local" and reconnects. Connected but not
            // authenticated is "connected_remote" and also reconnects. Every connected case then
            // runs the heartbeat.
            if (bridgeManager.isAuthenticated() && bridgeManager.isRemoteConnected()) {
                SystemTracker.trackAppOpenConnectionStatus("connected_local_remote");
            }

            else if (bridgeManager.isAuthenticated()) {
                SystemTracker.trackAppOpenConnectionStatus("connected_local");
                bridgeManager.tryReconnect();
            }
            else {
                SystemTracker.trackAppOpenConnectionStatus("connected_remote");
                bridgeManager.tryReconnect();
            }
            checkHeartbeat(bridgeManager);
        }

        else {
            reconnectBridge(bridgeManager);
        }
    }

    /**
     * With a stored shadow it retries that bridge. Without one it clears the system logging prefs
     * and starts a fresh search.
     */
    private static void reconnectBridge(BridgeConnectionManager bridgeManager) {
        if (bridgeManager.hasBridgeShadow()) {
            SystemTracker.trackAppOpenConnectionStatus("not_connected_ip_exists");
            bridgeManager.tryReconnect();
        }
        else {
            SystemTracker.trackAppOpenConnectionStatus("not_connected");
            SharedPrefManager.getInstance().clearSystemLogging();
            bridgeManager.startSearch();
        }
    }

    /**
     * Any exception from syncFullState counts as a stale connection, so the manager is
     * disconnected before the reconnect path runs.
     */
    private static void checkHeartbeat(final BridgeConnectionManager bridgeManager) {
        try {
            bridgeManager.getBridgeInteraction().syncFullState();
        }

        catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            e.printStackTrace();
            SystemTracker.trackDevStat("excptn_hrtbt_ap_frgrnd");
            disconnectBridge(bridgeManager);
            reconnectBridge(bridgeManager);
        }
    }

    /**
     * A failing disconnect is logged and swallowed, so checkHeartbeat still goes on to
     * reconnectBridge.
     */
    private static void disconnectBridge(BridgeConnectionManager bridgeManager) {
        try {
            bridgeManager.disconnectIfConnected();
        }

        catch (Exception e) {
            e.printStackTrace();
            SystemTracker.trackDevStat("excptn_disconnect_bridge");
            AnalyticsTracker.getInstance().logException(e);
        }
    }
}
