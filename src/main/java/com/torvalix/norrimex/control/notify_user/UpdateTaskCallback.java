/*
 * Callback for the app-update dialog whose main action tracks the tap and opens the store page
 * through NotifyUserTasks.openStore. The try action registers it with ProFeatureListeners.
 */
package com.torvalix.norrimex.control.notify_user;

import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.pro.feature.ProFeatureListener;
import com.torvalix.norrimex.pro.feature.ProFeatureListeners;

final class UpdateTaskCallback implements ProFeatureListener {

    private final BaseHueActivity activity;

    UpdateTaskCallback(BaseHueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMainAction() {
        NotifyUserTasks.openStore(activity);
    }

    @Override
    public void onTryAction() {
        ProFeatureListeners.attach(this);
    }
}
