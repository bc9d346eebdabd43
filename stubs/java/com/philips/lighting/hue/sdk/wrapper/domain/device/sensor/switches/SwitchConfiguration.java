/* Stand-in for the bridge SDK's SwitchConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorConfiguration;

public class SwitchConfiguration extends SensorConfiguration {
}
