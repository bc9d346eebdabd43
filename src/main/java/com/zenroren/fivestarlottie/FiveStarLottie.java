/*
 * A horizontal row of five Lottie star views that acts as a tappable rating bar. Construction adds
 * the stars and plays the one-star animation on each; when that animation ends, every star settles
 * at the shared progress value set through setProgress. A tap fills the stars up to the touched
 * one and clears the rest, stores the rating and notifies the optional RatingListener. setProgress
 * only affects stars whose first animation has not yet ended, so it must be called before that
 * point.
 */
package com.zenroren.fivestarlottie;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;

public class FiveStarLottie extends LinearLayout implements View.OnClickListener {


    private LottieAnimationView star1;
    private LottieAnimationView star2;
    private LottieAnimationView star3;
    private LottieAnimationView star4;
    private LottieAnimationView star5;
    private RatingListener ratingListener;
    /**
     * Last rating picked by a tap, from 1 to 5; stays 0 until the first tap.
     */
    private int rating;
    /**
     * Frame each star jumps to when its initial animation ends; defaults to 0.
     */
    private float progress;

    public FiveStarLottie(Context context) {
        super(context);
        initStars();
    }

    public FiveStarLottie(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStars();
    }

    public FiveStarLottie(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStars();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FiveStarLottie(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStars();
    }

    private void initStars() {
        setGravity(Gravity.CENTER);
        addView(star1 = getStar());
        addView(star2 = getStar());
        addView(star3 = getStar());
        addView(star4 = getStar());
        addView(star5 = getStar());
        animateAllStars();
    }

    public void animateAllStars() {
        animateStars(star1, star2, star3, star4, star5);
    }

    private LottieAnimationView getStar() {
        LottieAnimationView star = new LottieAnimationView(getContext());
        // applyDimension scales by display density, so at a density of 2.0 each star is 96 px
        // square with 16 px margins on every side.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getContext().getResources().getDisplayMetrics());
        LayoutParams layoutParams = new LayoutParams(px, px);
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
        layoutParams.setMargins(px, px, px, px);
        star.setLayoutParams(layoutParams);
        star.setOnClickListener(this);
        star.setProgress(1f);
        return star;
    }

    // Plays the star animation once, then settles each star at the configured progress
    private void animateStars(LottieAnimationView... stars) {
        for (LottieAnimationView star : stars) {
            star.setAnimation("1_star.json");
            // The listener removes itself at the first end, so later playAnimation calls from taps
            // do not reset the star to progress again.
            star.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    star.removeAnimatorListener(this);
                    star.setProgress(progress);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            star.playAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Stars are compared by identity, and any other view reaching this listener counts as the
        // fifth star. For example, a tap on star3 gives rating 3, fills stars 1 to 3 and resets 4
        // and 5 to frame 0.
        if (v == star1) {
            setRating(1);
            setProgress1(star1);
            setProgress0(star2, star3, star4, star5);
        } else if (v == star2) {
            setRating(2);
            setProgress1(star1, star2);
            setProgress0(star3, star4, star5);
        } else if (v == star3) {
            setRating(3);
            setProgress1(star1, star2, star3);
            setProgress0(star4, star5);
        } else if (v == star4) {
            setRating(4);
            setProgress1(star1, star2, star3, star4);
            setProgress0(star5);
        } else {
            setRating(5);
            setProgress1(star1, star2, star3, star4, star5);
        }

    }

    private void setRating(int rating) {
        this.rating = rating;
        // The listener is optional; the rating is stored even when none is set.
        if (ratingListener != null)
            ratingListener.onRatingChanged(rating);
    }


    private void setProgress0(LottieAnimationView... stars) {
        for (LottieAnimationView animationView : stars) {
            animationView.setProgress(0);
        }
    }

    private void setProgress1(LottieAnimationView... stars) {
        for (LottieAnimationView animationView : stars) {
            // Stars already at full progress are skipped, so tapping again within the filled range
            // leaves them untouched.
            if (animationView.getProgress() != 1f) {
                animationView.playAnimation();
                animationView.setProgress(1f);
            }
        }
    }

    /**
     * Returns this so setters can be chained, as in setProgress(1f).setRatingListener(listener).
     */
    public FiveStarLottie setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
        return this;
    }

    public FiveStarLottie setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    public interface RatingListener {
        void onRatingChanged(int ratting);
    }
}
