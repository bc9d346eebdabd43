package com.torvalix.bridge2;

import com.philips.lighting.hue.sdk.wrapper.connection.FoundDevicesCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;

import java.util.List;

/**
 * <p>
 * Light interaction
 * </p>
 */
public class LightInteractionManager extends BridgeRequest {

    /**
     * Receives each batch of found devices and the completion of the search.
     */
    private BridgeDataManager listener;
    private boolean searchRunning;
    private final BridgeStateListener stateNotifier;

    private FoundDevicesCallback searchCallback = new FoundDevicesCallback() {
        @Override
        public void onDevicesFound(Bridge bridge, List<Device> list, List<HueError> list2) {

            Logger.debug(getTag(), "on Device found intermediate " + list.toString() + ", Errors : " + list2.toString());
            // May be called several times during one search, once for each batch of devices found.
            listener.setDevices(bridge, list);
        }

        @Override
        public void onDeviceSearchFinished(Bridge bridge, List<HueError> list) {
            Logger.debug(getTag(), "on Device search finished , ERRORS: " + list);
            bridgeManager.releaseConnectionHold();
            searchRunning = false;
            // Completion is reported to the listener only when the search ends without errors.
            // With errors, only the timeout event is logged.
            if(list == null || list.isEmpty()) {
                listener.onLightsAndGroupsSynced(bridge);
            } else {
                EventLogger.sendBroadcast("light_search_timeout", getTag());
            }
        }
    };

    public LightInteractionManager(BridgeConnectionListener bridgeConnectionListener, BridgeDataManager lightListener, BridgeStateListener stateNotifier) {
        super(bridgeConnectionListener, stateNotifier);
        this.listener = lightListener;
        this.stateNotifier = stateNotifier;
    }

    @Override
    protected String getTag() {
        return "LightInteractionManager";
    }

    /**
     * Only one search runs at a time, and nothing starts while disconnected. The start event is
     * logged even when no search was started.
     */
    public void startSearch() {
        if (!searchRunning) {
            if (bridgeManager.isConnected()) {
                searchRunning = true;
                bridgeManager.acquireConnectionHold();
                bridgeManager.getBridge().findNewDevices(getConnectionType(), searchCallback);
            }
        }
        EventLogger.sendBroadcast("light_search_started", getTag());
    }

    /**
     * Same guards as startSearch, but the search is limited to the given serial numbers.
     */
    public void searchLightsBySerial(List<String> serialList) {
        if (!searchRunning) {
            if (bridgeManager.isConnected()) {
                searchRunning = true;
                bridgeManager.acquireConnectionHold();
                bridgeManager.getBridge().findNewDevices(serialList, getConnectionType(), searchCallback);
            }
        }
        EventLogger.sendBroadcast("light_search_started", getTag());
    }

    public boolean isSearching() {
        return searchRunning;
    }

    /**
     * Update light state.
     * @param lightPoint       what to update
     * @param state updated state
     * @param callback the callback object to notify of the result
     * @param fullSync perform background sync after this is complete
     * @param broadcast whether the state change is broadcast
     * @return true if the request could be sent
     */
    public boolean updateLightState(LightPoint lightPoint, LightState state, BridgeOperationCallback callback, boolean fullSync, boolean broadcast) {
        // Returns false without sending anything or calling the callback when disconnected.
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            if (fullSync) {
                // Both listener flags are set before the request is sent.
                stateNotifier.syncAfterLightAndGroupCallback();
            }
            stateNotifier.setBroadcast(broadcast, "light_state_updated");
            lightPoint.updateState(state, getConnectionType(), wrapCallback(callback), true);
        }
        return connected;
    } 

    /**
     * Update light state fast.
     *
     * @param lightPoint       what to update
     * @param state updated state
     * @param callback the callback object to notify of the result
     * @param fullSync perform background sync after this is complete
     * @param broadcast whether the state change is broadcast
     * @return true if the request could be sent
     */
    public boolean updateLightStateFast(LightPoint lightPoint, LightState state, BridgeOperationCallback callback, boolean fullSync, boolean broadcast) {
        // Same guards and flags as updateLightState, but the request goes through updateStateFast.
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            if (fullSync) {
                stateNotifier.syncAfterLightAndGroupCallback();
            }
            stateNotifier.setBroadcast(broadcast, "light_state_updated");
            lightPoint.updateStateFast(state, getConnectionType(), wrapCallback(callback), true);
        }
        return connected;
    }

    /**
     * Update light configuration.
     *
     * @return true if the request could be sent, false otherwise
     */
    public boolean updateLightConfiguration(LightPoint lightPoint, LightConfiguration configuration, BridgeOperationCallback callback) {
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            // Configuration changes are always broadcast.
            stateNotifier.setBroadcast(true, "light_config");
            lightPoint.updateConfiguration(configuration, getConnectionType(), wrapCallback(callback), true);
        }
        return connected;
    }

    public boolean deleteLight(LightPoint lightPoint, BridgeOperationCallback callback) {
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            // Deleting a light always asks for a sync after the callback, whatever the caller
            // wants.
            stateNotifier.syncAfterLightAndGroupCallback();
            bridgeManager.getBridge().deleteDevice(lightPoint, getConnectionType(), wrapCallback(callback));
        }
        return connected;
    }
}
