/*
 * Lets the permanent-notification dialog open its settings screen through
 * NotifyUserTasks.openPermanentSettings. On the try action, it registers itself with
 * ProFeatureListeners.
 */
package com.torvalix.norrimex.control.notify_user;

import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.pro.feature.ProFeatureListener;
import com.torvalix.norrimex.pro.feature.ProFeatureListeners;

final class PermanentNotifTaskCallback implements ProFeatureListener {

    private final BaseHueActivity activity;

    PermanentNotifTaskCallback(BaseHueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMainAction() {
        NotifyUserTasks.openPermanentSettings(activity);
    }

    @Override
    public void onTryAction() {
        ProFeatureListeners.attach(this);
    }
}
