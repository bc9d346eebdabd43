/*
 * Renders one motion-sensor row and turns taps on it into actions on the bound SensorScene.
 * createView inflates the row and wires its click targets, and bind must come after it because
 * bind writes into the views that createView looks up. Tapping the row body or the switch flips
 * the sensors on or off, and the overflow menu either opens the setup screen or starts a delete. A
 * delete goes through a confirmation dialog and then sensor.delete, whose callback records
 * analytics, hides the wait dialog and toasts the outcome.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.Map;

public class MotionSensorTupleHolder implements View.OnClickListener {

    /**
     * Set by bind; onClick and every menu or dialog callback act on whatever sensor was bound
     * last.
     */
    private SensorScene sensor;
    private BaseHueActivity activity;

    private View rootView;
    private SwitchCompat onOffSwitch;
    private TextView nameText, temperatureText, currentLightText;

    public MotionSensorTupleHolder(BaseHueActivity activity) {
        this.activity = activity;
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.motion_sensor_tuple, parent, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.name);
        temperatureText = (TextView) rootView.findViewById(R.id.temperature);
        currentLightText = (TextView) rootView.findViewById(R.id.current_light);
        rootView.findViewById(R.id.menu).setOnClickListener(this);
        onOffSwitch = (SwitchCompat) rootView.findViewById(R.id.on_off);
        onOffSwitch.setOnClickListener(this);
        rootView.findViewById(R.id.content).setOnClickListener(this);
    }

    public void bind(SensorScene sensor) {
        this.sensor = sensor;

        final String sensorName = sensor.getPresenceName();
        // A null or empty presence name shows as blank text.
        nameText.setText(TextUtils.isEmpty(sensorName) ? "" : sensorName);
        // setChecked does not fire the click listener, so binding never toggles the sensor.
        onOffSwitch.setChecked(sensor.areSensorsEnabled());
        //show temperature
        temperatureText.setText(activity.getString(R.string.temperature) + " : " + sensor
                .getTemperatureCelsius() + "C");
        //show current lumination level
        int currentLightLevelValue = LightLevel.fromLux(sensor.getLightLevel()).labelRes;
        // Shows the label that LightLevel maps the raw level to, followed by the raw value: a raw
        // level of 500 gives "<label> (500 )".
        currentLightText.setText(
                StringFormatter.getString(R.string.current_light) + " : " + StringFormatter.getString(
                        currentLightLevelValue) + " (" + sensor.getLightLevel() + " " + ")");

    }

    public SensorScene getSensor() {
        return sensor;
    }

    @Override
    public void onClick(View view) {
        // The row body and the switch share one action, so tapping either flips the sensor state.
        switch (view.getId()) {
            case R.id.content:
            case R.id.on_off:
                toggleSensor();
                break;
            case R.id.menu:
                showMenu(view);
                break;
        }
    }

    /**
     * The decision is based on the model's state from areSensorsEnabled, not on the switch's
     * checked state.
     */
    private void toggleSensor() {
        if (sensor.areSensorsEnabled()) {
            sensor.disableSensors();
        } else {
            sensor.enableSensors();
        }
    }

    private void showMenu(View view) {
        Toaster.showPopupMenu(activity, R.menu.overflow_item_shortcut, view,
                createMenuListener()).show();
    }

    /**
     * Returns true for every item, so the click is consumed even for ids other than delete and
     * edit.
     */
    private PopupMenu.OnMenuItemClickListener createMenuListener() {
        return new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete) {
                    confirmDelete();
                } else if (item.getItemId() == R.id.edit) {
                    NavigationManager.openMotionSensorSetup(activity, sensor);
                }
                return true;
            }
        };
    }

    private void confirmDelete() {
        // Request code 1 with no extra; the positive button leads to the bridge delete and the
        // negative button does nothing.
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(1,
                activity.getString(R.string.delete_motion_sensor),
                activity.getString(R.string.delete_motion_sensor_description),
                activity.getString(R.string.yes), activity.getString(R.string.cancel), null,
                createDeleteCallback());
        DialogHelper.showAlertDialog(config, activity);
    }

    private DialogHelper.DialogClickListener createDeleteCallback() {
        return new DialogHelper.DialogClickListener() {
            @Override
            public void onPositiveClick(int requestCode, Object extra) {
                // The wait dialog appears only when delete accepted the request. On false, no
                // dialog or toast is shown.
                if (sensor.delete(createDeleteRequestCallback())) {
                    activity.showProgressDialog(R.string.please_wait);
                }
            }

            @Override
            public void onNegativeClick(int requestCode, Object extra) {
                //do nothing
            }
        };
    }

    /**
     * Carries the bridge's answer to the delete request made in createDeleteCallback.
     */
    private BridgeOperationCallback createDeleteRequestCallback() {
        return new BridgeOperationCallback() {
            @Override
            public void onResult(boolean success, int operationId, Map<String, String> params) {
                // Runs before onUiResult and only records the outcome for analytics. All UI work
                // is left to onUiResult.
                SettingsEvents.motionSensorDeleted(success);
            }

            @Override
            public void onUiResult(boolean success, int operationId, Map<String, String> params) {
                // The progress dialog is only dismissed while the activity is alive, but the toast
                // is shown in either case.
                if (!activity.isDestroyed()) {
                    activity.hideProgressDialog();
                }
                Toaster.showToast(activity,
                        success ? R.string.deleted_successfully : R.string.some_error);
            }

            @Override
            public void onComplete() {
                // Hands the finished callback back to BridgeCallbackHelper.
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }


}
