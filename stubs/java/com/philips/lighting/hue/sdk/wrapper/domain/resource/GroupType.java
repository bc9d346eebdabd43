/* Stand-in for the bridge SDK's GroupType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

public enum GroupType {
	UNKNOWN(0),
	LIGHT_GROUP(1),
	ROOM(2),
	LUMINAIRE(3),
	LIGHT_SOURCE(4),
	ENTERTAINMENT(5),
	ZONE(6);

	private GroupType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static GroupType fromValue(int value) {
		for (GroupType item : GroupType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
