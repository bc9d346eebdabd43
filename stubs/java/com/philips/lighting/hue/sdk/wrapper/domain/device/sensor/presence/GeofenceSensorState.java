/* Stand-in for the bridge SDK's GeofenceSensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class GeofenceSensorState extends SensorState {
    private Boolean value;

    @Override
    protected void read(JSONObject state) {
        value = Json.bool(state, "presence");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("presence", value);
    }

    public Boolean getPresence() {
        return value;
    }
}
