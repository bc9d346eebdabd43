/*
 * Runs one user reminder, identified by an integer code from 1 to 10 that NotifyUserViewController
 * queued, by showing a dialog or opening a screen. Each task also writes a SharedPrefManager value
 * that the matching check in NotifyUserViewController reads, so most reminders are not queued
 * again. Three different classes named FeatureExplainDialog are used: the local one for code 2,
 * the pro.schedule one for code 4, and the pro.feature one, fed a FeatureInfo and a callback
 * object, for codes 6 to 10. Those callbacks call back into the package-level static open and
 * track methods here when the dialog's main action fires.
 */
package com.torvalix.norrimex.control.notify_user;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.feature.FeatureInfo;
import com.torvalix.norrimex.helpers.AmazonStoreDialog;

public class NotifyUserTasks {

    /**
     * Codes outside 1 to 10 match no case and are ignored, with no setting written.
     */
    public static void runTask(int task, BaseHueActivity activity, SharedPrefManager settings) {
        switch (task) {
            case 1:
                openPermanentNotifSetupTask(activity, settings);
                break;
            case 2:
                showRequestOldUserTask(activity, settings);
                break;
            case 3:
                showRateUsTask(activity, settings);
                break;
            case 4:
                showScheduleIntroTask(activity, settings);
                break;
            case 5:
                showBuyMoreTask(activity, settings);
                break;
            case 6:
                showUpdateTask(activity, settings);
                break;
            case 7:
                showOutOfHomeTask(activity, settings);
                break;
            case 8:
                showPermanentNotifTask(activity, settings);
                break;
            case 9:
                showThemeTask(activity, settings);
                break;
            case 10:
                showMotionSensorTask(activity, settings);
                break;
        }
    }

    private static void showMotionSensorTask(BaseHueActivity activity, SharedPrefManager settings) {
        // The MotionSensorTaskCallback passed here opens the motion sensor screen through
        // openMotionSensors when the main action is chosen.
        FeatureInfo featureInfo = new FeatureInfo(
                StringFormatter.getString(R.string.motion_sensors),
                StringFormatter.getString(R.string.motion_sensor_program_descrition),
                StringFormatter.getString(R.string.show_me),
                null,
                "muzli.json",
                new MotionSensorTaskCallback(activity), true, true
        );

        // The pro.feature dialog is named in full because the simple name FeatureExplainDialog
        // resolves to the class in this package.
        new com.torvalix.norrimex.pro.feature.FeatureExplainDialog(activity, featureInfo).show();
        // addMotionSensorReminder only queues code 10 while the second bitmask channel is off, and
        // this updates that same channel.
        settings.updateSecondBitmaskChannel();
    }

    // --------------------- Callback Methods ---------------------------------------------------
    static final void openMotionSensors(BaseHueActivity activity) {
        NavigationManager.openMotionSensors(activity);
    }

    // ----------------------- App actions for tasks ---------------------
    private static void openPermanentNotifSetupTask(BaseHueActivity activity, SharedPrefManager settings) {
        // Sets the same badge flag that the toggle receiver in NotifyUserViewController sets, so
        // addSetupReminder stops queuing code 1 either way.
        settings.setPermNotifBadgeShown();
        NavigationManager.openPermanentNotificationSettings(activity);
    }

    private static void showRequestOldUserTask(BaseHueActivity activity,
                                               SharedPrefManager settings) {
        // The stored time is what addWeeklyReminder and addDailyReminder measure against; for
        // example, a request made now keeps code 2 away for 7 days on week days or 6 hours on
        // weekends.
        settings.setBecomeProRequestTime();
        // The source "request_old_user" is passed on to the payment screen if the user taps the
        // main button.
        new FeatureExplainDialog(activity, R.string.become_pro, "request_old_user").show();
    }

    private static void showRateUsTask(BaseHueActivity activity, SharedPrefManager settings) {
        // Once set, addProWeekendReminder no longer queues code 3.
        settings.setRateUsRequested();
        new RateUsDialog(activity).show();
    }

    private static void showScheduleIntroTask(BaseHueActivity activity, SharedPrefManager settings) {
        // Setting this flag stops addScheduleIntroReminder from queuing code 4.
        settings.setIntroScheduleShown();
        new com.torvalix.norrimex.pro.schedule.FeatureExplainDialog(activity, 2).show();
    }

    private static void showBuyMoreTask(BaseHueActivity activity, SharedPrefManager settings) {
        // Set first, so addBuyMoreReminder stops after one showing whichever store path runs.
        settings.setBuyMoreFromAmazonRequested();
        // Remote config chooses between the app's own buy link and the Amazon store chooser; the
        // chooser's message is the two strings joined with ", ".
        if (RemoteConfigValues.isBuyViaNorrimex()) {
            NavigationManager.openBuyLink(activity, "notify_user");
        } else {
            AmazonStoreDialog.showAmazonStoreChooser(activity,
                    activity.getString(R.string.make_home_smarter) + ", " + activity.getString(R.string.buy_more_hue_from_amazon));
        }
    }

    private static void showUpdateTask(BaseHueActivity activity, SharedPrefManager settings) {
        // The shown event is tracked before the dialog appears; the update itself is tracked in
        // openStore only if the user takes the main action.
        SystemTracker.trackAppUpdateShown();
        FeatureInfo featureInfo = new FeatureInfo(
                StringFormatter.getString(R.string.hue_hello),
                StringFormatter.getString(R.string.update_available_description),
                StringFormatter.getString(R.string.open_play_store),
                null,
                "muzli.json",
                new UpdateTaskCallback(activity), true, true
        );

        new com.torvalix.norrimex.pro.feature.FeatureExplainDialog(activity, featureInfo).show();
        // Stores the remote version code; addAppUpdateReminder skips code 6 while this equals the
        // current remote value, so the dialog returns only when a higher version is published.
        settings.setUpdateShownVersion(RemoteConfigValues.appVersionCode());
    }

    /**
     * Reached through UpdateTaskCallback.onMainAction; it tracks the update tap, then opens the
     * store page.
     */
    static final void openStore(BaseHueActivity activity) {
        SystemTracker.trackAppUpdate();
        NavigationManager.openStorePage(activity);
    }

    private static void showOutOfHomeTask(BaseHueActivity activity, SharedPrefManager settings) {
        SystemTracker.trackOutOfHomeShown();
        FeatureInfo featureInfo = new FeatureInfo(
                StringFormatter.getString(R.string.out_of_home),
                StringFormatter.getString(R.string.out_of_home_description),
                StringFormatter.getString(R.string.login_for_out_of_home),
                null,
                "plane.json",
                new OutOfHomeTaskCallback(activity), true, true
        );

        new com.torvalix.norrimex.pro.feature.FeatureExplainDialog(activity, featureInfo).show();
        // Once set, addOutOfHomeReminder no longer queues code 7.
        settings.setOutOfHomeNotifShown();
    }

    /**
     * Reached through OutOfHomeTaskCallback.onMainAction; it restarts the main activity with the
     * "out_of_home_request" source.
     */
    static final void openOutOfHome(BaseHueActivity activity) {
        NavigationManager.startMainActivity(activity, "out_of_home_request");
    }

    private static void showPermanentNotifTask(BaseHueActivity activity, SharedPrefManager settings) {
        SystemTracker.trackSmartNotifRequestShown();
        FeatureInfo featureInfo = new FeatureInfo(
                StringFormatter.getString(R.string.permanent_notification),
                StringFormatter.getString(R.string.smart_notif_description),
                StringFormatter.getString(R.string.show_me),
                null,
                "bell.json",
                new PermanentNotifTaskCallback(activity), true, true
        );

        new com.torvalix.norrimex.pro.feature.FeatureExplainDialog(activity, featureInfo, false).show();
        // Stops addPermanentNotifReminder from queuing code 8.
        settings.setSmartNotifUserIntroShown();
    }

    /**
     * Reached through PermanentNotifTaskCallback.onMainAction; it opens the same settings screen
     * that code 1 opens directly.
     */
    static final void openPermanentSettings(BaseHueActivity activity) {
        NavigationManager.openPermanentNotificationSettings(activity);
    }

    private static void showThemeTask(BaseHueActivity activity, SharedPrefManager settings) {
        SystemTracker.trackExploreAppThemeShown();
        FeatureInfo info = new FeatureInfo(
                StringFormatter.getString(R.string.theme),
                StringFormatter.getString(R.string.explore_theme_description),
                StringFormatter.getString(R.string.show_me),
                null,
                "fader.json",
                ThemeTaskCallback.INSTANCE, true, true
        );

        new com.torvalix.norrimex.pro.feature.FeatureExplainDialog(activity, info, true).show();
        // addThemeReminder only queues code 9 while the first bitmask channel is off, and this
        // updates that channel.
        settings.updateFirstBitmaskChannel();
    }

    /**
     * The theme dialog's main action only logs this broadcast; it opens no screen.
     */
    static final void trackExploreThemeTask() {
        EventLogger.sendBroadcast("app_explore_app_theme", "NotifyUserTasks");
    }

}
