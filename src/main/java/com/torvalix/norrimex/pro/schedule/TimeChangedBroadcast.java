/*
 * Reloads the stored schedules with the reason "time_changed", using the base receiver's wake lock
 * and background thread.
 */
package com.torvalix.norrimex.pro.schedule;

import com.torvalix.norrimex.factory.AlarmDataManager;

public class TimeChangedBroadcast extends WakelockBroadcastReceiver {

    @Override
    protected void doWork() {
        AlarmDataManager.loadSchedules("time_changed");
    }
}
