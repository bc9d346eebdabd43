/*
 * Reloads the stored schedules with the reason "app_upgrade", using the base receiver's wake lock
 * and background thread.
 */
package com.torvalix.norrimex.pro.schedule;

import com.torvalix.norrimex.factory.AlarmDataManager;

public class AppUpgradeReceiver extends WakelockBroadcastReceiver {

    @Override
    protected void doWork() {
        AlarmDataManager.loadSchedules("app_upgrade");
    }
}
