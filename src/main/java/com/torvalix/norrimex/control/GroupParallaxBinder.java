/*
 * Binds the home screen's collapsing header for one light group: a pro upsell button, a menu
 * button, a light list button and an animated power toggle. init stores the activity, group and
 * root view, sizes the header, routes those clicks to this object and syncs the power animation
 * with the group's state. onClick then sends each tap to navigation, a dialog or a group command.
 * refreshHeader and expandAppBar use the stored root view, so init must run first.
 */
package com.torvalix.norrimex.control;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.common.Logger;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SystemEvents;
import com.torvalix.norrimex.helpers.ElapsedTimes;
import com.torvalix.norrimex.control.group.LightListingDialog;
import com.torvalix.norrimex.control.group.Refreshable;
import com.torvalix.norrimex.control.notify_user.NotifyUserViewController;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;

public class GroupParallaxBinder implements View.OnClickListener {

    private TextView proButton;

    private BaseHueActivity activity;
    private LightGroup lightGroup;

    private LottieAnimationView powerAnimation;
    private View rootView;
    private boolean allOnState;

    public void init(BaseHueActivity activity, final LightGroup lightGroup, View view) {
        // True on the first call, while rootView is still null, and whenever a different view is
        // passed. The notify controller is started only then, so rebinding the same view does not
        // start a second one.
        boolean newView = view != rootView;
        this.lightGroup = lightGroup;
        // Assigned before setupHeader, which reads activity for the header dimensions.
        this.activity = activity;
        this.rootView = view;

        setupHeader(view);

        View mainContainer = view.findViewById(R.id.main_collapsing);
        if (newView) {
            NotifyUserViewController user = new NotifyUserViewController(activity, mainContainer);
            user.start();
        }

        powerAnimation = (LottieAnimationView) view.findViewById(R.id.all_on_off);
        powerAnimation.setAnimation("power.json");

        mainContainer.findViewById(R.id.nav_bar_menu).setOnClickListener(this);
        mainContainer.findViewById(R.id.all_on_off).setOnClickListener(this);
        mainContainer.findViewById(R.id.lights).setOnClickListener(this);

        updateAnimation();
    }

    private void setupHeader(View view) {
        View headerContainer = view.findViewById(R.id.main_appbar);
        proButton = (TextView) view.findViewById(R.id.become_pro_user);
        proButton.setOnClickListener(this);

        // The upsell shows only when createSkuDetailsListener returns false and ElapsedTimes
        // reports more than an hour. When it shows, the header gets the taller dimension to fit
        // the button.
        if (!PaymentManager.startSetup().createSkuDetailsListener() && ElapsedTimes.isOlderThanOneHour(SharedPrefManager.getInstance())) {
            proButton.setText(StringFormatter.getString(R.string.click_here_to_placeholder, StringFormatter.getString(R.string.become_pro)));
            proButton.setVisibility(View.VISIBLE);
            headerContainer.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.home_header_height_big);
        } else {
            proButton.setVisibility(View.GONE);
            headerContainer.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.home_header_height);
        }
    }

    /**
     * The off state ends at progress 0.5 and the on state at 1. The progress checks skip replaying
     * a segment that already finished there. For example, a group that turns off from progress 1
     * plays 0 to 0.5.
     */
    private void updateAnimation() {
        if (lightGroup == null) {
            // With no group, the whole clip runs backwards and progress is then set straight to 0.
            playAnimation(1f, 0.f);
            powerAnimation.setProgress(0.f);
        } else if ((allOnState = lightGroup.isAnyLightOn())) {
            if (powerAnimation.getProgress() != 1.f) {
                playAnimation(0.5f, 1.0f);
            }
        } else {
            if (powerAnimation.getProgress() != 0.5f) {
                playAnimation(0.f, 0.5f);
            }
        }
    }

    private void playAnimation(float from, float to) {
        // The range is always ascending, and the direction comes from the speed sign. For example,
        // (1, 0) gives range 0 to 1 at speed -1, and (0.5, 1) gives range 0.5 to 1 at speed 1.
        powerAnimation.setMinAndMaxProgress(Math.min(from, to), Math.max(from, to));
        powerAnimation.setSpeed(from > to ? -1f : 1f);
        powerAnimation.playAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_bar_menu:
                SystemEvents.openNavMenu();
                openDrawer();
                break;
            case R.id.all_on_off:
                SystemEvents.toggleHome();
                toggleAll();
                break;
            case R.id.lights:
                SystemEvents.showAllLights("home");
                showLights();
                break;
            case R.id.become_pro_user:
                NavigationManager.openProPayment(activity, "home_screen_parallax");
                break;
            default:
                break;
        }
    }

    private void openDrawer() {
        // The menu tap calls refresh on an activity that implements Refreshable; any other
        // activity only logs a warning.
        if(activity instanceof Refreshable) {
            ((Refreshable)activity).refresh();
        } else {
            Logger.warn("GroupParallaxBinderController", "Activity is not implementing @NavigationDrawerListener");
        }
    }

    private void showLights() {
        // A missing or empty group sends the user to light settings instead of opening the listing
        // dialog.
        if (lightGroup == null || lightGroup.getLightCount() == 0) {
            NavigationManager.openLightSettings(activity);

        } else {
            LightListingDialog lightListingDialog = new LightListingDialog(activity, lightGroup);
            lightListingDialog.show();
        }
    }

    private void toggleAll() {
        if (lightGroup != null) {
            // Nothing happens without a group. If any light was on at the last animation update,
            // the tap commits the group off and stops all animated scenes. Otherwise
            // stageOnCurrent is committed.
            if (lightGroup.getLightCount() == 0) {
                NavigationManager.openLightSettings(activity);
            } else if (allOnState) {
                lightGroup.stageOff().commit();
                AnimatedSceneManager.getExistingInstance().stopAll();
            } else {
                lightGroup.stageOnCurrent().commit();
            }
        }
    }

    public void expandAppBar() {
        ((AppBarLayout) rootView.findViewById(R.id.main_appbar)).setExpanded(true, true);
    }

    public void refreshHeader() {
        setupHeader(rootView);
    }
}
