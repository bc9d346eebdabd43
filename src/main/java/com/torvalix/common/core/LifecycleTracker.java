package com.torvalix.common.core;

import com.torvalix.common.manager.ActiveCounter;
import com.torvalix.common.manager.AppContext;

/**
 * Tells its listener when the app comes to the foreground (first started activity) and goes to the
 * background (last one stopped). It becomes AppContext.activeCounter's callback, which every
 * BaseActivity feeds from onStart and onStop.
 */
public class LifecycleTracker implements ActiveCounter.ActiveCounterCallback {

    private final Listener listener;
    private final ActiveCounter counter;

    public interface Listener {
        void onAppForeground();

        void onAppBackground();
    }

    public LifecycleTracker(Listener listener) {
        this.listener = listener;
        this.counter = new ActiveCounter(this);
        AppContext.activeCounter = counter;
    }

    public boolean isInForeground() {
        return counter.isActive();
    }

    @Override
    public void onFirstActive() {
        listener.onAppForeground();
    }

    @Override
    public void onAllInactive() {
        listener.onAppBackground();
    }
}
