/*
 * Wires a brightness seek bar and its two end icons to a bound Light and a Callback. The
 * constructor finds the views under the parent and registers itself as the bar's listener. Each
 * progress change goes to the callback and, once bindLight has supplied a light, to that light as
 * well. The icons turn fully opaque during a drag and fade when it ends, which is also when the
 * settled brightness is reported.
 */
package com.torvalix.norrimex.views;

import android.view.View;
import android.widget.ImageView;

import com.torvalix.hue.scene.Light;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.SystemTracker;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class BrightnessController implements DiscreteSeekBar.OnProgressChangeListener {
    BrightnessSeekbar seekBar;
    ImageView lowIcon;
    ImageView highIcon;
    Callback callback;
    private Light lightState;

    public BrightnessController(View parent, Callback callback) {
        seekBar = (BrightnessSeekbar) parent.findViewById(R.id.seek_bar);
        lowIcon = (ImageView) parent.findViewById(R.id.brightness_low);
        highIcon = (ImageView) parent.findViewById(R.id.brightness_high);
        this.callback = callback;
        seekBar.setOnProgressChangeListener(this);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar view, int progress, boolean b) {
        // The callback receives getProgress, while the light and onBrightnessSettled receive
        // getBrightness; these are two separate reads from the bar.
        callback.onBrightnessChanged(seekBar.getProgress());
        // The light stays null until bindLight runs, so earlier changes are only recorded as a dev
        // stat.
        if (lightState == null)
            SystemTracker.trackDevStat("light_null_bri_seek_controller");
        else
            lightState.applyBrightness(seekBar.getBrightness());
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        lowIcon.setAlpha(1.0f);
        highIcon.setAlpha(1.0f);
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        lowIcon.setAlpha(0.1f);
        highIcon.setAlpha(0.1f);
        callback.onBrightnessSettled(seekBar.getBrightness());
    }

    public BrightnessController bindLight(Light lightState) {
        this.lightState  = lightState;
        seekBar.setBrightnessNoCallback(lightState.getBrightness());
        seekBar.setEnabled(lightState.isSwitchedOn());
        return this;
    }

    public static interface Callback {
        void onBrightnessChanged(int brightness);
        void onBrightnessSettled(int brightness);
    }
}
