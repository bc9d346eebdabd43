/*
 * Handles taps, long presses and the end of brightness drags on a group card. Each action logs an
 * analytics event and then toggles power, opens a picker or dialog, or expands or collapses the
 * card. One presenter is built per view holder with a null group, and setGroup supplies the group
 * on each bind. Power toggles commit staged state and redraw the switch through the shared
 * GroupCardListener only when the commit succeeds.
 */
package com.torvalix.norrimex.control.group;

import android.view.View;

import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.GroupEvents;
import com.torvalix.norrimex.control.group.scene.ScenePickerDialog;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;
import com.torvalix.norrimex.views.BrightnessSeekbar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class GroupCardPresenter extends com.torvalix.norrimex.control.light_and_group.GroupCardPresenter implements View.OnLongClickListener {
    /**
     * Static, so every presenter reads and writes the same expanded position; it starts at -1.
     */
    private static int expandedPosition = -1;
    private GroupCardViewHolder holder2;
    private LightGroup group;
    private GroupCardListener callbacks;
    private AnimatedSceneManager sceneStore;

    public GroupCardPresenter(BaseHueActivity activity, GroupCardViewHolder viewHolder, GroupCardListener cardCallbacks, LightGroup group) {
        super(activity, viewHolder, cardCallbacks);
        holder2 = viewHolder;
        this.group = group;
        callbacks = cardCallbacks;
        this.activity = activity;
        // toggleOnOff uses this instance to stop a group's animated scene when the group is
        // switched off.
        sceneStore = AnimatedSceneManager.getExistingInstance();
        bindClickListeners();
    }


    public void setGroup(LightGroup group) {
        this.group = group;
        // Also hands the group to the base presenter through setDevice.
        setDevice(group);
    }

    private void bindClickListeners() {
        holder2.groupIconLayout.setOnClickListener(this);
        holder2.sceneButton.setOnClickListener(this);
        holder2.faderView.setOnClickListener(this);
        // Only the collapsed card takes long clicks here, and onLongClick ignores any other view
        // id.
        holder2.collapsedCard.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case logs its analytics event before acting. The two switch ids differ only in the
        // flag passed to toggleWithSwitch.
        switch (v.getId()) {
            case R.id.collapsed_card:
                GroupEvents.toggleWithCard();
                toggleOnOff();
                break;
            case R.id.group_icon_ll:
                GroupEvents.toggleWithGroupIcon();
                toggleOnOff();
                break;
            case R.id.onOff:
                GroupEvents.toggleWithSwitch(true);
                toggleOnOff();
                break;
            case R.id.onOff2:
                GroupEvents.toggleWithSwitch(false);
                toggleOnOff();
                break;
            case R.id.moods:
                GroupEvents.openMood();
                openMoodPicker();
                break;
            case R.id.scene:
                GroupEvents.openScene();
                openScenePicker();
                break;
            case R.id.lights:
                GroupEvents.openLights();
                showLights();
                break;
            case R.id.more:
                GroupEvents.expandGroup();
                expand();
                break;
            case R.id.less:
                GroupEvents.collapseGroup();
                collapseExpanded();
                break;
            case R.id.color:
                GroupEvents.openColor();
                openColorPicker();
                break;

            case R.id.details:
                GroupEvents.openSettings();
                NavigationManager.showGroupDetails(activity, group);
                break;

            case R.id.fader:
                GroupEvents.fader();
                NavigationManager.openGroupFader(activity, group);
                break;
            default:
                break;
        }

    }

    @Override
    protected int getCurrentPosition() {
        return expandedPosition;
    }

    @Override
    protected void setCurrentPosition(int currentPosition) {
        expandedPosition = currentPosition;
    }


    private void openScenePicker() {
        new ScenePickerDialog(group,
                activity,
                true, true, "group_card")
                .showExpanded();
    }

    private void showLights() {
        // Opens the light list only when the group has lights; otherwise a toast says it has none.
        if (group.getLightCount() > 0) {
            new LightListingDialog(activity, group).showExpanded();
        } else {
            Toaster.showToast(activity, R.string.no_light_in_group);
        }
    }

    private void collapseExpanded() {
        resetCard(holder2);
    }


    private void toggleOnOff() {
        // A group with no lights can't be toggled, so the switch is forced to off and a toast
        // explains why.
        if (group.getLightCount() > 0) {
            if (group.isAnyLightOn()) {
                // The view is redrawn only when the commit reports success, so a failed commit
                // leaves the switch showing its old state. Turning a group off also stops any
                // animated scene on it.
                if (group.stageOff().commit()) {
                    callbacks.bindOnOff(holder2, false, group.getRoomType().getOffIconRes());
                    sceneStore.stopGroup(group.getId());
                }
            } else {
                if (group.stageOnCurrent().commit()) {
                    callbacks.bindOnOff(holder2, true, group.getRoomType().getOnIconRes());
                }
            }
        } else {
            callbacks.bindOnOff(holder2, false, group.getRoomType().getOffIconRes());
            Toaster.showToast(activity, R.string.no_light_in_group);
        }
    }


    @Override
    public boolean onLongClick(View v) {
        boolean b;
        // Returns true, which consumes the event, only for the collapsed card, where a long press
        // opens the light list.
        if (v.getId() == R.id.collapsed_card) {
            GroupEvents.longClick();
            showLights();
            b = true;
        } else {
            b = false;
        }
        return b;
    }


    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        BrightnessSeekbar seekbar = (BrightnessSeekbar) seekBar;
        // Expects a BrightnessSeekbar; the flag tells analytics whether the drag came from the
        // expanded card's seekbar.
        GroupEvents.brightnessChanged(seekbar.getBrightness(), seekBar == holder2.expandedBrightnessSeekbar);
        super.onStopTrackingTouch(seekbar);
    }
}
