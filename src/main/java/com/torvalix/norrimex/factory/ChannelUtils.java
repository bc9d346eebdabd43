package com.torvalix.norrimex.factory;

import com.torvalix.common.util.AndroidVersions;

/**
 * Wraps the AndroidVersions channel checks for channel 0 (first) and channel 1 (second). The Off
 * methods return the negation of isBitSet.
 */
class ChannelUtils {

    public static boolean isFirstChannelOff(int value) {
        return !AndroidVersions.isBitSet(value, 0);
    }

    public static int firstChannelValue(int value) {
        return AndroidVersions.setBit(value, 0);
    }
    public static boolean isSecondChannelOff(int value) {
        return !AndroidVersions.isBitSet(value, 1);
    }

    public static int secondChannelValue(int value) {
        return AndroidVersions.setBit(value, 1);
    }

}
