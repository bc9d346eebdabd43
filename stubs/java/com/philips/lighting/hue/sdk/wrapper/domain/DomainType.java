/* Stand-in for the bridge SDK's DomainType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain;

public enum DomainType {
	UNKNOWN(0),
	DEVICE(1),
	LIGHT_POINT(2),
	LIGHT_SOURCE(3),
	MULTI_SOURCE_LUMINAIRE(4),
	COMPOUND_DEVICE(5),
	SENSOR(6),
	COMPOUND_SENSOR(7),
	LIGHT_STATE(8),
	LIGHT_CONFIGURATION(9),
	SENSOR_STATE(10),
	SENSOR_CONFIGURATION(11),
	GROUP(12),
	SCENE(13),
	SCHEDULE(14),
	RULE(15),
	RESOURCE_LINK(16),
	BRIDGE_CONFIGURATION(17);

	private DomainType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static DomainType fromValue(int value) {
		for (DomainType item : DomainType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
