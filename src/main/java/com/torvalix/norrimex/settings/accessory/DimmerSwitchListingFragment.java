/*
 * Lists every dimmer switch as a row in a LinearLayout and offers a plus action that opens the
 * dimmer search. Each row's view is tagged with its DimmerSwitchItem, which lets a switch sync
 * broadcast update the rows in place. The whole list is rebuilt instead when the switch count
 * changes, when the list was empty, or when a row's switch is gone from the bridge store. Each
 * resume asks the bridge for a full state sync.
 */
package com.torvalix.norrimex.settings.accessory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.bridge.BridgeDataProvider;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.hue.scene.SwitchWrapper;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.List;

public class DimmerSwitchListingFragment extends TorvalixFragment {
    LinearLayout listLayout;
    /**
     * The number of rows built by the last populateList; it is also 0 while the empty message
     * shows, which forces the next sync to rebuild.
     */
    private int dimmerCount;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        DimmerSwitchListingFragment fragment = new DimmerSwitchListingFragment();
        fragment.fragmentListener = fragmentListener;
        // args is stored as given, so getArguments can return null here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the plus item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        BridgeConnectionManager.getInstance().getDimmerSwitchInteraction().syncFullState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_plus, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.create) {
            NavigationManager.openDimmerSearch((BaseHueActivity) getActivity());
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[] { "hue_sensor_switches_sync" };
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // The base class sees every broadcast first; only the sync action is handled here.
        super.onBroadcastReceived(context, intent);
        switch (intent.getAction()) {
            case "hue_sensor_switches_sync":
                refreshItems();
                break;
        }
    }

    private void refreshItems() {
        // Example: with three rows shown and four switches now in the resource store, the list is
        // rebuilt rather than patched.
        if (dimmerCount==0 || dimmerCount != BridgeConnectionManager.getInstance().getResourceStore().getSwitches().size()) {
            // recache
            populateList();
            return;
        }

        BridgeDataProvider bridgeStore = BridgeConnectionManager.getInstance().getBridgeStore();
        for (int index=0; index < listLayout.getChildCount(); index++) {
            View child = listLayout.getChildAt(index);
            // Only children tagged with a DimmerSwitchItem are rows; any others are skipped.
            if (child.getTag() instanceof DimmerSwitchItem) {
                DimmerSwitchItem item = (DimmerSwitchItem) child.getTag();
                SwitchWrapper dimmer = bridgeStore.getSwitch(item.getDimmer().getIdentifier());

                // A row whose switch has disappeared means the list is stale, so it is rebuilt and
                // the loop stops.
                if (dimmer==null) {
                    // recache the list
                    populateList();
                    return;
                }

                // The row keeps its view and gets the fresh switch, then redraws its name and
                // last-used text.
                item.setDimmer(dimmer);
                item.bindView(child);
            }
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listLayout = (LinearLayout) view.findViewById(R.id.listLL);
        populateList();
    }

    private void populateList() {
        // Clearing first keeps the rows from doubling when this runs again on a sync.
        listLayout.removeAllViews();
        dimmerCount = 0;
        List<SwitchWrapper> dimmers = BridgeConnectionManager.getInstance().getBridgeStore().getSwitches();
        if (dimmers.isEmpty()) {
            createEmptyView(listLayout);
        }
        else {
            dimmerCount = dimmers.size();
            for (SwitchWrapper dimmer : dimmers) {
                DimmerSwitchItem switchItem = new DimmerSwitchItem((BaseHueActivity) getActivity(), dimmer);
                View view = switchItem.createView(listLayout);
                // refreshItems reads this tag back to find each row's item.
                view.setTag(switchItem);
                listLayout.addView(view);
            }
        }
    }

    private View createEmptyView(ViewGroup parent) {
        // With attachToRoot true, inflate returns the parent, so the text lookup searches the list
        // layout, which now holds only this view.
        View emptyView =
                LayoutInflater.from(getContext()).inflate(R.layout.empty_textview, parent,
                                                          true);
        ((TextView) emptyView.findViewById(R.id.text)).setText(R.string.dimmer_empty_description);
        return emptyView;
    }
}
