/*
 * Runs sensor discovery and creates or renames sensor-related resources on the connected bridge.
 * startSearch marks a search running, takes a connection hold and asks the bridge for new devices.
 * The shared callback records whether any reported batch holds a presence sensor; when the search
 * finishes it releases the hold, clears the running flag, requests a full-config heartbeat and
 * broadcasts completion. getCacheType reports the sensors-and-switches cache type to the base
 * class. Create and rename calls use the base class's connection type and wrapped callbacks and
 * reach the bridge only when connected.
 */
package com.torvalix.bridge2;

import android.support.annotation.NonNull;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.connection.FoundDevicesCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.PresenceSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.rule.Rule;
import com.torvalix.common.BaseApplication;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.AppResources;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;

import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Motion sensor manager. Uses its own bridge state cache type and
 * switches back to the full cache after discovery.
 * </p>
 */
public class MotionSensorInteractionManager extends BridgeRequest {

    private final BridgeDataManager listener;
    /**
     * Keeps a second startSearch from starting another search until onDeviceSearchFinished clears
     * it.
     */
    private boolean searchRunning;
    /**
     * Reset at each new search and set once any batch holds a PresenceSensor; read through
     * hasSensorsFound.
     */
    private boolean sensorsFound;

    private FoundDevicesCallback searchCallback = new FoundDevicesCallback() {
        @Override
        public void onDevicesFound(Bridge bridge, List<Device> list, List<HueError> list2) {
            Logger.debug(getTag(), "on Device found intermediate " + list.toString() + ", Errors : " + list2.toString());
            // The OR keeps the flag sticky: if batch one holds a presence sensor and batch two
            // does not, it stays true.
            sensorsFound = sensorsFound || containsPresenceSensor(list);
        }

        // A null or empty batch counts as holding no presence sensor.
        private boolean containsPresenceSensor(List<Device> list) {
            boolean result = false;
            if(list != null && !list.isEmpty()) {
                for (Device device : list) {
                    if(device instanceof PresenceSensor) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        public void onDeviceSearchFinished(Bridge bridge, List<HueError> list) {
            Logger.debug(getTag(), "on Device search finished , ERRORS: " + list.toString());
            // Releases the hold taken in startSearch, one release for each search.
            bridgeManager.releaseConnectionHold();
            searchRunning = false;

            //Switch back to full cache after
            bridgeManager.requestHeartbeat(BridgeStateCacheType.FULL_CONFIG);
            // Broadcast whether or not the search reported errors.
            EventLogger.sendBroadcast("motion_sensors_search_finished", getTag());
        }
    };

    public MotionSensorInteractionManager(BridgeConnectionListener bridgeConnectionListener, BridgeStateListener stateNotifier, BridgeDataManager sensorListener) {
        super(bridgeConnectionListener, stateNotifier);
        this.listener = sensorListener;
    }

    @Override
    @NonNull
    protected BridgeStateCacheType getCacheType() {
        return BridgeStateCacheType.SENSORS_AND_SWITCHES;
    }

    @Override
    protected String getTag() {
        return "MotionSensorInteractionManager";
    }

    /**
     * When disconnected it reports failure straight to the unwrapped callback, with success false,
     * code 0 and an empty error map.
     */
    public void createRule(Rule rule, BridgeOperationCallback callback) {
        if(bridgeManager.isConnected()) {
            bridgeManager.getBridge().createResource(rule, getConnectionType(), wrapCallback(callback));
        } else {
            //fail
            callback.onResult(false, 0, new HashMap<String, String>());
        }
    }

    /**
     * When disconnected it returns false and never calls the callback, so the caller must handle
     * that case.
     */
    public boolean createResourceLink(ResourceLink resourceLink, BridgeOperationCallback callback) {
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            bridgeManager.getBridge().createResource(resourceLink, getConnectionType(), wrapCallback(callback));
        }
        return connected;
    }

    public boolean renameSensor(Sensor sensor, String newName, BridgeOperationCallback callback) {
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            DeviceConfiguration configuration = new SensorConfiguration();
            configuration.setName(newName);
            // Only the new name is set in the configuration, and unlike the other requests no
            // connection type is passed.
            sensor.updateConfiguration(configuration, wrapCallback(callback));
        }
        return connected;
    }

    /**
     * The connection is checked first, so the toast appears only when disconnected; a call during
     * a running search does nothing and keeps sensorsFound.
     */
    public void startSearch() {
        if (bridgeManager.isConnected()) {
            if (!searchRunning) {
                searchRunning = true;
                sensorsFound = false;
                bridgeManager.acquireConnectionHold();
                bridgeManager.getBridge().findNewDevices(getConnectionType(), searchCallback);
            }
        } else {
            Toaster.showToast(BaseApplication.getAppContext(), AppResources.StringIds.not_connected);
        }
    }

    public boolean isSearching() {
        return searchRunning;
    }

    /**
     * During a search this reflects only the batches reported so far.
     */
    public boolean hasSensorsFound() {
        return sensorsFound;
    }
}
