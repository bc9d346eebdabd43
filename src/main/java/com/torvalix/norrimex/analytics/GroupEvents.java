/*
 * Static helpers that record group card and group settings actions, each as one Firebase event
 * named "group" through AnalyticsTracker.getInstance, so the tracker must be initialised before
 * any call. Direct taps go through logClick, which appends "_clicked" to the action text. Outcomes
 * such as successes, failures, validation errors and shown advice go through logEvent, which keeps
 * the text as given. Brightness and added-light counts are sent as int values keyed by the action
 * instead of as event text. Action strings are fixed literals, except where a boolean picks
 * between two of them or a caller string is appended.
 */
package com.torvalix.norrimex.analytics;

public class GroupEvents {

    public static void expandGroup() {
        AnalyticsTracker.getInstance().logClick("group", "expand");
    }

    /**
     * The flag picks between two literals; an expanded card logs
     * "toggle_with_switch_expanded_clicked".
     */
    public static void toggleWithSwitch(boolean isExpanded) {
        AnalyticsTracker.getInstance().logClick("group", isExpanded ? "toggle_with_switch_expanded" : "toggle_with_switch_collapsed");
    }

    public static void toggleWithCard() {
        AnalyticsTracker.getInstance().logClick("group", "toggle_with_card");
    }

    public static void toggleWithGroupIcon() {
        AnalyticsTracker.getInstance().logClick("group", "toggle_with_group_icon");
    }

    public static void longClick() {
        AnalyticsTracker.getInstance().logClick("group", "long_click");
    }

    /**
     * These clicks on the card's shortcut buttons differ only in the fixed action text naming the
     * target.
     */
    public static void openScene() {
        AnalyticsTracker.getInstance().logClick("group", "scene");
    }

    public static void openLights() {
        AnalyticsTracker.getInstance().logClick("group", "lights");
    }

    public static void openColor() {
        AnalyticsTracker.getInstance().logClick("group", "color");
    }

    public static void openSettings() {
        AnalyticsTracker.getInstance().logClick("group", "settings");
    }

    public static void openMood() {
        AnalyticsTracker.getInstance().logClick("group", "mood");
    }

    public static void collapseGroup() {
        AnalyticsTracker.getInstance().logClick("group", "collapse");
    }

    /**
     * The key depends on the card state and the value is the new brightness; 70 on a collapsed
     * card gives brightness_collapsed = 70.
     */
    public static void brightnessChanged(int newBrightness, boolean expanded) {
        AnalyticsTracker.getInstance().logInt("group", expanded ? "brightness_expanded" : "brightness_collapsed", newBrightness);
    }

    /**
     * The settings-screen helpers share the "settings_" prefix in their action text.
     */
    public static void editName() {
        AnalyticsTracker.getInstance().logClick("group", "settings_edit_name");
    }

    public static void editNameIcon() {
        AnalyticsTracker.getInstance().logClick("group", "settings_edit_name_icon");
    }

    public static void editNameCancelled() {
        AnalyticsTracker.getInstance().logClick("group", "settings_edit_name_cancelled");
    }

    /**
     * This goes through logEvent, so the stored text has no "_clicked" suffix, unlike the
     * edit-name click helpers around it.
     */
    public static void editNameValidationError() {
        AnalyticsTracker.getInstance().logEvent("group", "settings_edit_name_validation_error");
    }

    public static void editNameDoneIcon() {
        AnalyticsTracker.getInstance().logClick("group", "settings_edit_name_done_icon");
    }

    public static void editNameDoneKeyboard() {
        AnalyticsTracker.getInstance().logClick("group", "settings_edit_name_done_keyboard");
    }

    public static void changeIcon() {
        AnalyticsTracker.getInstance().logClick("group", "settings_change_icon");
    }

    /**
     * This is an outcome, so it uses logEvent, while changeIcon records the tap with logClick.
     */
    public static void changeIconSuccess() {
        AnalyticsTracker.getInstance().logEvent("group", "settings_change_icon_success");
    }

    public static void addLights() {
        AnalyticsTracker.getInstance().logClick("group", "settings_add_lights");
    }

    /**
     * Uses the same action text as addLights but sends it as an int key holding the count, so the
     * two calls produce different bundle shapes under the same event name.
     */
    public static void addLightsCount(int count) {
        AnalyticsTracker.getInstance().logInt("group", "settings_add_lights", count);
    }

    public static void deleteGroup() {
        AnalyticsTracker.getInstance().logClick("group", "settings_delete_group");
    }

    public static void deleteGroupSuccess(String from) {
        AnalyticsTracker.getInstance().logEvent("group", "settings_delete_group_success");
    }

    public static void createGroupSuccess() {
        AnalyticsTracker.getInstance().logEvent("group", "settings_create_group_success");
    }

    public static void editNameFromSuggestion() {
        AnalyticsTracker.getInstance().logClick("group", "settings_edit_name_from_suggestion");
    }

    public static void deleteGroupFailed(String message) {
        AnalyticsTracker.getInstance().logEvent("group", "settings_delete_group_failed");
    }

    public static void createGroupFailed() {
        AnalyticsTracker.getInstance().logEvent("group", "settings_create_group_failed");
    }

    public static void groupNameFailed() {
        AnalyticsTracker.getInstance().logEvent("group", "settings_group_name_failed");
    }

    /**
     * Showing the advice is logged as an event, and acting on it is logged as a click through
     * deleteGroupFromAdvice.
     */
    public static void deleteAdviceShown() {
        AnalyticsTracker.getInstance().logEvent("group", "delete_advice_shown");
    }

    public static void deleteGroupFromAdvice() {
        AnalyticsTracker.getInstance().logClick("group", "delete_group_from_advice");
    }

    public static void fader() {
        AnalyticsTracker.getInstance().logClick("group", "fader");
    }

    public static void faderTry() {
        AnalyticsTracker.getInstance().logClick("group", "fader_try");
    }

    /**
     * The caller string is appended as it is; from "card" gives "fader_used_card", and each
     * distinct caller value makes its own event text.
     */
    public static void faderUsed(String from) {
        AnalyticsTracker.getInstance().logEvent("group", "fader_used_" + from);
    }

    public static void groupsReordered() {
        AnalyticsTracker.getInstance().logEvent("group", "groups_reordered");
    }
}
