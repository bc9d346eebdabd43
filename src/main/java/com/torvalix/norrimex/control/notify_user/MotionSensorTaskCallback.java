package com.torvalix.norrimex.control.notify_user;

import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.pro.feature.ProFeatureListener;
import com.torvalix.norrimex.pro.feature.ProFeatureListeners;

/**
 * Main action for the motion sensor dialog (code 10). onTryAction registers this listener with
 * ProFeatureListeners.
 */
final class MotionSensorTaskCallback implements ProFeatureListener {

    private final BaseHueActivity activity;

    MotionSensorTaskCallback(BaseHueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMainAction() {
        NotifyUserTasks.openMotionSensors(activity);
    }

    @Override
    public void onTryAction() {
        ProFeatureListeners.attach(this);
    }
}
