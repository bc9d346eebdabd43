/*
 * Animates a view's height between sizes by writing LayoutParams.height on every frame.
 * animateToWrapContent records the current height, waits for the next layout, and then runs
 * animateHeight from the old height to the new one.
 */
package com.torvalix.common.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewAnimations {
    public static void animateToWrapContent(final View view) {
        // The height is recorded before the layout change takes effect; the new height is read
        // later in onPreDraw.
        final int height = view.getHeight();
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // The listener removes itself so it runs for one frame only.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewAnimations.animateHeight(view.getHeight(), height, view);
                // Returning false cancels this frame's draw, so the view is not shown at its final
                // size before the animation starts.
                return false;
            }
        });
    }

    /**
     * toHeight comes first in the argument list. Over 300 ms the view's height goes from
     * fromHeight to toHeight.
     */
    public static void animateHeight(final int toHeight, int fromHeight, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{fromHeight, toHeight});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                // On the last frame the height is set to -2, which is WRAP_CONTENT, so the view
                // can resize with its content later.
                if (height == toHeight) {
                    layoutParams.height = -2;
                }
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(300);
        animator.start();
    }
}
