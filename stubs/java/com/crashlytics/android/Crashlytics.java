// Stand-in for the Crashlytics kit: records each logged exception in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {
    private static final List<Throwable> exceptions = new ArrayList<>();

    public static void logException(Throwable throwable) {
        synchronized (exceptions) {
            exceptions.add(throwable);
        }
    }

    /** Test only: the exceptions logged so far. */
    public static List<Throwable> loggedExceptions() {
        synchronized (exceptions) {
            return new ArrayList<>(exceptions);
        }
    }
}
