/*
 * Listens for schedule lifecycle actions on the app's local broadcast bus and keeps system alarms
 * in step with stored schedules. register installs a single receiver instance for the process. The
 * bulk update action re-arms every enabled schedule on the receiving thread. Single-schedule
 * actions look the schedule up by id on AppContext.scheduler and then cancel, set or re-arm its
 * alarm through AlarmScheduler. Parent schedules that have children never get an alarm themselves.
 */
package com.torvalix.norrimex.pro.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.helpers.ScheduleBroadcaster;
import com.torvalix.norrimex.factory.AlarmDataManager;

public class ManageScheduleReceiver extends BroadcastReceiver {
    private Context mContext;

    private static ManageScheduleReceiver instance;

    /**
     * The null check is repeated inside the lock, so calls from several places register only once.
     * Because registration goes through LocalBroadcastManager, only broadcasts sent inside the app
     * reach this receiver.
     */
    public static void register(Context context){
        if(instance == null) {
            synchronized (ManageScheduleReceiver.class){
                if(instance == null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("app_schedule_added");
                    filter.addAction("app_schedule_deleted");
                    filter.addAction("app_schedule_modified");
                    filter.addAction("app_schedule_turned_off");
                    filter.addAction("app_schedule_turned_on");
                    filter.addAction("app_schedule_completed");
                    filter.addAction("app_all_schedules_updated");
                    instance = new ManageScheduleReceiver();
                    LocalBroadcastManager.getInstance(context).registerReceiver(instance, filter);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("ManageScheduleBroadcastReceiver", "broadcast received " + intent.getAction() + " my identity " + hashCode());
        mContext = context;
        dispatch(intent);
    }


    private void dispatch(Intent intent) {
        if("app_all_schedules_updated".equals(intent.getAction())) {
            rescheduleAll();
            return;
        }

        // An id of 0 is treated as missing: it is reported as a dev stat and nothing else happens.
        int scheduleId = intent.getIntExtra("key_schedule_id", 0);
        if (scheduleId == 0) {
            Logger.debug("ManageScheduleBroadcastReceiver", "schedule id is 0");
            SystemTracker.trackDevStat("schedule_id_0");
            return;
        }

        // The action is read before the hand-off because the lambda runs later on the executor.
        final String action = intent.getAction();

        AppContext.scheduler.execute(() -> {
            // A deleted schedule has already left the list, so its alarm is cancelled by id.
            if ("app_schedule_deleted".equals(action)) {
                AlarmScheduler.cancelAlarm(scheduleId);
                return;
            }
            // The store lookup runs on the executor thread, not in onReceive.
            Schedule2 schedule2 = AlarmDataManager.getInstance().getScheduleById(scheduleId);

            if (schedule2 == null) {
                Logger.debug("ManageScheduleBroadcastReceiver", "schedule is null");
                SystemTracker.trackDevStat("schedule_null");
                return;
            }

            if ("app_schedule_modified".equals(action)) {
                onModified(schedule2);

            } else if ("app_schedule_turned_on".equals(action) || "app_schedule_added".equals(action)) {
                onEnabled(schedule2);

            } else if ("app_schedule_turned_off".equals(action)) {
                // onEnabled decides from the stored isEnabled flag, so for a schedule stored as
                // disabled it cancels the alarm.
                onEnabled(schedule2);

            } else if ("app_schedule_completed".equals(action)) {
                onCompleted(schedule2);
            }

        });
    }

    /**
     * Disabled schedules and parents with children are skipped; every other schedule is armed
     * according to its type.
     */
    private void rescheduleAll() {
        for (Schedule2 schedule : AlarmDataManager.getInstance().getSchedules()) {
            if (schedule.isEnabled()) {
                Logger.debug("ManageScheduleBroadcastReceiver", "setting alarm for on schedule " + schedule.getId());
                if(!schedule.hasChildren()) { //avoid parent schedule
                    setAlarm(schedule);
                }
            }
        }
    }

    private void onEnabled(Schedule2 schedule) {
        if (schedule.isEnabled()) {
            setAlarm(schedule);
        } else {
            AlarmScheduler.cancelAlarm(schedule);
        }
    }

    /**
     * Cancelling first also clears the stored timer end time. A daily schedule is re-armed for the
     * next matching day because nextDayTime treats the time just reached as already passed. Any
     * other schedule is turned off, and that change is announced with
     * app_schedule_updated_after_play.
     */
    private void onCompleted(Schedule2 schedule) {
        AlarmScheduler.cancelAlarm(schedule);
        if (schedule.hasTimeOfDay()) { //repeat daily
            if (schedule.isEnabled()) {
                setAlarm(schedule);
            }
        } else { //single time
            schedule.setEnabled(false);
            ScheduleBroadcaster.broadcastScheduleIntent("app_schedule_updated_after_play", schedule.getId(), "ManageScheduleBroadcastReceiver");
        }
    }

    /**
     * Cancelling before re-arming discards any stored timer end time, so edited timer minutes take
     * effect.
     */
    private void onModified(Schedule2 schedule) {
        AlarmScheduler.cancelAlarm(schedule);

        if (schedule.isEnabled()) {
            setAlarm(schedule);
        }
    }

    /**
     * Time-of-day takes precedence over the duration type; a schedule that is neither is reported
     * and gets no alarm.
     */
    private void setAlarm(Schedule2 schedule) {
        if(!schedule.hasChildren()) { //avoid parent schedule
            if (schedule.hasTimeOfDay()) {
                Logger.debug("ManageScheduleBroadcastReceiver", "setting schedule type day");
                AlarmScheduler.scheduleDaily(schedule);

            } else if (schedule.isDurationType()) {
                Logger.debug("ManageScheduleBroadcastReceiver", "setting schedule type timer");
                AlarmScheduler.scheduleTimer(schedule);

            } else {
                Logger.debug("ManageScheduleBroadcastReceiver", "cant set schedule type unknown");
                SystemTracker.trackDevStat("schedule_type_unknown");
            }
        }
    }
}
