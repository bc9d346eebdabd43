/*
 * Static helpers that record settings screen actions, most under the Firebase event name
 * "settings" through AnalyticsTracker.getInstance. They cover bridge naming and search, the
 * rate-us flow, dimmer and motion sensor setup, out-of-home login and its callback, and other menu
 * entries. Taps use logClick and so gain "_clicked", while outcomes use logEvent and keep the text
 * as given. A success flag either chooses between two literal texts or is appended as
 * "true"/"false" or as a word such as success or fail. contactUs and permissionNotification log
 * under "system" instead of "settings".
 */
package com.torvalix.norrimex.analytics;

public class SettingsEvents {
    public static void openHueBridge() {
        AnalyticsTracker.getInstance().logClick("settings", "hue_bridge");
    }

    public static void openLights() {
        AnalyticsTracker.getInstance().logClick("settings", "lights");
    }

    public static void openRateUs() {
        AnalyticsTracker.getInstance().logClick("settings", "rate_us");
    }

    public static void becomePro() {
        AnalyticsTracker.getInstance().logClick("settings", "become_pro");
    }

    public static void bridgeChangeNameIcon() {
        AnalyticsTracker.getInstance().logClick("settings", "bridge_change_name_icon");
    }

    public static void bridgeChangeNameText() {
        AnalyticsTracker.getInstance().logClick("settings", "bridge_change_name_text");
    }

    public static void bridgeChangeNameYes() {
        AnalyticsTracker.getInstance().logClick("settings", "bridge_change_name_yes");
    }

    public static void bridgeChangeNameNo() {
        AnalyticsTracker.getInstance().logClick("settings", "bridge_change_name_no");
    }

    public static void bridgeSearchOtherInNetwork() {
        AnalyticsTracker.getInstance().logClick("settings", "bridge_search_other_in_network");
    }

    /**
     * The flag picks the dialog answer; false gives
     * "bridge_search_other_in_network_dialog_no_clicked".
     */
    public static void bridgeSearchOtherDialog(boolean yes) {
        AnalyticsTracker.getInstance().logClick("settings", yes ? "bridge_search_other_in_network_dialog_yes" : "bridge_search_other_in_network_dialog_no");
    }

    public static void lightsAllLightCount() {
        AnalyticsTracker.getInstance().logClick("settings", "lights_all_light_count");
    }

    public static void searchMoreLights() {
        AnalyticsTracker.getInstance().logClick("settings", "lights_search_more_lights");
    }

    /**
     * The rating is joined into the text, so 4 gives "rate_us_star_4_clicked", and each rating
     * value is its own event text.
     */
    public static void rateUsStar(int rating) {
        AnalyticsTracker.getInstance().logClick("settings", "rate_us_star_" + rating);
    }

    /**
     * Uses the same pattern as rateUsStar with the smiley prefix; rateUsSend below follows it too,
     * with "rate_us_send_".
     */
    public static void rateUsSmiley(int rating) {
        AnalyticsTracker.getInstance().logClick("settings", "rate_us_smiley_" + rating);
    }

    public static void rateUsSend(int rating) {
        AnalyticsTracker.getInstance().logClick("settings", "rate_us_send_" + rating);
    }

    public static void rateUsSendSuggestion() {
        AnalyticsTracker.getInstance().logClick("settings", "rate_us_send_suggestion");
    }

    /**
     * The caller's text is appended unchanged after "rating_validation_error_is_", so every
     * distinct text gives a new event text.
     */
    public static void ratingValidationError(String text) {
        AnalyticsTracker.getInstance().logEvent("settings", "rating_validation_error_is_" + text);
    }

    public static void rateUsNoThanks() {
        AnalyticsTracker.getInstance().logClick("settings", "rate_us_no_thanks");
    }

    public static void rateUsPlayStore() {
        AnalyticsTracker.getInstance().logClick("settings", "rate_us_play_store");
    }

    /**
     * Both key and value go into the text; key "theme" and value "dark" give
     * "pref_key_theme_value_dark".
     */
    public static void prefKeyValue(String key, String value) {
        AnalyticsTracker.getInstance().logEvent("settings", "pref_key_" + key + "_value_" + value);
    }

    /**
     * Logged under "system"; the tag follows "contact_us_", so tag "mail" gives
     * "contact_us_mail_clicked".
     */
    public static void contactUs(String tag) {
        AnalyticsTracker.getInstance().logClick("system", "contact_us_" + tag);
    }

    /**
     * Also logged under "system", with the stored value "perm_notif_clicked".
     */
    public static void permissionNotification() {
        AnalyticsTracker.getInstance().logClick("system", "perm_notif");
    }

    public static void openDimmer() {
        AnalyticsTracker.getInstance().logClick("settings", "dimmer");
    }

    public static void deleteDimmer() {
        AnalyticsTracker.getInstance().logClick("settings", "dimmer_delete");
    }

    public static void searchDimmer() {
        AnalyticsTracker.getInstance().logClick("settings", "dimmer_search");
    }

    /**
     * The flag picks one of two literal texts, "dimmer_deleted" or "dimmer_delete_failed".
     */
    public static void dimmerDeleted(boolean success) {
        AnalyticsTracker.getInstance().logEvent("settings", success ? "dimmer_deleted" : "dimmer_delete_failed");
    }

    public static void dimmerConfigured(boolean success) {
        AnalyticsTracker.getInstance().logEvent("settings", success ? "dimmer_configured" : "dimmer_configure_failed");
    }

    public static void outOfHomeFrom(String from) {
        AnalyticsTracker.getInstance().logClick("settings", "out_of_home_from_" + from);
    }

    /**
     * The boolean is appended by string concatenation, producing "..._current_state_true" or
     * "..._current_state_false".
     */
    public static void outOfHomeLoginNoCode(boolean retry) {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_login_no_code_current_state_" + retry);
    }

    public static void outOfHomeCallback() {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_callback");
    }

    public static void outOfHomeLoginFrom(String from) {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_login_from_" + from);
    }

    /**
     * The three callback helpers that follow each log a fixed text with no parameters.
     */
    public static void outOfHomeSameCallbackReceived() {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_same_callback_received");
    }

    public static void outOfHomeCallbackAlreadyConnected() {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_callback_already_connected");
    }

    public static void outOfHomeCallbackTryingLogin() {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_callback_trying_login");
    }

    /**
     * The flag is appended as "true" or "false" after "out_of_home_indicator_user_pref_".
     */
    public static void outOfHomeIndicatorPref(boolean isEnabled) {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_indicator_user_pref_" + isEnabled);
    }

    /**
     * The flag maps to the words success or fail rather than true/false, giving
     * "out_of_home_success" or "out_of_home_fail".
     */
    public static void outOfHomeResult(boolean success) {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_" + (success ? "success" : "fail"));
    }

    /**
     * The flag maps to "exists" or "not_exists" after "out_of_home_old_bridge_".
     */
    public static void outOfHomeOldBridge(boolean exists) {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_old_bridge_" + (exists ? "exists" : "not_exists"));
    }

    public static void outOfHomeQuotaExceeded() {
        AnalyticsTracker.getInstance().logEvent("settings", "out_of_home_quota_exceeded");
    }

    public static void shareApp() {
        AnalyticsTracker.getInstance().logClick("settings", "share_app");
    }

    public static void openProBenefits() {
        AnalyticsTracker.getInstance().logClick("settings", "pro_benefits");
    }
    /**
     * The caller string follows "pro_benefits_", and the call is logged as a click.
     */
    public static void proBenefitsFrom(String from) {
        AnalyticsTracker.getInstance().logClick("settings", "pro_benefits_" + from);
    }

    public static void featureRequest() {
        AnalyticsTracker.getInstance().logClick("settings", "feature_request");
    }

    public static void manageGroups() {
        AnalyticsTracker.getInstance().logClick("settings", "manage_groups");
    }

    public static void openPlugin() {
        AnalyticsTracker.getInstance().logClick("settings", "plugin");
    }

    public static void batteryOptimisation() {
        AnalyticsTracker.getInstance().logClick("settings", "battery_optmisation");
    }

    /**
     * The caller's key itself becomes the action text with only "_clicked" added; key "dark_mode"
     * logs "dark_mode_clicked".
     */
    public static void trackSetting(String key) {
        AnalyticsTracker.getInstance().logClick("settings", key);
    }

    public static void motionSensors() {
        AnalyticsTracker.getInstance().logClick("settings", "motion_sensors");
    }

    /**
     * The flag picks between "motion_sensor_deleted" and "motion_sensor_delete_failed";
     * motionSensorSetup does the same with its own two texts.
     */
    public static void motionSensorDeleted(boolean success) {
        AnalyticsTracker.getInstance().logEvent("settings", success ? "motion_sensor_deleted" : "motion_sensor_delete_failed");
    }

    public static void motionSensorSetup(boolean success) {
        AnalyticsTracker.getInstance().logEvent("settings", success ? "motion_sensor_setup_success" : "motion_sensor_setup_failed");
    }
}
