package com.philips.lighting.hue.sdk.wrapper.domain.clip;

/**
 * Specifies a bridge's remote connection to the developer portal.
 */
public enum PortalConnectionState {

	/**
	 * Indicates that remoteconnection is not supported by the bridge.
	 *
	 */
	NONE(0),

	/**
	 * The disconnected state
	 *
	 */
	DISCONNECTED(1),

	/**
	 * The attempting to connect state
	 *
	 */
	CONNECTING(2),

	/**
	 * The connected state
	 *
	 */
	CONNECTED(3);

	/**
	 * Translates the value from native code into the actual integer value.
	 *
	 * @param value received from bridge
	 */
	private PortalConnectionState(int value) {
		this.value = value;
	}

	/**
	 * @return The integer value of the state received from bridge.
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * Finds the state for the specified value.
	 *
	 * @param value to find the state for
	 * @return PortalConnectionState enum for that value, or {@link #NONE} if the value is invalid
	 */
	public static PortalConnectionState fromValue(int value) {
		// Any value outside 0 to 3 falls back to NONE. That is the same result as a bridge
		// reporting no remote-connection support, so an unknown state reads as unsupported.
		for (PortalConnectionState state : PortalConnectionState.values()) {
			if (state.getValue() == value) {
				return state;
			}
		}
		return NONE;
	}

	private int value;
}
