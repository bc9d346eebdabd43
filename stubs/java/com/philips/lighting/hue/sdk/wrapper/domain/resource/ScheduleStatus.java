/* Stand-in for the bridge SDK's ScheduleStatus (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

public enum ScheduleStatus {
	UNKNOWN(0),
	ENABLED(1),
	DISABLED(2);

	private ScheduleStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static ScheduleStatus fromValue(int value) {
		for (ScheduleStatus item : ScheduleStatus.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
