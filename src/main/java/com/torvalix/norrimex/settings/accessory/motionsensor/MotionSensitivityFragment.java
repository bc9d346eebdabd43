/*
 * Lets the user pick low, medium or high motion sensitivity for one sensor, while the base class's
 * live test shows whether motion is seen. After the base onViewCreated, the views are bound and
 * the stored level is mapped to one of three option views. That view is then sent through the same
 * path a tap uses, so the display starts in step with the sensor. A tap activates its option,
 * writes the level to the sensor if it differs, and swaps the heading icon and description. The
 * motion callbacks show or hide a blinking marker and set the status text.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public class MotionSensitivityFragment extends MotionDetectTestingFragment {
    private TextView motionText;
    private View blinkView;
    private TextView headingText;
    private TextView descriptionText;
    /**
     * selectedView is the one activated option; selectSensitivity deactivates it before activating
     * the next.
     */
    private TextView selectedView, lowMotionText, mediumMotionText, highMotionText;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        MotionSensitivityFragment fragment = new MotionSensitivityFragment();
        // Null args become an empty Bundle, so the base onCreate can read the "data" key without a
        // null check on the bundle.
        fragment.setArguments(args == null ? new Bundle() : args);
        fragment.fragmentListener = fragmentListener;
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.motion_sensor_motion_sensitivity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Selection is skipped when no sensor was found, because selectSensitivity reads and
        // writes the sensor.
        if (sensor != null) {
            selectedView = refreshSensor();
            // Reusing the click path for the first selection would write the level back, but
            // selectSensitivity compares first, so an unchanged level sends nothing.
            onSensitivityClicked(selectedView);
        }
    }

    private void bindViews(View view) {
        blinkView = view.findViewById(R.id.blink);
        blinkView.setBackgroundResource(R.drawable.circle_light_on_green);
        motionText = (TextView) view.findViewById(R.id.motion);
        lowMotionText = (TextView) view.findViewById(R.id.low_motion);
        mediumMotionText = (TextView) view.findViewById(R.id.medium_motion);
        highMotionText = (TextView) view.findViewById(R.id.high_motion);
        descriptionText = (TextView) view.findViewById(R.id.motion_sensitivity_description);
        headingText = (TextView) view.findViewById(R.id.motion_sensitivity_heading);
        // All three options use this fragment as their listener; onClick forwards each tap to
        // onSensitivityClicked.
        lowMotionText.setOnClickListener(this);
        mediumMotionText.setOnClickListener(this);
        highMotionText.setOnClickListener(this);
    }

    private TextView refreshSensor() {
        TextView currentSelection;
        // Any result other than LOW, MEDIUM or HIGH selects the medium option.
        Sensitivity currentSensitivity = Sensitivity.fromLevel(sensor.getSensitivity());
        switch (currentSensitivity) {
            case LOW:
                currentSelection = lowMotionText;
                break;
            case MEDIUM:
                currentSelection = mediumMotionText;
                break;
            case HIGH:
                currentSelection = highMotionText;
                break;
            default:
                currentSelection = mediumMotionText;
        }
        return currentSelection;
    }

    private void onSensitivityClicked(View clickedItem) {
        // Clicks from views other than the three option ids match no case and change nothing.
        switch (clickedItem.getId()) {
            case R.id.high_motion:
                selectSensitivity(highMotionText, R.drawable.motion_sensitivity_high, R.string.very_less_motion_required, Sensitivity.HIGH);
                break;
            case R.id.low_motion:
                selectSensitivity(lowMotionText, R.drawable.motion_sensitivity_low, R.string.high_motion_required, Sensitivity.LOW);
                break;
            case R.id.medium_motion:
                selectSensitivity(mediumMotionText, R.drawable.motion_sensitivity_medium, R.string.medium_motion_required, Sensitivity.MEDIUM);
                break;
        }
    }

    private void selectSensitivity(TextView currenctView, int drawable, int description, Sensitivity sensitivity) {
        if (selectedView != null) {
            selectedView.setActivated(false);
        }
        selectedView = currenctView;
        selectedView.setActivated(true);
        // Writes only on a difference, so re-selecting the current option sends nothing to the
        // sensor.
        if (sensor.getSensitivity() != sensitivity.level) {
            sensor.setSensitivity(sensitivity.level);
        }
        // Only the end drawable slot is set; zero clears the other three.
        headingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        descriptionText.setText(description);
    }

    /**
     * Not reached from the base class here, since this fragment leaves lightSensitivityMode false
     * and the base calls this only in that mode.
     */
    @Override
    protected void onMotionIgnored() {

    }

    @Override
    protected void onMotionNotDetected() {
        blinkView.setVisibility(View.GONE);
        motionText.setText(R.string.motion_not_detected);
    }

    @Override
    protected void onMotionDetected() {
        blinkView.setVisibility(View.VISIBLE);
        motionText.setText(R.string.motion_detected);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the option choice.
        super.onClick(v);
        onSensitivityClicked(v);
    }
}
