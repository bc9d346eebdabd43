/* Stand-in for the bridge SDK's BridgeStateCacheType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.connection;

public enum BridgeStateCacheType {
	FULL_CONFIG(0),
	LIGHTS_AND_GROUPS(1),
	SENSORS_AND_SWITCHES(2),
	SCENES(3),
	RULES(4),
	SCHEDULES_AND_TIMERS(5),
	RESOURCE_LINKS(6),
	BRIDGE_CONFIG(7);

	private BridgeStateCacheType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static BridgeStateCacheType fromValue(int value) {
		for (BridgeStateCacheType item : BridgeStateCacheType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return FULL_CONFIG;
	}

	private int value;
}
