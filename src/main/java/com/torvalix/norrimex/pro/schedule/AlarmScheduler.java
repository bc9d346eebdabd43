/*
 * Computes the next fire time for a schedule, registers it with the shared common alarm scheduler
 * so that it is delivered to ScheduleBroadcastReceiver, and keeps timer end times in
 * SharedPrefManager. Daily schedules fire on the next matching weekday at the schedule's clock
 * time. Timer schedules either resume a stored end time that is still in the future or start a
 * fresh countdown. Cancelling clears both the alarm and the stored play time.
 */
package com.torvalix.norrimex.pro.schedule;

import android.util.Log;

import com.torvalix.norrimex.factory.SharedPrefManager;

import java.util.Calendar;

public class AlarmScheduler {

    public static void cancelAlarm(Schedule2 schedule) {
        cancelAlarm(schedule.getId());
    }

    /**
     * Resetting the stored play time to 0 makes the next scheduleTimer call start a new countdown
     * instead of resuming the old end time.
     */
    public static void cancelAlarm(int scheduleId) {
        com.torvalix.common.alarm.AlarmScheduler.getInstance().cancelAlarm(scheduleId, ScheduleBroadcastReceiver.class);
        SharedPrefManager.getInstance().setSchedulePlayTime(scheduleId, 0L);
    }

    public static Calendar scheduleDaily(Schedule2 schedule) {
        Calendar alarmCal = nextDayTime(schedule);
        com.torvalix.common.alarm.AlarmScheduler.getInstance().setAlarm(schedule.getId(), alarmCal, ScheduleBroadcastReceiver.class);
        return alarmCal;
    }

    /**
     * Days use Calendar numbering, where 1 is Sunday and 7 is Saturday. For example, on Tuesday
     * (3) at 10:00 with a schedule set for 08:00 on Thursday (5), the time has passed, so startDay
     * becomes 4 with an offset of 1. Wednesday is not set, so the next check is day 5 with an
     * offset of 2, which matches, and the result is Thursday at 08:00.
     */
    public static Calendar nextDayTime(Schedule2 schedule) {
        Calendar todayStartCal = Calendar.getInstance();
        Calendar dayToStart = Calendar.getInstance();
        Calendar scheduleCal = schedule.toCalendar();
        dayToStart.set(Calendar.HOUR_OF_DAY, scheduleCal.get(Calendar.HOUR_OF_DAY));
        dayToStart.set(Calendar.MINUTE, scheduleCal.get(Calendar.MINUTE));
        dayToStart.set(Calendar.SECOND, scheduleCal.get(Calendar.SECOND));
        dayToStart.set(Calendar.MILLISECOND, 0);

        int dayOfWeek = todayStartCal.get(Calendar.DAY_OF_WEEK);
        int startDay = dayOfWeek;
        // A time exactly equal to now also counts as passed, so the search starts from tomorrow.
        if(dayToStart.compareTo(todayStartCal) <= 0) {
            startDay = dayOfWeek == 7 ? 1 : dayOfWeek + 1;
        }

        int daysToNextAlarm = startDay != dayOfWeek ? 1 : 0;
        int i = 0;
        // At most seven weekdays are checked; if none is set, dayToStart stays at today's date.
        while(i < 7) {
            Log.d("day loop", "checking day " + startDay);
            if(schedule.hasDay(startDay)) {
                Log.d("day loop", "adding days " + daysToNextAlarm);
                dayToStart.add(Calendar.DAY_OF_YEAR, daysToNextAlarm);
                break;
            }
            startDay = startDay == 7 ? 1 : startDay + 1;
            ++i;
            ++daysToNextAlarm;
        }

        // If the result is still in the past, for example because no day matched and today's time
        // has already gone, it is pushed one week ahead.
        if(dayToStart.compareTo(todayStartCal) < 0){
            dayToStart.add(Calendar.DAY_OF_YEAR, 7);
        }



        return dayToStart;
    }

    /**
     * A stored end time that is non-zero and in the future is reused, so re-arming does not
     * restart the countdown. For example, a 30-minute timer first armed at 10:00 stores 10:30;
     * re-arming at 10:10 keeps 10:30.
     */
    public static Calendar scheduleTimer(Schedule2 schedule) {
        Calendar nowCal = Calendar.getInstance();
        long scheduledTime = SharedPrefManager.getInstance().getSchedulePlayTime(schedule.getId());
        if(scheduledTime != 0 && scheduledTime > nowCal.getTimeInMillis()){
            nowCal.setTimeInMillis(scheduledTime);
        } else {
            nowCal.add(Calendar.MINUTE, schedule.getTimerMinutes());
        }

        SharedPrefManager.getInstance().setSchedulePlayTime(schedule.getId(), nowCal.getTimeInMillis());
        com.torvalix.common.alarm.AlarmScheduler.getInstance().setAlarm(schedule.getId(), nowCal, ScheduleBroadcastReceiver.class);
        return nowCal;
    }

}
