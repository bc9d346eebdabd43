/* Stand-in for the bridge SDK's TimePatternType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern;

public enum TimePatternType {
	UNKNOWN(0),
	ABSOLUTE_TIME(1),
	RANDOMIZED_TIME(2),
	RECURRING_TIME(3),
	TIMER(4);

	private TimePatternType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static TimePatternType fromValue(int value) {
		for (TimePatternType item : TimePatternType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
