/*
 * Sends switch, rule, resource-link and sensor requests to the bridge, and runs a search for new
 * devices that records whether a ZLL sensor turned up. Every request first checks
 * bridgeManager.isConnected(). When the bridge is disconnected, some methods return false,
 * createRule and createSensor report false through the callback, and the delete methods do
 * nothing. startDeviceSearch sets searching, clears zllSensorFound, takes a connection hold,
 * broadcasts a start event and passes deviceCallback to findNewDevices. Each batch of results can
 * set zllSensorFound. When the search finishes, the hold is released, searching is cleared, a
 * FULL_CONFIG heartbeat is requested and a finish event is broadcast.
 */
package com.torvalix.bridge2;

import android.support.annotation.NonNull;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.connection.FoundDevicesCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorSubType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.Switch;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.SwitchConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.BridgeResource;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.rule.Rule;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;

import java.util.HashMap;
import java.util.List;

public class DimmerSwitchInteractionManager extends BridgeRequest {

    private BridgeDataManager listener;

    /**
     * True from startDeviceSearch until onDeviceSearchFinished, which blocks a second search and a
     * second hold acquisition while one is running.
     */
    private boolean searching;

    /**
     * Stays set for the rest of a search once any batch held a ZLL sensor, and is reset only by
     * the next startDeviceSearch.
     */
    private boolean zllSensorFound;

    private FoundDevicesCallback deviceCallback = new FoundDevicesCallback() {
        @Override
        public void onDevicesFound(Bridge bridge, List<Device> list, List<HueError> errors) {
            Logger.debug("DimmerSwitchInteractionManager", "on Device found intermediate " + list + ", Errors : " + errors);
            // With batches [light], [ZLL sensor], [] in turn, the flag goes false, true, true,
            // because a later batch without a sensor cannot clear it.
            zllSensorFound = zllSensorFound || containsZllSensor(list);
        }

        // Returns true at the first Sensor whose subtype is ZLL, and false for a null or empty
        // list or a list with no such sensor.
        private boolean containsZllSensor(List<Device> list) {
            if (list != null && !list.isEmpty()) {
                for (Device device : list) {
                    if (device instanceof Sensor && ((Sensor) device).getSensorSubType() == SensorSubType.ZLL) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public void onDeviceSearchFinished(Bridge bridge, List<HueError> errors) {
            Logger.debug("DimmerSwitchInteractionManager", "on Device search finished , ERRORS: " + errors.toString());

            // searching is still true while the search's connection hold is released, and
            // becomes false only afterwards.
            bridgeManager.releaseConnectionHold();
            searching = false;
            // Requests the same FULL_CONFIG cache type that getCacheType reports once the search
            // is over.
            bridgeManager.requestHeartbeat(BridgeStateCacheType.FULL_CONFIG);
            EventLogger.sendBroadcast("dimmer_search_finished", "DimmerSwitchInteractionManager");
        }
    };

    public DimmerSwitchInteractionManager(BridgeConnectionListener bridgeManager, BridgeStateListener stateStore, BridgeDataManager listener) {
        super(bridgeManager, stateStore);
        this.listener = listener;
    }

    @Override
    protected String getTag() {
        return "DimmerSwitchInteractionManager";
    }

    /**
     * Returns true once the request is sent, which is not the same as success, because the outcome
     * arrives later through the wrapped callback. When disconnected it returns false and never
     * calls callback.
     */
    public boolean updateSwitchConfiguration(Switch aSwitch, SwitchConfiguration configuration, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            aSwitch.updateConfiguration(configuration, getConnectionType(), wrapCallback(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports a disconnected bridge through callback with false, code 0 and an empty map, so
     * callers learn of the failure only through the callback.
     */
    public void createRule(final Rule rule, BridgeOperationCallback callback) {

        if (!bridgeManager.isConnected()) {
            callback.onResult(false, 0, new HashMap<>());
            return;
        }

        bridgeManager.getBridge().createResource(rule, getConnectionType(), wrapCallback(callback));
    }

    @Override
    @NonNull
    protected BridgeStateCacheType getCacheType() {
        return BridgeStateCacheType.FULL_CONFIG;
    }

    public boolean createResourceLink(ResourceLink resourceLink, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            bridgeManager.getBridge().createResource(resourceLink, getConnectionType(), wrapCallback(callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Skipped without any report when disconnected, and NO_OP_CALLBACK is passed, so the caller
     * gets no result either way.
     */
    public void deleteResource(BridgeResource resourceLink) {
        Logger.info("DimmerSwitchInteractionManager", "deleting resource " + resourceLink);

        if (bridgeManager.isConnected()) {
            bridgeManager.getBridge().deleteResource(resourceLink, getConnectionType(), wrapCallback(NO_OP_CALLBACK));
        }
    }

    /**
     * Handles disconnection like createRule, calling callback with false, 0 and an empty map
     * instead of returning a flag.
     */
    public void createSensor(Sensor sensor, BridgeOperationCallback callback) {
        if (!bridgeManager.isConnected()) {
            callback.onResult(false, 0, new HashMap<>());
            return;
        }
        bridgeManager.getBridge().createDevice(sensor, getConnectionType(), wrapCallback(callback));
    }

    /**
     * Like deleteResource, the deletion is skipped without notice when disconnected and its result
     * goes to NO_OP_CALLBACK.
     */
    public void deleteSensor(Sensor zllDimmerToDelete) {
        Logger.info("DimmerSwitchInteractionManager", "deleting sensor " + zllDimmerToDelete);

        if (bridgeManager.isConnected()) {
            bridgeManager.getBridge().deleteDevice(zllDimmerToDelete, getConnectionType(), wrapCallback(NO_OP_CALLBACK));
        }
    }

    /**
     * Returns whatever the base class's deleteDevice2 returns.
     */
    public boolean deleteSwitchDevice(final Switch zllDimmer, final BridgeOperationCallback callback) {
        return super.deleteDevice2(zllDimmer, callback);
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isZllSensorFound() {
        return zllSensorFound;
    }

    /**
     * Does nothing when disconnected or while a search is running, so one hold is taken per search
     * and released once in onDeviceSearchFinished. The flags are reset and the hold is taken
     * before findNewDevices, so early callbacks never see the previous search's result.
     */
    public void startDeviceSearch() {
        if (bridgeManager.isConnected()) {
            if (!searching) {
                searching = true;
                zllSensorFound = false;
                bridgeManager.acquireConnectionHold();
                EventLogger.sendBroadcast("dimmer_search_started", "DimmerSwitchInteractionManager");
                bridgeManager.getBridge().findNewDevices(getConnectionType(), deviceCallback);
            }
        }
    }
}
