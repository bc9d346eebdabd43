/*
 * Lets the user set the darkness threshold of one sensor on a six-step seek bar. The base class's
 * live test runs in light sensitivity mode, so motion counts only when the sensor reads dark and
 * is otherwise reported as ignored. Binding the views maps the saved threshold to a seek bar step
 * and shows its heading and reference text. Dragging updates only the labels; the threshold is
 * written to the sensor when the touch ends. Every motion callback also refreshes the line that
 * names the current light level around the sensor.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public class MotionSensorLightSensitivityFragment extends MotionDetectTestingFragment implements android.widget.SeekBar.OnSeekBarChangeListener {
    private TextView motionText;
    private View blinkView;
    private TextView currentLightText;
    private TextView headingText, referenceText;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        MotionSensorLightSensitivityFragment fragment = new MotionSensorLightSensitivityFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        fragment.fragmentListener = fragmentListener;
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.motion_sensor_light_sensitivity, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and read by the base refreshSensor on each sync. True makes
        // detection depend on isDark and enables the ignored case.
        lightSensitivityMode=true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        blinkView = view.findViewById(R.id.blink);
        blinkView.setBackgroundResource(R.drawable.circle_light_on_green);
        motionText = (TextView) view.findViewById(R.id.motion);
        currentLightText = (TextView) view.findViewById(R.id.current_light);
        headingText = (TextView) view.findViewById(R.id.light_sensitivity_heading);
        referenceText = (TextView) view.findViewById(R.id.light_sensitivity_reference);
        // The listener is attached before applyLightLevel sets the progress, so a changed progress
        // also reaches onProgressChanged, which only updates labels.
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        applyLightLevel(seekBar);
    }

    private void applyLightLevel(SeekBar seekBar) {
        // determine light level from the saved threshold
        LightLevel lightLevel = LightLevel.fromLux(sensor.getLightThreshold());
        switch (lightLevel) {
            case VERY_DARK:
                seekBar.setProgress(0);
                break;
            case DARK:
                seekBar.setProgress(1);
                break;
            case LITTLE_DARK:
                seekBar.setProgress(2);
                break;
            case CLEAR_LIGHT:
                seekBar.setProgress(3);
                break;
            case BRIGHT:
                seekBar.setProgress(4);
                break;
            case VERY_BRIGHT:
                seekBar.setProgress(5);
                break;
        }
        // Passing save as true writes back only when the stored threshold maps to a different
        // level than the step shown.
        selectLightLevel(seekBar, true);
    }

    private void showLightLevel(LightLevel lightLevel, int description, boolean save) {
        if (save) {
            // Levels are compared rather than raw thresholds, so a stored value in the same band
            // as the chosen level is kept as it is, not replaced by that level's own threshold.
            if (LightLevel.fromLux(sensor.getLightThreshold()) != lightLevel) {
                sensor.setThresholdDark(lightLevel.threshold);
            }
        }
        headingText.setText(lightLevel.labelRes);
        // A zero description id blanks the reference line instead of showing the prefix alone.
        if (description == 0) {
            referenceText.setText("");
        } else {
            // The text is the reference label, " : ", then the level's description.
            referenceText.setText(getString(R.string.reference) + " : " + getString(description));
        }
    }


    @Override
    protected void onMotionNotDetected() {
        blinkView.setVisibility(View.GONE);
        motionText.setText(R.string.motion_not_detected);
        // The base class has already replaced sensor before calling back, so this shows the newest
        // reading.
        refreshSensor();
    }

    @Override
    protected void onMotionDetected() {
        refreshSensor();
        blinkView.setVisibility(View.VISIBLE);
        motionText.setText(R.string.motion_detected);
    }

    @Override
    protected void onMotionIgnored() {
        blinkView.setVisibility(View.GONE);
        motionText.setText(R.string.motion_ignored);
        refreshSensor();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void refreshSensor() {
        // Uses the sensor's measured light level, not its threshold, and maps it through the same
        // bands the seek bar uses.
        LightLevel lightThreshold = LightLevel.fromLux(sensor.getLightLevel());
        String tresholdLevel = getString(lightThreshold.labelRes);
        currentLightText.setText(getString(R.string.current_light_around_sensor) + " : " + tresholdLevel);
    }

    private void selectLightLevel(SeekBar seekBar, boolean save) {
        int progress = seekBar.getProgress();
        // Progress outside 0 to 5 matches no case, so the labels and the threshold stay unchanged.
        switch (progress) {
            case 0:
                showLightLevel(LightLevel.VERY_DARK, R.string.light_very_dark_description, save);
                break;
            case 1:
                showLightLevel(LightLevel.DARK, R.string.light_dark_description, save);
                break;
            case 2:
                showLightLevel(LightLevel.LITTLE_DARK, R.string.light_little_dark_description, save);
                break;
            case 3:
                showLightLevel(LightLevel.CLEAR_LIGHT, R.string.light_clearlight_description, save);
                break;
            case 4:
                showLightLevel(LightLevel.BRIGHT, R.string.light_brightlight_description, save);
                break;
            case 5:
                showLightLevel(LightLevel.VERY_BRIGHT, R.string.light_verybrightlight_description, save);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires repeatedly during a drag, so it passes save as false and only updates the labels.
        selectLightLevel(seekBar, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Writes the threshold once, when the finger lifts, using the step it stopped on.
        selectLightLevel(seekBar, true);
    }
}
