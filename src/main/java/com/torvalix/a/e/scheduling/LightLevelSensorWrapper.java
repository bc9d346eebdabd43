/*
 * Wraps a Hue SDK light-level sensor so callers read its on flag, dark flag, dark threshold and
 * light level as plain values. A missing configuration, state or field reads as 0 or false. Each
 * write builds a configuration from the current one, tags it with the sensor's identifier and
 * hands it to the sensor's updateConfiguration.
 */
package com.torvalix.a.e.scheduling;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.LightLevelSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.LightLevelSensorConfiguration;

public class LightLevelSensorWrapper {

    private LightLevelSensor sensor;

    public LightLevelSensorWrapper(LightLevelSensor sensor) {
        this.sensor = sensor;
    }


    public int getThresholdDark2() {
        return sensor.getConfiguration() == null ? 0 : intOrZero(sensor.getConfiguration().getThresholdDark());
    }

    public int getLightLevel2() {
        return sensor.getState() == null ? 0 : intOrZero(sensor.getState().getLightLevel());
    }

    private int intOrZero(Integer x) {
        return x == null ? 0 : x;
    }

    public boolean isOn() {
        return sensor.getConfiguration() == null ? false : boolOrFalse(sensor.getConfiguration().getOn());
    }

    private boolean boolOrFalse(Boolean x) {
        return x == null ? false : x;

    }

    public boolean enable() {
        return setOn(true);
    }

    public boolean disable() {
        return setOn(false);
    }

    /**
     * Starting from the current configuration carries the other settings into the update; only the
     * on flag changes. The result of updateConfiguration is not read, so this returns true in
     * every case that doesn't throw.
     */
    private boolean setOn(boolean on) {
        LightLevelSensorConfiguration configuration = new LightLevelSensorConfiguration(sensor.getConfiguration());
        configuration.setUniqueIdentifier(sensor.getIdentifier());
        configuration.setOn(on);
        sensor.updateConfiguration(configuration);
        return true;
    }

    public String getUniqueId() {
        return sensor.getIdentifier();
    }

    public boolean isDark() {
        return sensor.getState() == null ? false : boolOrFalse(sensor.getState().getDark());
    }

    /**
     * Uses the same copy-then-tag pattern as setOn but returns nothing, and the cached
     * configuration is not changed here.
     */
    public void setThresholdDark(int thresholdDark) {
        LightLevelSensorConfiguration configuration = new LightLevelSensorConfiguration(sensor.getConfiguration());
        configuration.setUniqueIdentifier(sensor.getIdentifier());

        configuration.setThresholdDark(thresholdDark);
        sensor.updateConfiguration(configuration);
    }
}
