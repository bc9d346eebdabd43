/*
 * Displays the fun layout as a TorvalixFragment, with no setup beyond inflation.
 */
package com.torvalix.norrimex.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public class FunFragment extends TorvalixFragment {

    /**
     * Sets the pick listener directly on the new instance and attaches the given bundle as its
     * arguments.
     */
    public static TorvalixFragment newInstance(PickListener pickListener, Bundle argument) {
        FunFragment fragment = new FunFragment();
        fragment.fragmentListener = pickListener;
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false returns the inflated layout itself, leaving it to the fragment framework
        // to add it to the container.
        return inflater.inflate(R.layout.fragment_fun, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
