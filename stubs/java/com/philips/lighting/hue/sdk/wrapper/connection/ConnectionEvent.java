/* Stand-in for the bridge SDK's ConnectionEvent (com.philips.lighting.hue.sdk.wrapper, vendor jar not available). */
package com.philips.lighting.hue.sdk.wrapper.connection;

public enum ConnectionEvent {
	NONE(0),
	CONNECTED(1),
	AUTHENTICATED(2),
	NOT_AUTHENTICATED(3),
	LINK_BUTTON_NOT_PRESSED(4),
	COULD_NOT_CONNECT(5),
	CONNECTION_LOST(6),
	CONNECTION_RESTORED(7),
	DISCONNECTED(8),
	LOGIN_REQUIRED(9),
	TOKEN_EXPIRED(10),
	TOKEN_UNKNOWN(11),
	TOKEN_BRIDGE_MISMATCH(12),
	NO_BRIDGE_FOR_PORTAL_ACCOUNT(13),
	RATE_LIMIT_QUOTA_VIOLATION(14);

	private ConnectionEvent(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static ConnectionEvent fromValue(int value) {
		for (ConnectionEvent item : ConnectionEvent.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return NONE;
	}

	private int value;
}
