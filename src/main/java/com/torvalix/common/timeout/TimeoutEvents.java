package com.torvalix.common.timeout;

import com.torvalix.common.manager.EventLogger;

/**
 * Tasks that a TimeoutScheduler runs when a wait runs out.
 */
public class TimeoutEvents {

	/**
	 * Sends its action on the local broadcast bus when it runs.
	 */
	public static class BridgeSearchTimeout implements Runnable {
		private final String action;

		public BridgeSearchTimeout(String action) {
			this.action = action;
		}

		@Override
		public void run() {
			EventLogger.sendBroadcast(action, "TimeoutEvents");
		}
	}
}
