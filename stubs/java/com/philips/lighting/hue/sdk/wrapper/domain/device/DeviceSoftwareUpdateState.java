/* Stand-in for the bridge SDK's DeviceSoftwareUpdateState (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

public enum DeviceSoftwareUpdateState {
	UNKNOWN(-1),
	NO_UPDATE(0),
	DOWNLOADING(1),
	READY_TO_INSTALL(2),
	INSTALLING(3);

	private DeviceSoftwareUpdateState(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static DeviceSoftwareUpdateState fromValue(int value) {
		for (DeviceSoftwareUpdateState item : DeviceSoftwareUpdateState.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return UNKNOWN;
	}

	private int value;
}
