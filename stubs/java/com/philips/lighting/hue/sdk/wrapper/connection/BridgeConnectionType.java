/* Stand-in for the bridge SDK's BridgeConnectionType (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.connection;

public enum BridgeConnectionType {
	LOCAL(1),
	REMOTE(2),
	LOCAL_REMOTE(3),
	REMOTE_LOCAL(4);

	private BridgeConnectionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static BridgeConnectionType fromValue(int value) {
		for (BridgeConnectionType item : BridgeConnectionType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return null;
	}

	private int value;
}
