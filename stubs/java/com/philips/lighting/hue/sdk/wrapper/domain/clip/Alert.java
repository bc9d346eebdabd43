/* Stand-in for the bridge SDK's Alert (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

public enum Alert {
	UNKNOWN(-1),
	NONE(0),
	SELECT(1),
	LSELECT(2);

	private Alert(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static Alert fromValue(int value) {
		for (Alert item : Alert.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
