/*
 * Wraps a bridge sensor for display: configuration flags are read with nulls treated as false, and
 * the current state is turned into a short text by checking its concrete type. Deletion goes
 * through the shared bridge connection. A label and a note can also be attached; they are held
 * only in this object and are not sent to the bridge.
 */
package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.DaylightSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.HumiditySensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.LightLevelSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.TemperatureSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic.GenericFlagSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic.GenericStatusSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.GeofenceSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.PresenceSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.OpenCloseSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.SwitchState;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;

import java.util.Date;

public class SensorInfo {
    private Sensor sensor;

    /**
     * Local annotation fields with no link to the wrapped sensor; they stay null until their
     * setters are called.
     */
    private String note;
    private String label;

    public SensorInfo(Sensor sensor) {
        this.sensor = sensor;
    }

    public String getId(){ return sensor.getIdentifier(); }

    public boolean isOn() { return toBoolean(sensor.getSensorConfiguration().getOn()); }

    public boolean isReachable() { return toBoolean(sensor.getSensorConfiguration().getReachable()); }

    /**
     * Null becomes false, so an unknown on, reachable or recycle flag reads the same as an
     * explicit false.
     */
    private boolean toBoolean(Boolean b) { return b != null ? b.booleanValue() : false; }

    public Date getLastUpdated2() { return sensor.getSensorState().getLastUpdated(); }

    public String getManufacturerName2() { return sensor.getSensorConfiguration().getManufacturerName(); }

    public String getModelId() { return sensor.getSensorConfiguration().getModelIdentifier(); }

    public String getName() { return sensor.getName(); }

    public boolean isRecycle() { return toBoolean(sensor.getSensorConfiguration().getRecycle()); }

    /**
     * Types are tested in the order written and the first match wins. The first three branches
     * append to the empty result and fall through to the final return, while the rest return at
     * once. A switch state with no button event, a null state or an unmatched type all give an
     * empty string. A light level state, for example, gives its level, dark flag and daylight flag
     * in one comma-separated line.
     */
    public String getStateText() {
        String result = "";
        SensorState state = sensor.getSensorState();
        if (state instanceof GenericStatusSensorState) {
            result += ((GenericStatusSensorState) state).getStatus();
        } else if (state instanceof GeofenceSensorState) {
            result += "Presence : " + ((GeofenceSensorState)state).getPresence();
        } else if (state instanceof DaylightSensorState) {
            result += "Daylight : " + ((DaylightSensorState) state).getDaylight();
        } else if (state instanceof SwitchState) {
            if (((SwitchState) state).getSwitchButtonEvent() != null)
                return ((SwitchState) state).getSwitchButtonEvent().name();
        } else if (state instanceof OpenCloseSensorState) {
            return "Open : " + ((OpenCloseSensorState) state).getOpen();
        } else if (state instanceof PresenceSensorState) {
            return "Presence : " + ((PresenceSensorState) state).getPresence();
        } else if (state instanceof LightLevelSensorState) {
            LightLevelSensorState llss = (LightLevelSensorState) state;
            return "LightLevel : " + llss.getLightLevel() + ", Dark : " + llss.getDark() + ", DayLight : " + llss.getDaylight();
        } else if (state instanceof GenericFlagSensorState) {
            return "Flag : " + ((GenericFlagSensorState) state).getFlag();
        } else if (state instanceof TemperatureSensorState) {
            return "Temperature : " + ((TemperatureSensorState) state).getTemperature();
        } else if (state instanceof HumiditySensorState) {
            return "Humidity : " + ((HumiditySensorState) state).getHumidity();
        }
        return result;
    }

    /**
     * Empty when the sensor reports no software update info or when the update state is null.
     */
    public String getUpdateStateText() {
        return sensor.getDeviceSoftwareUpdate() == null ? "" : enumName(
                sensor.getDeviceSoftwareUpdate().getUpdateState());
    }

    /**
     * Public helper that maps a null enum to an empty string instead of throwing.
     */
    public String enumName(Enum e) { return e == null ? "" : e.name(); }

    public String getSensorType() {
        return sensor.getSensorType();
    }

    public String getUniqueId() {
        return sensor.getSensorConfiguration().getUniqueIdentifier();
    }

    /**
     * Deletes through deleteDevice2 on the bridge interaction and returns its boolean result.
     */
    public boolean delete(BridgeOperationCallback callback) {
        return BridgeConnectionManager.getInstance().getBridgeInteraction().deleteDevice2(sensor, callback);
    }

    public void setLabel(String s){
        label = s;
    }
    public void setNote(String s){
        note = s;
    }
    public String getLabel(){
        return label;
    }
    public String getNote(){
        return note;
    }

}
