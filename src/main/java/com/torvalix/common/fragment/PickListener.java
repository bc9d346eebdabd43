package com.torvalix.common.fragment;

/**
 * 
 * Common interface for any fragment listener notified when a value is picked
 */
public interface PickListener {
	/**
	 * Called with the value the user picked, as a string.
	 */
	void onPick(String value);
}
