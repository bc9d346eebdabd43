/*
 * Shows the setup screen for one motion sensor, looked up by the id in the "data" argument. The
 * view, the sensor and a callback are handed to a MotionSensorEditor that drives the form. Each
 * sensor sync broadcast reloads the sensor and passes the new object to the editor. The callback
 * opens a progress dialog in onComplete and records the outcome through SettingsEvents in
 * onResult. In onUiResult it closes the dialog, shows a toast and, on success, returns to the
 * listener.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.Logger;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;

import java.util.Map;

public class MotionSensorSetupFragment extends TorvalixFragment {
    SensorScene sensor;
    private MotionSensorEditor setupController;

    public static TorvalixFragment newInstance(PickListener fragmentListener,
                                               Bundle args) {
        MotionSensorSetupFragment fragment = new MotionSensorSetupFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getArguments().getString("data");
        // If no sensor matches, sensor stays null; onViewCreated then leaves without creating the
        // editor.
        sensor = BridgeConnectionManager.getInstance().getResourceStore().getSensorPair(id);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_motion_sensor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no sensor, no editor is created. The broadcast handler checks sensor first, so it
        // never reaches the missing editor.
        if (sensor == null) {
            fragmentListener.onPick(getTag());
            showShortToast(getString(R.string.some_error));
            Logger.warn(this.getTag(), "Sensor is Null, so returning from here");
        } else {
            setupController = new MotionSensorEditor((BaseHueActivity) getActivity(), view, sensor, createSetupCallback());
        }
    }


    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"hue_sensor_switches_sync"};
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if ("hue_sensor_switches_sync".equals(intent.getAction()) && sensor != null) {
            // Looked up again by presence id; a null result keeps the current sensor and editor
            // state.
            SensorScene updated = BridgeConnectionManager.getInstance().getResourceStore().getSensorPair(sensor.getPresenceId());
            if (updated != null) {
                sensor = updated;
                setupController.setSensor(sensor);
            }
        }
    }

    private BridgeOperationCallback createSetupCallback() {
        return new BridgeOperationCallback() {
            @Override
            public void onComplete() {
                // The dialog opened here is dismissed in onUiResult.
                initProgressDialog(R.string.please_wait);
                // progressDialog is the dialog just set up by initProgressDialog.
                progressDialog.show();
            }

            @Override
            public void onResult(boolean status, int statusCode, Map<String, String> errors) {
                // Records the outcome for both success and failure.
                SettingsEvents.motionSensorSetup(status);
            }

            @Override
            public void onUiResult(boolean status, int statusCode, Map<String, String> errors) {
                // Once isDead() reports the fragment gone, the dialog, toast and navigation are
                // all skipped.
                if (!isDead()) {
                    dismissProgressDialog();
                    showShortToast(status ? getString(R.string.updated_successfully) : getString(R.string.some_error));
                    if (status) {
                        // Only a successful update leaves the screen; a failure keeps the user on
                        // the form with an error toast.
                        fragmentListener.onPick(getTag());
                    }
                }
            }
        };
    }
}
