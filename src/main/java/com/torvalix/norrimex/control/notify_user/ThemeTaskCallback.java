/*
 * Callback for the theme feature dialog whose main action only logs an explore-theme event. The
 * try action registers it with ProFeatureListeners.
 */
package com.torvalix.norrimex.control.notify_user;

import com.torvalix.norrimex.pro.feature.ProFeatureListener;
import com.torvalix.norrimex.pro.feature.ProFeatureListeners;

final class ThemeTaskCallback implements ProFeatureListener {

    /**
     * A single shared instance with a private constructor, since it holds no state.
     */
    static final ProFeatureListener INSTANCE = new ThemeTaskCallback();

    private ThemeTaskCallback() {

    }

    @Override
    public void onMainAction() {
        NotifyUserTasks.trackExploreThemeTask();
    }

    @Override
    public void onTryAction() {
        ProFeatureListeners.attach(this);
    }
}
