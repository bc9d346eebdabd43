/*
 * A view whose background is a two-color, top-left to bottom-right gradient that slowly crossfades
 * through a fixed palette. Each call to getGradientColors blends two pairs of palette entries by
 * the shared phase and then advances it. When phase passes 1, the target colors become the start
 * colors and new random targets are drawn. Phase, step and indices are static, so all instances
 * share one animation and advance it together. startCycling reposts an update task on the view
 * until stopCycling clears the flag.
 */
package com.torvalix.norrimex.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.torvalix.common.Logger;

public class GradientView extends View {
    private static final int[][] COLOR_PALETTE = {
            { 22, 186, 222 },
            { 251, 139, 98 },
            { 0, 6, 191 },
            { 255, 148, 190 },
            { 255, 99, 139 },
            { 255, 5, 113 },
            { 255, 141, 0 },
            { 233, 91, 217 },
            { 29, 71, 245 },
            { 51, 255, 226 },
            { 255, 128, 0 } };
    static float phase = (float) (Math.random() * 0.2);// fraction from current color to next
    static float phaseStep = 0.002f;
    /**
     * Entries 0→1 blend into the first gradient color and entries 2→3 into the second.
     */
    static int[] colorIndices = new int[] { 0, 1, 2, 3 };// color indices for crossfading

    private GradientDrawable gradient;
    private boolean running = false;
    private int delayMillis = 200;

    static {
        // The multiplier is 0–9, so the step is 0 to 0.009 per update. For example, 4 gives 0.004,
        // or 250 updates per color change, about 50 seconds at the default 200 ms delay.
        int multiplier = (int) (Math.random() * 10);
        phaseStep = (float) (multiplier * 0.001);
        Logger.debug("gradient speed", "speed : " + phaseStep);
    }

    public GradientView(Context context) {
        super(context);
        initBackground();
    }

    public GradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBackground();
    }

    private void updateBackground() {
        int[] colors = getGradientColors();
        gradient.setColors(colors);
        this.setBackground(gradient);
    }

    private void initBackground() {
        int[] colors = getGradientColors();
        this.gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        this.setBackground(gradient);
    }

    public void startCycling(int delayMillis) {
        this.delayMillis = delayMillis;
        running = true;
        postDelayed(updateTask, this.delayMillis);
    }

    /**
     * A task already posted still runs once more and updates the background, then sees the flag
     * and stops reposting.
     */
    public void stopCycling() {
        running = false;
    }

    private int[] getGradientColors() {
        int[] rgb1 = COLOR_PALETTE[colorIndices[0]];
        int[] rgb2 = COLOR_PALETTE[colorIndices[1]];
        int[] rgb3 = COLOR_PALETTE[colorIndices[2]];
        int[] rgb4 = COLOR_PALETTE[colorIndices[3]];

        // Linear interpolation, e.g. with indices 0 and 1 at phase 0.25, red is 22·0.75 + 251·0.25
        // = 79.25, rounded to 79.
        int r1 = Math.round(rgb1[0] * (1f - phase) + rgb2[0] * phase);
        int g1 = Math.round(rgb1[1] * (1f - phase) + rgb2[1] * phase);
        int b1 = Math.round(rgb1[2] * (1f - phase) + rgb2[2] * phase);
        int color1 = Color.rgb(r1, g1, b1);

        int r2 = Math.round(rgb3[0] * (1f - phase) + rgb4[0] * phase);
        int g2 = Math.round(rgb3[1] * (1f - phase) + rgb4[1] * phase);
        int b2 = Math.round(rgb3[2] * (1f - phase) + rgb4[2] * phase);
        int color2 = Color.rgb(r2, g2, b2);

        phase += phaseStep;
        // Next color
        if (phase >= 1.0f) {
            // The modulo keeps the overshoot, so 1.003 continues from about 0.003 instead of
            // restarting at zero.
            phase %= 1.0f;
            colorIndices[0] = colorIndices[1];
            colorIndices[2] = colorIndices[3];
            // The random offset is 1–10 and the modulus is 11, so the new target index always
            // differs from the one it replaces.
            colorIndices[1] = (int) ((colorIndices[1]
                    + Math.floor(1 + Math.random() * (COLOR_PALETTE.length - 1)))
                    % COLOR_PALETTE.length);
            colorIndices[3] = (int) ((colorIndices[3]
                    + Math.floor(1 + Math.random() * (COLOR_PALETTE.length - 1)))
                    % COLOR_PALETTE.length);
        }
        return new int[] { color1, color2 };
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateBackground();
            if (running)
                postDelayed(updateTask, delayMillis);
        }
    };
}
