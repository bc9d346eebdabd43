/*
 * Shows a full-screen Lottie animation: the layout is inflated, then, once the view exists, the
 * animation is loaded from assets and started.
 */
package com.torvalix.norrimex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;

public class TestFragment extends TorvalixFragment
{
    @Override public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the container to the fragment machinery.
        return inflater.inflate(R.layout.fragment_test, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The view with id imageView must be a LottieAnimationView, or this cast throws.
        LottieAnimationView animView = (LottieAnimationView) view.findViewById(R.id.imageView);

        animView.setAnimation("power.json");
        animView.playAnimation();
    }
}
