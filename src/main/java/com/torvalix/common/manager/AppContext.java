/*
 * Holds process-wide shared objects in public static fields for the rest of the library. The app
 * sets the broadcast manager, logger, fragment factory and context at startup, and
 * checkInitialised verifies that this happened. The scheduler and the main-thread handler are
 * created when the class loads.
 */
package com.torvalix.common.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.torvalix.common.FinishListener;
import com.torvalix.common.fragment.FragmentFactory;
import com.torvalix.common.core.LifecycleTracker;
import com.torvalix.common.timeout.TimeoutScheduler;

public class AppContext {

    public static LocalBroadcastManager localBroadcast;
    public static FinishListener devStatLogger;
    public static FragmentFactory fragmentFactory;
    public static Context appContext;
    public static ActiveCounter activeCounter;
    public static LifecycleTracker appLifecycle;
    public static TimeoutScheduler scheduler = TimeoutScheduler.getInstance();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread even when it is
     * posted from a background thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Throws a RuntimeException at the first of localBroadcast, devStatLogger, fragmentFactory or
     * appContext that is still null. It does not check activeCounter or appLifecycle.
     */
    public static void checkInitialised() {
        if (localBroadcast == null) {
            throw new RuntimeException("You forgot to initialise devstatlogger");
        }
        if (devStatLogger == null) {
            throw new RuntimeException("You forgot to initialise devstatlogger");
        }
        if (fragmentFactory == null) {
            throw new RuntimeException("You forgot to initialise FragmentFactory");
        }
        if (appContext == null) {
            throw new RuntimeException("You forgot to initialise AppContext");
        }
    }
}
