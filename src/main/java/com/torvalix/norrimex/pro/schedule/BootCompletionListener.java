/*
 * Reloads the stored schedules with the reason "boot_completion", using the base receiver's wake
 * lock and background thread.
 */
package com.torvalix.norrimex.pro.schedule;

import com.torvalix.norrimex.factory.AlarmDataManager;

public class BootCompletionListener extends WakelockBroadcastReceiver {

    @Override
    protected void doWork() {
        AlarmDataManager.loadSchedules("boot_completion");
    }
}
