/*
 * Static analytics helpers for system-level events: light and switch snapshots, bridge search and
 * connection timings and failures, troubleshooting clicks, app opens, blog and update prompts, and
 * payment fields. Each call goes to the AnalyticsTracker singleton, mostly under the "system"
 * category. A few read SharedPrefManager so they log only once or only when system logging is due.
 * One uses PaymentManager to choose a counter name. The class also implements FinishListener so an
 * instance can report finished events as dev stats.
 */
package com.torvalix.norrimex.analytics;

import android.text.TextUtils;

import com.torvalix.hue.scene.SwitchWrapper;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.common.FinishListener;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class SystemTracker implements FinishListener {

    /**
     * Of the four blog event names, the opened ones are public and the shown ones private; in this
     * class all four are logged only by the blog methods below.
     */
    public static final String BLOG_OPENED_KEY = "opened_blog_article";
    public static final String RED_DOT_BLOG_OPENED_KEY = "opened_blog_article_when_red_dot";
    private static final String BLOG_SHOWN_KEY = "showed_blogs";
    private static final String BLOG_SHOWN_RED_DOT_KEY = "showed_blogs_when_red_dot";

    // region lights (home)

    /**
     * <br>- total lights - All lights that are available. <br>
     * - Lights in groups - Number of groups and lights under each group. <br>
     * - Dimmerswitch count - Number of dimmer switches in home
     */
    public static void trackLightsSnapshot(LightGroup all, List<LightGroup> groups,
                                           List<SwitchWrapper> dimmerSwitches) {
        // The whole snapshot runs only when shouldLogSystem is true, and recordSystemLogging is
        // called after the values are sent.
        if (SharedPrefManager.getInstance().shouldLogSystem()) {

            // all may be null and is then skipped; groups and dimmerSwitches are used without
            // checks and must not be null.
            if (all != null) {
                AnalyticsTracker.getInstance().logInt("system", "total_lights",
                        all.getLightCount());
            }

            if (!groups.isEmpty()) {
                AnalyticsTracker.getInstance().logInt("system", "number_of_groups",
                        groups.size());
                // Logs one lights_in_group value per group while iterating over a copy of the
                // list.
                for (LightGroup group : new ArrayList<>(groups)) {
                    AnalyticsTracker.getInstance().logInt("system", "lights_in_group", group.getLightCount());
                }
            }

            // The count goes into the event name: three switches log "dimmer_count_3", and an
            // empty list logs "dimmer_count_0".
            AnalyticsTracker.getInstance().logEvent("system", "dimmer_count_" + dimmerSwitches.size());
            SharedPrefManager.getInstance().recordSystemLogging();
        }
    }

    /**
     * Records the time in whole seconds; times under one second are not recorded
     *
     * @param timeInMillis
     */
    public static void trackBridgeScanTime(long timeInMillis) {
        long timeInSecond = timeInMillis / 1000l;
        // 2500 ms gives 2 and is logged; 999 ms gives 0 and nothing is logged.
        if (timeInSecond != 0) {
            AnalyticsTracker.getInstance().logInt("system", "bridge_scan_time", (int) timeInMillis / 1000);
        }
    }

    //endregion


    // region connection

    public static void trackMultiBridgeFound(int bridgeCount) {
        // The count goes into the event name: two bridges log "multi_bridge_found_2".
        AnalyticsTracker.getInstance().logEvent("system", "multi_bridge_found_" + bridgeCount);
    }

    public static void trackAppOpenConnectionStatus(String bridgeConnectStatus) {
        AnalyticsTracker.getInstance().logEvent("system", "app_open_connection_status_is_" + bridgeConnectStatus);
    }

    public static void trackBridgeConnectTime(long time) {
        // The time is logged as a long exactly as passed, with no unit conversion here.
        AnalyticsTracker.getInstance().logLong("system", "bridge_connect_time", time);
    }

    public static void trackBridgeConnectFailedTime(long time) {
        AnalyticsTracker.getInstance().logLong("system", "bridge_connect_failed_time", time);
    }


    /**
     * Tracks by reason of disconnection
     * @param reason
     */
    public static void trackBridgeConnectionFailed(String reason) {
        // Each failure logs both a total counter and a separate event per reason.
        AnalyticsTracker.getInstance().logCount("system", "bridge_connection_failed");
        AnalyticsTracker.getInstance().logEvent("system",
                "bridge_connection_failed_reason_is_" + reason);
    }

    /**
     * Tracks a failed connection while waiting, by app state
     *
     * @param backgroundOrForeground
     */
    public static void trackBridgeConnectionWaiting(String backgroundOrForeground) {
        // The state string is appended, e.g. "background" gives
        // "bridge_connection_failed_waiting_background".
        AnalyticsTracker.getInstance().logEvent("system", "bridge_connection_failed_waiting_" + backgroundOrForeground);
    }

    public static void trackBridgeDisconnected() {
        AnalyticsTracker.getInstance().logCount("system", "bridge_disconnected");
    }

    /**
     * Records the time in whole seconds; times under one second are not recorded
     */
    public static void trackPushlinkTime(long timeInMillis) {
        long timeInSecond = timeInMillis / 1000l;
        // Follows the same whole-second rule as the scan time: 4300 ms logs 4.
        if (timeInSecond != 0) {
            AnalyticsTracker.getInstance().logInt("system", "pushlink_time_taken_by_user", (int) timeInMillis / 1000);
        }
    }

    // region troubleshoot

    public static void trackTroubleshootIpSearchStarted() {
        AnalyticsTracker.getInstance().logEvent("system", "troubleshoot_search_with_ip_started");
    }

    public static void trackTroubleshootRetryAutoSearch() {
        trackClick("troubleshoot_retry_auto_search");
    }

    public static void trackTroubleshootOldBridge() {
        trackClick("troubleshoot_connect_to_old_bridge");
    }

    public static void trackTroubleshootCloseIpSection() {
        trackClick("troubleshoot_close_ip_section");
    }

    public static void trackTroubleshootIpSectionOpened() {
        AnalyticsTracker.getInstance().logEvent("system", "troubleshoot_ip_search_section_opened");
    }

    public static void trackTroubleshootHelp() {
        trackClick("troubleshoot_help");
    }

    public static void trackTroubleshootIpValidationError(String whichIp) {
        AnalyticsTracker.getInstance().logEvent("system", "troubleshoot_ip_validation_error_" + whichIp);
    }

    //endregion

    public static void trackEventByName(String type) {
        AnalyticsTracker.getInstance().logEvent("system", type);

    }

    /**
     * Logged through logCounter with no category argument, unlike the other helpers.
     */
    private static void trackCounter(String eventName) {
        AnalyticsTracker.getInstance().logCounter(eventName);
    }

    private static void trackClick(String where) {
        // All click helpers in this class log under "system" with where as the second argument.
        AnalyticsTracker.getInstance().logClick("system", where);
    }

    // endregion

    // specialized system events

    /**
     * buy from amazon
     * @param which - name of product
     */
    public static void trackBuyFromAmazon(String which) {
        // The product name becomes the click's prefix, e.g. "bulb" gives "bulb_buy_from_amazon".
        trackClick(which + "_buy_from_amazon");
    }

    /**
     * Received bridge is null
     */
    public static void trackNullBridgeReceived() {
        AnalyticsTracker.getInstance().logEvent("system", "null_bridge_received");
    }

    public static void trackLanguageUpdated(String newLangCode) {
        AnalyticsTracker.getInstance().logEvent("system", "language_updated_to_" + newLangCode);
    }

    public static void trackDevStat(String id) {
        AnalyticsTracker.getInstance().logEvent("system", "dev_stat_" + id);
    }

    /**
     * Track where user opened app from
     * @param stringExtra - source passed by the opening intent, ignored when empty
     */
    public static void trackAppOpenFrom(String stringExtra) {
        if (!TextUtils.isEmpty(stringExtra)) {
            AnalyticsTracker.getInstance().logEvent("system", "app_open_from_" + stringExtra);
        }
    }


    /**
     * Tracks the first connection, once
     */
    public static void trackFirstConnect() {
        // The counter is sent only when consumeFirstConnectionLog returns true.
        if (SharedPrefManager.getInstance().consumeFirstConnectionLog()) {
            trackCounter("first_connect");
        }
    }

    /**
     * Home screen shown, split by pro state
     */
    public static void trackHomeScreenShown() {
        // The boolean from PaymentManager.startSetup().createSkuDetailsListener() picks
        // "pro_user_home_screen" when true and "user_home_screen" when false.
        trackCounter(PaymentManager.startSetup().createSkuDetailsListener() ?
                "pro_user_home_screen" : "user_home_screen");
    }

    public static void trackPaymentField(String field) {
        // The only call in this class that uses the "payment" category.
        AnalyticsTracker.getInstance().logEvent("payment", "pymnt_set_up_fld_" + field);
    }


    public static void trackMandatoryDataMissing(String error) {
        // Wrapped as a dev stat, so the error "x" logs "dev_stat_mand_data_missing_x".
        trackDevStat("mand_data_missing_" + error);
    }

    //region blog tracking

    public static void trackBlogArticleOpened(boolean hasRedDot) {
        // With a red dot, two events are logged; the general one is always sent, so it counts
        // every open.
        if (hasRedDot) {
            AnalyticsTracker.getInstance().logEvent("system", RED_DOT_BLOG_OPENED_KEY);
        }
        AnalyticsTracker.getInstance().logEvent("system", BLOG_OPENED_KEY);
    }

    public static void trackBlogsShown(boolean hasRedDot) {
        // Same pattern for showing the list: the general shown event counts every display.
        if (hasRedDot) {
            AnalyticsTracker.getInstance().logEvent("system", BLOG_SHOWN_RED_DOT_KEY);
        }
        AnalyticsTracker.getInstance().logEvent("system", BLOG_SHOWN_KEY);
    }

    public static void trackAppUpdateShown() {
        AnalyticsTracker.getInstance().logEvent("system", "app_update_shown");
    }

    public static void trackAppUpdate() {
        trackClick("app_update");
    }

    @Override
    public void onFinish(String event) {
        // Each finished event name is logged as a dev stat, e.g. "done" gives "dev_stat_done".
        trackDevStat(event);
    }

    public static void trackOutOfHomeShown() {
        AnalyticsTracker.getInstance().logEvent("system", "out_of_home_shown");
    }

    public static void trackSmartNotifRequestShown() {
        AnalyticsTracker.getInstance().logEvent("system", "smart_notif_request_shown");
    }

    public static void trackExploreAppThemeShown() {
        AnalyticsTracker.getInstance().logEvent("system", "explore_app_theme_shown");
    }

    //endregion
}
