/*
 * Handles taps, long taps and brightness drags on one light card. Each action logs an analytics
 * event, acts on the bound Light and asks the shared LightCardCallback to redraw the card. The
 * light field stays null until bindLight runs, so the light actions depend on the adapter binding
 * first. The selected colour position lives in a static field and so is common to every card. A
 * brightness drag on either seekbar is mirrored onto the other one.
 */
package com.torvalix.norrimex.control.lights;

import android.graphics.Color;
import android.view.View;

import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.bridge.setup.LightIconMapper;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.LightEvents;
import com.torvalix.norrimex.control.group.LightListingDialog;
import com.torvalix.norrimex.control.light_and_group.GroupCardPresenter;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.views.BrightnessSeekbar;

public class LightCardClickHandler extends GroupCardPresenter implements  View.OnLongClickListener {

    // Shared by all light cards
    private static int selectedColorIndex = -1;

    private final LightViewHolder card;
    private final LightCardCallback presenter;
    /**
     * Replaced on each bind because holders, and so this handler, are recycled across lights.
     */
    private Light light;

    public LightCardClickHandler(BaseHueActivity activity, LightViewHolder holder,
                                 LightCardCallback presenter) {
        super(activity, holder, presenter);
        this.card = holder;
        this.presenter = presenter;
        // Only the bulb and blink views are wired here; the other ids in onClick reach this
        // listener only where other code registers it.
        bindClickListeners();
    }

    private void bindClickListeners() {
        card.bulbLayout.setOnClickListener(this);
        card.blinkView.setOnClickListener(this);
        card.blinkView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case logs first and then acts. onOff and onOff2 both toggle, but they log true or
        // false so the two switches can be told apart. Ids not listed are ignored.
        switch (v.getId()) {
            case R.id.blink:
                LightEvents.blink();
                blinkLight();
                break;
            case R.id.bulb_ll:
                LightEvents.toggleIcon();
                toggleLight();
                break;
            case R.id.collapsed_card:
                LightEvents.toggleCard();
                toggleLight();
                break;
            case R.id.color:
                LightEvents.openColor();
                openColorPicker();
                break;
            case R.id.details:
                LightEvents.openSettings();
                openDetails();
                break;
            case R.id.less:
                LightEvents.collapse();
                collapseCard();
                break;
            case R.id.lights:
                LightEvents.openLights();
                openLightListing();
                break;
            case R.id.moods:
                LightEvents.openMood();
                openMoodPicker();
                break;
            case R.id.more:
                LightEvents.expand();
                expand();
                break;
            case R.id.onOff:
                LightEvents.toggleSwitch(true);
                toggleLight();
                break;
            case R.id.onOff2:
                LightEvents.toggleSwitch(false);
                toggleLight();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getCurrentPosition() {
        return selectedColorIndex;
    }

    @Override
    protected void setCurrentPosition(int position) {
        selectedColorIndex = position;
    }

    private void openLightListing() {
        // With one device or fewer the tap does nothing; the listing dialog opens only for a light
        // backed by more than one device.
        if (light.getDeviceCount() > 1) {
            new LightListingDialog(activity, light).showExpanded();
        }
    }

    private void collapseCard() {
        super.resetCard(card);
    }

    private void openDetails() {
        NavigationManager.showLightDetails(light, activity);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press on blink, so the plain click does not also fire.
        // Every other view returns false.
        switch (v.getId()) {
            case R.id.blink:
                LightEvents.blinkLong();
                light.blinkLong();
                return true;
        }
        return false;
    }

    private void blinkLight() {
        light.blink();
    }

    /**
     * isSwitchedOn decides which way to switch. The card is redrawn only when commit() returns
     * true, so a failed commit leaves the current look unchanged.
     */
    private void toggleLight() {
        if (light.isSwitchedOn()) {
            if (light.switchOff().commit()) {
                applyOffState();
            }
        } else {
            if (light.switchOn().commit()) {
                applyOnState();
            }
        }
    }

    /**
     * Redraws the switch, brightness and colour from the light's stored state, using the on icon
     * in the slot that bindOnOff treats as an icon resource.
     */
    public void applyOnState() {
        presenter.bindOnOff(card, true, LightIconMapper.iconForLight(light));
        presenter.bindBrightness(card, true, light.getBrightness());
        presenter.bindState(card, true, light.getArgb());
    }

    /**
     * Uses the same three steps with the off icon. lightOn is false, so LightCardPresenter paints
     * the middle colour stop white whatever argb holds.
     */
    public void applyOffState() {
        presenter.bindOnOff(card, false, LightIconMapper.offIconForLight(light));
        presenter.bindBrightness(card, false, light.getBrightness());
        presenter.bindState(card, false, light.getArgb());

    }

    /**
     * Called by the adapter on every bind. setDevice hands the same light to the superclass so its
     * logic acts on this card's light.
     */
    public void bindLight(Light light) {
        this.light = light;
        setDevice(light);
    }

    @Override
    public void onColorChanged(int r, int g, int b) {
        // Off lights ignore picker changes. bindState must follow applyOnState, or the stored
        // colour would overwrite the picked one. For example, (255, 0, 0) gives Color.rgb
        // 0xFFFF0000 as the card's centre colour.
        if (light.isSwitchedOn()) {
            applyOnState();
            presenter.bindState(card, true, Color.rgb(r, g, b));
        }
    }

    @Override
    public void onTouchReleased() {
    }

    @Override
    public void onProgressChanged(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekbar, int suggestedPosition, boolean fromUser) {
        // The cast assumes both card seekbars are BrightnessSeekbar instances. The value is
        // applied to the light object only; it is not committed here.
        int value = ((BrightnessSeekbar) seekbar).getBrightness();
        light.withBrightness(value);

        // The other bar is updated with setBrightnessNoCallback so the mirror does not re-enter
        // this method and bounce back and forth.
        if (seekbar == card.expandedBrightnessSeekbar) {
            card.collapsedBrightnessSeekbar.setBrightnessNoCallback(value);
        } else {
            card.expandedBrightnessSeekbar.setBrightnessNoCallback(value);
        }
    }

    @Override
    public void onStopTrackingTouch(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekbar) {
        // Logs the final value and whether the expanded bar was used, before super handles the end
        // of the drag.
        LightEvents.brightnessChanged(
                ((BrightnessSeekbar) seekbar).getBrightness(), seekbar == card.expandedBrightnessSeekbar);
        super.onStopTrackingTouch(seekbar);
    }

    @Override
    public void onMoodSelected(LightingPreset lightingPreset) {
        // A mood always shows the card as on, using the light's current colour; the chosen preset
        // itself is not read here.
        applyOnState();
        presenter.bindState(card, true, light.getArgb());
    }


}
