/*
 * Hosts the add-lights-by-serial screen. onCreate builds a SerialSearchView with a listener before
 * inflateView asks it for its view. When the user submits serials, the listener starts a bridge
 * search by serial and then reports this fragment's tag to the PickListener.
 */
package com.torvalix.norrimex.settings.lights;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;

import java.util.List;

public class SearchLightFragment extends TorvalixFragment {

    private SerialSearchView serialSearchView;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        SearchLightFragment f = new SearchLightFragment();
        f.fragmentListener = fragmentListener;
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because inflateView runs later and depends on this instance; the
        // host must be a BaseActivity for the cast.
        serialSearchView = new SerialSearchView((BaseActivity) getActivity(), createListener());
    }

    private SerialSearchView.SerialSearchListener createListener() {
        return new SerialSearchView.SerialSearchListener() {
            @Override
            public void onSerialsSubmitted(List<String> serialNumbers) {
                // The search is started before onPick, so it is already running when the host
                // handles the pick.
                BridgeConnectionManager.getInstance().getLightInteraction().searchLightsBySerial(serialNumbers);
                fragmentListener.onPick(getTag());
            }
        };
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return serialSearchView.createView(inflater, container);
    }
}
