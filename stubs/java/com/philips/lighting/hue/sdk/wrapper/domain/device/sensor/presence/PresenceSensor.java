/* Stand-in for the bridge SDK's PresenceSensor (a ZLLPresence sensor) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;

public class PresenceSensor extends Sensor {
    public PresenceSensor() {
        super("ZLLPresence", new PresenceSensorConfiguration(), new PresenceSensorState());
    }

    @Override
    public PresenceSensorConfiguration getConfiguration() {
        return (PresenceSensorConfiguration) configuration;
    }

    @Override
    public PresenceSensorState getState() {
        return (PresenceSensorState) state;
    }
}
