/*
 * Turns local broadcasts about bridge search, connection, pushlink, data sync and locale into
 * SystemTracker analytics. It also starts or stops the foreground connection service. Three
 * timestamps mark a pending search, connection attempt and pushlink. The matching end event
 * reports the elapsed time and resets the timestamp to 0, so 0 means nothing is being timed.
 * registerReceiver2 creates a new instance for each call, so the timers pair up only within one
 * registered instance.
 */
package com.torvalix.norrimex.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torvalix.common.Logger;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.connection.ConnectionForegroundService;
import com.torvalix.norrimex.factory.SharedPrefManager;

import java.util.ArrayList;

public class SystemEventsReceiver extends BroadcastReceiver {

    private BridgeConnectionManager bridgeManager;
    private BridgeDataManager bridgeData;

    /**
     * Wall-clock start times in milliseconds. Each stays 0 until its start broadcast arrives.
     */
    private long searchStartTime;
    private long connectionTryTime;
    private long pushlinkStartTime;

    /**
     * Reads the BridgeConnectionManager singleton, so it must be initialized before
     * registerReceiver2 creates this receiver.
     */
    public SystemEventsReceiver() {
        bridgeManager = BridgeConnectionManager.getInstance();
        bridgeData = bridgeManager.getResourceStore();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("SystemEventsBroadcastListener", "broadcast received " + intent.getAction());

        // Any action without a matching case is received and ignored.
        switch (intent.getAction()) {

            // A lost connection closes any pending attempt timer as a failure and stops the
            // foreground service.
            case "bridge_connection_lost":
                handleConnectionLost();
                break;

            case "bridge_connection_failed":
                SystemTracker.trackBridgeConnectionFailed("connection_failed");
                reportConnectionFailure();
                break;

            // A pushlink timeout is only tracked. Both connectionTryTime and pushlinkStartTime
            // stay set.
            case "bridge_connection_pushlink_timeout":
                SystemTracker.trackBridgeConnectionFailed("pushlink_timeout");
                break;

            case "bridge_searching_timeout":
                SystemTracker.trackBridgeConnectionFailed("ip_search_failed");
                reportConnectionFailure();
                break;

            case "bridge_searching_started":
                searchStartTime = System.currentTimeMillis();
                break;

            // Both search outcomes close the search timer. Only the multi-bridge case also reports
            // the bridge count.
            case "bridge_searching_multi_bridge":
                handleMultiBridge(intent);
                reportSearchTime();
                break;

            case "bridge_searching_single_bridge":
                reportSearchTime();
                break;

            case "bridge_connection_trying":
                connectionTryTime = System.currentTimeMillis();
                break;

            case "bridge_connection_success":
                handleConnectionSuccess();
                break;

            case "hue_system_data_sync":
                // Reads the current contents of the data store when the sync broadcast arrives.
                SystemTracker.trackLightsSnapshot(bridgeData.getAllLightsGroup(), bridgeData.getLightGroups(), bridgeData.getSwitches());
                break;

            case "app_connect_pushlink_started":
                pushlinkStartTime = System.currentTimeMillis();
                break;

            case "bridge_state_update_bridge_null":
                SystemTracker.trackNullBridgeReceived();
                break;

            case "common_broadcast_locale_updated":
                handleLocaleUpdate(intent);
                break;

        }
    }

    private void handleConnectionLost() {
        SystemTracker.trackBridgeDisconnected();
        reportConnectionFailure();
        ConnectionForegroundService.stopConnectionService();
    }

    /**
     * reportConnectionTime must run before reportPushlinkTime, because it reports only while
     * pushlinkStartTime is 0. For example, with a try at t=1000, a pushlink at t=3000 and success
     * at t=9000, no connect time is reported, a pushlink time of 6000 is reported, and
     * connectionTryTime stays 1000.
     */
    private void handleConnectionSuccess() {
        SystemTracker.trackFirstConnect();
        saveBridgeWifiSsid();
        reportConnectionTime();
        reportPushlinkTime();
        ConnectionForegroundService.startConnectionService();
    }

    private void saveBridgeWifiSsid() {
        String ssid = AndroidVersions.getWifiSsid();
        // A null or empty SSID leaves the stored bridge SSID unchanged.
        if (!TextUtils.isEmpty(ssid)) {
            SharedPrefManager.getInstance().setWifiSsidBridge(ssid);
        }
    }

    private void handleLocaleUpdate(Intent intent) {
        Bundle data = intent.getBundleExtra("data");
        // A missing bundle or key is tracked as an empty locale string.
        String localeNew = data != null ? data.getString("common_broadcast_locale_updated", "") : "";
        SystemTracker.trackLanguageUpdated(localeNew);
    }

    private void handleMultiBridge(Intent intent) {
        // A missing bundle or key, or a value that is not an ArrayList, throws inside the try and
        // is only printed, so no count is tracked.
        try {
            Bundle b = intent.getBundleExtra("data");
            ArrayList multiBridge = (ArrayList) b.getSerializable("multi_bridge");
            SystemTracker.trackMultiBridgeFound(multiBridge.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportSearchTime() {
        // Only a search with a recorded start is timed. The reset stops a later result from
        // reporting the same search again.
        if (searchStartTime != 0) {
            SystemTracker.trackBridgeScanTime(System.currentTimeMillis() - searchStartTime);
            searchStartTime = 0;
        }
    }

    private void reportPushlinkTime() {
        if (pushlinkStartTime != 0) {
            SystemTracker.trackPushlinkTime(System.currentTimeMillis() - pushlinkStartTime);
            pushlinkStartTime = 0;
        }
    }

    private void reportConnectionTime() {
        // For example, a try at t=2000 and success at t=5000 with no pushlink gives 3000 ms.
        if (pushlinkStartTime == 0 && connectionTryTime != 0) {
            SystemTracker.trackBridgeConnectTime(System.currentTimeMillis() - connectionTryTime);
            connectionTryTime = 0;
        }
    }

    private void reportConnectionFailure() {
        // For example, a try at t=5000 and failure at t=12000 reports 7000 ms and clears the
        // timer. With no recorded try, nothing is reported.
        if (connectionTryTime != 0) {
            SystemTracker.trackBridgeConnectFailedTime(System.currentTimeMillis() - connectionTryTime);
            connectionTryTime = 0;
        }
    }

    /**
     * Each call registers one new receiver with its own timers on the LocalBroadcastManager for
     * this context.
     */
    public static void registerReceiver2(Context context) {
        {
            IntentFilter filter = new IntentFilter("hue_system_data_sync");
            filter.addAction("bridge_searching_timeout");
            filter.addAction("bridge_connection_lost");
            filter.addAction("bridge_connection_failed");
            filter.addAction("bridge_connection_pushlink_timeout");
            filter.addAction("bridge_searching_started");
            filter.addAction("bridge_searching_multi_bridge");
            filter.addAction("bridge_searching_single_bridge");
            filter.addAction("bridge_connection_trying");
            filter.addAction("bridge_connection_success");
            filter.addAction("bridge_state_update_bridge_null");
            filter.addAction("app_connect_pushlink_started");

            // quick tile listener
            filter.addAction("app_quick_tile_changed");

            // app language listener
            filter.addAction("common_broadcast_locale_updated");

            LocalBroadcastManager.getInstance(context).registerReceiver(new SystemEventsReceiver(), filter);
        }
    }
}
