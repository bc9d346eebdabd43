/*
 * Screen for ordering and deleting light groups, with a plus menu item to create one. loadGroups
 * fills the list from the bridge resource store when the view is created and again on each
 * groups_updated broadcast. The adapter works on the list as returned, while the groups field
 * keeps a copy from that load. onStop compares the two and, if the order or contents differ, saves
 * the order config, logs analytics and sends an app_groups_reordered broadcast.
 */
package com.torvalix.norrimex.control.group.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.GroupEvents;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.ArrayList;
import java.util.List;

public class GroupsManageFragment extends TorvalixFragment {

	private GroupsManageAdapter adapter;

	private List<LightGroup> groups;
	private TorvalixRecyclerView recyclerView;

	public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle data) {
		GroupsManageFragment fragment = new GroupsManageFragment();
		fragment.fragmentListener = fragmentListener;
		// A null bundle is replaced by an empty one.
		fragment.setArguments(data == null ? new Bundle() : data);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called and the plus item to show.
		setHasOptionsMenu(true);
	}

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
		return inflater.inflate(R.layout.fragment_recycler_view, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (TorvalixRecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		loadGroups();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_plus, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.create) {
			NavigationManager.showDefaultGroupDetails((BaseHueActivity) getActivity());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadGroups() {
		List<LightGroup> groups = BridgeConnectionManager.getInstance().getResourceStore().getLightGroups();
		// The copy keeps the loaded order while drags reorder the returned list that the adapter
		// holds.
		this.groups = new ArrayList<>(groups);
		// One touch helper per list: the previous adapter's would still take drags on its old list.
		if (adapter != null)
			adapter.detachTouchHelper();
		adapter = new GroupsManageAdapter((BaseHueActivity) getActivity(), recyclerView, groups);
		adapter.attachToRecyclerView();
	}

	@Override
	public void onStop() {
		super.onStop();
		// equals compares element by element, so only a change in order or contents counts; this
		// needs onViewCreated to have created the adapter.
		if (!adapter.getGroups().equals(groups)) {
			BridgeConnectionManager.getInstance().getResourceStore().saveOrderConfig();
			GroupEvents.groupsReordered();
			EventLogger.sendBroadcast("app_groups_reordered", "GroupsManageFragment");
		}
	}

	@Override
	protected String[] getBroadcastActions() {
		return new String[] {"groups_updated"};
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		// A reload takes a fresh copy, so onStop compares against the latest load rather than the
		// first.
		if (intent.getAction().equals("groups_updated"))
			loadGroups();
		super.onBroadcastReceived(context, intent);
	}
}
