/*
 * A pro upsell dialog that shows a title, a fixed description, a one-shot Lottie animation and one
 * or two buttons. The constructor inflates the layout once and wires the views, with the second
 * ("try") button hidden. setDiscountMode(true) shows that button and relabels the main one. show()
 * or showWithListener() then wraps the same view in a new Dialog and keeps it in the dialog field,
 * which dismiss() later reads. The main button logs an event, opens the payment screen tagged with
 * source and closes the dialog. The try button closes the dialog and forwards to proCallback, so
 * setProCallback must be called before the user can tap it.
 */
package com.torvalix.norrimex.control.notify_user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.feature.FeatureActionListener;

public class FeatureExplainDialog implements View.OnClickListener {

    private final View view;
    private Dialog dialog;
    private BaseHueActivity activity;
    private int titleRes = R.string.become_pro;
    private String source = "unknown";
    private TextView becomeProButton;
    private FeatureActionListener proCallback;


    public FeatureExplainDialog(BaseHueActivity activity, int titleRes, String source) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.source = source;
        // Inflated with no parent so the view can be set as the content of a Dialog created later
        // in showWithListener.
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_feature_explain_before_pro,
                null);
        setupViews();
    }

    public FeatureExplainDialog setProCallback(FeatureActionListener proCallback) {
        this.proCallback = proCallback;
        return this;
    }

    private void setupViews() {
        setupAnimation();
        ((TextView) view.findViewById(R.id.name)).setText(titleRes);
        // Kept in a field so setDiscountMode can relabel it after construction.
        becomeProButton = view.findViewById(R.id.become_pro_user);
        becomeProButton.setOnClickListener(this);
        // Starts with the try button GONE; it has no click listener until setDiscountMode(true)
        // runs.
        setDiscountMode(false);
        ((TextView) view.findViewById(R.id.description)).setText(R.string.become_pro_request_old_user);
    }

    public FeatureExplainDialog setDiscountMode(boolean isDiscount) {
        if (isDiscount) {
            TextView tryFeatureButton = view.findViewById(R.id.try_feature);
            tryFeatureButton.setVisibility(View.VISIBLE);
            tryFeatureButton.setText(R.string.become_pro_with_discount);
            tryFeatureButton.setOnClickListener(this);
            // In discount mode the main button becomes the full-price choice, and the try button
            // carries the discount label.
            becomeProButton.setText(R.string.become_pro_with_no_discount);
        } else {
            view.findViewById(R.id.try_feature).setVisibility(View.GONE);
        }
        return this;

    }

    private void setupAnimation() {
        LottieAnimationView animView = view.findViewById(R.id.lottie_anim);
        // loop(false) makes the heart animation play once each time the dialog is built.
        animView.loop(false);
        animView.setAnimation("heartbutton.json");
        animView.playAnimation();
    }

    public void show() {
        showWithListener(null);
    }

    public void showWithListener(DialogInterface.OnDismissListener listener) {
        // A new Dialog is created on every call, and the field is overwritten, so dismiss() only
        // closes the latest one.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // With a null listener nothing is registered, so show() leaves dismissal silent.
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through and do nothing.
        switch (view.getId()) {
            case R.id.become_pro_user: {
                onBecomeProClicked();
                break;
            }
            case R.id.try_feature: {
                onTryFeatureClicked();
                break;
            }
        }
    }

    private void onTryFeatureClicked() {
        dismiss();
        // Without a callback the try button only closes the dialog.
        if (proCallback != null) {
            proCallback.onTryAction();
        }
    }

    private void onBecomeProClicked() {
        // The event is logged and the payment screen opened before the dialog closes.
        SceneEvents.becomeProInDialog();
        NavigationManager.openProPayment(activity, source);
        dismiss();
    }

    private void dismiss() {
        // Guards against a tap arriving before show() or after the dialog was already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
