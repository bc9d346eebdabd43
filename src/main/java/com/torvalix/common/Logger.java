/*
 * Forwards each tag and message unchanged to android.util.Log, at the verbose, debug, info,
 * warning or error level that the method picks.
 */
package com.torvalix.common;

import android.util.Log;

/**
 * Static logging to android.util.Log, one method per level.
 */
public class Logger {

	public static void log(String tag, String message) {
		Log.v(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
