/*
 * Persists the app's settings, counters and one-time flags in a single private SharedPreferences
 * file, through one process-wide instance that init must create before getInstance returns
 * anything but null. Getters read a key directly and pass a default for the unset case. Every
 * setter funnels through one of the private put or remove helpers, each of which opens its own
 * editor and commits it. Tile and shortcut counts are also reported to ShortcutTracker, and
 * schedule changes are broadcast through ScheduleBroadcaster. Methods that touch several keys
 * issue several separate commits, so their writes are not applied as one unit.
 */
package com.torvalix.norrimex.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.torvalix.norrimex.Flags;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.helpers.ScheduleBroadcaster;

/**
 * Single store over the private prefs file "norriMexApp". Every write below goes through commit(),
 * so it is on disk before the setter returns.
 */
public class SharedPrefManager {
    /**
     * Set once by init and never replaced afterwards; null until then.
     */
    private static SharedPrefManager instance;
    private final SharedPreferences prefs;
    /**
     * Overwritten on every shouldLogSystem call with the stored timestamp that call just read.
     */
    private long lastSystemLogTime;
    private Context context;

    @UiThread
    public static void init(Context context) {
        // Only the first call creates the instance; later calls, even with another Context, keep
        // the first one's preferences.
        if(instance == null) {
            instance = new SharedPrefManager(context);
        }
    }

    /**
     * Returns null until init has run, so init must come first.
     */
    public static SharedPrefManager getInstance() {
        return instance;
    }
    private SharedPrefManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("norriMexApp", Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until the write is on disk and returns whether it succeeded; that result is
     * ignored by all five helpers.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void removePref(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * The flag is a string whose presence alone matters, so once any value is stored the write is
     * skipped.
     */
    public void markExpandCollapseCardShown() {
        if(!isExpandCollapseCardShown()) {
            putString("app_expand_collapse_card", "true");
        }
    }

    public boolean isExpandCollapseCardShown() {
        return (prefs.getString("app_expand_collapse_card", null) != null);
    }

    public int getConfiguredTileCount() {
        return prefs.getInt("group_id_tile_configured_count", 0);
    }

    public void setTilePresent(String groupId) {
        putBoolean("group_id_tile_present_" + groupId, true);
    }

    /**
     * The presence flag is cleared in every case, but only a tile that still has a non-empty value
     * lowers the configured count, which never goes below zero; e.g. count 3 with a stored value
     * becomes 2 and is reported, while a tile with no value leaves the count at 3.
     */
    public void removeTile(String groupId) {
        removePref("group_id_tile_present_" + groupId);
        if(!TextUtils.isEmpty(getTile(groupId))) {
            clearTileValue(groupId);
            int count = getConfiguredTileCount();
            if(count > 0) {
                --count;
                putInt("group_id_tile_configured_count", count);
                ShortcutTracker.trackQuickTileCount(count);
            }
        }
    }

    public boolean isTilePresent(String groupId) {
        return prefs.getBoolean("group_id_tile_present_" + groupId, false);
    }

    public String getTile(String groupId) {
        return prefs.getString("group_id_tile_" + groupId, null);
    }

    /**
     * The count rises only when no non-empty value is stored yet, so replacing an existing tile
     * value keeps the count; the new count is committed and reported before the value itself is
     * written.
     */
    public void setTile(String groupId, String value) {
        if(TextUtils.isEmpty(getTile(groupId))) {
            int count = getConfiguredTileCount();
            ++count;
            putInt("group_id_tile_configured_count", count);
            ShortcutTracker.trackQuickTileCount(count);
        }
        putString("group_id_tile_" + groupId, value);
    }

    public String getShortcut(int i) {
        return prefs.getString("group_id_shortcut_" + i, null);
    }

    /**
     * Emptiness is checked before the write so that overwriting a filled slot is not counted
     * again; all slot indexes share one counter, so filling empty slots 0 and 1 gives a count of
     * 2.
     */
    public void setShortcut(int i, String value) {
        boolean isNew = TextUtils.isEmpty(getShortcut(i));
        putString("group_id_shortcut_" + i, value);
        if(isNew) {
            int count = prefs.getInt("group_id_shortcut_count_", 0);
            ++count;
            putInt("group_id_shortcut_count_", count);
            ShortcutTracker.trackShortcutCount(count);
        }

    }

    /**
     * The shared counter is lowered whenever it is above zero and stops at zero.
     */
    public void removeShortcut(int i) {
        removePref("group_id_shortcut_" + i);
        int count = prefs.getInt("group_id_shortcut_count_", 0);
        if(count > 0) {
            --count;
            putInt("group_id_shortcut_count_", count);
            ShortcutTracker.trackShortcutCount(count);
        }
    }

    public void clearTileValue(String groupId) {
        removePref("group_id_tile_" + groupId);
    }

    public boolean hasFreeTrialRemaining() {
        // Stored counts 0 through 20 return true; once incrementFreeTrialCount has raised the
        // count to 21, this returns false.
        return (prefs.getInt("app_pro_scene_free_trial_in_one_group", 0) <= 20);
    }

    public void incrementFreeTrialCount() {
        putInt("app_pro_scene_free_trial_in_one_group", prefs.getInt("app_pro_scene_free_trial_in_one_group", 0) + 1);
    }

    public String getLastUsedGroup() {
        // Returns an empty string, not null, when no group has been saved.
        return prefs.getString("key_pro_scene_last_group_used", "");
    }

    public void setLastUsedGroup(String groupId) {
        putString("key_pro_scene_last_group_used", groupId);
    }

    public boolean noTilesConfigured() {
        return (getConfiguredTileCount() == 0);
    }

    public boolean hasTile(String groupId) {
        return (!TextUtils.isEmpty(getTile(groupId)));
    }

    public boolean isProUser() {
        // When Flags.DISABLED is true, every user counts as pro regardless of the stored value.
        return (Flags.DISABLED || prefs.getBoolean("app_is_user_pro", false));
    }

    public void setProUser(boolean b) {
        putBoolean("app_is_user_pro", b);
    }

    public boolean shouldLogSystem() {
        // A missing key, or the 0 written by clearSystemLogging, reads as the epoch, so the check
        // passes and logging is due; e.g. a value recorded 25 hours ago gives 90,000,000 ms, above
        // the 86,400,000 limit.
        lastSystemLogTime = prefs.getLong("app_system_logging", 0);
        long now = System.currentTimeMillis();
        // more than 24 hours since the last system log
        return ((now - lastSystemLogTime) > 86400000L);
    }

    /**
     * Stamping the current time here makes shouldLogSystem return false for the next 24 hours.
     */
    public void recordSystemLogging() {
        putLong("app_system_logging", System.currentTimeMillis());
    }

    public void clearSystemLogging() {
        // Writing zero makes the next shouldLogSystem check return true.
        putLong("app_system_logging", 0);
    }

    public void setWidgetPresent() {
        putBoolean("app_is_widget_present", true);
    }

    public void clearWidgetPresent() {
        putBoolean("app_is_widget_present", false);
    }

    public boolean consumeFirstConnectionLog() {
        // Defaults to true, so an install with no stored value reports its first connection once.
        boolean retVal = prefs.getBoolean("app_first_connection_log", true);
        if(retVal)
        {
            // our return value is first connection value from prefs
            // after having read it once, we need to change it to "already read"
            // so that the next time the same function is called, app_first_connection
            // was not a first connection
            putBoolean("app_first_connection_log", false);
        }

        return  retVal;
    }

    /**
     * Zero means unset: the first call stores the current time and returns it, so the date is
     * fixed by whichever caller reads it first and stays the same afterwards.
     */
    public long getFirstConnectionDate() {
        long retVal = prefs.getLong("app_first_connection_date", 0);
        if(retVal == 0) {
            retVal = System.currentTimeMillis();
            putLong("app_first_connection_date", retVal);
        }
        return retVal;
    }

    public void incrementPaymentScreenOpens() {
        putInt("app_open_payment_screen", prefs.getInt("app_open_payment_screen", 0) + 1);
    }
    public int getPaymentScreenOpens() {
        int retVal = prefs.getInt("app_open_payment_screen", 0);
        return retVal;
    }

    public void setWifiSsidBridge(String ssid) {
        putString("app_wifi_ssid_bridge_connection", ssid);
    }

    public String getWifiSsidBridge() {
        return prefs.getString("app_wifi_ssid_bridge_connection", "");
    }

    /**
     * The caller supplies the default, which is returned only when no id has been stored.
     */
    public int getCustomSceneId(int defaultVal) {
        return prefs.getInt("app_custom_scene_id", defaultVal);
    }

    public void setCustomSceneId(int value) {
        putInt("app_custom_scene_id", value);
    }

    public int getAlarmId(int defaultVal) {
        return prefs.getInt("app_alarm_id", defaultVal);
    }

    public void setAlarmId(int value) {
        putInt("app_alarm_id", value);
    }

    public void setSchedulePlayTime(int scheduleId, long playTime) {
        putLong("app_schedule_play_time_" + scheduleId, playTime);
    }

    public long getSchedulePlayTime(int scheduleId) {
        return prefs.getLong("app_schedule_play_time_" + scheduleId , 0);
    }

    /**
     * Turning a schedule off also resets its play time to 0 before the broadcast, so listeners see
     * the cleared time; the action differs by state, but a broadcast is sent in both cases.
     */
    public void setScheduleOn(int scheduleId, boolean isOn) {
        putBoolean("app_is_schedule_on_" + scheduleId , isOn);
        if(!isOn) {
            setSchedulePlayTime(scheduleId, 0);
        }
        ScheduleBroadcaster.broadcastScheduleIntent(isOn ? "app_schedule_turned_on" : "app_schedule_turned_off", scheduleId, "SharedPrefManager");
    }

    public boolean isScheduleOn(int scheduleId) {
        return prefs.getBoolean("app_is_schedule_on_" + scheduleId , false);
    }

    /**
     * Both per-schedule keys are removed rather than set to defaults, so later reads fall back to
     * off and 0; listeners are told only after both removals are committed.
     */
    public void deleteSchedule(int scheduleId) {
        removePref("app_is_schedule_on_" + scheduleId);
        removePref("app_schedule_play_time_" + scheduleId);
        ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_deleted", scheduleId, "SharedPrefManager");
    }

    public boolean hasAcceptedScheduleTerms() {
        return prefs.getBoolean("app_schedule_terms_and_conditions", false);
    }

    public void setScheduleTermsAccepted() {
        putBoolean("app_schedule_terms_and_conditions", true);
    }


    public boolean hasPermNotifSetting() {
        // contains separates a never-answered setting from an explicit false, which
        // isPermNotifAllowed cannot do because both read as false.
        return prefs.contains( "app_is_perm_notif_allowed");
    }

    public boolean isPermNotifAllowed() {
        return prefs.getBoolean("app_is_perm_notif_allowed", false);
    }

    public void setPermNotifAllowed(boolean allowed) {
        putBoolean("app_is_perm_notif_allowed", allowed);
    }

    public boolean isPermNotifBadgeShown() {
        return prefs.getBoolean("app_req_perm_notif_badge_shown", false);
    }

    public void setPermNotifBadgeShown() {
        putBoolean("app_req_perm_notif_badge_shown", true);
    }

    public boolean isIntroScheduleShown() {
        return prefs.getBoolean("app_intro_schedule_shown", false);
    }

    public void setIntroScheduleShown() {
        putBoolean("app_intro_schedule_shown", true);
    }

    public long getBecomeProRequestTime() {
        return prefs.getLong("app_become_pro_request_last_time", 0);
    }

    public void setBecomeProRequestTime() {
        putLong("app_become_pro_request_last_time", System.currentTimeMillis());
    }

    public boolean isBuyMoreFromAmazonRequested() {
        return prefs.getBoolean("app_buy_more_from_amazon_request", false);
    }

    public void setBuyMoreFromAmazonRequested() {
        putBoolean("app_buy_more_from_amazon_request", true);
    }

    public boolean isRateUsRequested() {
        return prefs.getBoolean("app_rate_us_request", false);
    }

    public void setRateUsRequested() {
        putBoolean("app_rate_us_request", true);
    }

    public String getSchedulePlayStatus(int scheduleId) {
        // The key has no separator before the id, e.g. schedule 12 uses
        // app_schedule_last_play_status12; an unset status reads as an empty string.
        return prefs.getString("app_schedule_last_play_status" + scheduleId , "");
    }

    public void setSchedulePlayStatus(int scheduleId, String status) {
        putString("app_schedule_last_play_status" + scheduleId, status);
    }

    public int getLastBlogsCount() {
        return prefs.getInt("app_last_blogs_count" , 0);
    }

    public void setLastBlogsCount(int count) {
        putInt("app_last_blogs_count", count);
    }

    public int getGroupFaderCount() {
        return prefs.getInt("app_group_fadercount", 0);
    }

    public void incrementGroupFaderCount() {
        putInt("app_group_fadercount", getGroupFaderCount() + 1);
    }

    public int getGroupFaderScene() {
        return prefs.getInt("app_group_faderscene", 0);
    }

    public void setGroupFaderScene(int sceneId) {
        putInt("app_group_faderscene", sceneId);
    }

    public int getGroupFaderMinutes() {
        return prefs.getInt("app_group_faderminutes", 0);
    }

    public void setGroupFaderMinutes(int minutes) {
        putInt("app_group_faderminutes", minutes);
    }

    public int getUpdateShownVersion() {
        return prefs.getInt("app_update_shown_for_version", 0);
    }

    public void setUpdateShownVersion(int version) {
        putInt("app_update_shown_for_version", version);
    }

    public void setShowOutOfHomeIndicator(boolean show) {
        putBoolean("app_show_out_of_home_indicator", show);
    }

    public boolean isShowOutOfHomeIndicator() {
        // Defaults to true, so the indicator shows until it is explicitly turned off.
        return prefs.getBoolean("app_show_out_of_home_indicator", true);
    }

    public boolean isOutOfHomeNotifShown() {
        return prefs.getBoolean("app_out_of_home_notif_shown", false);
    }

    public void setOutOfHomeNotifShown() {
        putBoolean("app_out_of_home_notif_shown", true);
    }

    public String getPermNotifGroupId() {
        return prefs.getString("app_perm_notif_group_id", "");
    }

    public void setPermNotifGroupId(String groupId) {
        putString("app_perm_notif_group_id", groupId);
    }

    public boolean isPermNotifShortcutActions() {
        return prefs.getBoolean("app_perm_notif_shortcut_actions", false);
    }

    public boolean isPermNotifGroupControl() {
        return prefs.getBoolean("app_perm_notif_group_control", false);
    }

    public void setPermNotifShortcutActions(boolean checked) {
        putBoolean("app_perm_notif_shortcut_actions", checked);
    }

    public void setPermNotifGroupControl(boolean checked) {
        putBoolean("app_perm_notif_group_control", checked);
    }

    public boolean isSmartNotifUserIntroShown() {
        return prefs.getBoolean("app_smart_notif_user_intro", false);
    }

    public void setSmartNotifUserIntroShown() {
        putBoolean("app_smart_notif_user_intro", true);
    }

    /**
     * One stored int holds the bits for both channels; each update reads it, transforms it in
     * ChannelUtils and commits the result as a separate step.
     */
    private int getBitmask() {
        return prefs.getInt("app_bitmask_1", 0);
    }

    private void setBitmask(int value) {
        putInt("app_bitmask_1", value);
    }

    /**
     * Replaces the stored mask with whatever ChannelUtils.firstChannelValue returns for the
     * current mask.
     */
    public void updateFirstBitmaskChannel() {
        setBitmask(ChannelUtils.firstChannelValue(getBitmask()));
    }

    public boolean isFirstBitmaskChannelOff() {
        return ChannelUtils.isFirstChannelOff(getBitmask());
    }

    public void setDonationConsumed(String productId) {
        putString("donation_token_" + productId, "consumed");
    }

    public boolean isDonationConsumed(String productId) {
        // A missing key reads as na, so only a stored value of exactly consumed returns true.
        return prefs.getString("donation_token_" + productId, "na").equals("consumed");
    }

    public boolean isSecondBitmaskChannelOff() {
        return ChannelUtils.isSecondChannelOff(getBitmask());
    }

    public void updateSecondBitmaskChannel() {
        setBitmask(ChannelUtils.secondChannelValue(getBitmask()));
    }

}
