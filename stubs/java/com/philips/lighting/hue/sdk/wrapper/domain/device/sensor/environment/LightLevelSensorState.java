/* Stand-in for the bridge SDK's LightLevelSensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class LightLevelSensorState extends SensorState {
    private Integer lightLevel;
    private Boolean dark;
    private Boolean daylight;

    @Override
    protected void read(JSONObject state) {
        lightLevel = Json.integer(state, "lightlevel");
        dark = Json.bool(state, "dark");
        daylight = Json.bool(state, "daylight");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("lightlevel", lightLevel, "dark", dark, "daylight", daylight);
    }

    public Integer getLightLevel() {
        return lightLevel;
    }

    public Boolean getDark() {
        return dark;
    }

    public Boolean getDaylight() {
        return daylight;
    }
}
