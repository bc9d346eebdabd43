/*
 * Static helpers that record schedule creation, update and playback outcomes, all as plain
 * logEvent calls under the Firebase event name "schedule" through AnalyticsTracker.getInstance.
 * Error helpers share an "error_" prefix. The remote/local flag and the multi-schedule sizes are
 * folded into the event text rather than sent as values.
 */
package com.torvalix.norrimex.analytics;

public class ScheduleEvents {
    public static void createScheduleError() {
        AnalyticsTracker.getInstance().logEvent("schedule", "error_create_schedule");
    }

    public static void scheduleCreated() {
        AnalyticsTracker.getInstance().logEvent("schedule", "created_schedule");
    }

    public static void updateScheduleError() {
        AnalyticsTracker.getInstance().logEvent("schedule", "error_update_schedule");
    }

    public static void noConnectionWhenPlayError() {
        AnalyticsTracker.getInstance().logEvent("schedule", "error_no_conn_when_play");
    }

    public static void noIpWhenPlayError() {
        AnalyticsTracker.getInstance().logEvent("schedule", "error_no_ip_when_play");
    }

    public static void offAfterPlayError() {
        AnalyticsTracker.getInstance().logEvent("schedule", "error_off_after_play");
    }

    /**
     * isRemote true gives "played_when_remote", and false gives "played_when_local".
     */
    public static void playedWhen(boolean isRemote) {
        AnalyticsTracker.getInstance().logEvent("schedule", "played_when_" + (isRemote ? "remote" : "local"));
    }

    public static void couldNotReconnectError() {
        AnalyticsTracker.getInstance().logEvent("schedule", "error_could_not_reconnect");
    }

    public static void playedWithReconnect(boolean isRemote) {
        AnalyticsTracker.getInstance().logEvent("schedule", "played_with_reconnect_" + (isRemote ? "remote" : "local"));
    }

    public static void notPlayedWithReconnect() {
        AnalyticsTracker.getInstance().logEvent("schedule", "not_played_with_reconnect");
    }

    /**
     * The caller string is appended as it is after "dev_stat_".
     */
    public static void devStat(String success) {
        AnalyticsTracker.getInstance().logEvent("schedule", "dev_stat_" + success);
    }

    /**
     * The size is part of the text, so 3 gives "creating_multi_schedule_3", and each size is
     * counted as its own event text; updatingMultiSchedule follows the same pattern.
     */
    public static void creatingMultiSchedule(int size) {
        AnalyticsTracker.getInstance().logEvent("schedule", "creating_multi_schedule_" + size);
    }

    public static void updatingMultiSchedule(int size) {
        AnalyticsTracker.getInstance().logEvent("schedule", "updating_multi_schedule_" + size);
    }

    public static void showingCreate(String type) {
        AnalyticsTracker.getInstance().logEvent("schedule", "showing_create_" + type);
    }
}
