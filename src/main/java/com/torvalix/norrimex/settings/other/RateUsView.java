/*
 * Drives the rate-us screen: a five-star picker, a reaction image and buttons that change with the
 * chosen rating. Its owner creates it, takes the layout from getLayoutId and then calls
 * bindRootView, after which rating changes and clicks come back here. The chosen rating is kept in
 * a field, and send branches on it: low ratings lead to the suggestion option and high ones to the
 * store button. The store and no-thanks buttons end the flow through RateUsListener.onFinished.
 */
package com.torvalix.norrimex.settings.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.zenroren.fivestarlottie.FiveStarLottie;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.control.ContactDialogHelper;
import com.torvalix.norrimex.factory.NavigationManager;

public class RateUsView implements View.OnClickListener, FiveStarLottie.RatingListener {

    private View rootView;
    private final BaseHueActivity activity;

    private View playStoreButton;
    private View noThanksButton;
    private View sendButton;
    private FiveStarLottie starsView;
    private LottieAnimationView reactionView;
    private View sendSuggestionButton;
    private RateUsListener listener;
    /**
     * 0 means no star chosen yet, and submitFeedback treats it as missing input.
     */
    private int rating = 0;

    public RateUsView(BaseHueActivity activity, RateUsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public int getLayoutId() {
        return R.layout.fragment_rate_us;
    }

    public void bindRootView(View rootView) {
        this.rootView = rootView;
        bindViews();
    }

    private void bindViews() {
        starsView = rootView.findViewById(R.id.stars);
        starsView.setRatingListener(this);
        reactionView = rootView.findViewById(R.id.reaction);
        reactionView.setOnClickListener(this);
        playStoreButton = rootView.findViewById(R.id.rate_us_play_store);
        sendButton = rootView.findViewById(R.id.send);
        sendSuggestionButton = rootView.findViewById(R.id.send_suggestion);
        noThanksButton = rootView.findViewById(R.id.no_thanks);
        playStoreButton.setOnClickListener(this);
        noThanksButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendSuggestionButton.setOnClickListener(this);
    }


    @Override
    public void onRatingChanged(int rating) {
        // Stored before the switch, so a value outside 1 to 5 is kept but logs nothing and leaves
        // the reaction image unchanged.
        this.rating = rating;
        switch (rating) {
            case 1:
                SettingsEvents.rateUsStar(1);
                showReaction(R.drawable.star_1_reaction);
                break;
            case 2:
                SettingsEvents.rateUsStar(2);
                showReaction(R.drawable.star_2_reaction);
                break;
            case 3:
                SettingsEvents.rateUsStar(3);
                showReaction(R.drawable.star_3_reaction);
                break;
            case 4:
                SettingsEvents.rateUsStar(4);
                showReaction(R.drawable.star_4_reaction);
                break;
            case 5:
                SettingsEvents.rateUsStar(5);
                showReaction(R.drawable.star_5_reaction);
                break;
        }
    }

    private void showReaction(int id) {
        // Cross-fades over 500 ms from what the image shows now to the new reaction. After an
        // earlier change, the current image is itself a TransitionDrawable.
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{reactionView.getDrawable(), ContextCompat.getDrawable(activity, id)});
        td.setCrossFadeEnabled(true);
        reactionView.setImageDrawable(td);
        td.startTransition(500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // The rating is logged before validation, so a send with no star selected logs 0.
                SettingsEvents.rateUsSend(rating);
                submitFeedback();
                break;
            case R.id.rate_us_play_store:
                SettingsEvents.rateUsPlayStore();
                NavigationManager.openRatingPage((Context) activity);
                // The flow ends as soon as the store page is requested.
                listener.onFinished();
                break;
            case R.id.no_thanks:
                SettingsEvents.rateUsNoThanks();
                listener.onFinished();
                break;
            case R.id.send_suggestion:
                // Opens the contact dialog but leaves the flow open; only the store and no-thanks
                // buttons call onFinished.
                sendSuggestion();
                break;
            case R.id.reaction:
                // Tapping the reaction only logs the current rating, which is 0 if no star has
                // been chosen.
                SettingsEvents.rateUsSmiley(rating);
                break;
        }
    }

    private void sendSuggestion() {
        SettingsEvents.rateUsSendSuggestion();
        ContactDialogHelper.showContactDialog(activity);
    }

    private void submitFeedback() {
        // Splits at 4 stars. Ratings 1 to 3 hide the stars and the send button and offer a
        // suggestion; 4 and 5 hide send and offer the store, so a 3 never reaches the store
        // button. No-thanks appears in both branches and ends the flow.
        if (rating == 0) {
            SettingsEvents.ratingValidationError("no_rating_selected");
            Toaster.showToast(activity, R.string.please_select_rating);
        } else if (rating < 4) {
            starsView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            sendSuggestionButton.setVisibility(View.VISIBLE);
            noThanksButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
            playStoreButton.setVisibility(View.VISIBLE);
            noThanksButton.setVisibility(View.VISIBLE);
        }
    }

    public interface RateUsListener {
        void onFinished();
    }
}
