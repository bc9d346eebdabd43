/*
 * Keeps the bridge connection in step with Wi-Fi by reacting to connectivity broadcasts. onReceive
 * sorts each broadcast into Wi-Fi connected, still connecting, or lost, and routes it to
 * handleWifiConnected or handleWifiLost. The connected path compares the stored bridge and SSID
 * with the manager's, then resets, reconnects or sends a heartbeat. The lost path only sends a
 * heartbeat when one is due. Two static timestamps persist across receiver instances in the
 * process and throttle reconnects to one per 30 minutes and lost-path heartbeats to one per hour.
 */
package com.torvalix.norrimex.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvalix.common.Logger;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.hue.scene2.BridgePersistUtil;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class WifiReceiver extends BroadcastReceiver {

    /**
     * Starts at 0 so the first check passes at once. It is set back to 0 when a new bridge shadow
     * arrives, so the matching-SSID branch can retry immediately after the reset.
     */
    private static long lastConnectAttempt = 0;
    private static long lastHeartbeat = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An exception from either handler is caught at the end of this method, printed and
            // reported, so it does not escape onReceive.
            NetworkInfo netInfo = intent.getParcelableExtra(
                    ConnectivityManager.EXTRA_NETWORK_INFO);

            /*
            Only one models will be true at time, they can be false all at once and that means that
            the wifi has just been disconnected
             */
            if (netInfo == null) {
                handleWifiLost();
            } else if (netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                handleWifiConnected();
            } else if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING ||
                    netInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                // still connecting, wait for the final state
            } else {
                // Reached for disconnected and other states. It is also reached for a connected
                // network that is not Wi-Fi, such as mobile data, which is treated like losing
                // Wi-Fi.
                handleWifiLost();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }
    }

    private void handleWifiConnected() {
        String newSsid = AndroidVersions.getWifiSsid();
        String oldSsid = SharedPrefManager.getInstance().getWifiSsidBridge();

        BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
        BridgeShadow newBridgeShadow = BridgePersistUtil.loadBridge();
        BridgeShadow oldBridgeShadow = manager.getBridgeShadow();

        // A stored shadow that differs from the manager's replaces it after a full reset. An equal
        // one leaves the manager untouched here, and the SSID checks below still run.
        if (newBridgeShadow == null) {
            // no stored bridge
            manager.tryReconnect();
        } else if (!newBridgeShadow.equals(oldBridgeShadow)) {
            Logger.debug("WifiReceiver", "received new shadow");
            SystemTracker.trackEventByName("new_bridge_shadow");
            lastConnectAttempt = 0;
            manager.resetAndDisconnect();
            manager.setBridgeShadow(newBridgeShadow).tryReconnect();
        }

        if (oldSsid.equals(newSsid)) {
            Logger.debug("WifiReceiver", "ssid matched new " + newSsid + ", old " + oldSsid);
            if (manager.isConnected()) {
                Logger.debug("WifiReceiver", "already connected");
                sendHeartbeat();
            } else if (System.currentTimeMillis() - lastConnectAttempt > 30 * 60 * 1000) {
                lastConnectAttempt = System.currentTimeMillis();
                SystemTracker.trackEventByName("got_wifi_trying_connection");

                if (manager.hasBridgeShadow()) {
                    // if we have no home bridge, then dont try reconnecting
                    manager.tryReconnect();
                }
            }
        } else {
            // On a different network, reconnect only if a bridge shadow is known; otherwise drop
            // any current connection.
            if (manager.hasBridgeShadow()) {
                manager.tryReconnect();
            } else {
                manager.resetAndDisconnect();
            }
            Logger.debug("WifiReceiver", "ssid did not match new " + newSsid + ", old " + oldSsid);
        }
    }

    private void handleWifiLost() {
        BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
        // Acts only while the manager still reports a connection. The 60 * 60 * 1000 = 3,600,000
        // ms check limits these heartbeats to one per hour.
        if (manager.isConnected()) {

            if (manager.getBridgeSession() == null) {
                SystemTracker.trackDevStat("brdge_conctn_null_wifi_receiver");
            } else if (System.currentTimeMillis() - lastHeartbeat > 60 * 60 * 1000) {
                // if it has been more than a hour since last heartbeat, send heartbeat to if still connected
                sendHeartbeat();
            }
        }
    }

    private void sendHeartbeat() {
        try {
            // Stamped before the sync, so a sync that throws still counts toward the one-hour
            // limit in handleWifiLost.
            lastHeartbeat = System.currentTimeMillis();
            BridgeConnectionManager.getInstance().getBridgeInteraction().syncFullState();
            SystemTracker.trackEventByName("no_wifi_trying_heartbeat");
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);

            SystemTracker.trackDevStat("exception_no_wifi_trying_heartbeat");
        }
    }
}
