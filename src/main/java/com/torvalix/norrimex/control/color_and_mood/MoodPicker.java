/*
 * Bottom-sheet dialog that lets the user pick a mood for one light command target. It hosts
 * MoodButtons with itself as their listener. A selection is logged, applied to the device when one
 * is set, forwarded to the optional outer listener, and then the dialog closes.
 */
package com.torvalix.norrimex.control.color_and_mood;

import android.view.View;

import com.torvalix.common.Logger;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ColorPickerEvents;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

public class MoodPicker extends BaseBottomSheetDialog implements View.OnClickListener, MoodListener {

    private final MoodListener listener;
    private BaseHueActivity activity;

    private LightCommand device;

    private MoodButtons buttons;

    public MoodPicker(BaseHueActivity activity, MoodListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Returns this so the call can be chained after the constructor. initViews reads device to
     * choose the heading.
     */
    public MoodPicker setDevice(LightCommand device) {
        this.device = device;
        return this;
    }

    private void showDialog() {
    }

    @Override
    protected void initViews(View view) {
        setHeading(device == null ? activity.getString(R.string.mood) : device.getName());

        buttons = new MoodButtons(this, view);

        showDialog();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_light_moods;
    }

    @Override
    public void onMoodSelected(LightingPreset lightingPreset) {
        // The analytics flag records whether the target is a LightGroup; with no device it is
        // false.
        ColorPickerEvents.moodSelected(lightingPreset.name(), device instanceof LightGroup);
        if (device == null) {
            Logger.log("MoodPicker", "Device is null, not setting mood");
        } else {
            device.applyEffect(lightingPreset);
        }

        // The outer listener is optional. It is told after the effect has been applied and just
        // before the dialog is dismissed.
        if (listener != null) {
            listener.onMoodSelected(lightingPreset);
        }
        dismissDialog();
    }
}
