/*
 * Lets the out-of-home feature dialog restart the main activity for out-of-home setup through
 * NotifyUserTasks.openOutOfHome. On the try action, it registers itself with ProFeatureListeners.
 */
package com.torvalix.norrimex.control.notify_user;

import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.pro.feature.ProFeatureListener;
import com.torvalix.norrimex.pro.feature.ProFeatureListeners;

final class OutOfHomeTaskCallback implements ProFeatureListener {

    private final BaseHueActivity activity;

    OutOfHomeTaskCallback(BaseHueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMainAction() {
        NotifyUserTasks.openOutOfHome(activity);
    }

    @Override
    public void onTryAction() {
        ProFeatureListeners.attach(this);
    }
}
