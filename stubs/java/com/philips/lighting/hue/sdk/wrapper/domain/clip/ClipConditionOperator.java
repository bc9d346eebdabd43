/* Stand-in for the bridge SDK's ClipConditionOperator (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

public enum ClipConditionOperator {
	UNKNOWN(0),
	EQ(1),
	GT(2),
	LT(3),
	DX(4),
	DDX(5),
	STABLE(6),
	NOT_STABLE(7),
	IN(8),
	NOT_IN(9);

	private ClipConditionOperator(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static ClipConditionOperator fromValue(int value) {
		for (ClipConditionOperator item : ClipConditionOperator.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
