/* Stand-in for the bridge SDK's LightType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

public enum LightType {
	UNKNOWN(0),
	ON_OFF(1),
	DIMMABLE(2),
	COLOR_TEMPERATURE(3),
	COLOR(4),
	EXTENDED_COLOR(5);

	private LightType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static LightType fromValue(int value) {
		for (LightType item : LightType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
