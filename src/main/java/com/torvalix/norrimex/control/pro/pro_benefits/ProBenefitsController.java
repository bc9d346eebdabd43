/*
 * Builds a fixed list of eleven pro benefits, hands it to a ProBenefitsAdapter on the root view's
 * recycler view, and reacts to item clicks. A click logs the item's key and then dispatches on its
 * action id. Six ids open a feature screen directly, two start the pro purchase flow, and three go
 * through openFeature, which first needs the all-lights group. The benefits field is filled before
 * the adapter is created and is the same list the adapter shows, so a clicked position indexes the
 * shown item.
 */
package com.torvalix.norrimex.control.pro.pro_benefits;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.pro.payment.PaymentSuccessDialog;

import java.util.ArrayList;
import java.util.List;

public class ProBenefitsController {


    /**
     * Set inside buildBenefits, not here. The item listener reads it by position, so it must
     * remain the list the adapter holds.
     */
    private List<BenefitItem> benefits;

    private final View rootView;
    private final BaseHueActivity activity;

    public ProBenefitsController(View rootView, BaseHueActivity activity) {
        this.rootView = rootView;
        this.activity = activity;
        // Must run before the adapter is made, because the adapter receives the benefits field and
        // would otherwise get null.
        buildBenefits();

        TorvalixRecyclerView ppRecyclerView = (TorvalixRecyclerView) rootView.findViewById(R.id.recycler_view);

        // The purchase check is read once here and becomes the adapter's fixed isProUser flag.
        ProBenefitsAdapter adapter = new ProBenefitsAdapter(ppRecyclerView, benefits, activity, PaymentManager.startSetup().createSkuDetailsListener());
        adapter.setOnItemClickListener(createItemListener());

        ppRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ppRecyclerView.attachAdapter(adapter);
    }

    private BaseRecyclerAdapter.OnItemClickListener createItemListener() {
        return new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                int action = benefits.get(pos).actionId;

                // The key is logged on every click before dispatch, even for an action id that
                // matches no case below, which then does nothing more.
                SettingsEvents.proBenefitsFrom(benefits.get(pos).key);

                switch (action) {
                    case R.id.become_pro_user:
                        // Only the pay-once and shuffle items start a purchase this way, each with
                        // its own source; the shuffle item, for example, passes
                        // pro_benefits_scene_shuffle.
                        startProPurchase("pro_benefits_pay_once");
                        break;

                    case R.id.shuffle:
                        startProPurchase("pro_benefits_scene_shuffle");
                        break;
                    case R.id.smart_notif:
                        NavigationManager.openPermanentNotificationSettings(activity);
                        break;

                    case R.id.quick_tile:
                        NavigationManager.openQuickTileManager(activity);
                        break;
                    case R.id.action_shortcut:
                        NavigationManager.openShortcuts((Context) activity);
                        break;

                    case R.id.scene:
                        NavigationManager.openSceneCreator(activity);
                        break;

                    case R.id.schedules:
                        NavigationManager.openSchedule(activity);
                        break;

                    // These three share openFeature, which needs the all-lights group and runs the
                    // purchase check before opening the screen for the id.
                    case R.id.scene_pallette:
                    case R.id.fader:
                    case R.id.animate_scene:
                        openFeature(action);

                        break;
                    case R.id.scene_crossfader:
                        NavigationManager.openSceneCrossFader(activity);
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, int pos) {
                return false;
            }

        };
    }

    /**
     * When the check returns true, the dialog opens with the fixed source pro_benefits and the
     * given source is not used. Otherwise the payment screen opens with the given source.
     */
    private void startProPurchase(String source) {
        if (PaymentManager.startSetup().createSkuDetailsListener()) {
            new PaymentSuccessDialog(activity, "pro_benefits").show(null);
        } else {
            NavigationManager.openProPayment(activity, source);
        }
    }

    private void openFeature(int action) {
        // Looks up the group covering all lights from the bridge connection's resource store. It
        // can be null, which is handled below.
        LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getAllLightsGroup();
        // Without the group, the default group details open and a dev stat is tracked. No feature
        // or purchase screen opens in that case.
        if (group == null) {
            NavigationManager.showDefaultGroupDetails(activity);
            SystemTracker.trackDevStat("no_group_pro_benefits_anim");
        } else {
            // When the check returns true, the dialog shows instead of the feature, so the three
            // screens below open only when it returns false.
            if (PaymentManager.startSetup().createSkuDetailsListener()) {
                new PaymentSuccessDialog(activity, "pro_benefits").show(null);
            } else {
                switch (action) {
                    case R.id.animate_scene:
                        // Seeds the animated scene creator with the id of the first mood scene and
                        // the all-lights group id. It needs at least one mood scene, or get(0)
                        // throws.
                        NavigationManager.openAnimatedSceneCreator(null, null, activity, SceneManager.getInstance().getMoodScenes().get(0).getId(), group.getId());
                        break;
                    case R.id.scene_pallette:
                        NavigationManager.openPalettePicker(activity, group, "pro_benefits");
                        break;
                    case R.id.fader:
                        NavigationManager.openGroupFader(activity, group);
                        break;
                }
            }
        }
    }

    /**
     * Fills the field and also returns it. The add order is the display order, so the notification
     * item is card 1 and pay once is card 11.
     */
    private List<BenefitItem> buildBenefits() {

        benefits = new ArrayList<>();
        benefits.add(notificationBenefit());
        benefits.add(paletteBenefit());
        benefits.add(shortcutBenefit());
        benefits.add(faderBenefit());
        benefits.add(quickTileBenefit());
        benefits.add(customSceneBenefit());
        benefits.add(scheduleBenefit());

        benefits.add(animatedSceneBenefit());
        benefits.add(crossfaderBenefit());
        benefits.add(shuffleBenefit());
        benefits.add(payOnceBenefit());

        return benefits;
    }

    private String getStringRes(int resId) {
        return activity.getString(resId);
    }

    /**
     * Built with enabled false, so its card hides the try-it label. Its action id leads to
     * startProPurchase with the source pro_benefits_pay_once.
     */
    private BenefitItem payOnceBenefit() {
        return new BenefitItem(getStringRes(R.string.pro_pay_once_heading), getStringRes(R.string.pro_pay_once_heading_sub_heading), R.drawable.ic_pro_gray, "pay_once", R.id.become_pro_user, false);
    }

    private BenefitItem shortcutBenefit() {
        return new BenefitItem(getStringRes(R.string.shortcut_and_widget), getStringRes(R.string.pro_unlock_feature_shortcut_sub_heading), R.drawable.ic_shortcut_small, "shortcut", R.id.action_shortcut, true);
    }

    private BenefitItem quickTileBenefit() {
        return new BenefitItem(getStringRes(R.string.quick_tile), getStringRes(R.string.quick_tile_card_description), R.drawable.a19_for_quick_tile, "quicktile", R.id.quick_tile, true);
    }

    private BenefitItem notificationBenefit() {
        return new BenefitItem(getStringRes(R.string.permanent_notification), getStringRes(R.string.smart_notif_description), R.drawable.ic_notif_med, "smart_notif", R.id.smart_notif, true);
    }

    private BenefitItem faderBenefit() {
        return new BenefitItem(getStringRes(R.string.fader), getStringRes(R.string.fader_pro_description), R.drawable.ic_fader, "fader", R.id.fader, true);
    }

    private BenefitItem paletteBenefit() {
        // The description joins two strings with a comma and a space, so a title "A" and a
        // description "B" give "A, B".
        return new BenefitItem(getStringRes(R.string.scene_pallette), (getStringRes(R.string.scenee_palette_pro_title) + ", " + getStringRes(R.string.scenee_palette_pro_description)), R.drawable.ic_scene_1, "scene_pallete", R.id.scene_pallette, true);
    }

    private BenefitItem customSceneBenefit() {
        return new BenefitItem(getStringRes(R.string.custom_scene), getStringRes(R.string.pro_unlock_feature_scene_sub_heading), R.drawable.ic_scene_effect_fade, "scene_custom", R.id.scene, true);
    }

    private BenefitItem shuffleBenefit() {
        return new BenefitItem(getStringRes(R.string.pro_unlock_feature_scene_shuffle_heading), getStringRes(R.string.pro_unlock_feature_scene_shuffle_sub_heading), R.drawable.ic_shuffle_small, "scene_shuffle", R.id.shuffle, false);
    }

    private BenefitItem animatedSceneBenefit() {
        return new BenefitItem(getStringRes(R.string.animated_scene), getStringRes(R.string.animate_scene_explain_description), R.drawable.ic_play_small, "scene_animated", R.id.animate_scene, true);
    }

    private BenefitItem crossfaderBenefit() {
        return new BenefitItem(getStringRes(R.string.scene_crossfader), getStringRes(R.string.scene_crossfader_description), R.drawable.ic_fader, "scene_crossfader", R.id.scene_crossfader, true);
    }

    private BenefitItem scheduleBenefit() {
        return new BenefitItem(getStringRes(R.string.schedule), getStringRes(R.string.schedule_explain_multi_feature_description), R.drawable.ic_clock_white, "schedule", R.id.schedules, true);
    }


}
