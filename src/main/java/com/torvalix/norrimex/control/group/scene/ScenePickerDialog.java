/*
 * Bottom sheet for choosing a scene for a light group. A GroupSceneController fills the recycler
 * and reports scene taps back here as a SceneListener; the dialog stores the pick and forwards it
 * to its own listener. The heading shows the number of selected lights and opens a DevicePicker to
 * change them, or shows the group name instead. The close button can open an overflow menu. Group
 * and scene broadcasts reload the group or refresh the scenes while the sheet is open.
 */
package com.torvalix.norrimex.control.group.scene;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.pro.overflow.OverflowMenu;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

import java.util.List;
import java.util.Map;

public class ScenePickerDialog extends BaseBottomSheetDialog implements BridgeOperationCallback, SceneListener {
    /**
     * Holds the scene list and the selected lights. It is created once in the constructor, with
     * this dialog as its listener.
     */
    private GroupSceneController presenter;
    private LightGroup group;
    private boolean showOverflowMenu;
    private OverflowMenu proHelper;
    private SceneListener listener;
    private ProgressDialog progressDialog;
    /**
     * Set on any pick. If it is still null at dismissal, the user closed without choosing, and
     * that is logged.
     */
    private Scene2 selectedScene;
    private boolean showLightCount = true;
    private String sourceTag;

    public ScenePickerDialog(LightGroup group, BaseHueActivity activity, boolean showOverflowMenu, String sourceTag) {
        // proMode defaults to false.
        this(group, activity, showOverflowMenu, false, sourceTag);
    }

    public ScenePickerDialog(LightGroup group, BaseHueActivity activity, boolean showOverflowMenu, boolean proMode, String sourceTag) {
        super(activity);
        this.showOverflowMenu = showOverflowMenu;
        this.sourceTag = sourceTag;
        // The presenter gets the constructor's group. Later setGroup calls change only this
        // dialog's field, not the presenter's group.
        presenter = new GroupSceneController(activity, group, sourceTag, proMode).setListener(this);
        setGroup(group);
    }

    public ScenePickerDialog(LightGroup group, BaseHueActivity activity, String sourceTag) {
        // Shorthand with the overflow menu on.
        this(group, activity, true, sourceTag);
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        SceneEvents.dialogOpened(sourceTag);
    }

    public ScenePickerDialog setGroup(LightGroup group) {
        this.group = group;
        return this;
    }

    @Override
    protected void initViews(View rootView) {
        presenter.setImageView((ImageView) rootView.findViewById(R.id.backgroundImage));
        presenter.bindRecyclerView((TorvalixRecyclerView) rootView.findViewById(R.id.recycler_view));
        if (showOverflowMenu) {
            // Swaps in a three-dot icon, and onCloseClick then opens the overflow menu instead of
            // closing.
            setCloseButton(R.drawable.ic_three_dot_menu_white, 0);
        }
        // The heading is set after the recycler is bound because the light-count heading reads
        // presenter.getSelectedLights().
        updateHeading();
    }

    @Override
    public void show() {
        // Opens the sheet expanded through the base class.
        super.showExpanded();
    }

    private void updateHeading() {
        if (showLightCount) {
            // The light count is passed twice: once to choose the plural form and once as its
            // format argument.
            setHeadingWithIcon(StringFormatter.getQuantityString2(R.plurals.light_count, presenter.getSelectedLights().size(), presenter.getSelectedLights().size()), R.drawable.ic_down_arrow_small);
        } else {
            // Falls back to a generic scene title when no group is set.
            setHeading(group == null ? activity.getString(R.string.scene) : group.getName());
        }
    }

    @Override
    protected String[] getActions() {
        // Only these actions reach onBroadcastReceived, and the strings must match the senders
        // exactly.
        return new String[]{"groups_updated", "group_deleted", "app_scenes_udpated"};
    }

    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "groups_updated":
            case "group_deleted":
                reloadGroup();
                break;
            case "app_scenes_udpated":
                presenter.refreshScenes();
                break;
            default:
                super.onBroadcastReceived(intent);
                break;
        }
    }

    private void reloadGroup() {
        if (group == null) {
            SystemTracker.trackDevStat("group_null_scene_picker");
        } else {
            // Re-fetches the group by id from the bridge resource store so the heading reflects
            // the current data.
            group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(group.getId());
            updateHeading();
        }
    }

    /**
     * Does nothing when group is not set, for example after the group was deleted.
     */
    public void showDevicePicker() {
        if (group == null) {
            return;
        }
        // Limits the picker to this group's id and pre-selects the presenter's current lights.
        final DevicePicker devicePicker = new DevicePicker(DevicePicker.MODE_PICK_LIGHTS, activity, createDeviceSelectionListener());
        devicePicker.setGroup(null, group.getId());
        devicePicker.setSelectedDevices(presenter.getSelectedLights());
        devicePicker.showExpanded();
    }

    private DevicePicker.DeviceSelectionListener createDeviceSelectionListener() {
        return new DevicePicker.DeviceSelectionListener() {
            @Override
            public void onDevicesSelected(List devices) {
                // An empty selection is ignored, so the previous lights stay selected.
                if (!devices.isEmpty()) {
                    SceneEvents.lightSelection(sourceTag, devices.size());
                    presenter.setSelectedLights(devices);
                    updateHeading();
                }
            }

        };
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.scene_picker_recycler_view;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (selectedScene == null) {
            SceneEvents.dialogClosedWithoutSelection(sourceTag);
        }
    }

    @Override
    public void onSceneSelected(Scene2 scene) {
        applyScene(scene);
    }

    /**
     * Records the pick before forwarding it, so onDismissed sees it even if the listener dismisses
     * the sheet.
     */
    private void applyScene(Scene2 scene) {
        selectedScene = scene;
        if (listener != null)
            listener.onSceneSelected(scene);
    }


    @Override
    public void onSceneSelectedWithTag(Scene2 scene, String tag) {
        // The tag is dropped, so tagged and plain picks are handled alike.
        applyScene(scene);
    }


    @Nullable
    @Override
    public String getGroupId() {
        return group == null ? null : group.getId();
    }

    @Override
    protected void onCloseClick(View view) {
        if (showOverflowMenu) {
            SceneEvents.overflowMenu(sourceTag);
            // Built once on first use and then reused. The group is set on every open so the menu
            // sees the group as reloadGroup last left it.
            if (proHelper == null)
                proHelper = new OverflowMenu(activity, presenter, sourceTag);
            proHelper.setSelectedGroup(group);
            proHelper.show(view, presenter.getSelectedLights());
        } else {
            super.onCloseClick(view);
        }
    }

    public ScenePickerDialog setListener(SceneListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onHeadingClick() {
        SceneEvents.lightPicker(sourceTag);
        showDevicePicker();
    }

    private void dismissProgress() {
        // Dismissed only while both the progress dialog and the sheet are showing.
        if (progressDialog != null && progressDialog.isShowing() && isShown()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUiResult(boolean isSuccessful, int requestId, Map<String, String> arguments) {
        dismissProgress();
    }

    @Override
    public void onResult(boolean isSuccessful, int requestId, Map<String, String> arguments) {

    }

    public ScenePickerDialog setShowLightCount(boolean showLightCount) {
        this.showLightCount = showLightCount;
        return this;
    }

    public ScenePickerDialog setApplyEnabled(boolean enabled) {
        presenter.setEnabled(enabled);
        return this;
    }

    @Override
    public void onComplete() {
        // Passes completion to BridgeCallbackHelper, with this dialog as the callback.
        BridgeCallbackHelper.notifyComplete(this);
    }


    @Override
    public void onCloseRequested() {
        SceneUtils.attachListener(this);
    }

}
