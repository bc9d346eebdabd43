/*
 * Runs a search for new motion sensors and switches the screen between a searching view and an
 * idle view with search options. The first onViewCreated starts one search, guarded by
 * searchStarted. Each state change reads isSearching from the shared interaction manager to show
 * or hide views and to start or clear the looping animations. A search-finished broadcast either
 * hands control back to the listener when sensors were found or returns to the idle view with a
 * toast. The search button and the new-device option both start another search; the used-device
 * option only hides the two options.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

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
import com.torvalix.bridge2.MotionSensorInteractionManager;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public class MotionSensorSearchFragment extends TorvalixFragment {
    private View motionSensorLayout;
    private View searchingView;
    private View searchButton;
    private View headingView;
    private View usedNewLayout;
    private MotionSensorInteractionManager searchManager;
    /**
     * Kept on the fragment instance, so a later onViewCreated for the same instance does not start
     * a second automatic search.
     */
    private boolean searchStarted;

    public static MotionSensorSearchFragment newInstance(PickListener fragmentListener, Bundle args) {
        MotionSensorSearchFragment lightsSearchFragment = new MotionSensorSearchFragment();
        lightsSearchFragment.fragmentListener = fragmentListener;
        lightsSearchFragment.setArguments(args == null ? new Bundle() : args);
        return lightsSearchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchManager = BridgeConnectionManager.getInstance().getMotionSensorInteraction();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_motion_sensor_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        motionSensorLayout = view.findViewById(R.id.motion_sensor_layout);
        headingView = view.findViewById(R.id.heading);
        searchButton = view.findViewById(R.id.search);
        searchingView = view.findViewById(R.id.searching_view);
        usedNewLayout = view.findViewById(R.id.used_new_ll);
        TextView newDeviceText = (TextView) view.findViewById(R.id.search_new_device);
        // StringFormatter fills the format with the motion sensors label; the used-device text
        // below is built the same way.
        newDeviceText.setText(StringFormatter.getString(R.string.search_new_device, new Object[]{getString(R.string.motion_sensors)}));
        newDeviceText.setOnClickListener(this);
        TextView usedDeviceText = (TextView) view.findViewById(R.id.search_used_device);
        usedDeviceText.setText(StringFormatter.getString(R.string.search_used_device, new Object[]{getString(R.string.motion_sensors)}));
        usedDeviceText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        if (!searchStarted) {
            searchStarted = true;
            searchManager.startSearch();
        }
        // Runs even when no search was started here, so the view matches whatever state the
        // manager reports.
        updateSearchState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the blink that onStop cleared, when a search is still running.
        if (searchManager.isSearching()) {
            updateSearchState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the blink's looping animation while the fragment is stopped; onStart restarts it
        // if a search is still running.
        motionSensorLayout.findViewById(R.id.blink).clearAnimation();
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"motion_sensors_search_finished"};
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if ("motion_sensors_search_finished".equals(intent.getAction())) {
            onSearchFinished();
        }
    }

    private void onSearchFinished() {
        // hasSensorsFound decides whether the screen closes or stays for another try.
        if (searchManager.hasSensorsFound()) {
            // Hands control back to the listener with this fragment's tag, leaving the search
            // screen.
            fragmentListener.onPick(getTag());
            Toaster.showToast(getContext(), R.string.search_completed);
        } else {
            updateSearchState();
            Toaster.showToast(getContext(), R.string.search_completed_no_new_found);
        }
    }

    private void updateSearchState() {
        View blinkView = motionSensorLayout.findViewById(R.id.blink);
        View searchIcon = searchingView.findViewById(R.id.searching_icon);
        if (searchManager.isSearching()) {
            blinkView.setVisibility(View.VISIBLE);
            // The animations are loaded fresh on each call and loop until the idle branch or
            // onStop clears them.
            blinkView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_high_low_infinite));
            searchingView.setVisibility(View.VISIBLE);
            searchIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate360_infinite));
            searchButton.setVisibility(View.GONE);
            headingView.setVisibility(View.GONE);
            usedNewLayout.setVisibility(View.GONE);
        } else {
            blinkView.setVisibility(View.GONE);
            searchingView.setVisibility(View.GONE);
            blinkView.clearAnimation();
            searchIcon.clearAnimation();
            searchButton.setVisibility(View.VISIBLE);
            headingView.setVisibility(View.VISIBLE);
            usedNewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startSearch() {
        // isSearching is read right after startSearch returns, so the view switches only if the
        // manager already reports a search running.
        searchManager.startSearch();
        updateSearchState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            startSearch();
        } else if (v.getId() == R.id.search_used_device) {
            // Hides only the option layout; no search starts.
            usedNewLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.search_new_device) {
            startSearch();
        }
        // The base click handler runs after the local action.
        super.onClick(v);
    }
}
