/*
 * Pro screen fragment: it inflates its layout and attaches a ProCardClickListener to the pro scene
 * card. On Nougat and newer it also adds a quick tile card whose clicks reach this fragment's
 * onClick and open the quick tile manager. Other clicks fall through to the TorvalixFragment
 * handler.
 */
package com.torvalix.norrimex.control.pro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.NavigationManager;

public class ProFragment extends TorvalixFragment {

    /**
     * The listener is stored directly in a field while the data travels as arguments, and only the
     * arguments are kept when the system recreates the fragment.
     */
    public static TorvalixFragment newInstance(PickListener Listener, Bundle data) {
        ProFragment fragment = new ProFragment();
        fragment.fragmentListener = Listener;
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflateQuickTileStub(view);
        new ProCardClickListener((BaseHueActivity) getActivity(), view.findViewById(R.id.pro_scene_card));
    }

    private void inflateQuickTileStub(View view) {
        if (AndroidVersions.isAtLeastNougat()) {
            // A ViewStub replaces itself in the hierarchy once inflated, so findViewById then
            // returns null and the check prevents a second inflate.
            ViewStub stub = (ViewStub) view.findViewById(R.id.quick_tile_pro_stub);
            if (stub != null) {
                stub.inflate()
                        .setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quick_tile_pro_card:
                NavigationManager.openQuickTileManager((BaseHueActivity) getActivity());
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
