/* Stand-in for the bridge SDK's ColorMode (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

public enum ColorMode {
	NONE(0),
	HUE_SATURATION(1),
	XY(2),
	COLOR_TEMPERATURE(3);

	private ColorMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static ColorMode fromValue(int value) {
		for (ColorMode item : ColorMode.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return NONE;
	}

	private int value;
}
