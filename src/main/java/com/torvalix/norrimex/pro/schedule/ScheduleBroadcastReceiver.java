/*
 * Plays a schedule when its alarm broadcast arrives. onReceive reads the id, takes the play wake
 * lock and moves the work onto AppContext.scheduler. If the bridge is connected, the schedule runs
 * at once. If it is not connected but a bridge shadow exists, it reconnects and plays only if
 * reconnecting took under a minute. Otherwise it gives up. Every outcome except a deferred
 * reconnect records a timestamped play status in SharedPrefManager and broadcasts
 * "app_schedule_completed", and runSchedule or the reconnect callbacks release the wake lock.
 */
package com.torvalix.norrimex.pro.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge.setup.ConnectionCallbackTask;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.alarm.WakeLockUtil;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.ScheduleEvents;
import com.torvalix.norrimex.helpers.ScheduleBroadcaster;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // -1 when the extra is absent.
        final int scheduleId = intent.getIntExtra("alarm_id", -1);

        Logger.debug("ScheduleBroadcastReceiver", "Received schedule broadcast with id : " + scheduleId);

        // The lock is taken before the work is handed to the executor, because onReceive returns
        // at once. The branches below or the reconnect callbacks release it.
        WakeLockUtil.acquirePlayAlarmWakeLock(context);
        AppContext.scheduler.execute(() -> {
            if (BridgeConnectionManager.getInstance().isConnected()) {
                runSchedule(context, scheduleId);
                // Written as soon as runSchedule returns, which can be before the action has run
                // because runSchedule queues it as a further task. It is written even when the
                // schedule is missing or disabled.
                SharedPrefManager.getInstance().setSchedulePlayStatus(scheduleId,
                        StringFormatter.getString(R.string.last_played, new Object[]{formatNow()}));
                ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_completed", scheduleId, "ScheduleBroadcastReceiver");
            } else {
                if (BridgeConnectionManager.getInstance().hasBridgeShadow()) {
                    ScheduleEvents.noConnectionWhenPlayError();
                    // The reconnect task's callbacks finish this play: they write the status, send
                    // the broadcast and release the lock.
                    BridgeConnectionManager.getInstance().connectOrRun(createReconnectTask(context, scheduleId));
                } else {
                    ScheduleEvents.noIpWhenPlayError();
                    // No reconnect is tried on this path, so the lock is released here.
                    WakeLockUtil.releasePlayAlarmWakeLock();
                    SharedPrefManager.getInstance().setSchedulePlayStatus(scheduleId,
                            StringFormatter.getString(R.string.could_not_played_no_ip, new Object[]{formatNow()}));
                    ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_completed", scheduleId, "ScheduleBroadcastReceiver");
                }
            }
        });
    }

    private String formatNow() {
        String date;
        try {
            // The pattern is formatted with Locale.ENGLISH, so the digits do not depend on the
            // device locale. On any exception the stamp is "" and the error is logged.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            date = "";
        }
        return date;
    }

    private ConnectionCallbackTask createReconnectTask(final Context context, final int scheduleId) {
        // The start time is taken when the task is built, before connecting, so timeTaken covers
        // the whole reconnect.
        final long startTime = System.currentTimeMillis();
        return new ConnectionCallbackTask(context) {

            @Override
            protected void onNotConnected() {
                SharedPrefManager.getInstance().setSchedulePlayStatus(scheduleId,
                        StringFormatter.getString(R.string.could_not_played_connect_failed, new Object[]{formatNow()}));
                ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_completed", scheduleId, "ScheduleBroadcastReceiver");
                WakeLockUtil.releasePlayAlarmWakeLock();
                ScheduleEvents.couldNotReconnectError();
            }

            @Override
            public Object onConnected() {
                long timeTaken = System.currentTimeMillis() - startTime;
                // Only play the schedule if reconnecting took less than a minute
                if (timeTaken < 60000L) {
                    SharedPrefManager.getInstance().setSchedulePlayStatus(scheduleId,
                            StringFormatter.getString(R.string.last_played_with_reconnect, new Object[]{formatNow()}));
                    ScheduleEvents.playedWithReconnect(BridgeConnectionManager.getInstance()
                            .isRemoteConnected());
                    runSchedule(this.context, scheduleId);
                    ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_completed", scheduleId, "ScheduleBroadcastReceiver");
                } else {
                    SharedPrefManager.getInstance().setSchedulePlayStatus(scheduleId,
                            StringFormatter.getString(R.string.could_not_played_connect_slow, new Object[]{formatNow()}));
                    ScheduleEvents.notPlayedWithReconnect();
                    WakeLockUtil.releasePlayAlarmWakeLock();
                    ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_completed", scheduleId, "ScheduleBroadcastReceiver");
                }
                return null;
            }

            @Override
            public void onDeferred() {
                // Do nothing when cancelled.
            }
        };
    }

    /**
     * A null or disabled schedule is only logged, and the play wake lock released. The enabled
     * flag is read when the alarm fires, so turning a schedule off later still stops it from
     * playing. The action runs in a further executor task, which releases the play wake lock
     * afterwards.
     */
    private void runSchedule(final Context context, final int scheduleId) {
        // The schedule is looked up by id when the alarm fires, so later edits or a deletion are
        // seen.
        final Schedule2 schedule = AlarmDataManager.getInstance().getScheduleById(scheduleId);
        if (schedule == null) {
            ScheduleEvents.devStat("schedule_null_while_playing");
            WakeLockUtil.releasePlayAlarmWakeLock();
        } else if (schedule.isEnabled()) {
            AppContext.scheduler.execute(() -> {
                new ShortcutRunnable(schedule.getAction(), context, "schedule_broadcast")
                        .runShortcut();
                ScheduleEvents.playedWhen(BridgeConnectionManager.getInstance().isRemoteConnected());
                WakeLockUtil.releasePlayAlarmWakeLock();
            });
        } else {
            ScheduleEvents.offAfterPlayError();
            WakeLockUtil.releasePlayAlarmWakeLock();
        }
    }
}
