/*
 * Shows the dialog that appears after a successful pro purchase: a box-opening animation, a "you
 * are pro" or congratulations line, and one call-to-action. The variant field picks the
 * call-to-action when the view is built. onCtaClicked reads the same variant, so the action on
 * click matches the text shown. With fixedVariant set, variant 1 (rate us) is always used.
 * Otherwise the choice is random. Each show call builds a new Dialog.
 */
package com.torvalix.norrimex.pro.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenroren.fivestarlottie.FiveStarLottie;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.PaymentEvents;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.helpers.AmazonStoreDialog;

public class PaymentSuccessDialog implements View.OnClickListener {

    private BaseHueActivity activity;
    private LottieAnimationView animView;
    private Dialog dialog;
    private String source = "";
    private boolean congratsMode;
    private byte variant = 1; // chosen call-to-action variant
    private boolean fixedVariant;

    public PaymentSuccessDialog(BaseHueActivity activity, String source, boolean congratsMode, boolean fixedVariant) {
        this.activity = activity;
        this.source = source;
        this.congratsMode = congratsMode;
        this.fixedVariant = fixedVariant;
    }

    public PaymentSuccessDialog(BaseHueActivity activity, String source) {
        this(activity, source, false, false);
    }

    /**
     * Each call replaces the dialog field with a new Dialog, so isShowing and the click handlers
     * refer to the most recently shown one.
     */
    public void show(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        dialog = new Dialog(activity);
        dialog.setOnDismissListener(onDismissListener);
        View view = buildView();
        dialog.setContentView(view);
        dialog.show();
        PaymentEvents.successDialogShown(source);
    }

    private View buildView() {
        // Inflated without a parent, because the view is handed to the Dialog as its content.
        View v = LayoutInflater.from(activity).inflate(R.layout.pro_payment_success, null);

        animView = v.findViewById(R.id.anim_view);
        // Loads the animation from a bundled asset file and plays it once; tapping the view
        // replays it.
        animView.setAnimation("box_open_anim.json");
        animView.playAnimation();
        animView.setOnClickListener(this);

        FiveStarLottie lottie = v.findViewById(R.id.five_star_layout);
        lottie.setProgress(1f);

        v.findViewById(R.id.cta).setOnClickListener(this);
        v.findViewById(R.id.no_thanks).setOnClickListener(this);

        bindVariantText(v);

        TextView tv = v.findViewById(R.id.congrats_pro);
        // congratsMode only switches this one line of text.
        tv.setText(congratsMode ? R.string.congrats_you_are_pro_user : R.string.you_are_pro_user);
        return v;
    }

    private void bindVariantText(View v) {
        TextView tvHeading = v.findViewById(R.id.cta_persuade_tv);
        TextView tvCTA = v.findViewById(R.id.cta);
        // Random pick: the int in 0..99 modulo 6 gives 0 to 5. Value 0 has no case and falls to
        // default, so rate us gets about 34 in 100 picks (0 and 1 each 17), while 4 and 5 get 16
        // each.
        if (fixedVariant) variant = 1;
        else variant = (byte) (((int) (Math.random() * 100)) % 6);
        switch (variant) {
            case 1:
            default:
                tvHeading.setText(R.string.we_need_your_help);
                tvCTA.setText(R.string.rate_us);
                break;
            case 2:
                tvHeading.setText(R.string.we_need_your_help);
                tvCTA.setText(R.string.share_app);
                break;
            case 3:
                tvHeading.setText(R.string.buy_more_hue_from_amazon);
                tvCTA.setText(R.string.select_amazon_store);
                break;
            case 4:
                tvHeading.setText(R.string.tips_and_tricks);
                tvCTA.setText(R.string.visit_blog);
                break;
            case 5:
                tvHeading.setText(R.string.tips_and_tricks);
                tvCTA.setText(R.string.join_community);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.anim_view:
                PaymentEvents.successDialogGiftIcon();
                animView.playAnimation();
                break;
            case R.id.cta:
                onCtaClicked();
                dialog.dismiss();
                break;
            case R.id.no_thanks:
                PaymentEvents.successDialogNoThanks();
                dialog.dismiss();
                break;
        }
    }

    /**
     * Must mirror the switch in bindVariantText, including the default for 0, or the click would
     * start a different action than the text promised.
     */
    private void onCtaClicked() {
        switch (variant) {
            case 1:
            default:
                PaymentEvents.successDialogAction("rate_us");
                NavigationManager.openRatingPage(activity);
                break;
            case 2:
                PaymentEvents.successDialogAction("share_app");
                NavigationManager.shareApp(activity);
                break;
            case 3:
                PaymentEvents.successDialogAction("buy_amazon");
                AmazonStoreDialog.showAmazonStoreChooser(activity);
                break;
            case 4:
                PaymentEvents.successDialogAction("check_blog");
                NavigationManager.openBlog(activity);
                break;
            case 5:
                PaymentEvents.successDialogAction("check_community");
                NavigationManager.openGooglePlus(activity);
                break;
        }
    }

    /**
     * False before the first show call, because dialog is still null.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
