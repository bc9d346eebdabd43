/*
 * Abstract base for a controllable light target, with T as the concrete subtype so the fluent
 * methods return it. Brightness changes are debounced. applyBrightness writes each value into one
 * shared LightState and schedules at most one pending BrightnessTask. When that task runs, it
 * sends the latest value, capped at 254, through the subclass's sendStateTimed and then calls
 * onBrightnessApplied. Subclasses supply transport, state building, colors, icons and the current
 * readings.
 */
package com.torvalix.hue.scene;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.utilities.HueColor;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.common.manager.AppContext;
import com.torvalix.hue.scene2.LightingPreset;

import java.util.List;

public abstract class LightCommand<T extends LightCommand> {
    public static final int BRIGHTNESS_LIGHT_BACKGROUND = Color.argb(100, 242, 242, 242);
    public static final int BRIGHTNESS_DARK_BACKGROUND = Color.argb(100, 42, 42, 42);
    public static final int NEAR_BLACK = Color.rgb(0x15, 0x15, 0x15);
    BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
    /**
     * Shared between applyBrightness and the pending task, so the task sends whatever value was
     * written last before it runs.
     */
    private LightState state = new LightState();
    private BrightnessTask brightnessTask;

    public abstract int getBrightness();

    private class BrightnessTask implements Runnable {
        /**
         * Fixed when the task is created; later applyBrightness calls made while it is pending do
         * not change it.
         */
        private boolean force;
        /**
         * Set after the send, so applyBrightness sees a finished task and schedules a fresh one
         * for the next value.
         */
        private boolean applied;

        public BrightnessTask(boolean force) {
            this.force = force;
        }

        @Override
        public void run() {
            Integer brightness = state.getBrightness();
            if (brightness != null) {
                // Caps at 254 (300 is sent as 254); there is no lower bound here.
                state.setBrightness(brightness <= 254 ? brightness : 254);
                sendStateTimed(state, null, false, force);
                // Receives the value read before capping, e.g. 300 rather than 254.
                onBrightnessApplied(brightness);
                applied = true;

            }
        }
    }

    public T withBrightness(int value) {
        return applyBrightness(value, true);
    }

    public T withBrightnessTransition(int value, int timedSec, boolean force) {
        // Uses a fresh state from buildState and sends it at once, bypassing the shared state and
        // the debounce task.
        LightState state = buildState();
        state.setBrightness(value);
        state.setTransitionTime(timedSec);
        sendStateTimed(state, BridgeRequest.NO_OP_CALLBACK, false, force);
        return (T) this;
    }

    public T applyBrightness(int value, boolean force) {
        state.setBrightness(value);
        // only one delayed update is pending at a time; later values are picked up from the shared state
        if (brightnessTask == null || brightnessTask.applied) {
            brightnessTask = new BrightnessTask(force);
            // The delay is 115 ms when the manager reports authentication and 2000 ms otherwise.
            AppContext.scheduler.schedule(brightnessTask, manager.isAuthenticated() ? 115L : 2000L);
        }
        return (T) this;
    }

    public T applyBrightnessLimited(LightState state, int value) {
        // Writes only into the caller's state and sends nothing; a value of 0 or less leaves the
        // state untouched.
        if (value > 0) {
            if (value == getBrightness()) {
                // Nudges a value equal to the current brightness, e.g. current 100 and value 100
                // give 101.
                value++;
            }
            // Values above 254 become 253: 300 gives 253, and 254 when current is also 254 becomes
            // 255, then 253.
            state.setBrightness(value >= 1 ? value > 254 ? 253 : value : 1);
        }
        return (T) this;
    }

    protected boolean unboxBoolean(@Nullable Boolean in) {
        // Null reads as false.
        return in != null ? in : false;
    }

    protected Integer unboxInteger(Integer in) {
        // Null reads as 0.
        return in != null ? in : 0;
    }

    public abstract T setColor(int color, int step, int iterations, int transitionTimeInMsec, boolean force);

    public abstract T setColor(int r, int g, int b, boolean turnOn);

    public abstract T turnOn();

    public abstract T turnOff();

    protected abstract boolean sendState(LightState state, BridgeOperationCallback callback, boolean persist, boolean force);

    protected abstract boolean sendStateTimed(LightState state, BridgeOperationCallback callback, boolean persist, boolean force);

    protected abstract LightState buildState();

    public abstract boolean applyEffect(LightingPreset preset);

    public abstract boolean supportsColor();

    public abstract boolean supportsColorTemperature();

    public abstract void blink();

    public int[] toRgb(int argb) {
        // Converts the color using this target's current brightness, so the same ARGB can give
        // different RGB at different brightness levels.
        HueColor.RGB rgb = new HueColor(argb, getBrightness(), null, null).getRGB();
        return new int[]{rgb.r, rgb.g, rgb.b};
    }

    protected abstract void onBrightnessApplied(Integer oldBri);

    public abstract String getName();

    public abstract void requestStateSync();

    public abstract boolean isSwitchedOn();

    public abstract List<Light> getLights();

    public abstract int getOffIconRes();

    public abstract int getColorTemperature();

    public abstract int getOnIconRes();

    public abstract int[] getColorRgb();

}
