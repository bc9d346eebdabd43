package com.torvalix.hue.util;

/**
 * Converts between the app's time units and the bridge's transition time in deciseconds.
 */
public class TimeUnits {

    public static int minutesToDeciseconds(int minutes) {
        return minutes * 60 * 10;
    }
}
