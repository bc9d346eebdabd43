/* Stand-in for the bridge SDK's LightLevelSensor (a ZLLLightLevel sensor) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;

public class LightLevelSensor extends Sensor {
    public LightLevelSensor() {
        super("ZLLLightLevel", new LightLevelSensorConfiguration(), new LightLevelSensorState());
    }

    @Override
    public LightLevelSensorConfiguration getConfiguration() {
        return (LightLevelSensorConfiguration) configuration;
    }

    @Override
    public LightLevelSensorState getState() {
        return (LightLevelSensorState) state;
    }
}
