/* Stand-in for the bridge SDK's ResourceLinkType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

public enum ResourceLinkType {
	UNKNOWN(0),
	LINK(1);

	private ResourceLinkType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static ResourceLinkType fromValue(int value) {
		for (ResourceLinkType item : ResourceLinkType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
