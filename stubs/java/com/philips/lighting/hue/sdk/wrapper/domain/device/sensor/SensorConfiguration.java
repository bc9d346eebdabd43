/* Stand-in for the bridge SDK's SensorConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class SensorConfiguration implements DeviceConfiguration {
    private String name;
    private String modelId;
    private String swVersion;
    private String manufacturerName;
    private String uniqueId;
    private Boolean recycle;
    private Boolean on;
    private Boolean reachable;
    private Integer battery;

    public SensorConfiguration() {
    }

    protected SensorConfiguration(SensorConfiguration other) {
        if (other != null) {
            name = other.name;
            modelId = other.modelId;
            swVersion = other.swVersion;
            manufacturerName = other.manufacturerName;
            uniqueId = other.uniqueId;
            recycle = other.recycle;
            on = other.on;
            reachable = other.reachable;
            battery = other.battery;
        }
    }

    /** Reads the sensor's own values and those under its "config". */
    public void fromClip(JSONObject sensor) {
        name = Json.string(sensor, "name");
        modelId = Json.string(sensor, "modelid");
        swVersion = Json.string(sensor, "swversion");
        manufacturerName = Json.string(sensor, "manufacturername");
        uniqueId = Json.string(sensor, "uniqueid");
        recycle = Json.bool(sensor, "recycle");
        JSONObject config = sensor.optJSONObject("config");
        on = Json.bool(config, "on");
        reachable = Json.bool(config, "reachable");
        battery = Json.integer(config, "battery");
        readConfig(config == null ? new JSONObject() : config);
    }

    protected void readConfig(JSONObject config) {
    }

    /** The sensor's own values, as sent when it is created. */
    public JSONObject toClip() {
        return Json.object("name", name, "modelid", modelId, "swversion", swVersion, "manufacturername", manufacturerName,
                "uniqueid", uniqueId, "recycle", recycle);
    }

    /** The writable values under "config" that are set. */
    public JSONObject toConfigClip() {
        return Json.object("on", on);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getModelIdentifier() {
        return modelId;
    }

    public void setModelIdentifier(String modelId) {
        this.modelId = modelId;
    }

    @Override
    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    @Override
    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    @Override
    public String getUniqueIdentifier() {
        return uniqueId;
    }

    public void setUniqueIdentifier(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Boolean getRecycle() {
        return recycle;
    }

    public Boolean getOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public Boolean getReachable() {
        return reachable;
    }

    public Integer getBattery() {
        return battery;
    }

    @Override
    public DomainType getType() {
        return DomainType.SENSOR_CONFIGURATION;
    }
}
