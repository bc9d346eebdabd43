/* Stand-in for the bridge SDK's SwitchButtonEvent (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches;

public enum SwitchButtonEvent {
	UNKNOWN(0),
	DIMMER_ON_INITIAL_PRESS(1000),
	DIMMER_ON_STILL_PRESSED(1001),
	DIMMER_ON_RELEASE(1002),
	DIMMER_ON_LONG_RELEASE(1003),
	DIMMER_BRIGHTNESS_UP_INITIAL_PRESS(2000),
	DIMMER_BRIGHTNESS_UP_STILL_PRESSED(2001),
	DIMMER_BRIGHTNESS_UP_RELEASE(2002),
	DIMMER_BRIGHTNESS_UP_LONG_RELEASE(2003),
	DIMMER_BRIGHTNESS_DOWN_INITIAL_PRESS(3000),
	DIMMER_BRIGHTNESS_DOWN_STILL_PRESSED(3001),
	DIMMER_BRIGHTNESS_DOWN_RELEASE(3002),
	DIMMER_BRIGHTNESS_DOWN_LONG_RELEASE(3003),
	DIMMER_OFF_INITIAL_PRESS(4000),
	DIMMER_OFF_STILL_PRESSED(4001),
	DIMMER_OFF_RELEASE(4002),
	DIMMER_OFF_LONG_RELEASE(4003);

	private SwitchButtonEvent(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static SwitchButtonEvent fromValue(int value) {
		for (SwitchButtonEvent item : SwitchButtonEvent.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
