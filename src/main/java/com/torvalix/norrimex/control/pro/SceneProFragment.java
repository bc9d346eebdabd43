/*
 * Shows a scene list for one light group and keeps that group in step with user choices and
 * broadcasts. The group comes from the last-used id in SharedPrefManager when the view is created,
 * from the group picker opened by applyScene, or from refreshed store data on group broadcasts.
 * setGroup pushes the group into the GroupSceneController, and updateViews redraws the header. A
 * scene chosen while no group is set is held by the group picker listener and applied once a group
 * is first picked.
 */
package com.torvalix.norrimex.control.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.control.group.scene.GroupSceneController;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.control.group.scene.SceneListener;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.pro.overflow.OverflowMenu;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;

import java.util.List;

public class SceneProFragment extends TorvalixFragment {

    /**
     * Built once in onCreate, before any view exists, with a null group argument and the tag
     * "scene_pro"; it holds the selected lights that updateViews reads.
     */
    private GroupSceneController sceneController;
    /**
     * Null when no group was chosen or the store no longer returns it, which switches the header
     * to the select-group prompt.
     */
    private LightGroup group;
    private TextView groupNameView;
    private TextView lightCountView;
    private View overflowButton;
    private OverflowMenu sceneMenu;

    public static TorvalixFragment newInstance(PickListener Listener, Bundle data) {
        SceneProFragment fragment = new SceneProFragment();
        fragment.fragmentListener = Listener;
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sceneController = new GroupSceneController((BaseHueActivity) getActivity()
                , null, "scene_pro"
                , true)
                .setListener(createSceneListener());
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_pro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        lightCountView = (TextView) view.findViewById(R.id.light_count);
        groupNameView.setOnClickListener(this);
        lightCountView.setOnClickListener(this);
        overflowButton = view.findViewById(R.id.overflow_menu);
        overflowButton.setOnClickListener(this);

        // The group is loaded before the recycler view is bound, so setGroup has already reached
        // the controller when the list is attached.
        loadSelectedGroup();

        sceneController.bindRecyclerView((TorvalixRecyclerView) view.findViewById(R.id.recycler_view));
    }

    private void loadSelectedGroup() {
        if (group == null) {//If we do not already have the group set, try to find last selected group
            String lastGroupId = SharedPrefManager.getInstance().getLastUsedGroup();
            // TextUtils.isEmpty also treats a null stored id as empty, so a first launch skips the
            // store lookup.
            if (!TextUtils.isEmpty(lastGroupId)) {
                group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(lastGroupId);
                if (group != null) {
                    setGroup(group);
                    return;
                }
            }
        }
        //Either no Group is selected or that group is deleted. Either way, set empty view
        updateViews();
    }

    /**
     * Only three of these actions are handled in onBroadcastReceived; "app_scene_animate_toggled"
     * reaches the TorvalixFragment handler through the default branch.
     */
    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"group_deleted", "groups_updated",
                "app_scene_animate_toggled", "app_scenes_udpated"};
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "group_deleted":
            case "groups_updated":
                // Both group broadcasts re-read the current group from the store, which can set it
                // to null when it was deleted.
                refreshGroup();
                break;
            case "app_scenes_udpated"://Scenes have been updated
                sceneController.refreshScenes();
                break;
            default:
                super.onBroadcastReceived(context, intent);
                break;
        }
    }

    /**
     * Group info was updated, refresh the group
     */
    private void refreshGroup() {
        if (group != null) {//If already a group is selected, find new data for that group
            // Fetching by id replaces the stale object; a null result drops the selection, and
            // updateViews then shows the select-group prompt.
            group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(group.getId());
        }
        updateViews();
    }

    private void updateViews() {
        // Light count and overflow visibility follow the controller's selected lights, and the
        // group name follows the group; a null group hides the light count afterwards even when
        // lights are selected.
        if (sceneController.getSelectedLights() == null) {
            lightCountView.setVisibility(View.GONE);
            overflowButton.setVisibility(View.GONE);
        } else {
            overflowButton.setVisibility(View.VISIBLE);
            lightCountView.setVisibility(View.VISIBLE);
            lightCountView.setText(StringFormatter.getQuantityString2(R.plurals.light_count, sceneController.getSelectedLights().size(), sceneController.getSelectedLights().size()));
        }

        if (group == null) {
            groupNameView.setText(R.string.select_group);
            lightCountView.setVisibility(View.GONE);
        } else {
            groupNameView.setText(group.getName());
        }
    }

    /**
     * Needs a non-null group because group.getId() is passed to the picker; onClick calls this
     * only when a group is set.
     */
    public void showDevicePicker() {
        DevicePicker picker = new DevicePicker(DevicePicker.MODE_PICK_LIGHTS
                , ((BaseHueActivity) getActivity())
                , createLightPickerListener());
        picker.setGroup(null, group.getId());
        picker.setSelectedDevices(sceneController.getSelectedLights());
        picker.show();
    }

    private DevicePicker.DeviceSelectionListener createLightPickerListener() {
        return new DevicePicker.DeviceSelectionListener() {
            @Override
            public void onDevicesSelected(List devices) {
                // An empty pick is ignored, so the previous light selection stays in place.
                if (!devices.isEmpty()) {
                    SceneEvents.lightSelection("scene_pro", devices.size());
                    sceneController.setSelectedLights(devices);
                    updateViews();
                }
            }
        };
    }

    /**
     * Opens the group picker. The scene, which may be null, is captured by the picker listener and
     * applied only if this pick is the first group selection.
     */
    private void applyScene(Scene2 scene) {
        NavigationManager.createDevicePicker(BridgeConnectionManager.getInstance().getResourceStore(),
                (BaseHueActivity) getActivity(), createGroupPickerListener(scene));
    }

    private SceneListener createSceneListener() {
        return new SceneListener() {
            @Override
            public void onCloseRequested() {
                applyScene(null);
            }

            @Override
            public void onSceneSelected(Scene2 scene) {
                onSceneChosen(scene);
            }

            @Override
            public void onSceneSelectedWithTag(Scene2 scene, String deviceId) {
                onSceneChosen(scene);
            }

            @Nullable
            @Override
            public String getGroupId() {
                return group != null ? group.getId() : null;
            }

            // Without a group, the scene is deferred through the group picker; with one, only the
            // header is redrawn here.
            private void onSceneChosen(Scene2 scene) {
                if (group == null) {
                    applyScene(scene);
                } else {
                    updateViews();
                }
            }
        };
    }

    private DevicePicker.DeviceSelectionListener<LightGroup> createGroupPickerListener(final Scene2 scene) {
        return new DevicePicker.DeviceSelectionListener<LightGroup>() {
            @Override
            public void onDevicesSelected(List<LightGroup> devices) {
                // Read before group is overwritten, so a later pick made while a group exists only
                // switches groups and does not reapply the scene.
                boolean groupSelectedFirstTime = group == null;
                // Only the first picked group is used; its id is stored as last used so that
                // loadSelectedGroup restores it on the next view creation.
                group = devices.get(0);
                SharedPrefManager.getInstance().setLastUsedGroup(group.getId());
                setGroup(group);
                //Apply the scene that was picked before any group was chosen
                if (groupSelectedFirstTime && scene != null) {
                    sceneController.onSceneSelected(scene);
                }
            }
        };
    }

    private void setGroup(LightGroup group) {
        sceneController.setGroup(group);
        lightCountView.setVisibility(View.VISIBLE);
        updateViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_name:
                SceneEvents.lightPicker("scene_pro");
                applyScene(null);
                break;
            // Tapping the light count opens the group picker first when no group is set, since the
            // light picker needs a group id.
            case R.id.light_count:
                if (group == null) {
                    applyScene(null);
                } else {
                    showDevicePicker();
                }
                break;
            case R.id.overflow_menu:
                SceneEvents.overflowMenu("scene_pro");
                showOverflowMenu(view);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void showOverflowMenu(View view) {
        // The menu is built once and reused; the group is set on every show because it can change
        // between openings.
        if (sceneMenu == null) {
            sceneMenu = new OverflowMenu((BaseHueActivity) getActivity(), sceneController, "scene_pro");
        }
        sceneMenu.setSelectedGroup(group);
        sceneMenu.show(view,sceneController.getSelectedLights());
    }
}
