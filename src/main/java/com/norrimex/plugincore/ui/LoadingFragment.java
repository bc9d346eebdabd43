/*
 * Fragment whose view is the loading_data layout, with its Lottie animation started as soon as the
 * view exists; ConnectionActivity shows it while a connection is in progress.
 */
package com.norrimex.plugincore.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrimex.plugincore.R;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;

public class LoadingFragment extends TorvalixFragment {

    public static LoadingFragment getInstance() {
        return new LoadingFragment();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is not stored, so nothing here later hides or pauses the animation.
        new LoadingDataViewController(view).show();
    }

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle extras) {
        LoadingFragment fragment = new LoadingFragment();
        fragment.fragmentListener = fragmentListener;
        // A null extras becomes an empty Bundle, so getArguments never returns null for fragments
        // built here; getInstance sets neither arguments nor a listener.
        fragment.setArguments(extras == null ? new Bundle() : extras);
        return fragment;
    }


}
