/*
 * Static helpers that record main-screen and navigation actions under the Firebase event name
 * "system" through AnalyticsTracker.getInstance. Every helper except themeUpdated is a logClick
 * with a fixed text, so each stored value ends in "_clicked".
 */
package com.torvalix.norrimex.analytics;

public class SystemEvents {
    public static void toggleHome() {
        AnalyticsTracker.getInstance().logClick("system", "home_toggle");
    }

    public static void showAllLights(String from) {
        AnalyticsTracker.getInstance().logClick("system", "show_all_lights");
    }

    public static void createGroupEmptyScreen() {
        AnalyticsTracker.getInstance().logClick("system", "create_group_empty_screen");
    }

    public static void createGroup() {
        AnalyticsTracker.getInstance().logClick("system", "create_group");
    }

    public static void openSettings() {
        AnalyticsTracker.getInstance().logClick("system", "settings");
    }

    public static void openNavMenu() {
        AnalyticsTracker.getInstance().logClick("system", "nav_menu");
    }

    public static void becomePro() {
        AnalyticsTracker.getInstance().logClick("system", "become_pro");
    }

    public static void createScene() {
        AnalyticsTracker.getInstance().logClick("system", "create_scene");
    }

    public static void openSchedules() {
        AnalyticsTracker.getInstance().logClick("system", "schedules");
    }

    /**
     * The theme name is appended; "dark" gives "theme_updated_dark". As a logEvent call it has no
     * "_clicked" suffix.
     */
    public static void themeUpdated(String theme) {
        AnalyticsTracker.getInstance().logEvent("system", "theme_updated_" + theme);
    }

    public static void openThemeTab() {
        AnalyticsTracker.getInstance().logClick("system", "theme_tab");
    }

    public static void smartNotif() {
        AnalyticsTracker.getInstance().logClick("system", "smart_notif");
    }
}
