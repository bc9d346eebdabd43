/*
 * Deletes schedules on the connected bridge through the base class's connection type and wrapped
 * callback.
 */
package com.torvalix.bridge2;

import com.philips.lighting.hue.sdk.wrapper.domain.resource.Schedule;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;

/**
 * <p>
 * Schedule manager. Removes schedules.
 * </p>
 */
public class ScheduleInteractionManager extends BridgeRequest {

    public ScheduleInteractionManager(BridgeConnectionListener bridgeConnectionListener, BridgeStateListener stateNotifier) {
        super(bridgeConnectionListener, stateNotifier);
    }

    @Override
    protected String getTag() {
        return "ScheduleInteractionManager";
    }

    /**
     * When disconnected it returns false and the callback is never called, so the caller must act
     * on the returned value.
     */
    public boolean deleteSchedule(Schedule schedule, BridgeOperationCallback callback) {
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            bridgeManager.getBridge().deleteResource(schedule, getConnectionType(), wrapCallback(callback));
        }
        return connected;
    }


}
