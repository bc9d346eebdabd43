/*
 * Hosts the rating prompt. The RateUsView is made in onCreate so that inflateView can take its
 * layout id, and it is bound to the inflated root in onViewCreated. When the view calls
 * onFinished, the fragment reports its tag to the PickListener.
 */
package com.torvalix.norrimex.settings.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class RateUsFragment extends TorvalixFragment implements RateUsView.RateUsListener {

    RateUsView rateUsView;

    public static TorvalixFragment newInstance(PickListener fragmentListener, Bundle args) {
        RateUsFragment f = new RateUsFragment();
        f.fragmentListener = fragmentListener;
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseHueActivity. The view is not bound until onViewCreated, so it
        // handles no clicks before then.
        this.rateUsView = new RateUsView((BaseHueActivity) getActivity(), this);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(rateUsView.getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rateUsView.bindRootView(rootView);
    }

    @Override
    public void onFinished() {
        fragmentListener.onPick(getTag());
    }
}
