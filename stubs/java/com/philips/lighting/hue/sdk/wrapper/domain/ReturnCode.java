/* Stand-in for the bridge SDK's ReturnCode (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain;

public enum ReturnCode {
	SUCCESS(0),
	ERROR(-1),
	NO_CONNECTION_AVAILABLE(-2),
	NOT_ALLOWED(-3),
	NULL_PARAMETER(-4),
	WRONG_PARAMETER(-5),
	NOT_SUPPORTED(-6),
	BUSY(-7),
	NOT_FOUND(-8);

	private ReturnCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static ReturnCode fromValue(int value) {
		for (ReturnCode item : ReturnCode.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return ERROR;
	}

	private int value;
}
