/*
 * Shows the pro benefits screen. It inflates a parallax layout, sets up an optional back button
 * from the arguments, and creates a ProBenefitsController on the view, which fills the list. Back
 * clicks hand the fragment's tag to the host activity, and other clicks go to the base fragment.
 */
package com.torvalix.norrimex.control.pro.pro_benefits;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.activities.FragmentHolderActivity;

/**
 * Displays the pro features you get by buying the pro version of the app.
 */

public class ProBenefitsFragment extends TorvalixFragment {

    /**
     * Holds the controller made in onViewCreated. The controller's constructor does all of the
     * list wiring.
     */
    ProBenefitsController controller;

    public static ProBenefitsFragment newInstance(PickListener fragmentListener, Bundle bundle) {

        ProBenefitsFragment fragment = new ProBenefitsFragment();
        fragment.fragmentListener = fragmentListener;
        // A null bundle becomes an empty one, so setupBackButton can read the arguments without a
        // null check.
        fragment.setArguments(bundle == null ? new Bundle() : bundle);
        return fragment;
    }


    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.parallax_with_shaded_header, container, false);

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setupBackButton(view);
        // The host activity must be a BaseHueActivity, or this cast throws.
        controller = new ProBenefitsController(view, ((BaseHueActivity) getActivity()));
    }

    private void setupBackButton(View view) {

        // A missing show_back key counts as false, which hides the back view.
        boolean showBack = getArguments().getBoolean("show_back", false);
        View backIV = view.findViewById(R.id.back_iv);
        if (!showBack) {
            backIV.setVisibility(View.GONE);
        } else {
            backIV.setVisibility(View.VISIBLE);
            backIV.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Back hands this fragment's tag to the host's onPick, which closes it, so the host must
        // be a FragmentHolderActivity.
        if (id == R.id.back_iv) {
            ((FragmentHolderActivity) getActivity()).onPick(getTag());
        } else {
            super.onClick(view);
        }
    }

}
