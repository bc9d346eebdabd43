/*
 * Wraps a schedule id in an Intent with the given action under key_schedule_id and hands it to
 * EventLogger.sendBroadcast along with the caller's purpose tag.
 */
package com.torvalix.norrimex.helpers;

import android.content.Intent;

import com.torvalix.common.manager.EventLogger;

public class ScheduleBroadcaster {

    public static void broadcastScheduleIntent(String action, int schedule, String purpose) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("key_schedule_id", schedule);
        EventLogger.sendBroadcast(action ,intent, purpose);
    }
}
