/*
 * Turns Hue SDK bridge-state update events into calls on a connection listener and a sync
 * listener. A null bridge is broadcast and reported as a connection failure when not connected;
 * otherwise the event type picks which listener methods run. A lights-and-groups update is
 * forwarded once after syncAfterLightAndGroupCallback, or else becomes a broadcast whose on/off
 * flag and event name come from setBroadcast. Both listeners must be set before updates arrive,
 * since they are used without null checks.
 */
package com.torvalix.bridge.listener;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateUpdatedCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateUpdatedEvent;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeStateSyncListener;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;

public class BridgeStateListener extends BridgeStateUpdatedCallback {

    private BridgeConnectionListener connectionListener;
    private BridgeStateSyncListener syncListener;
    // when set, the next lights-and-groups update is pushed to the sync listener once
    private boolean syncPending = false;
    /**
     * Consulted only when no sync is pending.
     */
    private boolean broadcastEnabled = true;
    private String broadcastEvent = "light_state_updated";

    @Override
    public void onBridgeStateUpdated(Bridge bridge, BridgeStateUpdatedEvent event) {
        Logger.info("BridgeStateListener", "Bridge state is updated , event received : " + event + " , bridge : " + bridge);
        if (null == bridge) {
            EventLogger.sendBroadcast("bridge_state_update_bridge_null", "BridgeStateListener");
            // A null bridge during a live connection is only logged and broadcast, not reported as
            // a failure.
            if (!connectionListener.isConnected()) {
                connectionListener.onConnectionFailed(null);
            }
        } else {
            dispatchEvent(bridge, event);
        }
    }

    private void dispatchEvent(Bridge bridge, BridgeStateUpdatedEvent event) {
        // Events not matched below fall through with no effect.
        if (event == BridgeStateUpdatedEvent.INITIALIZED) {
            connectionListener.onBridgeReady(bridge);

        } else if (event == BridgeStateUpdatedEvent.FULL_CONFIG) {
            // A full config refreshes lights, groups and sensors regardless of syncPending, which
            // stays as it was.
            connectionListener.onBridgeFullConfig(bridge);
            syncListener.onLightsAndGroupsSynced(bridge);
            syncListener.onSensorsSynced(bridge);

        } else if (event == BridgeStateUpdatedEvent.LIGHTS_AND_GROUPS) {
            syncLightAndGroup(bridge);

        } else if (event == BridgeStateUpdatedEvent.SENSORS_AND_SWITCHES) {
            syncSensors(bridge);

        } else if (event == BridgeStateUpdatedEvent.RESOURCE_LINKS) {
            syncListener.onResourceLinksSynced(bridge);

        } else if (event == BridgeStateUpdatedEvent.RULES) {
            syncListener.onRulesSynced(bridge);

        } else if (event == BridgeStateUpdatedEvent.SCENES) {
            syncListener.onScenesSynced(bridge);

        } else if (event == BridgeStateUpdatedEvent.SCHEDULES_AND_TIMERS) {
            syncListener.onSchedulesSynced(bridge);
        }
    }

    private void syncLightAndGroup(Bridge bridge) {
        // A pending sync takes precedence over broadcasting and is cleared after one forward, so
        // later updates broadcast again if enabled.
        if (syncPending) {
            syncListener.onLightsAndGroupsSynced(bridge);
            syncPending = false;
            Logger.info("BridgeStateListener", "synced state for light and group ");
        } else if (broadcastEnabled) {
            EventLogger.sendBroadcast(broadcastEvent, "BridgeStateListener");
        } else {
            Logger.info("BridgeStateListener", "light and group updated, no broadcast sent");
        }
    }

    private void syncSensors(Bridge bridge) {
        syncListener.onSensorsSynced(bridge);
    }

    public void setConnectionListener(BridgeConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Returns this for chaining, unlike setConnectionListener.
     */
    public BridgeStateListener setSyncListener(BridgeStateSyncListener syncListener) {
        this.syncListener = syncListener;
        return this;
    }

    /**
     * Arms a one-shot forward of the next lights-and-groups update to the sync listener instead of
     * a broadcast.
     */
    public BridgeStateListener syncAfterLightAndGroupCallback() {
        Logger.info("BridgeStateListener", "syncDataAfterLightAndGroupCallback");
        syncPending = true;
        return this;
    }

    /**
     * A false flag suppresses the broadcast, leaving only a log line for updates with no pending
     * sync.
     */
    public BridgeStateListener setBroadcast(boolean enabled, String evt) {
        broadcastEnabled = enabled;
        broadcastEvent = evt;
        return this;
    }

}
