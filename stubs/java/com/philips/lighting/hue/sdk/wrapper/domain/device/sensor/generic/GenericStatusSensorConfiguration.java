/* Stand-in for the bridge SDK's GenericStatusSensorConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorConfiguration;

public class GenericStatusSensorConfiguration extends SensorConfiguration {
}
