/*
 * Acquires and releases wake locks, logging failures instead of throwing them. A static,
 * synchronized slot holds at most one lock for alarm playback and releases any previous lock
 * before taking a new one.
 */
package com.torvalix.common.alarm;

import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.Nullable;

public class WakeLockUtil {
    private static PowerManager.WakeLock wakeLock;

    @Nullable
    public static PowerManager.WakeLock acquireWakeLock(Context context, String tag) {
        PowerManager.WakeLock lock = null;

        try {
            PowerManager powerManager = (PowerManager)context.getSystemService("power");
            // The lock is taken with no timeout, so it stays held until released.
            lock = powerManager.newWakeLock(1, tag);
            lock.acquire();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Callers get null on any failure, and releaseWakeLock accepts that null.
            lock = null;
        }

        return lock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock lock) {
        try {
            if(lock != null) {
                lock.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static synchronized void acquirePlayAlarmWakeLock(Context context) {
        if(wakeLock != null) {
            // Releases the previous lock first, so repeated calls do not stack locks.
            wakeLock.release();
        }

        wakeLock = acquireWakeLock(context, "PlayAlarm");
    }

    public static synchronized void releasePlayAlarmWakeLock() {
        try {
            if(wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
