/*
 * Answers whether more than a given span has passed since the first-connection date kept by
 * SharedPrefManager, offering fixed spans from one hour to twenty-one days in milliseconds.
 */
package com.torvalix.norrimex.helpers;

import com.torvalix.norrimex.factory.SharedPrefManager;

public class ElapsedTimes {

    public static boolean isOlderThanOneHour(SharedPrefManager sharedPrefManager) {
        final long oneHour = 3600L * 1000L;
        return isOlderThan(sharedPrefManager, oneHour);
    }

    public static boolean isOlderThanOneDay(SharedPrefManager sharedPrefManager) {
        final long oneDay = 24L * 3600L * 1000L;
        return isOlderThan(sharedPrefManager, oneDay);
    }

    public static boolean isOlderThanTwoWeeks(SharedPrefManager sharedPrefManager) {
        final long twoWeeks = 14L * 24L * 3600L * 1000L;
        return isOlderThan(sharedPrefManager, twoWeeks);
    }

    public static boolean isOlderThanTwentyOneDays(SharedPrefManager sharedPrefManager) {
        final long twentyOneDays = 21L * 24L * 3600L * 1000L;
        return isOlderThan(sharedPrefManager, twentyOneDays);
    }

    public static boolean isOlderThanThreeDays(SharedPrefManager sharedPrefManager) {
        final long threeDays = 3L * 24L * 3600L * 1000L;
        return isOlderThan(sharedPrefManager, threeDays);
    }

    public static boolean isOlderThan(SharedPrefManager sharedPrefManager, long duration) {
        long firstConnectionTime = sharedPrefManager.getFirstConnectionDate();
        long now = System.currentTimeMillis();
        // getFirstConnectionDate stores the current time when no date is saved, so the first check
        // on a fresh install returns false; the test is strict, e.g. three days needs more than
        // 259,200,000 ms.
        return (now - firstConnectionTime) > duration;
    }
}
