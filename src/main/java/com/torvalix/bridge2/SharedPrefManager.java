/*
 * Stores the app's small persisted settings in one private SharedPreferences file behind a
 * process-wide instance created by init. Values include bridge shadow JSON keyed by device id,
 * group icons and ordering, remote GUIDs per bridge id, motion sensor behaviours and the time of
 * the last automatic light search. Every write goes through a helper that commits at once.
 */
package com.torvalix.bridge2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.util.AndroidVersions;

import java.util.Calendar;

/**
 * Util class to manage local data in shared preferences.
 */
public class SharedPrefManager {

    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static SharedPrefManager instance;
    private final SharedPreferences preferences;
    private Context context;

    @UiThread
    public static void init(Context context) {
        // Later calls are ignored, so the first context passed is the one kept.
        if (instance == null) {
            instance = new SharedPrefManager(context);
        }
    }

    public static SharedPrefManager getInstance() {
        return instance;
    }

    private SharedPrefManager(Context _context) {
        context = _context;
        preferences = context.getSharedPreferences("norriMex", Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the write is stored, and its success result is
        // ignored.
        editor.commit();
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public String getBridgeShadow() {
        // The key carries the device id suffix, so each suffix keeps its own shadow. Returns
        // null when none is stored.
        return preferences.getString("bridge_shadow" + AndroidVersions.getAndroidId(context), null);
    }

    public void setBridgeShadow(String json) {
        putString("bridge_shadow" + AndroidVersions.getAndroidId(context), json);
    }

    public void setGroupIcon(String groupId, String groupIcon) {
        // A null or empty group id causes neither a write nor a broadcast.
        if (!TextUtils.isEmpty(groupId)) {
            putString("group_icon_" + groupId, groupIcon);
            EventLogger.sendBroadcast("group_config_updated", "SharedPrefManager");
        }
    }

    public String getGroupIcon(String groupId) {
        // Groups with no stored icon read as "other".
        return preferences.getString("group_icon_" + groupId, "other");
    }

    public boolean isAutoSearchDue() {
        long autoLightSearchDate = preferences.getLong("auto_light_search", 0);
        // A stored 0 means never searched, so a search is due; otherwise it is due only after more
        // than 86,400,000 ms (24 hours): marked at 10:00, it is still not due at exactly 10:00 the
        // next day and due one millisecond later.
        return (autoLightSearchDate == 0) || (Calendar.getInstance().getTimeInMillis() - autoLightSearchDate) > 86400000L;
    }

    public void markAutoSearch() {
        putLong("auto_light_search", Calendar.getInstance().getTimeInMillis());
    }

    /**
     * The remote connection GUID stored for a bridge id.
     */
    public void setRemoteGuid(String id, String guid) {
        String key = "remote_bridge_auth_url_" + id;
        putString(key, guid);
    }

    @NonNull
    public String getRemoteGuid(String id) {
        String key = "remote_bridge_auth_url_" + id;
        // Gives an empty string rather than null when no GUID is stored.
        return preferences.getString(key, "");
    }

    /**
     * Returns group order as a string.
     */
    public String getHueGroupOrdering() {
        return preferences.getString("hue_group_ordering", "");
    }

    public void setHueGroupOrdering(String groups) {
        putString("hue_group_ordering", groups);
    }


    public void setMotionSensorBehavior(String sensorId, String behavior) {
        String key = "motion_sensor_behavior_" + sensorId;
        putString(key, behavior);
    }

    public void removeMotionSensorBehavior(String sensorId) {
        String key = "motion_sensor_behavior_" + sensorId;
        // After removal getMotionSensorBehavior returns null for this sensor again.
        remove(key);
    }

    public String getMotionSensorBehavior(String sensorId) {
        String key = "motion_sensor_behavior_" + sensorId;
        return preferences.getString(key, null);
    }
}
