/*
 * Static helpers that send shortcut, widget and quick tile analytics through the AnalyticsTracker
 * singleton, always under the "shortcut" category. Most build an event name by joining fixed text
 * with the caller's values, so callers control part of each name. Counts go through logInt, and
 * clicks go through logClick by way of the private trackClickIn helper.
 */
package com.torvalix.norrimex.analytics;

/**
 * Tracker methods for shortcuts
 */
public class ShortcutTracker {
    public static void trackShortcutCount(int count) {
        // The count is sent as an integer value, not as part of the event name.
        AnalyticsTracker.getInstance().logInt("shortcut", "shortcut_count", count);
    }

    public static void trackShortcutUsed(String shortcutName, String shortcutAction) {
        // The name puts the action before the shortcut: ("kitchen", "toggle") gives
        // "used_toggle_in_kitchen".
        AnalyticsTracker.getInstance().logEvent("shortcut", "used_" + shortcutAction + "_in_" + shortcutName);
    }

    public static void trackClickState(String action, boolean saved) {
        // saved picks the suffix: ("tap", true) gives "tap_click_state_locked", and false gives
        // "tap_click_state_unlocked".
        AnalyticsTracker.getInstance().logEvent("shortcut", action + "_click_state_" + (saved ? "locked" : "unlocked"));
    }

    public static void trackClickActionNoGroup(String shortcutGroup) {
        AnalyticsTracker.getInstance().logEvent("shortcut", shortcutGroup + "_click_action_present_no_group");
    }

    public static void trackActionClickNoPro(String shortcutGroup) {
        AnalyticsTracker.getInstance().logEvent("shortcut", shortcutGroup + "_with_action_click_user_no_pro");
    }

    public static void trackOverflowMenu() {
        trackClickIn("overflow_menu");
    }

    public static void trackOverflowMenuEdit() {
        trackClickIn("overflow_menu_edit");
    }

    public static void trackOverflowMenuDelete() {
        trackClickIn("overflow_menu_delete");
    }

    public static void trackDialogOpened(String dialog) {
        AnalyticsTracker.getInstance().logEvent("shortcut", "dialog_opened_" + dialog);
    }

    public static void trackGroupSelected(String group, int groupId) {
        AnalyticsTracker.getInstance().logEvent("shortcut", "group_selected");
    }

    public static void trackGroupPicker(String where) {
        trackClickIn("group_picker");
    }

    public static void trackSaveShortcut(String where) {
        // where is sent as a string value under "save_shortcut" instead of being joined into the
        // name.
        AnalyticsTracker.getInstance().logString("shortcut", "save_shortcut", where);
    }

    public static void trackActionChanged(String actionName) {
        AnalyticsTracker.getInstance().logEvent("shortcut", "action_changed_to_" + actionName);
    }

    public static void trackValidationError(String where) {
        // Each place gets its own event name, e.g. "name" gives "validation_error_name".
        AnalyticsTracker.getInstance().logEvent("shortcut", "validation_error_" + where);
    }

    public static void trackShortcutCreated(String where) {
        AnalyticsTracker.getInstance().logEvent("shortcut", "created_" + where);
    }

    /**
     * Logs shortcut creation with fade, only when fade is set
     * @param fade whether the shortcut was created with fade
     */
    public static void trackCreateWithFade(boolean fade) {
        if (fade) {
            AnalyticsTracker.getInstance().logEvent("shortcut", "create_with_fade");
        }
    }

    public static void trackCloseNoSave(String where) {
        AnalyticsTracker.getInstance().logEvent("shortcut", "close_no_save_" + where);
    }

    public static void trackWidgetCount(int widgetCount) {
        AnalyticsTracker.getInstance().logInt("shortcut", "widget_count", widgetCount);
    }

    public static void trackManageActivityOpened() {
        AnalyticsTracker.getInstance().logEvent("shortcut", "manage_activity_opened");
    }

    public static void trackUserClickedNotConnected(String where) {
        AnalyticsTracker.getInstance().logEvent("shortcut", "user_clicked_but_no_connected_" + where);
    }

    public static void trackWidgetOpened() {
        trackClickIn("widget");
    }

    //region quick tile related

    private static void trackClickIn(String where) {
        // Every click helper in this class ends here, with "shortcut" as the category and where as
        // the second argument.
        AnalyticsTracker.getInstance().logClick("shortcut", where);
    }

    public static void trackQuickTileCard() {
        trackClickIn("quick_tile_card");
    }

    public static void trackQuickTileOpened() {
        trackClickIn("quick_tile");
    }

    public static void trackQuickTileRowPresent(boolean isPresent) {
        // The boolean becomes a yes or no suffix: false logs the click
        // "quick_tile_row_tile_present_no".
        trackClickIn("quick_tile_row_tile_present_" + (isPresent ? "yes" : "no"));

    }

    public static void trackQuickTileBecomePro() {
        trackClickIn("quick_tile_become_pro");
    }

    public static void trackQuickTileWhatIsTile() {
        trackClickIn("quick_tile_what_is_tile");
    }

    public static void trackCustomActionNameUsed(String appWidget) {
        // The caller's text is appended after "custom_action_name_used_where_".
        AnalyticsTracker.getInstance().logEvent("shortcut", "custom_action_name_used_where_" + appWidget);
    }

    public static void trackQuickTileCount(int quickTileCount) {
        AnalyticsTracker.getInstance().logInt("shortcut", "quick_tile_count", quickTileCount);
    }

    //endregion

    public static void trackDevStat(String error) {
        // Uses the same dev_stat_ prefix as SystemTracker.trackDevStat, but under the shortcut
        // category.
        AnalyticsTracker.getInstance().logEvent("shortcut", "dev_stat_" + error);
    }
}
