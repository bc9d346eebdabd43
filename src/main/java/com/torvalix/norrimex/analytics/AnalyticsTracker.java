/*
 * Wraps Firebase Analytics and Crashlytics behind one process-wide tracker. init builds the
 * tracker from a Context, which obtains the Firebase Analytics object and starts Fabric with
 * Crashlytics, then stores it in a static field that getInstance returns. Until init runs that
 * field is null, so any helper that calls getInstance first would throw a NullPointerException.
 * Each log method builds a fresh Bundle with a single entry and hands it to logBundle, which uses
 * the caller's 'from' string as the Firebase event name. The action text is either the value of an
 * "event" key or is itself the bundle key. logException goes straight to Crashlytics.
 */
package com.torvalix.norrimex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class AnalyticsTracker {
    /**
     * Each init call replaces this field, so getInstance always returns the tracker built by the
     * latest init.
     */
    private static AnalyticsTracker instance;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Fabric.with starts Crashlytics here, and logException depends on it; a tracker built
     * directly is not the one getInstance returns.
     */
    public AnalyticsTracker(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Fabric.with(context, new Crashlytics());
    }

    /**
     * Each call builds a new tracker, so the Firebase and Fabric setup runs again.
     */
    public static AnalyticsTracker init(Context context) {
        instance = new AnalyticsTracker(context);

        return instance;
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Example: logClick("group", "expand") logs Firebase event "group" with event =
     * "expand_clicked".
     */
    public void logClick(String from, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("event", action + "_clicked");
        logBundle(from, bundle);
    }

    /**
     * Example: logClickIn("scene", "shuffle", "dialog") stores event =
     * "shuffle_in_dialog_clicked".
     */
    public void logClickIn(String from, String action, String where) {
        Bundle bundle = new Bundle();
        bundle.putString("event", action + "_in_" + where + "_clicked");
        logBundle(from, bundle);
    }

    public void logEvent(String from, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("event", action);
        logBundle(from, bundle);
    }

    /**
     * Uses a fixed key "counter" with value 1, so each call marks one occurrence under the 'from'
     * event name.
     */
    public void logCounter(String from) {
        Bundle bundle = new Bundle();
        bundle.putInt("counter", 1);
        logBundle(from, bundle);
    }

    /**
     * Unlike logEvent, the action text is the bundle key here, with the int value 1.
     */
    public void logCount(String from, String action) {
        Bundle bundle = new Bundle();
        bundle.putInt(action, 1);
        logBundle(from, bundle);
    }

    /**
     * The action is the key and the value is stored as an int; logLong and logString do the same
     * for their types.
     */
    public void logInt(String from, String action, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(action, value);
        logBundle(from, bundle);
    }

    public void logLong(String from, String action, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(action, value);
        logBundle(from, bundle);
    }

    public void logString(String from, String action, String payload) {
        Bundle bundle = new Bundle();
        bundle.putString(action, payload);
        logBundle(from, bundle);
    }

    /**
     * Every log method ends here; the 'from' string becomes the Firebase event name.
     */
    private void logBundle(String from, Bundle bundle) {
        firebaseAnalytics.logEvent(from, bundle);
    }

    public void logException(Exception e) {
        Crashlytics.logException(e);
    }
}
