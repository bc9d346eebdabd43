/* Stand-in for the bridge SDK's RuleStatus (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.resource.rule;

public enum RuleStatus {
	UNKNOWN(0),
	ENABLED(1),
	DISABLED(2),
	RESOURCE_DELETED(3);

	private RuleStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static RuleStatus fromValue(int value) {
		for (RuleStatus item : RuleStatus.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
