/* Stand-in for the bridge SDK's SensorState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

import java.util.Date;

public class SensorState implements DeviceState {
    private Date lastUpdated;

    /** Reads the sensor's "state" object. */
    public void fromClip(JSONObject state) {
        lastUpdated = Json.date(state, "lastupdated");
        if (state != null) {
            read(state);
        }
    }

    protected void read(JSONObject state) {
    }

    /** The writable values that are set. */
    public JSONObject toClip() {
        return new JSONObject();
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public DomainType getType() {
        return DomainType.SENSOR_STATE;
    }
}
