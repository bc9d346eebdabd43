/* Stand-in for the bridge SDK's ClipActionType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

public enum ClipActionType {
	UNKNOWN(0),
	LIGHT(1),
	GROUP(2),
	SCENE(3),
	SENSOR(4),
	SCHEDULE(5),
	RULE(6),
	CONFIG(7);

	private ClipActionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static ClipActionType fromValue(int value) {
		for (ClipActionType item : ClipActionType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
