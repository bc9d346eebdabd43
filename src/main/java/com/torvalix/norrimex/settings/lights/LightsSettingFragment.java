/*
 * Shows the lights settings screen and keeps it in step with the bridge's light search.
 * inflateView builds a LightsSettingView and returns its root. After that, onViewCreated and each
 * of the three handled broadcasts call updateView with the current isSearching() flag. The spinner
 * and light count are therefore redrawn from live bridge state, not from anything carried in the
 * broadcast.
 */
package com.torvalix.norrimex.settings.lights;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class LightsSettingFragment extends TorvalixFragment {

    private LightsSettingView lightsView;

    public static LightsSettingFragment newInstance(PickListener fragmentListener, Bundle args) {
        LightsSettingFragment f = new LightsSettingFragment();
        f.fragmentListener = fragmentListener;
        f.setArguments(args);
        return f;
    }

    @Override
    protected String[] getBroadcastActions() {
        // These strings match the cases in onBroadcastReceived, so a new action needs a case there
        // too, or it falls through to the super handler.
        return new String[]{
                "light_search_started",
                "light_search_timeout",
                "lights_updated",
        };
    }


    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a BaseHueActivity, or this cast throws ClassCastException;
        // lightsView must exist before onViewCreated or any broadcast uses it.
        lightsView = new LightsSettingView((BaseHueActivity) getActivity());
        return lightsView.getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lightsView.updateView(BridgeConnectionManager.getInstance().getLightInteraction().isSearching());
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "light_search_started":
            case "light_search_timeout":
            case "lights_updated":
                lightsView.updateView(BridgeConnectionManager.getInstance().getLightInteraction().isSearching());
                break;
            default:
                super.onBroadcastReceived(context, intent);
        }
    }
}
