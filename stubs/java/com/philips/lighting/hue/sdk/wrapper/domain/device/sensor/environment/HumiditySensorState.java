/* Stand-in for the bridge SDK's HumiditySensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class HumiditySensorState extends SensorState {
    private Integer value;

    @Override
    protected void read(JSONObject state) {
        value = Json.integer(state, "humidity");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("humidity", value);
    }

    public Integer getHumidity() {
        return value;
    }
}
