/*
 * Reads typed remote config values through FirebaseRemoteConfig, with each public getter naming
 * one key. The private helpers return the given default only when the read throws, and log the
 * exception. Otherwise they return whatever the library reports for the key.
 */
package com.torvalix.norrimex.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvalix.norrimex.analytics.AnalyticsTracker;

public class RemoteConfigValues {

    public static int mediumBlogCount() {
        return getIntOrDefault("medium_blog_count", 0);
    }

    public static String defaultProSelection(String defaultValue) {
        return getStringOrDefault("default_pro_selection", defaultValue);
    }

    public static int appVersionCode() {
        return getIntOrDefault("app_version_code", 0);
    }

    public static boolean isProAmountChooser() {
        return getBooleanOrDefault("pro_amount_chooser", false);
    }


    public static boolean isProAmountChooserSmartExpire() {
        return getBooleanOrDefault("pro_amount_chooser_smart_expire", false);
    }

    public static boolean isProDiscounted() {
        return getBooleanOrDefault("pro_discounted", false);
    }

    /**
     * A key missing from both the fetched values and the defaults resource yields the library's
     * own value, false here, not defaultValue.
     */
    private static boolean getBooleanOrDefault(String key, boolean defaultValue) {

        try {
            defaultValue = FirebaseRemoteConfig.getInstance().getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }
        return defaultValue;
    }

    private static int getIntOrDefault(String key, int defaultValue) {
        try {
            // The long is cast to int, so values outside the int range wrap; 4294967297, for
            // example, becomes 1.
            defaultValue = (int) FirebaseRemoteConfig.getInstance().getLong(key);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }

        return defaultValue;
    }


    private static String getStringOrDefault(String key, String defaultValue) {

        try {
            defaultValue = FirebaseRemoteConfig.getInstance().getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }
        return defaultValue;
    }

    // a remote value of 0 falls back to 5
    public static int discountCount() {
        // The 5 passed here is returned only if the read throws. A missing key reads as 0, which
        // the next line then maps to 5.
        int count = getIntOrDefault("count_discount", 5);
        return count == 0 ? 5 : count;
    }

    public static boolean isBuyViaNorrimex() {
        return getBooleanOrDefault("buy_via_norrimex", false);
    }

}
