/*
 * Static helpers that record the upgrade and payment flow, mostly under the Firebase event name
 * "payment", through AnalyticsTracker.getInstance. Several helpers fire more than one event per
 * call: a general one, then others with the caller, payment option, feature tab or theme appended,
 * so each of these can be counted from the same moment. becomeProSuccess also reads the current
 * theme name from Connectivity and sends a counter under its own event name "payment_counter".
 * paymentSetupFailed logs under "system".
 */
package com.torvalix.norrimex.analytics;

import android.text.TextUtils;

import com.torvalix.common.manager.Connectivity;

public class PaymentEvents {
    /**
     * Logs two events: a plain "opened" and "opened_from_" followed by the caller string.
     */
    public static void paymentOpened(String from) {
        AnalyticsTracker.getInstance().logEvent("payment", "opened");
        AnalyticsTracker.getInstance().logEvent("payment", "opened_from_" + from);
    }

    public static void unlockFeatureSwiped(String feature) {
        AnalyticsTracker.getInstance().logClick("payment", "unlock_feature_swiped");
    }

    public static void paymentSelected(String payment) {
        AnalyticsTracker.getInstance().logClick("payment", "payment_selected_" + payment);
    }

    public static void noThanks() {
        AnalyticsTracker.getInstance().logClick("payment", "no_thanks");
    }

    public static void backPressed() {
        AnalyticsTracker.getInstance().logEvent("payment", "back_pressed");
    }

    /**
     * Logs four events per call: a become_pro click, the caller variant through logEvent with no
     * suffix, then payment and feature-tab clicks. Payment "yearly" gives
     * "become_pro_payment_yearly_clicked".
     */
    public static void becomePro(String from, String payment, String featureTab) {
        AnalyticsTracker.getInstance().logClick("payment", "become_pro");
        AnalyticsTracker.getInstance().logEvent("payment", "become_pro_when_caller_is_" + from);
        AnalyticsTracker.getInstance().logClick("payment", "become_pro_payment_" + payment);
        AnalyticsTracker.getInstance().logClick("payment", "become_pro_when_feature_tab_is_" + featureTab);
    }

    /**
     * Up to six "payment" events plus one counter event. The third event joins payment and caller;
     * payment p and context c give "become_pro_success_payment_p_caller_c".
     */
    public static void becomeProSuccess(String context, String payment, String itemName, String selectedTabTag, int counter) {
        AnalyticsTracker.getInstance().logEvent("payment", "become_pro_success");
        AnalyticsTracker.getInstance().logEvent("payment", "become_pro_success_when_caller_is_" + context);
        AnalyticsTracker.getInstance().logEvent("payment", "become_pro_success_payment_" + payment + "_caller_" + context);
        AnalyticsTracker.getInstance().logEvent("payment", "become_pro_success_when_feature_tab_is_" + selectedTabTag);
        AnalyticsTracker.getInstance().logEvent("payment", "become_pro_success_when_theme_" + Connectivity.getCurrentThemeName());
        // TextUtils.isEmpty is true for both null and "", so either skips the custom amount event.
        if (!TextUtils.isEmpty(itemName)) {
            AnalyticsTracker.getInstance().logEvent("payment", "become_pro_success_custom_amount_" + itemName);
        }
        // Sent under the separate event name "payment_counter", with counter as the int value of
        // the key "payment_success__after_open".
        AnalyticsTracker.getInstance().logInt("payment_counter", "payment_success__after_open", counter);
    }

    public static void successDialogNoThanks() {
        AnalyticsTracker.getInstance().logClick("payment", "success_dialog_no_thanks");
    }

    public static void successDialogAction(String tag) {
        AnalyticsTracker.getInstance().logClick("payment", "success_dialog_" + tag);
    }

    public static void successDialogGiftIcon() {
        AnalyticsTracker.getInstance().logClick("payment", "success_dialog_gift_icon");
    }

    public static void successDialogShown(String tag) {
        AnalyticsTracker.getInstance().logEvent("payment", "success_dialog_shown_" + tag);
    }

    public static void introductoryOfferDialog(String action) {
        AnalyticsTracker.getInstance().logEvent("payment", "introductory_offer_dialog_" + action);
    }

    /**
     * logCount sends the key payment_setup_failed_dialog_shown with the value 1, not an "event"
     * text.
     */
    public static void paymentSetupFailedShown() {
        AnalyticsTracker.getInstance().logCount("payment", "payment_setup_failed_dialog_shown");
    }

    public static void paymentSetupFailedOk() {
        AnalyticsTracker.getInstance().logClick("payment", "payment_setup_failed_dialog_ok");
    }

    /**
     * The error code is joined into the text, so each code value gives its own event text.
     */
    public static void playServiceUnavailable(int errorCode) {
        AnalyticsTracker.getInstance().logEvent("payment", "play_service_unavailable_" + errorCode);
    }

    /**
     * Unlike the other helpers here, this logs under the event name "system".
     */
    public static void paymentSetupFailed(int errorCode) {
        AnalyticsTracker.getInstance().logEvent("system", "payment_setup_failed_" + errorCode);
    }

    public static void devStat(String success) {
        AnalyticsTracker.getInstance().logEvent("payment", "dev_stat_" + success);
    }

    public static void proSmartShown() {
        AnalyticsTracker.getInstance().logEvent("payment", "pro_smart_s_showed");
    }

    public static void satisfactionNext() {
        AnalyticsTracker.getInstance().logClick("payment", "satisfaction_next");
    }

    public static void proDiscountedDialogShown() {
        AnalyticsTracker.getInstance().logEvent("payment", "pro_discounted_dialog_showed");
    }

    public static void skuNotSelected() {
        AnalyticsTracker.getInstance().logEvent("payment", "sku_not_selected");
    }

    public static void amountChosen(String itemName) {
        AnalyticsTracker.getInstance().logEvent("payment", "amount_chosen_" + itemName);
    }

    public static void amountChooserShown() {
        AnalyticsTracker.getInstance().logEvent("payment", "amount_chooser_shown");
    }

    public static void successDialogDisplayed() {
        AnalyticsTracker.getInstance().logEvent("payment", "success_dialog_shown");
    }
}
