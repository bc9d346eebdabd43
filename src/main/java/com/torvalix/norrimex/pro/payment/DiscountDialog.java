/*
 * Full-screen dialog that first shows a "checking for discount" state and, after a fixed delay,
 * reveals the discounted price with a success animation and a pay button. The constructor inflates
 * the layout, binds the s, m and l product texts, and schedules showResult on the container 4000
 * ms later. show() must be called within that time, because showResult does nothing unless the
 * dialog is showing. The dialog cannot be cancelled until the result appears. Tapping pay closes
 * it and starts the "pro_discounted" purchase through the callback, passing the caller given to
 * the constructor.
 */
package com.torvalix.norrimex.pro.payment;

import android.app.Dialog;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.billing.SkuItem;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.PaymentEvents;
import com.torvalix.norrimex.control.pro.PaymentManager;

public class DiscountDialog implements View.OnClickListener {

    private BaseHueActivity activity;
    private final ViewGroup container;
    LottieAnimationView animationView;
    private View payButton;
    private View discountLayout;
    private ProgressBar progressBar;
    private View centerImages;
    private TextView titleView;
    private TextView messageView;

    private Dialog dialog;

    private PaymentPanel.Callback callback;
    private String caller;

    /**
     * Obtained from PaymentManager.startSetup() in the constructor; it supplies the s, m, l and
     * discounted products.
     */
    PaymentManager billing;

    public DiscountDialog(BaseHueActivity activity, PaymentPanel.Callback callback, String caller) {
        this.activity = activity;
        this.callback = callback;
        this.caller = caller;
        billing = PaymentManager.startSetup();
        container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.pro_buy_pay_discounted, null);
        bindViews();
        showChecking();
        // The delay counts from construction, not from show(). If the dialog is shown late or
        // dismissed first, the posted call finds it missing or hidden and skips the reveal.
        container.postDelayed(() -> showResult(), 4000);
    }

    private void bindViews() {
        discountLayout = container.findViewById(R.id.discounted_ll);
        payButton = container.findViewById(R.id.pay);
        payButton.setOnClickListener(this);
        progressBar = (ProgressBar) container.findViewById(R.id.progressBar);
        centerImages = container.findViewById(R.id.center_images_fl);
        titleView = (TextView) container.findViewById(R.id.pro_discounted);
        messageView = (TextView) container.findViewById(R.id.user_message);
        animationView = (LottieAnimationView) container.findViewById(R.id.lottie_anim);
        bindPrice(billing.getSProduct(), (TextView) container.findViewById(R.id.pro_s));
        bindPrice(billing.getMProduct(), (TextView) container.findViewById(R.id.pro_m));
        bindPrice(billing.getLProduct(), (TextView) container.findViewById(R.id.pro_l));
    }

    /**
     * Called in the constructor and again in show(), so a freshly shown dialog always starts in
     * the checking state.
     */
    private void showChecking() {
        payButton.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(R.string.checking_for_discount);
        animationView.setVisibility(View.GONE);
    }

    private void playSuccessAnimation() {
        animationView.setVisibility(View.VISIBLE);
        animationView.setAnimation("success.json");
        animationView.loop(false);
        animationView.playAnimation();
    }

    private void showResult() {
        if (null != dialog && dialog.isShowing()) {
            // Animates the visibility changes below. The dialog only becomes cancelable here, once
            // the result is on screen.
            TransitionManager.beginDelayedTransition(container);
            dialog.setCancelable(true);
            bindPrice(billing.getDiscountedProduct(), titleView);
            discountLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            messageView.setText(R.string.become_pro_now_pusher);
            progressBar.setVisibility(View.GONE);
            centerImages.setVisibility(View.VISIBLE);
            playSuccessAnimation();
        }
    }

    /**
     * Each call builds a new Dialog around the same container and replaces the stored reference.
     */
    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(container);
        showChecking();
        // MATCH_PARENT for both width and height makes the dialog fill the window.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        PaymentEvents.proDiscountedDialogShown();
    }

    /**
     * Shows the item's SKU string as the view's text. A null item or an empty SKU leaves the
     * view's existing text unchanged.
     */
    private void bindPrice(SkuItem item, TextView proValue) {
        if (null == item || TextUtils.isEmpty(item.getSku())) {
            return;
        }
        proValue.setText(item.getSku());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                dismissDialog();
                // The dialog is dismissed first, then the callback starts the purchase of the
                // fixed discounted SKU.
                callback.onPurchase("pro_discounted", caller);
                break;
            default:
                break;
        }
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
