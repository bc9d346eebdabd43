/* Stand-in for the bridge SDK's HueLog (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper;

import android.util.Log;

public final class HueLog {
    public enum LogLevel {
        OFF, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    private static LogLevel consoleLevel = LogLevel.WARN;

    private HueLog() {
    }

    public static void setConsoleLogLevel(LogLevel level) {
        consoleLevel = level;
    }

    public static void e(String tag, String message) {
        if (consoleLevel.compareTo(LogLevel.ERROR) >= 0) Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        if (consoleLevel.compareTo(LogLevel.WARN) >= 0) Log.w(tag, message);
    }

    public static void i(String tag, String message) {
        if (consoleLevel.compareTo(LogLevel.INFO) >= 0) Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        if (consoleLevel.compareTo(LogLevel.DEBUG) >= 0) Log.d(tag, message);
    }
}
