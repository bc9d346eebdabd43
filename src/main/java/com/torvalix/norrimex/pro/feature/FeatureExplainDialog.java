/*
 * Explains a feature in a dialog with a Lottie animation, a heading, a description and up to two
 * action buttons, all taken from a FeatureInfo. The constructor inflates the content once and
 * binds it, and show wraps that same view in a new Dialog each time, starting the animation if it
 * is idle. Button taps call the info's listener and then dismiss, depending on its flags.
 * withScale can be chained right after construction because animView is already set by then.
 */
package com.torvalix.norrimex.pro.feature;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class FeatureExplainDialog implements View.OnClickListener
{
    private Dialog dialog;

    private BaseHueActivity activity;
    private FeatureInfo info;
    private LottieAnimationView animView;
    private final View contentView;

    public FeatureExplainDialog(BaseHueActivity activity, FeatureInfo info)
    {
        // Looping is on by default.
        this(activity, info, true);
    }

    public FeatureExplainDialog(BaseHueActivity activity, FeatureInfo info, boolean loop)
    {
        this.activity = activity;
        // Inflated only once here, so repeated show calls reuse the same views and animation
        // state.
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_feature_explain_before_pro, null);
        this.info = info;

        bindContent(loop);
    }

    private void bindContent(boolean loop)
    {
        bindAnimation(loop);
        ((TextView) contentView.findViewById(R.id.name)).setText(info.getHeading());
        ((TextView) contentView.findViewById(R.id.description)).setText(info.getDescription());

        TextView mainActionTv = (TextView) contentView.findViewById(R.id.become_pro_user);

        // TextUtils.isEmpty treats null as empty too, so a null label also hides the button.
        if (TextUtils.isEmpty(info.getMainAction()))
        {
            mainActionTv.setVisibility(View.GONE);
        }
        else
        {
            mainActionTv.setText(info.getMainAction());
        }

        TextView tryActionTv = (TextView) contentView.findViewById(R.id.try_feature);

        if (TextUtils.isEmpty(info.getTryAction()))
        {
            tryActionTv.setVisibility(View.GONE);
        }
        else
        {
            tryActionTv.setText(info.getTryAction());
        }

        // Listeners are set on both buttons even when hidden; a GONE view receives no clicks.
        mainActionTv.setOnClickListener(this);
        tryActionTv.setOnClickListener(this);
    }

    private void bindAnimation(boolean loop)
    {
        animView = (LottieAnimationView) contentView.findViewById(R.id.lottie_anim);
        animView.setAnimation(info.getLottieFileName());
        animView.loop(loop);
    }

    /**
     * Each call builds a new Dialog around the same contentView. A view can have only one parent,
     * so it is first detached from any previous dialog.
     */
    public void show()
    {
        // A looping animation still running from an earlier show is left alone rather than
        // restarted.
        if (!animView.isAnimating())
        {
            animView.playAnimation();
        }

        dialog = new Dialog(activity);
        // Must come before setContentView, because a window feature cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.become_pro_user:
                // The listener runs first, and dismissal follows only if the info asks for it.
                info.getListener().onMainAction();

                if (info.isDismissOnMain())
                {
                    dismiss();
                }

                break;
            case R.id.try_feature:
                info.getListener().onTryAction();

                if (info.isDismissOnTry())
                {
                    dismiss();
                }

                break;
            default:
                break;
        }
    }

    private void dismiss()
    {
        // dialog stays null until show is first called.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    public FeatureExplainDialog withScale(float scale)
    {
        animView.setScale(scale);
        return this;
    }
}
