/*
 * Shows a dialog that lets the user either run the current scene action as a free trial or go to
 * the pro purchase screen. The constructor inflates the layout, starts the animation, fills in the
 * scene name and sets the button states. It decides those states from
 * PaymentManager.startSetup().createSkuDetailsListener() and the remaining free-trial count.
 * show() must run before anything can be dismissed. Each button logs a SceneEvents event, does its
 * work and closes the dialog.
 */
package com.torvalix.norrimex.pro.scene;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.control.group.scene.GroupSceneController;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.pro.PaymentManager;

public class ProFeatureDialog implements View.OnClickListener {

    private BaseHueActivity activity;
    private Dialog dialog;

    private final View view;
    private Scene2 scene;
    private GroupSceneController actions;

    public ProFeatureDialog(BaseHueActivity activity, Scene2 currentScene, GroupSceneController actions) {
        this.activity = activity;
        // The layout is inflated without a parent; it is attached only when show() sets it as the
        // dialog's content.
        this.view = LayoutInflater.from(activity).inflate(R.layout.dialog_feature_explain_before_pro, null);

        this.scene = currentScene;
        this.actions = actions;

        setUp();
    }

    private void setUp() {
        playAnimation();

        ((TextView)view.findViewById(R.id.name)).setText(StringFormatter.getString(R.string.shuffle_scene_name, new Object[]{scene.getName()}));

        view.findViewById(R.id.become_pro_user).setOnClickListener(this);

        updateButtons();
    }

    private void updateButtons(){
        TextView tryFeature = (TextView)view.findViewById(R.id.try_feature);
        tryFeature.setOnClickListener(this);
        TextView buyButton = (TextView)view.findViewById(R.id.become_pro_user);

        // When this returns true, the buy button is hidden and disabled and the try button is
        // relabelled. Otherwise the buy button is shown, and the try button is disabled and dimmed
        // to 60% alpha only when no free trial remains.
        if (PaymentManager.startSetup().createSkuDetailsListener()){
            buyButton.setText(R.string.you_are_pro_user);
            buyButton.setVisibility(View.GONE);
            view.findViewById(R.id.become_pro_user).setEnabled(false);
            tryFeature.setText(R.string.shuffle_lights);

        } else {
            buyButton.setVisibility(View.VISIBLE);

            if (!SharedPrefManager.getInstance().hasFreeTrialRemaining()){
                tryFeature.setEnabled(false);
                tryFeature.setText(R.string.trial_expired);
                tryFeature.setAlpha(0.6f);
            }
        }
    }

    private void playAnimation() {
        LottieAnimationView animationView = (LottieAnimationView)view.findViewById(R.id.lottie_anim);
        animationView.setAnimation("curved_line_animation.json");
        animationView.setScale(0.15f);

        animationView.playAnimation();
    }

    /**
     * The Dialog is created here, not in the constructor, so dialog stays null until show() has
     * run.
     */
    public void show() {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.try_feature: onTryFeature();break;
            case R.id.become_pro_user: onBecomePro();break;
        }
    }

    private void onTryFeature() {
        SceneEvents.tryShuffleInDialog();
        // Each tap uses up one free trial through SharedPrefManager before the controller
        // reapplies the scene.
        SharedPrefManager.getInstance().incrementFreeTrialCount();
        actions.reapplyCurrentScene();

        dismissDialog();
    }

    private void onBecomePro() {
        SceneEvents.becomeProInDialog();
        NavigationManager.openProPayment(activity, "shuffle_dialog");
        dismissDialog();
    }

    /**
     * Guards against show() never having been called and against a dialog that is already closed.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
