/*
 * Shows the shortcut grid in two staggered columns, with the quick tile row, and redraws the cards
 * when group, pro, schedule or shortcut broadcasts arrive. The adapter is created in
 * onViewCreated, so it is null until the view exists. The actions listed in getBroadcastActions
 * all lead to adapter.refresh; any other action goes to the base class.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class ShortcutFragment extends TorvalixFragment {
    TorvalixRecyclerView recyclerView;
    private ShortcutAdapter adapter;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle bundle) {
        ShortcutFragment fragment = new ShortcutFragment();
        fragment.fragmentListener = fragmentListener;
        // A null bundle is replaced with an empty one, so getArguments is never null for this
        // fragment.
        bundle = (bundle == null) ? new Bundle() : bundle;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shortcut_recycler_view, container, false);
    }

    @Override
    protected String[] getBroadcastActions() {
        // Must match the cases in onBroadcastReceived. "app_shortcut_executed" is what
        // ShortcutActionManager sends after a save or a delete.
        return new String[]{
                "group_state_updated",
                "groups_updated",
                "app_pro_inventory_updated",
                "app_pro_user_state_pro",
                "app_shortcut_executed",
                "app_schedule_turned_off",
                "app_schedule_turned_on"};
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (TorvalixRecyclerView) view.findViewById(R.id.recycler_view);
        // Two columns; the quick tile card sets full span to cover both.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // true adds the quick tile row after the twelve slots.
        adapter = new ShortcutAdapter((BaseHueActivity) getActivity(), this.recyclerView, true);
        recyclerView.attachAdapter(adapter);
        adapter.setEmptyView(createEmptyView());
    }

    private View createEmptyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_view_text_view, null);
        TextView text = ((TextView) view.findViewById(R.id.text));
        text.setText(R.string.no_shortcut_present);
        return view;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "groups_updated":
            case "group_state_updated":
            case "app_pro_inventory_updated":
            case "app_pro_user_state_pro":
            case "app_shortcut_executed":
            case "app_schedule_turned_off":
            case "app_schedule_turned_on":
                // One refresh covers all the listed actions, because binding makes each card
                // re-read its slot from the manager.
                adapter.refresh();
                break;
            default:
                super.onBroadcastReceived(context, intent);
        }
    }

}
