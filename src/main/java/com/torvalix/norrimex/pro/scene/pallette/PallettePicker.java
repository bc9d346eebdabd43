/*
 * Bottom sheet that pairs a strip of lights from one group with the palette list and applies
 * tapped colours to whatever is selected. While the group itself is selected, a tap applies the
 * whole pattern to the group. After a single light is picked in the strip, only the tapped
 * swatch's colour goes to that light. The header's generic icon becomes the shuffle toggle only
 * when createSkuDetailsListener() returns true, and the app_pro_user_state_pro broadcast refreshes
 * the list so locked rows update.
 */
package com.torvalix.norrimex.pro.scene.pallette;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;
import com.torvalix.norrimex.views.LightsStrip;

/**
 * Views for pallette picker
 */
public class PallettePicker extends BaseBottomSheetDialog implements PalletteColorListener, LightsStrip.LightSelectionListener {
    private String screenName;
    private int mode = 1;
    private boolean shuffleOn;
    private PalletteListController listController;
    private LightsStrip lightsStrip;
    private LightGroup initialGroup;
    /**
     * The same field holds either the group or a single light, because a LightGroup is assignable
     * to LightCommand.
     */
    private LightCommand selectedLight;
    private android.view.animation.Animation pressAnimation;

    public PallettePicker(BaseHueActivity activity, int mode, @NonNull LightGroup initialGroup, String screenName) {
        super(activity);
        this.mode = mode;
        this.initialGroup = initialGroup;
        // Starting with the group selected means the first taps apply whole patterns.
        this.selectedLight = initialGroup;
        pressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_up_down);
        this.screenName = screenName;
    }

    @Override
    protected void initViews(View view) {
        setHeading(activity.getString(R.string.scene_pallette));
        // Mode 1 adds a done button as the close control.
        if (isPrimaryMode())
            setCloseButton(R.drawable.done, R.string.done);
        if (PaymentManager.startSetup().createSkuDetailsListener()) {
            updateShuffleIcon();
        } else {
            setGenericIcon(0);
        }

        listController = new PalletteListController(activity, view, this);

        lightsStrip = new LightsStrip(view, this);
        lightsStrip.setLiftElevation(3f);
        lightsStrip.showLights(initialGroup, true);
    }

    private void updateShuffleIcon() {
        setGenericIcon(shuffleOn ? R.drawable.ic_shuffle_small_blue : R.drawable.ic_shuffle_small);
    }

    @Override
    protected void onGenericClick() {
        // The local state is flipped first, so the icon and the list follow the same value.
        shuffleOn = !shuffleOn;
        updateShuffleIcon();
        listController.setShuffle(shuffleOn);
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        SceneEvents.palletteShowed(screenName);
    }

    private boolean isPrimaryMode() {
        return mode == 1;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_scene_pallette_picker;
    }

    @Override
    protected String[] getActions() {
        // The single action that onBroadcastReceived handles.
        return new String[]{"app_pro_user_state_pro"};
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        switch (intent.getAction()) {
            case "app_pro_user_state_pro":
                listController.refresh();
                break;
        }
    }

    @Override
    public void onColorTapped(View colorView, View actionView, int position, int[][] colors) {
        // With no light selected, a toast is shown and nothing is applied.
        if (selectedLight == null) {
            Toaster.showToast(activity, "Please select light");
        } else {
            SceneEvents.palletteUsed();
            // Reference comparison, true only while the group object itself is selected and not
            // one of its lights. The press animation then plays on the row; in the single-light
            // case it plays on the tapped swatch.
            if (initialGroup == selectedLight) {
                initialGroup.applyColorPattern(colors, true);
                lightsStrip.refreshTints();
                colorView.startAnimation(pressAnimation);
            } else {
                // position is the swatch index, so tapping the third swatch applies colors[2] to
                // that light as r, g, b.
                int[] rgb = colors[position];
                selectedLight.setColor(rgb[0], rgb[1], rgb[2], true);
                lightsStrip.refreshLight(selectedLight);
                actionView.startAnimation(pressAnimation);
            }
        }
    }

    @Override
    public void onLightSelected(LightCommand light, boolean command) {
        // When command is true the light also blinks. The heading then switches from the palette
        // title to the light's name.
        if (command)
            light.blink();
        selectedLight = light;
        setHeading(light.getName());
    }

    /**
     * Plain clicks in the strip do nothing; only a selection changes the target.
     */
    @Override
    public void onLightClicked(LightCommand light) {

    }
}
