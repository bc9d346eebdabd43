/*
 * Wires the four drawer menu entries to screens: each click logs a SystemEvents event, closes the
 * drawer through the callback and opens a screen with NavigationManager. The all-lights group is
 * read from the bridge resource store at construction and cached, and refresh must be called to
 * read it again, since creating a group depends on its light count. Creating a scene falls back to
 * creating a group when the store holds no light groups.
 */
package com.torvalix.norrimex.activities.main;

import android.view.View;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SystemEvents;
import com.torvalix.norrimex.control.group.GroupDetailsBottomSheetDialog;
import com.torvalix.norrimex.factory.NavigationManager;

public class MainMenuController implements View.OnClickListener
{
    private View menuView;
    private BaseHueActivity activity;
    private NavigationCallback callback;
    /**
     * Cached copy, stale until refresh is called.
     */
    private LightGroup group;

    public MainMenuController(View drawerLayout, BaseHueActivity activity, NavigationCallback callback)
    {
        this.menuView = drawerLayout.findViewById(R.id.app_main_menu);
        this.activity = activity;
        this.callback = callback;
        this.group = BridgeConnectionManager.getInstance().getResourceStore().getAllLightsGroup();

        registerClickListeners();
    }

    private void registerClickListeners()
    {
        menuView.findViewById(R.id.create_new_group).setOnClickListener(this);
        menuView.findViewById(R.id.create_new_scene).setOnClickListener(this);
        menuView.findViewById(R.id.settings).setOnClickListener(this);
        menuView.findViewById(R.id.schedules).setOnClickListener(this);
    }

    @Override public void onClick(View v)
    {
        // Only these four views get this listener, so no other id reaches here.
        switch (v.getId())
        {
            case R.id.create_new_group:
                SystemEvents.createGroup();
                openCreateGroup();
                break;
            case R.id.create_new_scene:
                SystemEvents.createScene();
                openScenes();
                break;
            case R.id.schedules:
                SystemEvents.openSchedules();
                openSchedules();
                break;
            case R.id.settings:
                SystemEvents.openSettings();
                openSettings();
                break;
        }
    }

    private void dismissMenu()
    {
        callback.closeDrawer();
    }

    private void openSchedules()
    {
        dismissMenu();
        NavigationManager.openSchedule(activity);
    }

    private void openScenes()
    {
        dismissMenu();

        // With no light groups the flow moves to group creation, which closes the drawer once more
        // and may itself redirect to light settings.
        if (BridgeConnectionManager.getInstance().getResourceStore().getLightGroups().isEmpty())
        {
            openCreateGroup();
        }
        else
        {
            NavigationManager.openSceneCreator(activity);
        }
    }

    private void openSettings()
    {
        dismissMenu();
        NavigationManager.openSettings(activity);
    }

    private void openCreateGroup()
    {
        dismissMenu();

        // With zero lights in the all-lights group the user is sent to light settings; otherwise a
        // bottom sheet opens for an empty group in new-group mode.
        if (group.getLightCount() == 0)
        {
            NavigationManager.openLightSettings(activity);
        }
        else
        {
            new GroupDetailsBottomSheetDialog(activity, LightGroup.createEmpty()).asNewGroup().show();
        }
    }

    public void refresh()
    {
        this.group = BridgeConnectionManager.getInstance().getResourceStore().getAllLightsGroup();
    }

    public void show()
    {
        menuView.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        menuView.setVisibility(View.GONE);
    }
}
