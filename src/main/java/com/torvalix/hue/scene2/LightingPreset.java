/*
 * Named, fixed light settings, each a LightSetting built from an empty first argument and four
 * numeric values.
 */
package com.torvalix.hue.scene2;

import com.torvalix.hue.scene.LightSetting;

public enum LightingPreset {
    RELAX(new LightSetting("", 447, 144, 0.5018, 0.4152)),
    READING(new LightSetting("", 346, 254, 0.445, 0.4067)),
    CONCENTRATE(new LightSetting("", 233, 254, 0.369, 0.3719)),
    ENERGIZE(new LightSetting("", 156, 254, 0.3143, 0.3301)),
    LAZY(new LightSetting("", 447, 24, 0.5018, 0.4152)),
    WATCHING(new LightSetting("", 447, 72, 0.5018, 0.4152)),
    THINKING(new LightSetting("", 366, 72, 0.4575, 0.4099)),
    /**
     * Each constant builds its LightSetting once, when the enum class is loaded.
     */
    SLEEPY(new LightSetting("", 500, 25, 0.561, 0.4042));

    private LightSetting state;

    private LightingPreset(LightSetting state) {
        this.state = state;
    }

    /**
     * Returns the same LightSetting instance on every call, shared by all callers.
     */
    public LightSetting getState() {
        return state;
    }
}
