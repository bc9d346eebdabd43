/*
 * Runs a live motion test for one sensor and is the base for the sensitivity screens. onCreate
 * looks the sensor up by the id in the "data" argument. While resumed, the sensor's user test is
 * on and a poll asks the bridge for a full state sync every two seconds. Each sync broadcast
 * re-reads the sensor and routes to one of three abstract callbacks, for detected, not detected
 * and ignored motion, which subclasses fill with their UI. A subclass that sets
 * lightSensitivityMode in onCreate makes detection depend on darkness as well.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.bridge2.MotionSensorInteractionManager;
import com.torvalix.common.Logger;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public abstract class MotionDetectTestingFragment extends TorvalixFragment {
    protected SensorScene sensor;
    /**
     * When true, a presence report counts as motion only if the sensor also reports dark;
     * otherwise refreshSensor calls onMotionIgnored.
     */
    protected boolean lightSensitivityMode = false;
    private MotionSensorInteractionManager sensorManager;
    /**
     * Set in onResume and cleared in onPause and onStop; pollRunnable checks it before each sync.
     */
    private boolean running;
    /**
     * Source of fresh sensor objects; refreshSensor reads from it after each sync broadcast.
     */
    BridgeDataManager sensorRepository;
    /**
     * Last value passed to setActive, so the widget refresh fires only when the state flips.
     */
    private boolean sensorActive;
    // Polls the bridge every two seconds while the fragment is resumed
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The running flag is the only stop signal. Clearing it in onPause or onStop ends the
            // chain at the next tick; onResume removes a pending callback before posting again.
            if (running) {
                sensorManager.syncFullState();
                getView().postDelayed(this, 2000);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = BridgeConnectionManager.getInstance().getMotionSensorInteraction();
        sensorRepository = BridgeConnectionManager.getInstance().getResourceStore();
        // The "data" argument holds the sensor id. If no sensor matches, sensor stays null, and
        // the later lifecycle and broadcast methods check for that.
        String id = getArguments().getString("data");
        sensor = sensorRepository.getSensorPair(id);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (sensor == null) {
            // With no sensor found, hands control back to the listener with this fragment's tag
            // and shows an error toast.
            fragmentListener.onPick(getTag());
            showShortToast(getString(R.string.some_error));
            Logger.warn(this.getTag(), "Sensor is Null, so returning from here");
        }
    }

    protected abstract void onMotionNotDetected();

    protected abstract void onMotionDetected();

    protected abstract void onMotionIgnored();

    @Override
    public void onPause() {
        super.onPause();
        running = false;
        if (sensor != null) {
            sensor.disableUserTest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensor == null) {
            return;
        }
        // The user test is turned on before polling starts; onPause and onStop turn it off again.
        sensor.enableUserTest();
        running = true;
        // Removing any queued callback first keeps a quick pause and resume from leaving two poll
        // chains running.
        getView().removeCallbacks(pollRunnable);
        // post runs the first sync on the next pass of the UI thread's queue rather than after two
        // seconds.
        getView().post(pollRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sensor != null) {
            sensor.disableUserTest();
        }
        running = false;
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"hue_sensor_switches_sync"};
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // Skips the update once isDead() reports the fragment gone, so no views are touched, and
        // when no sensor was found.
        if (isDead() || sensor == null) {
            return;
        }
        if (intent.getAction().equals("hue_sensor_switches_sync")) {
            refreshSensor();
        }
    }

    private void refreshSensor() {
        // Reloads by presence id so the flags reflect the latest sync. A null result keeps the old
        // object and fires no callback.
        SensorScene updatedSensor = sensorRepository.getSensorPair(this.sensor.getPresenceId());
        if (updatedSensor != null) {
            this.sensor = updatedSensor;
            // Trace: present and not in light mode gives setActive(true) and onMotionDetected.
            // Present in light mode but not dark gives onMotionIgnored with the active state
            // unchanged. Not present gives setActive(false) and onMotionNotDetected.
            if (updatedSensor.isPresent()) {
                if (lightSensitivityMode) {
                    if (updatedSensor.isDark()) {
                        setActive(true);
                        onMotionDetected();
                    } else {
                        onMotionIgnored();
                    }
                } else {
                    setActive(true);
                    onMotionDetected();
                }
            } else {
                setActive(false);
                onMotionNotDetected();
            }
        }
    }

    private void setActive(boolean active) {
        // Example: two detected reports in a row refresh the widgets once, and the next
        // not-present report refreshes them again.
        if (this.sensorActive != active) {
            sensorActive = active;
            com.torvalix.norrimex.pro.widget.WidgetProvider.refreshAll();
        }
    }

}
