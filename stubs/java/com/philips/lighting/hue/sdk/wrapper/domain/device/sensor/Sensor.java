/* Stand-in for the bridge SDK's Sensor (a sensor or switch on the bridge; subclasses narrow its state and configuration) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceSoftwareUpdate;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.SoftwareUpdates;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.DeviceInfo;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.ManufacturerInfo;

import org.json.JSONObject;

import java.util.ArrayList;

public class Sensor implements Device {
    protected String identifier;
    protected Bridge bridge;
    protected String sensorType;
    protected SensorConfiguration configuration;
    protected SensorState state;
    protected DeviceSoftwareUpdate softwareUpdate;

    public Sensor() {
        this(null, new SensorConfiguration(), new SensorState());
    }

    protected Sensor(String sensorType, SensorConfiguration configuration, SensorState state) {
        this.sensorType = sensorType;
        this.configuration = configuration;
        this.state = state;
    }

    /** Takes over what the bridge reports for this sensor (type, names, config, state). */
    public void fromClip(JSONObject clip) {
        sensorType = Json.string(clip, "type");
        configuration.fromClip(clip);
        state.fromClip(clip.optJSONObject("state"));
        JSONObject update = clip.optJSONObject("swupdate");
        softwareUpdate = update == null ? null : SoftwareUpdates.create(Json.string(update, "state"), Json.date(update, "lastinstall"));
    }

    /** The body that creates this sensor on the bridge. */
    public JSONObject toClip() {
        JSONObject clip = configuration.toClip();
        try {
            clip.put("type", sensorType);
            clip.put("state", state.toClip());
            clip.put("config", configuration.toConfigClip());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return clip;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getName() {
        return configuration == null ? null : configuration.getName();
    }

    public String getSensorType() {
        return sensorType;
    }

    public SensorSubType getSensorSubType() {
        String type = sensorType == null ? "" : sensorType;
        return type.startsWith("ZLL") ? SensorSubType.ZLL : type.startsWith("ZGP") ? SensorSubType.ZGP
                : type.startsWith("CLIP") ? SensorSubType.CLIP : SensorSubType.GENERAL;
    }

    public SensorConfiguration getSensorConfiguration() {
        return configuration;
    }

    public void setSensorConfiguration(SensorConfiguration configuration) {
        this.configuration = configuration;
    }

    public SensorState getSensorState() {
        return state;
    }

    public void setSensorState(SensorState state) {
        this.state = state;
    }

    @Override
    public SensorState getState() {
        return state;
    }

    @Override
    public SensorConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public DeviceInfo getInfo() {
        return configuration == null ? null : new DeviceInfo(configuration.getModelIdentifier(), configuration.getName(),
                new ManufacturerInfo(configuration.getManufacturerName()), new ArrayList<String>());
    }

    @Override
    public DeviceSoftwareUpdate getDeviceSoftwareUpdate() {
        return softwareUpdate;
    }

    @Override
    public void updateState(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb) {
        updateState(state, allowedConnectionType, cb, false);
    }

    @Override
    public void updateState(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        JSONObject body = state instanceof SensorState ? ((SensorState) state).toClip() : null;
        Sdk.request(bridge, allowedConnectionType, cb, BridgeStateCacheType.SENSORS_AND_SWITCHES, "PUT", "/sensors/" + identifier + "/state", body);
    }

    @Override
    public void updateState(DeviceState state, BridgeResponseCallback cb) {
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, cb);
    }

    @Override
    public void updateState(DeviceState state, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, cb, sendDeltasOnly);
    }

    @Override
    public void updateState(DeviceState state) {
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, null);
    }

    @Override
    public void updateState(DeviceState state, boolean sendDeltasOnly) {
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, null, sendDeltasOnly);
    }

    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb) {
        updateConfiguration(config, allowedConnectionType, cb, false);
    }

    /** The name goes to the sensor itself, the other values to its config. */
    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        JSONObject settings = config instanceof SensorConfiguration ? ((SensorConfiguration) config).toConfigClip() : new JSONObject();
        String path = "/sensors/" + identifier;
        Sdk.request(bridge, allowedConnectionType, cb, BridgeStateCacheType.SENSORS_AND_SWITCHES,
                "PUT", config == null || config.getName() == null ? null : path, Json.object("name", config == null ? null : config.getName()),
                "PUT", settings.length() == 0 ? null : path + "/config", settings);
    }

    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeResponseCallback cb) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, cb);
    }

    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, cb, sendDeltasOnly);
    }

    @Override
    public void updateConfiguration(DeviceConfiguration config) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, null);
    }

    @Override
    public void updateConfiguration(DeviceConfiguration config, boolean sendDeltasOnly) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, null, sendDeltasOnly);
    }

    @Override
    public boolean isOfType(DomainType type) {
        return type == getType() || type == DomainType.SENSOR || type == DomainType.DEVICE;
    }

    @Override
    public boolean isOfType(int type) {
        return isOfType(DomainType.fromValue(type));
    }

    @Override
    public int getDomainType() {
        return getType().getValue();
    }

    @Override
    public DomainType getType() {
        return DomainType.SENSOR;
    }

    @Override
    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void fetch(BridgeResponseCallback callback) {
        fetch(BridgeConnectionType.LOCAL_REMOTE, callback);
    }

    @Override
    public void fetch(BridgeConnectionType allowedConnectionType, BridgeResponseCallback callback) {
        Sdk.fetch(bridge, allowedConnectionType, "/sensors/" + identifier, new Sdk.Apply() {
            @Override
            public void apply(JSONObject clip) {
                fromClip(clip);
            }
        }, callback);
    }

    @Override
    public void syncNative() {
        Sdk.heartbeat(bridge, BridgeStateCacheType.SENSORS_AND_SWITCHES);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + identifier + " " + getName() + " (" + sensorType + ")";
    }
}
