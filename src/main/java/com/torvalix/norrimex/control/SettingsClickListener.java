/*
 * One click handler serves every settings layout and dispatches on the clicked view's id. Most
 * branches record an analytics event first and then open a screen, dialog or system request
 * through NavigationManager or a helper. Ids it does not know are ignored. The activity passed to
 * the constructor is the context for every action.
 */
package com.torvalix.norrimex.control;

import android.view.View;

import com.torvalix.common.util.AndroidVersions;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.helpers.AmazonStoreDialog;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.payment.PaymentSuccessDialog;

public class SettingsClickListener implements View.OnClickListener {

    private BaseHueActivity activity;

    /**
     * getActivity returns this same field, so activity and getActivity() in onClick refer to one
     * object.
     */
    public SettingsClickListener(BaseHueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A layout only reaches the cases whose ids SettingsFragment binds for its mode.
        switch (v.getId()) {
            case R.id.rate_us:
                SettingsEvents.openRateUs();
                NavigationManager.openRateUs(getActivity());
                break;
            case R.id.plugin:
                SettingsEvents.openPlugin();
                NavigationManager.openPluginItems(activity);
                break;
            // about_us triggers app sharing; in NORRIMEX mode the fragment also puts the version
            // text on this row.
            case R.id.about_us:
                SettingsEvents.shareApp();
                NavigationManager.shareApp(activity);
                break;
            case R.id.pro_benefits:
                SettingsEvents.openProBenefits();
                NavigationManager.openProBenefits(activity, true);
                break;
            // Feedback, tips, Hue settings and app settings open their screens without logging an
            // event first.
            case R.id.feedback:
                NavigationManager.openFeedback(getActivity());
                break;
            case R.id.tips_and_tricks:
                NavigationManager.openTipsAndTricks(getActivity());
                break;
            case R.id.hue_bridge:
                SettingsEvents.openHueBridge();
                NavigationManager.openHueBridge(getActivity());
                break;
            case R.id.permanent_notification:
                SettingsEvents.permissionNotification();
                NavigationManager.openPermanentNotificationSettings(getActivity());
                break;
            case R.id.manage_groups:
                SettingsEvents.manageGroups();
                NavigationManager.openManageGroups(activity);
                break;
            case R.id.hue_settings:
                NavigationManager.openHueSettings(getActivity());
                break;
            case R.id.norrimex_settings:
                NavigationManager.openNorrimexSettings(getActivity());
                break;
            case R.id.become_pro_user:
                upgradeToPro();
                break;
            case R.id.email_us:
                // Records the same "send_email" contact event as the contact dialog's confirm
                // button.
                SettingsEvents.contactUs("send_email");
                NavigationManager.sendDefaultEmail(activity);
                break;
            // join_community and visit_blog share the contactUs event with different labels, so
            // the label tells their taps apart.
            case R.id.join_community:
                SettingsEvents.contactUs("g_plus");
                NavigationManager.openGooglePlus(activity);
                break;
            case R.id.visit_blog:
                SettingsEvents.contactUs("visit_blog");
                NavigationManager.openBlog(activity);
                break;
            // The event is sent before the route is chosen, so it is recorded for both the buy
            // link and the store chooser.
            case R.id.buy_from_amazon:
                SystemTracker.trackBuyFromAmazon("settings");
                openWifiSettings();
                break;
            case R.id.feature_request:
                SettingsEvents.featureRequest();
                NavigationManager.openFeatureRequest(activity);
                break;
            case R.id.lights:
                SettingsEvents.openLights();
                NavigationManager.openLightSettings(getActivity());
                break;
            case R.id.dimmer_switches:
                SettingsEvents.openDimmer();
                NavigationManager.openDimmerSwitches(activity);
                break;
            case R.id.motion_sensors:
                SettingsEvents.motionSensors();
                NavigationManager.openMotionSensors(activity);
                break;
            case R.id.out_of_home:
                SettingsEvents.outOfHomeFrom("settings");
                NavigationManager.openRemoteConnectionInterceptor(activity);
                break;
            case R.id.remove_from_battery_opt:
                SettingsEvents.batteryOptimisation();
                // Passes this activity to AndroidVersions to request an exemption from battery
                // optimisation.
                AndroidVersions.requestIgnoreBatteryOptimization(activity);
                break;
            default:
                break;
        }
    }

    /**
     * RemoteConfigValues.isBuyViaNorrimex decides which route is used.
     */
    private void openWifiSettings() {
        // When the flag is set, opens the app's own buy link tagged "settings"; otherwise shows
        // the Amazon store chooser.
        if (RemoteConfigValues.isBuyViaNorrimex()) {
            NavigationManager.openBuyLink(activity, "settings");
        } else {
            AmazonStoreDialog.showAmazonStoreChooser(getActivity());
        }
    }

    private BaseHueActivity getActivity() {
        return activity;
    }

    /**
     * Uses the same createSkuDetailsListener result that SettingsFragment uses to label the row
     * "you are pro user". When it is true, PaymentSuccessDialog is shown; otherwise the payment
     * screen opens with source "settings_become_pro". The becomePro event is logged in both cases.
     */
    private void upgradeToPro() {
        SettingsEvents.becomePro();

        boolean paymentAvailable = PaymentManager.startSetup().createSkuDetailsListener();
        if (paymentAvailable) {
            new PaymentSuccessDialog(getActivity(), "settings_pro_row").show(null);
        } else {
            NavigationManager.openProPayment(getActivity(), "settings_become_pro");
        }
    }
}
