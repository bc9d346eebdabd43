/*
 * Lists the bridge's visible lights in a recycler view. When there are none, it shows an empty
 * view that either offers a light search or animates while a search runs. Lights updates and
 * search errors reload the list from BridgeDataProvider, while group state and light config
 * broadcasts only redraw the current list. Search start, timeout and error broadcasts switch the
 * empty view between its searching and no-lights panels.
 */
package com.torvalix.norrimex.control.lights;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;

import com.torvalix.bridge.BridgeDataProvider;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.LightInteractionManager;
import com.torvalix.hue.scene.Light;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.Toaster;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

import java.util.List;

public class LightsFragment extends TorvalixFragment {

    private BridgeDataProvider lightManager;
    private List<Light> lights;
    private TorvalixRecyclerView recyclerView;
    private LightListAdapter adapter;
    private View emptyView;

    /**
     * Initialised when the fragment object is built, from the connection manager singleton.
     */
    LightInteractionManager searchController = BridgeConnectionManager.getInstance()
            .getLightInteraction();

    /**
     * The listener is set directly on the field rather than passed through the arguments bundle.
     */
    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        LightsFragment fragment = new LightsFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightManager = BridgeConnectionManager.getInstance().getBridgeStore();
        // A snapshot taken at creation; the adapter receives it in onViewCreated.
        lights = lightManager.getVisibleLights();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs the empty view each time the fragment starts, showing either the searching
        // panel or a reloaded list.
        updateEmptyState();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lights_recycler_view, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (TorvalixRecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new LightListAdapter((BaseHueActivity) getActivity(), recyclerView, lights);

        recyclerView.attachAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        setupEmptyView(view);
    }

    private void setupEmptyView(View view) {
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub_empty_view);
        stub.setLayoutResource(R.layout.fragment_lights_empty_view);
        // Inflating the stub replaces it, so this runs once per created view, and the adapter is
        // then given the resulting view.
        emptyView = stub.inflate();
        emptyView.findViewById(R.id.button_search_lights).setOnClickListener(this);
        adapter.setEmptyView(emptyView);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The null check skips the work until setupEmptyView has inflated the empty view.
        if (emptyView != null) {
            if (searchController.isSearching()) {
                showSearching();
            } else {
                onLightsUpdated();
            }
        }
    }

    @Override
    protected String[] getBroadcastActions() {
        // Each action here has a case in onBroadcastReceived. "light_search_started" and
        // "light_search_timeout" drive the empty view, and the rest reload or redraw the list.
        return new String[]{"light_search_started",
                "lights_updated",
                "light_config",
                "light_search_timeout",
                "group_state_updated",
                "light_search_error"};
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.button_search_lights:
                searchController.startSearch();
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        switch (intent.getAction()) {
            case "light_search_started":
                showSearching();
                break;

            case "lights_updated":
                onLightsUpdated();
                break;

            case "light_search_timeout":
                showNoLights();
                break;

            case "light_search_error":
                // A search error reloads the list and, through refreshLights, ends on the
                // no-lights panel.
                refreshLights();
                break;

            case "group_state_updated":
                // Group state and light config changes redraw the existing list without re-reading
                // it from the bridge.
                adapter.refresh();
                break;

            case "light_config":
                adapter.refresh();
                break;
        }
    }

    private void showNoLights() {
        showNoLightsView();
    }

    private void showNoLightsView() {
        // Shows the no-lights panel, hides the searching panel and stops the spinner animation.
        emptyView.findViewById(R.id.no_light_view).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.searching_light_view).setVisibility(View.GONE);
        emptyView.findViewById(R.id.loading_image).clearAnimation();
    }

    private void onLightsUpdated() {
        refreshLights();
    }

    private void refreshLights() {
        lights = lightManager.getVisibleLights();
        adapter.setLights(lights);
        adapter.refresh();
        // Runs on every reload, so a lights update during a search switches the empty view off the
        // spinner.
        showNoLightsView();
    }

    private void showSearching() {
        lights = lightManager.getVisibleLights();
        // With no lights, the empty view shows an endlessly rotating spinner. With lights already
        // listed, only a toast reports that a search is running.
        if (lights.size() == 0) {
            emptyView.findViewById(R.id.no_light_view).setVisibility(View.GONE);
            emptyView.findViewById(R.id.searching_light_view).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.loading_image).startAnimation(
                    AnimationUtils.loadAnimation(getActivity(), R.anim.rotate360_infinite));
        } else {
            Toaster.showToast(getActivity(), R.string.searching_for_lights);
        }
    }


}
