/*
 * Schedules and cancels one-shot broadcast alarms through AlarmManager. Each alarm is identified
 * by an integer id, carried both as the PendingIntent request code and as the "alarm_id" extra.
 * init creates a single process-wide instance and getInstance reads it. setAlarm picks the alarm
 * API by platform level, and cancelAlarm rebuilds the same PendingIntent so the system can match
 * it.
 */
package com.torvalix.common.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvalix.common.Logger;
import com.torvalix.common.util.AndroidVersions;

import java.util.Calendar;

public class AlarmScheduler {
    private Context context;
    private AlarmManager alarmManager;
    private static AlarmScheduler instance;

    private AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager)context.getSystemService("alarm");
    }

    /**
     * Double-checked creation; later calls with another context are ignored.
     */
    public static void init(Context context) {
        if(instance == null) {
            synchronized(AlarmScheduler.class) {
                if(instance == null) {
                    instance = new AlarmScheduler(context);
                }
            }
        }

    }

    public static AlarmScheduler getInstance() {
        // Returns null until init has run.
        return instance;
    }

    @SuppressLint({"NewApi"})
    public void setAlarm(int alarmId, Calendar cal, Class<?> targetReceiver) {
        Logger.log("AlarmManagerUtil", "request to set alarm " + alarmId + " at time " + cal.getTime());
        Intent intent = new Intent(this.context, targetReceiver);
        intent.putExtra("alarm_id", alarmId);
        // The request code makes each alarm id a distinct PendingIntent, so setting the same id
        // again replaces that alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmId, intent, 134217728);
        if(AndroidVersions.isAtLeastMarshmallow()) {
            // setAlarmClock registers the time as an alarm clock, passing the same PendingIntent
            // as the show intent.
            this.alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntent), pendingIntent);
        } else if(AndroidVersions.isAtLeastLollipop()) {
            this.alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntent), pendingIntent);
        } else if(AndroidVersions.isAtLeastKitKat()) {
            // A zero-length window asks for delivery at exactly the given time.
            this.alarmManager.setWindow(0, cal.getTimeInMillis(), 0L, pendingIntent);
        } else {
            this.alarmManager.set(0, cal.getTimeInMillis(), pendingIntent);
        }

    }

    public void cancelAlarm(int alarmId, Class<?> targetReceiver) {
        Logger.log("AlarmManagerUtil", "request to cancel alarm " + alarmId);
        Intent intent = new Intent(this.context, targetReceiver);
        intent.putExtra("alarm_id", alarmId);
        // PendingIntent matching ignores extras, so the receiver class and alarmId are what
        // identify the alarm to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmId, intent, 134217728);
        this.alarmManager.cancel(pendingIntent);
    }
}
