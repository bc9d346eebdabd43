/*
 * UI helpers used with activities: popup menus and windows, short toasts, a scale pulse animation,
 * a blocking progress dialog, soft keyboard control and recoloring of simple drawables. Most
 * helpers catch and print their own exceptions, while the popup window, toasts and progress dialog
 * do not.
 */
package com.torvalix.common.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.torvalix.common.AppResources;
import com.torvalix.common.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Toaster {
    /**
     * Builds and configures the menu but does not show it; the caller must call show() on the
     * returned PopupMenu.
     */
    public static PopupMenu showPopupMenu(final Activity activity, final int menuId, View anchorView, final PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        popupMenu.inflate(menuId);
        // Anchors the menu to the top-right of the anchor view.
        popupMenu.setGravity(Gravity.TOP | Gravity.RIGHT);

        // PopupMenu hides item icons by default; force them on through its internal popup helper
        try {
            // The field and method are looked up by name.
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopupObject = mFieldPopup.get(popupMenu);
            Class<?>[] mParams = {boolean.class};
            Method mMethod = mPopupObject.getClass().getDeclaredMethod("setForceShowIcon", mParams);
            mMethod.invoke(mPopupObject, true);
        } catch (Exception e) {
            // If the reflection fails, the menu still works, just without icons.
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);


        return popupMenu;
    }


    /**
     * Shows a full-width, content-height window right under the anchor and returns it so the
     * caller can dismiss it.
     */
    public static PopupWindow showPopupWindow(BaseActivity activity, View anchorView, View popupView, boolean elevated) {
        PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable lets the window take key input, so the back key goes to it.
        popupWindow.setFocusable(true);

        // setElevation exists only from Lollipop on, so older devices get the window without a
        // shadow.
        if (elevated && AndroidVersions.isAtLeastLollipop()) {
            popupWindow.setElevation(15f);
        }

        // Touches outside the window are not sent to it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(anchorView);
        return popupWindow;
    }


    public static void showToast(Context context, int stringRes) {
        // The resource is resolved with the given context, so it follows that context's locale.
        Toast.makeText(context, context.getString(stringRes), Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Uses the pulse animator with a dip to 95% and an overshoot to 106%, starting after the given
     * delay; any exception is printed.
     */
    public static void pulseView(View view,long startDelayMs) {
        try {
            ObjectAnimator scaleAnimator = createPulseAnimator(view, 0.95f, 1.06f,startDelayMs);

            scaleAnimator.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales X and Y together through the same keyframes: 1 at the start, scaleTo at 27.5%,
     * scaleBack at 69%, and 1 again at the end. With the 544 ms duration, the dip is reached at
     * about 150 ms and the overshoot at about 375 ms, and the view ends at its normal size.
     */
    public static ObjectAnimator createPulseAnimator(View item, float scaleTo, float scaleBack,long startDelayMs) {
        Keyframe k0 = Keyframe.ofFloat(0f, 1f);
        Keyframe k1 = Keyframe.ofFloat(0.275f, scaleTo);
        Keyframe k2 = Keyframe.ofFloat(0.69f, scaleBack);
        Keyframe k3 = Keyframe.ofFloat(1f, 1f);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", k0, k1, k2, k3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", k0, k1, k2, k3);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(item, scaleX, scaleY);
        scaleAnimator.setStartDelay(startDelayMs);
        scaleAnimator.setDuration(544L);

        return scaleAnimator;
    }

    /**
     * Shows a "please wait" dialog right away and returns it, and the caller must dismiss it.
     */
    public static ProgressDialog showProgressDialog(BaseActivity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(AppResources.Strings.please_wait));
        // Neither an outside touch nor the back key closes it, so only code can end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }


    /**
     * Hides the keyboard for the view's window. A null view does nothing.
     */
    public static void hideKeyboard(View view, BaseActivity activity) {
        try {
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
                // Focus is cleared after hiding, so the view no longer holds input focus.
                view.clearFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests focus before asking for the keyboard, since showSoftInput works with the view that
     * has input focus.
     */
    public static void showKeyboard(View view, BaseActivity activity) {
        try {
            if (view != null) {
                view.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(view, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds an opaque color (alpha 255) from components in the range 0–255.
     */
    public static void tintDrawable(Drawable d, int red, int green, int blue) {
        tintDrawable(d, Color.argb(255, red, green, blue));
    }


    /**
     * Sets the color directly on ShapeDrawable, GradientDrawable or ColorDrawable, which changes
     * the given instance. Other types are returned untouched, and the same object is returned
     * either way.
     */
    public static Drawable tintDrawable(Drawable d, @ColorInt int color) {
        if (d instanceof ShapeDrawable) {
            ((ShapeDrawable) d).getPaint().setColor(color);
        } else if (d instanceof GradientDrawable) {
            ((GradientDrawable) d).setColor(color);
        } else if (d instanceof ColorDrawable) {
            ((ColorDrawable) d).setColor(color);
        }
        return d;
    }
}
