/*
 * Drives the Lottie loading animation inside a layout that holds loading_data_parent and
 * loading_image, pairing visibility changes with play and pause so the animation runs only while
 * visible.
 */
package com.norrimex.plugincore.ui;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.norrimex.plugincore.R;

public class LoadingDataViewController {

    private final LottieAnimationView lottieAnimationView;
    private View view;

    public LoadingDataViewController(View view) {
        // The passed view is replaced by its loading_data_parent child, so hide and show toggle
        // only that subtree.
        this.view = view.findViewById(R.id.loading_data_parent);
        lottieAnimationView = (LottieAnimationView) this.view.findViewById(R.id.loading_image);
        lottieAnimationView.setAnimation("loading_data.json");
    }

    public void hide() {
        view.setVisibility(View.GONE);
        lottieAnimationView.pauseAnimation();
    }

    public void show() {
        lottieAnimationView.playAnimation();
        view.setVisibility(View.VISIBLE);
    }
}
