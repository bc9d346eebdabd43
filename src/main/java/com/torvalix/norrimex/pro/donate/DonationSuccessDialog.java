/*
 * Thank-you dialog shown after a donation. show builds a Dialog whose content plays a box-opening
 * Lottie animation, then logs a payment event. Tapping the heading or the thanks text dismisses
 * it, and tapping the animation replays it. On dismissal the animation is paused if it is still
 * running, and the caller's listener is invoked.
 */
package com.torvalix.norrimex.pro.donate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.PaymentEvents;

public class DonationSuccessDialog implements View.OnClickListener
{
    private Dialog dialog;
    private LottieAnimationView animView;
    private DialogInterface.OnDismissListener dismissListener;
    private BaseHueActivity context;

    public DonationSuccessDialog(BaseHueActivity context, DialogInterface.OnDismissListener dismissListener)
    {
        this.context = context;
        this.dismissListener = dismissListener;
    }

    public void show()
    {
        dialog = new Dialog(context);
        // The listener reads animView, which createView on the next line assigns; the listener
        // only runs on dismissal, after that, so animView is set by then.
        dialog.setOnDismissListener(createDismissListener());
        dialog.setContentView(createView());
        dialog.show();

        // Logged once per show call.
        PaymentEvents.successDialogDisplayed();
    }

    private DialogInterface.OnDismissListener createDismissListener()
    {
        return new DialogInterface.OnDismissListener()
        {
            @Override public void onDismiss(DialogInterface dialog)
            {
                if (animView.isAnimating())
                {
                    animView.pauseAnimation();
                }

                // Runs on every dismissal, whether from the text taps, a back press or an outside
                // touch, so the caller is notified in each case.
                dismissListener.onDismiss(dialog);
            }
        };
    }

    private View createView()
    {
        // Inflated with a null parent because the Dialog becomes its parent in setContentView.
        View content = LayoutInflater.from(context).inflate(R.layout.donate_payment_success, null);
        animView = (LottieAnimationView) content.findViewById(R.id.anim_view);
        animView.setAnimation("box_open_anim.json");
        animView.playAnimation();
        animView.setOnClickListener(this);

        content.findViewById(R.id.heading).setOnClickListener(this);
        content.findViewById(R.id.thanks_for_support).setOnClickListener(this);

        return content;
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.heading:
            case R.id.thanks_for_support:
                dismissIfShowing();
                break;
            case R.id.anim_view:
                animView.playAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Guards against a dismiss before show or after the dialog has already closed.
     */
    private void dismissIfShowing()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
