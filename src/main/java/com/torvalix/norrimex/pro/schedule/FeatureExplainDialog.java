/*
 * Builds a dialog that explains the schedule feature, with its text, button label, animation and
 * action chosen by mode: 1 promotes the pro upgrade, 2 leads to the schedule screen, and 3
 * explains multiple schedules. The constructor inflates and configures the view, show() wraps it
 * in a Dialog, and the single button runs the mode's action and then dismisses the dialog.
 */
package com.torvalix.norrimex.pro.schedule;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.factory.NavigationManager;

public class FeatureExplainDialog implements View.OnClickListener {

    private final View view;
    private BaseHueActivity activity;
    private Dialog dialog;
    // 1: schedule (become pro), 2: show schedule, 3: multiple schedule explanation
    private int mode = 1;

    public FeatureExplainDialog(BaseHueActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // The view is inflated with no parent because show() later makes it the dialog's content
        // view.
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_feature_explain_before_pro, null);
        setup();

    }

    private void setup() {
        setupAnimation();
        ((TextView) view.findViewById(R.id.name)).setText(R.string.schedule);

        TextView becomeProView = view.findViewById(R.id.become_pro_user);
        becomeProView.setOnClickListener(this);
        becomeProView.setText(getButtonText());

        // The try-feature button is hidden in every mode.
        view.findViewById(R.id.try_feature).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.description)).setText(getDescriptionText());
    }

    /**
     * Any mode other than 1 and 3, including 2, gets the show_me label.
     */
    private int getButtonText() {
        return mode == 1 ? R.string.become_pro :
                mode == 3 ? R.string.ok :
                                                                          R.string.show_me;
    }

    private int getDescriptionText() {
        return mode == 1 ? R.string.schedule_become_pro_description :
                mode == 3 ? R.string.schedule_explain_multi_feature_description
                             : R.string.pro_unlock_feature_schedule_sub_heading;
    }

    private void setupAnimation() {
        LottieAnimationView animationView = view.findViewById(R.id.lottie_anim);
        animationView.setScale(0.4f);
        // Only mode 3 loops its animation; the other modes play it once.
        animationView.loop(mode == 3);
        animationView.setAnimation(getAnimationFile());
        animationView.playAnimation();

    }

    @NonNull
    private String getAnimationFile() {
        return mode == 3 ? "muzli.json" : "bell.json";
    }

    /**
     * Each call creates a new Dialog around the same view; dismiss() closes only the most recent
     * one.
     */
    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.become_pro_user:
                performAction();
                break;
        }
    }

    /**
     * Mode 3 only dismisses the dialog. Mode 1 logs an analytics event before opening the payment
     * screen with the source tag "schedule_dialog".
     */
    private void performAction() {
        if(mode == 1) {
            SceneEvents.becomeProInDialog();
            NavigationManager.openProPayment(activity,"schedule_dialog");

        } else if(mode == 2) {
            NavigationManager.openSchedule(activity);
        }

        dismiss();
    }

    /**
     * The guard makes dismiss a no-op when show() was never called.
     */
    private void dismiss() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
