/* Stand-in for the bridge SDK's GenericFlagSensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class GenericFlagSensorState extends SensorState {
    private Boolean value;

    @Override
    protected void read(JSONObject state) {
        value = Json.bool(state, "flag");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("flag", value);
    }

    public Boolean getFlag() {
        return value;
    }
}
