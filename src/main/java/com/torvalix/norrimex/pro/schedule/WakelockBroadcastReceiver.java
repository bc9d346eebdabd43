/*
 * onReceive is final and the same for all subclasses: it takes a wake lock, queues doWork on
 * AppContext.scheduler and releases the lock after doWork returns, so each subclass supplies only
 * doWork.
 */
package com.torvalix.norrimex.pro.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.annotation.WorkerThread;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.alarm.WakeLockUtil;

/**
 * Holds a wake lock while {@link #doWork()} runs on a background thread.
 */
public abstract class WakelockBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, final Intent intent) {
        final PowerManager.WakeLock lock = WakeLockUtil.acquireWakeLock(context,
                "BroadcastReceiverWithWakelock");

        // onReceive returns at once; the lock keeps the device awake until this queued task has
        // run.
        AppContext.scheduler.execute(() -> {
            doWork();
            WakeLockUtil.releaseWakeLock(lock);
        });
    }

    @WorkerThread
    protected abstract void doWork();
}
