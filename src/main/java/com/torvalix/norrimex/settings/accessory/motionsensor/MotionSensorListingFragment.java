/*
 * Lists every paired motion sensor in a vertical container, one row per sensor, with each row's
 * view tagged with its holder so later updates can reach it. The list is built when the view is
 * created. onResume and the refresh menu item ask the bridge for a full sync. The sync broadcast
 * that follows reloads the sensor list and either rebinds the existing rows in place or rebuilds
 * the whole container. The plus menu item opens the sensor search screen.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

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

import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.List;

public class MotionSensorListingFragment extends TorvalixFragment {
    private List<SensorScene> sensors;
    private LinearLayout listContainer;
    /**
     * Number of rows built by the last rebuild. It is zero after an empty-state build, which
     * forces the next refresh to rebuild.
     */
    private int sensorCount;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        MotionSensorListingFragment lightsListingFragment = new MotionSensorListingFragment();
        lightsListingFragment.fragmentListener = fragmentListener;
        lightsListingFragment.setArguments(args == null ? new Bundle() : args);
        return lightsListingFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sensors = BridgeConnectionManager.getInstance().getResourceStore().getSensorPairs();
        listContainer = (LinearLayout) view.findViewById(R.id.listLL);
        rebuildList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only requests a sync; the rows change when the sync broadcast arrives.
        requestSensorRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_motion_sensor_listing, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.plus) {
            NavigationManager.openMotionSensorSearch((BaseHueActivity) getActivity());
            handled = true;
        } else if (item.getItemId() == R.id.refresh) {
            requestSensorRefresh();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"hue_sensor_switches_sync"};
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if ("hue_sensor_switches_sync".equals(intent.getAction())) {
            sensors = BridgeConnectionManager.getInstance().getResourceStore().getSensorPairs();
            refreshRows();
        }
    }

    private void refreshRows() {
        // Rows are rebound in place only when rows exist and their count matches. Example: 3 rows
        // and 4 sensors rebuilds. The empty-state text counts as one child, but sensorCount 0
        // still forces a rebuild when one sensor appears.
        if (sensorCount != 0 && listContainer.getChildCount() == sensors.size()) {
            int rows = listContainer.getChildCount();
            BridgeDataManager dataManager = BridgeConnectionManager.getInstance().getResourceStore();
            for (int i = 0; i < rows; i++) {
                View listItem = listContainer.getChildAt(i);
                MotionSensorTupleHolder tupleHolder = (MotionSensorTupleHolder) listItem.getTag();
                // Each row's sensor is looked up by presence id rather than by position, so a
                // removed sensor is caught even when the counts match. Any miss rebuilds the whole
                // list.
                SensorScene sensor = dataManager.getSensorPair(tupleHolder.getSensor().getPresenceId());
                if (sensor == null) {
                    rebuildList();
                    return;
                }
                tupleHolder.bind(sensor);
            }
        } else {
            rebuildList();
        }
    }

    private void requestSensorRefresh() {
        BridgeConnectionManager.getInstance().getMotionSensorInteraction().syncFullState();
    }

    private void rebuildList() {
        // Reset first so an empty-state build counts as no rows.
        sensorCount = 0;
        LayoutInflater layoutInflater = LayoutInflater.from(listContainer.getContext());
        // An empty list shows a single text row instead, and sensorCount stays zero.
        if (sensors.isEmpty()) {
            showEmptyState(listContainer, layoutInflater);
        } else {
            listContainer.removeAllViews();
            sensorCount = sensors.size();
            for (SensorScene sensor : sensors) {
                MotionSensorTupleHolder tupleHolder = new MotionSensorTupleHolder((BaseHueActivity) getActivity());
                View row = tupleHolder.createView(layoutInflater, listContainer);
                // The tag holds the holder so refreshRows can rebind a row without inflating it
                // again.
                row.setTag(tupleHolder);
                tupleHolder.bind(sensor);
                listContainer.addView(row);
            }
        }
    }

    private void showEmptyState(LinearLayout listContainer, LayoutInflater layoutInflater) {
        listContainer.removeAllViews();
        // Inflated with attachToRoot false so the layout params come from the container, then
        // added explicitly.
        TextView row = (TextView) layoutInflater.inflate(R.layout.empty_textview, listContainer, false);
        row.setText(R.string.no_motion_sensor_found);
        listContainer.addView(row);
    }

}
