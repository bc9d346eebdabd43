/*
 * Bottom sheet that lists the lights of a LightCommand, with its name as the heading. For a
 * LightGroup, light, group and config broadcasts make it re-read the group from the bridge store
 * and refresh the list. It closes itself when the group no longer exists or has no lights.
 */
package com.torvalix.norrimex.control.group;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.lights.LightListAdapter;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

import java.util.List;

public class LightListingDialog extends BaseBottomSheetDialog {
    /**
     * Replaced on each reload with the store's current copy of the group.
     */
    private LightCommand container;
    private LightListAdapter lightAdapter;

    public LightListingDialog(BaseHueActivity activity, LightCommand container) {
        super(activity);
        this.container = container;
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "lights_updated",
                "groups_updated",
                "light_config"
        };
    }

    @Override
    protected void initViews(View view) {
        setHeading(container.getName());
        TorvalixRecyclerView recyclerView = (TorvalixRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        lightAdapter = new LightListAdapter(activity, recyclerView, container.getLights());
        recyclerView.attachAdapter(lightAdapter);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_recycler_view;
    }


    @Override
    protected void onBroadcastReceived(Intent intent) {
        switch (intent.getAction()) {
            case "lights_updated":
            case "groups_updated":
            case "light_config":
                reloadIfGroup();
                break;

            default:
                super.onBroadcastReceived(intent);
        }
    }

    private void reloadIfGroup() {
        // lightAdapter is null until initViews runs, so earlier broadcasts are ignored. Containers
        // that aren't groups are never reloaded.
        if (lightAdapter != null && container instanceof LightGroup) {
            reloadGroup();
        }
    }

    // Reloads the group from the bridge store and closes the dialog once it is gone or empty.
    private void reloadGroup() {
        container = BridgeConnectionManager.getInstance()
                .getBridgeStore()
                .getGroup(((LightGroup) container).getId());

        // getGroup returning null means the id is no longer in the store, so the sheet closes.
        if (container == null) {
            dismissDialog();
        } else {
            List lights = container.getLights();
            // An empty group closes the sheet the same way a missing one does, so a reload never
            // leaves an empty list on screen.
            if (lights.size() > 0) {
                lightAdapter.setLights(lights);
                lightAdapter.refresh();
            } else {
                dismissDialog();
            }
        }
    }
}
