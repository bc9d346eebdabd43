/*
 * Static helpers that record single-light card and light settings actions, each as one Firebase
 * event named "light" through AnalyticsTracker.getInstance, which must already be initialised.
 * Taps use logClick, which adds "_clicked". Disconnect outcomes use logEvent and keep their text
 * as given. Brightness is sent as an int value under a key that depends on whether the card is
 * expanded.
 */
package com.torvalix.norrimex.analytics;

public class LightEvents {
    /**
     * The action text is "expanded", so the stored value is "expanded_clicked"; collapse likewise
     * stores "collapsed_clicked".
     */
    public static void expand() {
        AnalyticsTracker.getInstance().logClick("light", "expanded");
    }

    /**
     * The flag picks the card state, for example "toggle_switch_in_collapsed_card_clicked" when
     * the card is not expanded.
     */
    public static void toggleSwitch(boolean isExpanded) {
        AnalyticsTracker.getInstance().logClick("light", isExpanded ? "toggle_switch_in_expanded_card" : "toggle_switch_in_collapsed_card");
    }

    public static void toggleCard() {
        AnalyticsTracker.getInstance().logClick("light", "toggle_card");
    }

    public static void collapse() {
        AnalyticsTracker.getInstance().logClick("light", "collapsed");
    }

    public static void toggleIcon() {
        AnalyticsTracker.getInstance().logClick("light", "toggle_icon");
    }

    public static void openLights() {
        AnalyticsTracker.getInstance().logClick("light", "lights");
    }

    public static void openMood() {
        AnalyticsTracker.getInstance().logClick("light", "mood");
    }

    public static void blink() {
        AnalyticsTracker.getInstance().logClick("light", "blink");
    }

    public static void blinkLong() {
        AnalyticsTracker.getInstance().logClick("light", "blink_long");
    }

    public static void openColor() {
        AnalyticsTracker.getInstance().logClick("light", "color");
    }

    public static void openSettings() {
        AnalyticsTracker.getInstance().logClick("light", "settings");
    }

    /**
     * The key depends on the card state and the value is the new brightness; 40 on an expanded
     * card gives brightness_expanded = 40.
     */
    public static void brightnessChanged(int newBrightness, boolean expanded) {
        AnalyticsTracker.getInstance().logInt("light", expanded ? "brightness_expanded" : "brightness_collapsed", newBrightness);
    }

    public static void editName() {
        AnalyticsTracker.getInstance().logClick("light", "settings_edit_name");
    }

    public static void editNameIcon() {
        AnalyticsTracker.getInstance().logClick("light", "settings_edit_name_icon");
    }

    public static void editNameCancelled() {
        AnalyticsTracker.getInstance().logClick("light", "settings_edit_name_cancelled");
    }

    /**
     * This goes through logClick, so the stored text is
     * "settings_edit_name_validation_error_clicked".
     */
    public static void editNameValidationError() {
        AnalyticsTracker.getInstance().logClick("light", "settings_edit_name_validation_error");
    }

    public static void editNameDoneIcon() {
        AnalyticsTracker.getInstance().logClick("light", "settings_edit_name_done_icon");
    }

    public static void editNameDoneKeyboard() {
        AnalyticsTracker.getInstance().logClick("light", "settings_edit_name_done_keyboard");
    }

    /**
     * The disconnect flow logs the initial tap here, the confirmation answers in disconnectYes and
     * disconnectNo, and the result in disconnectSuccess or disconnectFailed.
     */
    public static void disconnect() {
        AnalyticsTracker.getInstance().logClick("light", "settings_disconnect");
    }

    /**
     * Outcome events use logEvent, so their text carries no "_clicked" suffix.
     */
    public static void disconnectSuccess() {
        AnalyticsTracker.getInstance().logEvent("light", "settings_disconnect_success");
    }

    public static void lightIcon() {
        AnalyticsTracker.getInstance().logClick("light", "settings_light_icon");
    }

    public static void disconnectFailed() {
        AnalyticsTracker.getInstance().logEvent("light", "settings_disconnect_failed");
    }

    public static void disconnectNo() {
        AnalyticsTracker.getInstance().logClick("light", "settings_disconnect_no");
    }

    public static void disconnectYes() {
        AnalyticsTracker.getInstance().logClick("light", "settings_disconnect_yes");
    }
}
