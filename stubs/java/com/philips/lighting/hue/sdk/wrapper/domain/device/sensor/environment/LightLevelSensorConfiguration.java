/* Stand-in for the bridge SDK's LightLevelSensorConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorConfiguration;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class LightLevelSensorConfiguration extends SensorConfiguration {
    private Integer thresholdDark;
    private Integer thresholdOffset;

    public LightLevelSensorConfiguration() {
    }

    public LightLevelSensorConfiguration(LightLevelSensorConfiguration other) {
        super(other);
        if (other != null) {
            thresholdDark = other.thresholdDark;
            thresholdOffset = other.thresholdOffset;
        }
    }

    @Override
    protected void readConfig(JSONObject config) {
        thresholdDark = Json.integer(config, "tholddark");
        thresholdOffset = Json.integer(config, "tholdoffset");
    }

    @Override
    public JSONObject toConfigClip() {
        JSONObject config = super.toConfigClip();
        try {
            config.putOpt("tholddark", thresholdDark);
            config.putOpt("tholdoffset", thresholdOffset);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return config;
    }

    public Integer getThresholdDark() {
        return thresholdDark;
    }

    public void setThresholdDark(Integer thresholdDark) {
        this.thresholdDark = thresholdDark;
    }

    public Integer getThresholdOffset() {
        return thresholdOffset;
    }
}
