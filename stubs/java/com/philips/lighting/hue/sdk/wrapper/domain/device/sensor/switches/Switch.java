/* Stand-in for the bridge SDK's Switch (a ZLLSwitch sensor) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;

public class Switch extends Sensor {
    public Switch() {
        super("ZLLSwitch", new SwitchConfiguration(), new SwitchState());
    }

    @Override
    public SwitchConfiguration getConfiguration() {
        return (SwitchConfiguration) configuration;
    }

    @Override
    public SwitchState getState() {
        return (SwitchState) state;
    }
}
