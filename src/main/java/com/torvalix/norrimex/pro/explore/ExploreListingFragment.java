/*
 * Screen listing explore cards in a recycler, with a heading and an optional back button.
 * newInstance stores the pick listener and arguments, and onCreate reads "back_button" and "type"
 * from them. onViewCreated then sets up the back button, the heading and an ExploreAdapter for
 * that type. Card taps are logged to analytics and routed through NavigationManager, and a back
 * tap reports this fragment's tag to the pick listener.
 */
package com.torvalix.norrimex.pro.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.factory.NavigationManager;

public class ExploreListingFragment extends TorvalixFragment implements BaseRecyclerAdapter.OnItemClickListener
{
    /**
     * Set in setupRecycler; null until the view exists.
     */
    TorvalixRecyclerView recyclerView;

    private boolean showBackButton = false;
    /**
     * Only "plugin_items" is special; the heading and the adapter both treat every other value as
     * the full list.
     */
    private String listType = "all_items";

    public static ExploreListingFragment newInstance(PickListener listener, Bundle args)
    {
        ExploreListingFragment fragment = new ExploreListingFragment();
        fragment.fragmentListener = listener;
        // A null args becomes an empty Bundle, so onCreate can read from getArguments() without a
        // null check.
        fragment.setArguments(args == null ? new Bundle() : args);

        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the keys are absent, the defaults are no back button and the full list.
        showBackButton = getArguments().getBoolean("back_button", false);
        listType = getArguments().getString("type", "all_items");
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.parallax_with_shaded_header, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The back button is wired even when hidden; a GONE view receives no taps.
        view.findViewById(R.id.back_iv).setVisibility(showBackButton ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.back_iv).setOnClickListener(this);

        // Both calls depend on listType, which onCreate has already set.
        setupHeading(view);
        setupRecycler(view);
    }

    private void setupRecycler(View root)
    {
        recyclerView = (TorvalixRecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ExploreAdapter adapter = new ExploreAdapter(recyclerView, listType);
        recyclerView.attachAdapter(adapter);

        // The adapter reports item taps back to onItemClick in this fragment.
        adapter.setOnItemClickListener(this);
    }

    private void setupHeading(View root)
    {
        TextView tv = (TextView) root.findViewById(R.id.heading);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_explore_white_32dp, 0, 0, 0);

        if ("plugin_items".equals(listType))
        {
            tv.setText(R.string.plugin);
        }
        else
        {
            tv.setText(R.string.explore);
        }
    }

    @Override public void onClick(View v)
    {
        if (v.getId() == R.id.back_iv)
        {
            // The host learns from the tag which fragment asked to go back.
            fragmentListener.onPick(getTag());
        }
        else
        {
            // Any other clicks go to the base fragment's handling.
            super.onClick(v);
        }
    }

    /**
     * Dispatches on the item view id, which ExploreAdapter.bindViewHolder sets to the card's id. The
     * host activity must be a BaseHueActivity.
     */
    @Override public void onItemClick(View v, int position)
    {
        switch (v.getId())
        {
            case R.id.buy_more_stuff:
                SettingsEvents.trackSetting("buy_more_stuff");
                // This branch casts only to BaseActivity, while the others need BaseHueActivity.
                NavigationManager.openBuyLink((BaseActivity) getActivity(), "explore");
                break;
            case R.id.config_norrimex:
                SettingsEvents.trackSetting("config_norrimex");
                NavigationManager.openConfigApp((BaseHueActivity) getActivity());
                break;
            case R.id.pro_benefits:
                SettingsEvents.trackSetting("pro_benefits");
                NavigationManager.openProBenefits((BaseHueActivity) getActivity(), true);
                break;
            case R.id.scene_crossfader:
                SettingsEvents.trackSetting("scene_crossfader");
                NavigationManager.openSceneCrossFader((BaseHueActivity) getActivity());
                break;
            case R.id.smart_notification:
                SettingsEvents.trackSetting("smart_notification");
                NavigationManager.openPermanentNotificationSettings((BaseHueActivity) getActivity());
                break;
            default:
                // Ids that match no card are ignored.
                break;
        }
    }

    @Override public boolean onItemLongClick(View v, int position)
    {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}
