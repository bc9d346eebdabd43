/*
 * Seek bar that converts between a brightness value and its own progress by the factor 2.54. It
 * remembers its listener so that setBrightnessNoCallback can move the thumb with the listener
 * detached and then reattach it.
 */
package com.torvalix.norrimex.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class BrightnessSeekbar extends DiscreteSeekBar {
    /**
     * Copy of the listener last set, kept so it can be restored after a silent update.
     */
    private DiscreteSeekBar.OnProgressChangeListener progressListener;

    public BrightnessSeekbar(Context context) {
        super(context);
    }

    public BrightnessSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    public void setOnProgressChangeListener(@Nullable DiscreteSeekBar.OnProgressChangeListener progressChangeListener) {
        super.setOnProgressChangeListener(progressChangeListener);
        progressListener = progressChangeListener;
    }

    /**
     * Truncates brightness / 2.54; for example 200 gives 78.74, so progress becomes 78, and the
     * listener is restored afterwards.
     */
    public void setBrightnessNoCallback(int brightness) {
        super.setOnProgressChangeListener(null);
        int progress = (int)(brightness/2.54);
        setProgress(progress);
        super.setOnProgressChangeListener(progressListener);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dims the bar to 30% opacity while it is disabled.
        setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Rounds up progress * 2.54; for example progress 78 gives 198.12, so this returns 199, not
     * the 200 passed to setBrightnessNoCallback.
     */
    public int getBrightness() {
        return (int) Math.ceil(getProgress() * 2.54);
    }
}
