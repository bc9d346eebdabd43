/*
 * A rate-request dialog with a star animation and yes/no buttons. The view is inflated once in the
 * constructor. Each show() wraps it in a new Dialog, which is kept for dismissDialog().
 */
package com.torvalix.norrimex.control.notify_user;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenroren.fivestarlottie.FiveStarLottie;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.NavigationManager;

public class RateUsDialog implements View.OnClickListener {

    private final View view;
    private Dialog dialog;
    private BaseHueActivity activity;

    public RateUsDialog(BaseHueActivity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_request_rate_us, null);
        setupButtons();
    }

    private void setupButtons() {
        setupLottie();
        view.findViewById(R.id.yes).setOnClickListener(this);
        view.findViewById(R.id.no).setOnClickListener(this);
    }

    private void setupLottie() {
        FiveStarLottie lottie = view.findViewById(R.id.five_star_lottie);
        // Progress is set to 1.0 before animateAllStars runs.
        lottie.setProgress(1.0F);
        lottie.animateAllStars();
    }

    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, and Android throws if it is added to a second one.
        // Detaching it here lets show() be called again on the same instance.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no: {
                dismissDialog();
                break;
            }
            // "Yes" opens the rating page but leaves the dialog open.
            case R.id.yes: {
                NavigationManager.openRatingPage(activity);
                break;
            }
        }
    }

    private void dismissDialog() {
        // Does nothing if show() was never called or the dialog has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
