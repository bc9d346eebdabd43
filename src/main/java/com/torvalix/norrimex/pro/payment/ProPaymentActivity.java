/*
 * Screen that hosts the Pro PaymentPanel and reacts to broadcasts about billing setup, inventory
 * and Pro state. Each creation counts one payment-screen open. That count decides whether back or
 * close shows the introductory offer instead of leaving, at most once per activity instance.
 * Purchases go through PaymentManager. When billing fails, the activity shows either the Play
 * Services resolution dialog or a setup error whose OK button finishes the activity. Becoming Pro
 * shows a success dialog, and dismissing it finishes the activity.
 */
package com.torvalix.norrimex.pro.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.Logger;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.PaymentEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.remoteconfig.RemoteConfigFetcher;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;
import com.torvalix.norrimex.control.notify_user.FeatureExplainDialog;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class ProPaymentActivity extends BaseHueActivity implements PaymentPanel.Callback {

    /**
     * Created in onCreate with the content view and this activity as callback, so it is null
     * before then.
     */
    private PaymentPanel paymentController;

    /**
     * Keeps the intro offer to at most one showing while this activity instance lives.
     */
    private boolean discountShown;

    private PaymentManager billing = PaymentManager.startSetup();

    /**
     * Never empty after readCaller runs: a missing or empty "caller" extra becomes "NONE".
     */
    private String caller = "";

    private PaymentSuccessDialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Incremented before anything else, so the count read by shouldShowIntroOffer and the
        // success event includes the current open.
        SharedPrefManager.getInstance().incrementPaymentScreenOpens();
        super.onCreate(savedInstanceState);
        RemoteConfigFetcher.fetchRemoteConfig();
        getTheme().applyStyle(R.style.NoActionbarStyle, true);
        setContentView(R.layout.pro_buy_template);
        readCaller();
        paymentController = new PaymentPanel(this, findViewById(R.id.content), this, caller);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readCaller();
    }

    private void readCaller() {
        caller = getIntent().getStringExtra("caller");
        if (TextUtils.isEmpty(caller)) {
            caller = "NONE";
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Any exception from refreshBilling is treated as a Play Services problem and routed
            // to the error dialogs.
            billing.refreshBilling();
        } catch (Exception e) {
            e.printStackTrace();
            showPlayServicesError();
        }
    }

    @Override
    protected void handleThemeChange() {

    }

    @Override
    public void onBackPressed() {
        PaymentEvents.backPressed();
        // An open chooser consumes the back press. Only once it is closed can the intro offer or a
        // normal back happen.
        if (paymentController.closeChooserIfOpen()) {
            return;
        }
        if (!shouldShowIntroOffer()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void registerLocalBroadcast(String... keys) {
        // The keys passed in are ignored; these four payment actions are always registered
        // instead.
        super.registerLocalBroadcast("app_pro_inventory_updated", "app_pro_payment_setup_started",
                "app_pro_payment_setup_failed",
                "app_pro_user_state_pro");
    }

    @Override
    protected void onBroadcastReceived(String action, Bundle data) {
        switch (action) {
            case "app_pro_inventory_updated":
                // Hides the progress dialog shown on "setup started" and refreshes the panel's
                // prices now that inventory has arrived.
                hideProgressDialog();
                paymentController.refreshPrices();
                break;
            case "app_pro_payment_setup_failed":
                hideProgressDialog();
                showPlayServicesError();
                break;
            case "app_pro_payment_setup_started":
                showProgressDialog(R.string.please_wait);
                break;
            case "app_pro_user_state_pro":
                // The success event records the caller, the panel's selected plan, the chooser id,
                // the current page key and the open count.
                PaymentEvents.becomeProSuccess(caller, paymentController.getSelectedPlan(),
                        paymentController.getChooserId(),
                        paymentController.getCurrentPageKey(),
                        SharedPrefManager.getInstance().getPaymentScreenOpens());
                onBecamePro();
                break;
            default:
                super.onBroadcastReceived(action, data);
                break;
        }
    }

    /**
     * Returns true when it showed the offer, which keeps the activity open in onBackPressed and
     * onClose. For example, with discountCount() at 3, opens 3, 6 or 9 show the offer on the first
     * back or close, while 4 or 5 let the activity close.
     */
    private boolean shouldShowIntroOffer() {
        int count = RemoteConfigValues.discountCount();
        if (!discountShown && SharedPrefManager.getInstance().getPaymentScreenOpens() % count == 0) {
            discountShown = true;
            PaymentEvents.introductoryOfferDialog("shown");
            // DiscountCallback connects the dialog's try action back to showDiscountOffer.
            new FeatureExplainDialog(this, R.string.become_pro, "introductory_offer_dialog")
                    .setDiscountMode(RemoteConfigValues.isProDiscounted())
                    .setProCallback(new DiscountCallback(this)).show();
            return true;

        }
        return false;
    }

    final void showDiscountOffer() {
        // The caller gets a "discount_" prefix. A screen opened with caller "NONE" therefore
        // reaches onPurchase with "discount_NONE", which then replaces the stored caller.
        new DiscountDialog(this, this, "discount_" + caller).show();
    }

    private void showPlayServicesError() {
        int resultCode = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(this);
        // If Play Services is available, the failure lies in billing setup itself and is reported
        // under "play_services_exist".
        if (resultCode == ConnectionResult.SUCCESS) {
            showSetupError("play_services_exist");
        } else {
            PaymentEvents.playServiceUnavailable(resultCode);
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                SystemTracker.trackPaymentField("recoverable_dialog_shown");
                PaymentEvents.playServiceUnavailable(resultCode);
                // Google's own resolution dialog is shown with request code 1.
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 1).show();
            } else {
                showSetupError("play_services_non_recoverable");
            }
        }
    }

    private void showSetupError(final String key) {
        PaymentEvents.paymentSetupFailedShown();
        SystemTracker.trackPaymentField(key);

        // Only a positive button is given; clicking it logs an event and finishes the activity.
        DialogHelper.showAlertDialog(new DialogHelper.DialogConfig(1,
                        getString(R.string.error),
                        getString(R.string.pro_setup_failed_error), getString(R.string.ok), null,
                        createSetupListener()),
                this);
    }

    private DialogHelper.DialogClickListener createSetupListener() {
        return new DialogHelper.DialogClickListener() {
            @Override
            public void onPositiveClick(int requestCode, Object data) {
                PaymentEvents.paymentSetupFailedOk();
                finish();
            }

            @Override
            public void onNegativeClick(int requestCode, Object data) {

            }
        };
    }

    private void showInfoPanel() {
        findViewById(R.id.content).setVisibility(View.GONE);
        // A success dialog already on screen is not replaced, so repeated Pro broadcasts show it
        // only once.
        if (null == infoDialog || !infoDialog.isShowing()) {
            infoDialog = new PaymentSuccessDialog(this, "payment_activity", true, true);
            infoDialog.show(createDismissListener());
        }
    }

    private DialogInterface.OnDismissListener createDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };
    }

    @Override
    public void onPurchase(String name, String caller) {
        try {
            // An empty caller from the panel keeps the current one; a non-empty one replaces it,
            // so later success events report the new caller.
            if (!TextUtils.isEmpty(caller)) {
                this.caller = caller;
            }
            billing.startPurchase(this, name);
        } catch (Exception e) {
            Logger.error("ProPaymentActivity", "Error launching purchase flow. Another async operation in progress.");
            showPlayServicesError();
            AnalyticsTracker.getInstance().logException(e);
        }
    }

    @Override
    public void onClose() {
        if (!shouldShowIntroOffer()) {
            finish();
        }
    }

    private void onBecamePro() {
        showInfoPanel();
    }
}
