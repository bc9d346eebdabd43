package com.torvalix.common;

/**
 * Listener notified with a message when finishing
 *
 */
public interface FinishListener {
	/**
	 * Method called when a fragment in an activity wants to finish
	 *
	 * @param message - message to return
	 */
	void onFinish(String message);
}
