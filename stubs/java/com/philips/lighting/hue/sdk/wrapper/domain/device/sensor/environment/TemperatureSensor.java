/* Stand-in for the bridge SDK's TemperatureSensor (a ZLLTemperature sensor) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorConfiguration;

public class TemperatureSensor extends Sensor {
    public TemperatureSensor() {
        super("ZLLTemperature", new SensorConfiguration(), new TemperatureSensorState());
    }

    @Override
    public TemperatureSensorState getState() {
        return (TemperatureSensorState) state;
    }
}
