/* Stand-in for the bridge SDK's OpenCloseSensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class OpenCloseSensorState extends SensorState {
    private Boolean value;

    @Override
    protected void read(JSONObject state) {
        value = Json.bool(state, "open");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("open", value);
    }

    public Boolean getOpen() {
        return value;
    }
}
