/*
 * Runs a bridge search for new dimmer switches and shows its progress. When the view is first
 * created it starts a search through the shared interaction manager. It then switches between a
 * searching panel, with a spinning icon and a blinking light, and an idle panel with the heading,
 * the search button and the new/used choice. The start and finish of a search arrive as
 * broadcasts. A finish that found a sensor hands control back to the pick listener, while one that
 * found none returns to the idle panel.
 */
package com.torvalix.norrimex.settings.accessory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.DimmerSwitchInteractionManager;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.SettingsEvents;

public class DimmerSearchFragment extends TorvalixFragment {
	private DimmerSwitchInteractionManager searchManager;
	/**
	 * Limits the automatic search to one per fragment instance, so recreating the view does not
	 * start another.
	 */
	private boolean searchStarted;
	private View searchButton;
	private View blinkView;
	private View searchingView;
	private View notSearchingView;
	private View headingView;
	private int deviceCount;
	private View usedNewLayout;

	/**
	 * A null args is replaced by an empty Bundle, so getArguments never returns null.
	 */
	public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
		DimmerSearchFragment fragment = new DimmerSearchFragment();
		fragment.fragmentListener = fragmentListener;
		fragment.setArguments(args != null ? args : new Bundle());
		return fragment;
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchManager = BridgeConnectionManager.getInstance().getDimmerSwitchInteraction();
		deviceCount = BridgeConnectionManager.getInstance().getResourceStore().getSwitches().size();
	}

	@Override public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dimmer_switch_search, container, false);
	}

	@Override public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		headingView = view.findViewById(R.id.heading);
		usedNewLayout = view.findViewById(R.id.used_new_ll);
		searchingView = view.findViewById(R.id.searching_view);
		notSearchingView = view.findViewById(R.id.not_searching_view);
		searchButton = notSearchingView.findViewById(R.id.search);
		blinkView = notSearchingView.findViewById(R.id.blink);
		searchButton.setOnClickListener(this);

		TextView search = (TextView) view.findViewById(R.id.search_new_device);
		search.setText(StringFormatter.getString(R.string.search_new_device,
				new Object[] { getString(R.string.dimmer_switch) }));
		search.setOnClickListener(this);

		TextView used = (TextView) view.findViewById(R.id.search_used_device);
		used.setText(StringFormatter.getString(R.string.search_used_device,
				new Object[] { getString(R.string.dimmer_switch) }));
		used.setOnClickListener(this);

		if (!searchStarted) {
			searchStarted = true;
			searchManager.startDeviceSearch();
		}
		// The views are set from the manager's current state rather than assumed, since a search
		// may already be running.
		updateSearchViews();
	}

	@Override public void onPause() {
		super.onPause();
		// The null checks cover a pause before onViewCreated has bound the views; clearing the
		// animations stops the endless rotation and blinking.
		if (searchingView != null && notSearchingView != null) {
			stopBlink();
			searchingView.findViewById(R.id.searching_icon).clearAnimation();
		}
	}

	private void stopBlink() {
		notSearchingView.findViewById(R.id.blink).clearAnimation();
	}

	private void updateSearchViews() {
		// While searching, only the searching panel shows, with the infinite rotation and the
		// orange blinking light; otherwise the gray light and the idle controls come back.
		if (searchManager.isSearching()) {
			searchingView.findViewById(R.id.searching_icon).startAnimation(
					AnimationUtils.loadAnimation(getContext(), R.anim.rotate360_infinite));
			searchingView.setVisibility(View.VISIBLE);
			headingView.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			usedNewLayout.setVisibility(View.GONE);
			blinkView.setBackgroundResource(R.drawable.circle_light_on_orange);
			blinkView
					.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_high_low_infinite));
		}
		else {
			searchingView.findViewById(R.id.searching_icon).clearAnimation();
			blinkView.setBackgroundResource(R.drawable.shape_circle_gray_fill);
			blinkView.clearAnimation();
			searchingView.setVisibility(View.GONE);
			headingView.setVisibility(View.VISIBLE);
			usedNewLayout.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String[] getBroadcastActions() {
		return new String[] { "dimmer_search_started", "dimmer_search_finished" };
	}

	/**
	 * Unknown actions fall through to the base class so its own broadcasts still work.
	 */
	@Override protected void onBroadcastReceived(Context context, Intent intent) {
		switch (intent.getAction()) {
			case "dimmer_search_started":
				updateSearchViews();
				break;

			case "dimmer_search_finished":
				onSearchFinished();
				break;

			default:
				super.onBroadcastReceived(context, intent);
		}
	}

    private void onSearchFinished() {
        // A found sensor ends this step through onPick with the fragment's tag; otherwise the idle
        // views come back so the user can search again.
        if (searchManager.isZllSensorFound()) {
            fragmentListener.onPick(getTag());
            showShortToast(getString(R.string.search_completed));
        }
        else {
            updateSearchViews();
            showShortToast(getString(R.string.search_completed_no_new_found));
        }
    }

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search:
				startSearch();
				break;

			case R.id.search_new_device:
				startSearch();
				break;

			// Choosing a used device only hides the new/used choice; no search is started.
			case R.id.search_used_device:
				usedNewLayout.setVisibility(View.GONE);
				break;

			default:
				super.onClick(v);
		}
	}

	/**
	 * Shared by the search button and the new-device link; the views are not updated here but
	 * change when the dimmer_search_started broadcast arrives.
	 */
	private void startSearch() {
		SettingsEvents.searchDimmer();
		DimmerSwitchInteractionManager searchManager =
				BridgeConnectionManager.getInstance().getDimmerSwitchInteraction();
		deviceCount = BridgeConnectionManager.getInstance().getResourceStore().getSwitches().size();
		searchManager.startDeviceSearch();
	}
}
