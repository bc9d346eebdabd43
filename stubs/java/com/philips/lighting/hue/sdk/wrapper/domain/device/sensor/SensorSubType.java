/* Stand-in for the bridge SDK's SensorSubType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.device.sensor;

public enum SensorSubType {
	UNKNOWN(0),
	ZLL(1),
	ZGP(2),
	CLIP(3),
	GENERAL(4);

	private SensorSubType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static SensorSubType fromValue(int value) {
		for (SensorSubType item : SensorSubType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
