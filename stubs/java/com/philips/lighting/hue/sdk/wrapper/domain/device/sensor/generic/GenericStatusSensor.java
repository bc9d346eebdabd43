/* Stand-in for the bridge SDK's GenericStatusSensor (a CLIPGenericStatus sensor) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;

public class GenericStatusSensor extends Sensor {
    public GenericStatusSensor() {
        super("CLIPGenericStatus", new GenericStatusSensorConfiguration(), new GenericStatusSensorState());
    }

    @Override
    public GenericStatusSensorConfiguration getConfiguration() {
        return (GenericStatusSensorConfiguration) configuration;
    }

    @Override
    public GenericStatusSensorState getState() {
        return (GenericStatusSensorState) state;
    }
}
