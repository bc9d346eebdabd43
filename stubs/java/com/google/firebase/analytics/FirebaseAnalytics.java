// Stand-in for Firebase Analytics: records each logged event (name and a copy of its parameters) in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    /** Test only: the events logged so far. */
    public static List<Pair<String, Bundle>> loggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
