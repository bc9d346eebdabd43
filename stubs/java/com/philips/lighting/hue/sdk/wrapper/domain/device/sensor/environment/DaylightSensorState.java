/* Stand-in for the bridge SDK's DaylightSensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class DaylightSensorState extends SensorState {
    private Boolean value;

    @Override
    protected void read(JSONObject state) {
        value = Json.bool(state, "daylight");
    }

    public Boolean getDaylight() {
        return value;
    }
}
