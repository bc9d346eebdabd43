/* Stand-in for the bridge SDK's GenericStatusSensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class GenericStatusSensorState extends SensorState {
    private Integer status;

    public GenericStatusSensorState() {
    }

    public GenericStatusSensorState(Integer status) {
        this.status = status;
    }

    @Override
    protected void read(JSONObject state) {
        status = Json.integer(state, "status");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("status", status);
    }

    public Integer getStatus() {
        return status;
    }
}
