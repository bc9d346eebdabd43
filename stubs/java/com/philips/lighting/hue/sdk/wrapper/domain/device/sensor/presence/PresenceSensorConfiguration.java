/* Stand-in for the bridge SDK's PresenceSensorConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorConfiguration;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceSensorConfiguration extends SensorConfiguration {
    private Integer sensitivity;
    private Integer sensitivityMax;
    private Boolean usertest;

    @Override
    protected void readConfig(JSONObject config) {
        sensitivity = Json.integer(config, "sensitivity");
        sensitivityMax = Json.integer(config, "sensitivitymax");
        usertest = Json.bool(config, "usertest");
    }

    @Override
    public JSONObject toConfigClip() {
        JSONObject config = super.toConfigClip();
        try {
            config.putOpt("sensitivity", sensitivity);
            config.putOpt("usertest", usertest);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return config;
    }

    public Integer getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }

    public Integer getSensitivityMax() {
        return sensitivityMax;
    }

    public Boolean getUsertest() {
        return usertest;
    }

    public void setUsertest(Boolean usertest) {
        this.usertest = usertest;
    }
}
