/*
 * Home screen that lists light groups as cards in a recycler view, with a parallax header built by
 * GroupParallaxBinder around the all-lights group. Groups are read from the bridge store when the
 * view is inflated, and again on a groups or quota broadcast. Other broadcasts only rebind the
 * list or redraw the header. When there are no groups, an empty view prompts the user to create
 * one, and tapping it opens a new-group sheet.
 */
package com.torvalix.norrimex.control.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.bridge.BridgeDataProvider;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SystemEvents;
import com.torvalix.norrimex.control.GroupParallaxBinder;
import com.torvalix.norrimex.factory.SharedPrefManager;

import java.util.List;

public class HomeFragment extends TorvalixFragment {
    /**
     * Fetched once when the fragment is constructed; every reload reads from this same store.
     */
    private BridgeDataProvider groupStore = BridgeConnectionManager.getInstance().getBridgeStore();
    private GroupParallaxBinder homeController = new GroupParallaxBinder();
    private List<LightGroup> groups;
    private GroupListAdapter adapter;
    private TorvalixRecyclerView recyclerView;
    private LightGroup selectedGroup;
    private View rootView;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle arguments) {
        HomeFragment fragment = new HomeFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded here, before onViewCreated, because setupRecyclerView hands this list to the
        // adapter.
        groups = groupStore.getLightGroups();
        selectedGroup = groupStore.getAllLightsGroup();
        return inflater.inflate(R.layout.parallax_fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView(view);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (TorvalixRecyclerView) view.findViewById(R.id.recycler_view);
        adapter = new GroupListAdapter((BaseHueActivity) getActivity(), recyclerView, groups);
        // The first card expands on its first bind only while the expand/collapse hint has not yet
        // been shown.
        adapter.setAnimateFirst(!SharedPrefManager.getInstance().isExpandCollapseCardShown());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.attachAdapter(adapter);
        // Runs after the view exists, because createEmptyView finds the stub through getView().
        adapter.setEmptyView(createEmptyView());
        updateEmptyState();
    }

    private void updateEmptyState() {
        // init runs on every call, so each reload rebinds the header to the current all-lights
        // group. The app bar is expanded when the list is empty.
        homeController.init((BaseHueActivity) getActivity(), selectedGroup, rootView);

        if (groups.size() == 0) {
            homeController.expandAppBar();
        }
    }


    private View createEmptyView() {
        ViewStub stub = (ViewStub) getView().findViewById(R.id.stub_empty_view);
        stub.setLayoutResource(R.layout.empty_view_text_view);
        // A ViewStub can be inflated only once, because inflating replaces the stub in the layout.
        View view = stub.inflate();
        ((TextView) view.findViewById(R.id.text)).setText(R.string.please_create_group);
        // Clicks go to this fragment's onClick, which opens a new-group sheet for the
        // R.id.empty_view id.
        view.setOnClickListener(this);
        return view;
    }


    @Override
    protected String[] getBroadcastActions() {
        return new String[]{
                "groups_updated",
                "group_config_updated",
                "light_state_updated",
                "remote_quota_exceeded",
                "app_scene_animate_toggled",
                "app_pro_user_state_pro",
                "app_groups_reordered",
        };
    }


    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // Group-list and quota changes reload data from the store. Light, config, order and
        // animation changes only rebind the current list. The pro-state change redraws only the
        // header.
        switch (intent.getAction()) {
            case "groups_updated":
            case "remote_quota_exceeded":
                reloadGroups();
                break;

            case "light_state_updated":
                adapter.refresh();
                break;

            case "app_groups_reordered":
            case "group_config_updated":
                adapter.refresh();
                break;

            case "app_scene_animate_toggled":
                adapter.refresh();
                break;

            case "app_pro_user_state_pro":
                homeController.refreshHeader();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                SystemEvents.createGroupEmptyScreen();
                new GroupDetailsBottomSheetDialog((BaseHueActivity) getActivity(), LightGroup.createEmpty()).asNewGroup().showExpanded();
                break;

            default:
                super.onClick(v);
        }
    }

    private void reloadGroups() {
        selectedGroup = groupStore.getAllLightsGroup();
        updateEmptyState();
        // Hands the adapter the newly read list, so the fragment and the adapter keep the same
        // reference.
        groups = groupStore.getLightGroups();
        adapter.setGroups(groups);

        // If the list view is hidden and groups now exist, a second refresh is posted 300 ms
        // later, on top of the immediate refresh below.
        if (recyclerView.getVisibility() == View.GONE && groups.size() > 0) {
            refreshAfterDelay();
        }

        if(groups.size() == 0) {
            homeController.expandAppBar();
        }

        adapter.refresh();
    }


    private void refreshAfterDelay() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
            }
        }, 300);
    }

}
