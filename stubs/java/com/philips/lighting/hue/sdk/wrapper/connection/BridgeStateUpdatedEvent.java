/* Stand-in for the bridge SDK's BridgeStateUpdatedEvent (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.connection;

public enum BridgeStateUpdatedEvent {
	UNKNOWN(-1),
	INITIALIZED(0),
	FULL_CONFIG(1),
	LIGHTS_AND_GROUPS(2),
	SENSORS_AND_SWITCHES(3),
	SCENES(4),
	RULES(5),
	SCHEDULES_AND_TIMERS(6),
	RESOURCE_LINKS(7),
	BRIDGE_CONFIG(8);

	private BridgeStateUpdatedEvent(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static BridgeStateUpdatedEvent fromValue(int value) {
		for (BridgeStateUpdatedEvent item : BridgeStateUpdatedEvent.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
