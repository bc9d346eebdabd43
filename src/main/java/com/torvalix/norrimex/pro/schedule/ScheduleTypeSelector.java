/*
 * Shows a popup, anchored to a view, for picking the type of schedule to create. Each type row
 * logs its label, opens the matching editor through NavigationManager, dismisses the popup and
 * then forwards the click to the caller's listener. The question mark opens an explanation dialog
 * instead. The open popup is kept in a static field so the row listeners can close it.
 */
package com.torvalix.norrimex.pro.schedule;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.ScheduleEvents;
import com.torvalix.norrimex.factory.NavigationManager;

public class ScheduleTypeSelector {

    /**
     * Shared by every call; cleared either by a row click or by the dismiss listener of the popup
     * it still holds.
     */
    private static PopupWindow popup;

    public static void showTypeSelector(final BaseHueActivity activity,
                                        View anchorView,
                                        final View.OnClickListener listener) {
        try {
            final View dialog = LayoutInflater.from(activity).inflate(R.layout.overflow_schedule_type_selector_dialog, null);

            // Type codes passed to openScheduleType: 1 with label day_time, 3 with day_time_multi,
            // and 2 with timer.
            dialog.findViewById(R.id.type_day_and_time).setOnClickListener(createTypeListener(
                    1, activity, listener, "day_time"));

            dialog.findViewById(R.id.type_day_and_time_multi).setOnClickListener(createTypeListener(
                    3, activity, listener, "day_time_multi"));

            dialog.findViewById(R.id.question_mark).setOnClickListener(view -> showHelp(activity));

            dialog.findViewById(R.id.timer).setOnClickListener(createTypeListener(
                    2, activity, listener, "timer"));

            popup = Toaster.showPopupWindow(activity, anchorView, dialog, false);
            // The local copy lets the dismiss listener clear the field only while it still holds
            // this popup, so dismissing an older popup does not drop a newer one.
            final PopupWindow shown = popup;
            if (shown != null) {
                shown.setOnDismissListener(() -> {
                    if (popup == shown) popup = null;
                });
            }
        } catch (Exception e) {
            // Any failure while inflating or showing is printed and reported instead of
            // propagating to the caller.
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }
    }

    private static void showHelp(BaseHueActivity activity) {
        new FeatureExplainDialog(activity, 3).show();
    }


    @NonNull
    private static View.OnClickListener createTypeListener(final int type,
                                                           final BaseHueActivity activity,
                                                           final View.OnClickListener listener,
                                                           final String label) {
        return view -> {

            ScheduleEvents.showingCreate(label);

            NavigationManager.openScheduleType(activity, type);
            // The null check covers a popup already cleared by its own dismiss listener.
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }

            if (listener != null) listener.onClick(view);
        };
    }

}
