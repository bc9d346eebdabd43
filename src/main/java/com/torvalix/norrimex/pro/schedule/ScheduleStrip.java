/*
 * Manages a horizontal strip of indicator views, one for each child schedule of a parent
 * Schedule2, inside a creator panel. Each indicator's tag holds its Schedule2, so the view list
 * sets both the order getSchedules returns and the current selection. On construction, children
 * are loaded by id, and the panel is shown if any were found or the parent is of the combined
 * type. Selecting enlarges an indicator and tells ScheduleSelectionListener. The plus button adds
 * an unsaved schedule, and a long press deletes one after confirmation.
 */
package com.torvalix.norrimex.pro.schedule;

import android.support.annotation.NonNull;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.DialogHelper;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ScheduleEvents;
import com.torvalix.norrimex.factory.AlarmDataManager;

import java.util.ArrayList;
import java.util.List;

public class ScheduleStrip implements View.OnClickListener, View.OnLongClickListener, ScheduleEditorPanel.EditorChangeListener {
    /**
     * Holds only the children loaded at construction; later additions and deletions change the
     * view list, not this list.
     */
    private List<Schedule2> schedules = new ArrayList<>();
    private View creatorView;
    private ViewGroup container;
    private LinearLayout scheduleList;
    private ScheduleStrip.ScheduleSelectionListener listener;
    private HorizontalScrollView scrollView;
    private Schedule2 schedule;
    /**
     * The enlarged indicator, or null when none is selected.
     */
    private View selectedView;
    private BaseHueActivity activity;

    public ScheduleStrip(BaseHueActivity activity, ViewGroup containerView, Schedule2 schedule, ScheduleStrip.ScheduleSelectionListener selectionListener) {
        this.activity = activity;
        creatorView = containerView.findViewById(R.id.multiple_schedule_creator);
        container = containerView;
        scheduleList = containerView.findViewById(R.id.schedules_ll);
        scrollView = containerView.findViewById(R.id.schedules_ll_hsv);
        this.schedule = schedule;
        this.listener = selectionListener;

        loadSchedules();

        containerView.findViewById(R.id.plus).setOnClickListener(this);
    }

    /**
     * Child ids that are not found in the store are skipped with a dev stat, so there can be fewer
     * indicators than ids.
     */
    private void loadSchedules() {
        if (schedule.hasChildren()) {
            int[] scheduleIds = schedule.getChildIds();
            AlarmDataManager dataManager = AlarmDataManager.getInstance();

            for (int i = 0; i < scheduleIds.length; i++) {
                int id = scheduleIds[i];
                Schedule2 dbSchedule = dataManager.getScheduleById(id);
                if (dbSchedule == null) {
                    ScheduleEvents.devStat("schedule_null_multi_creation");
                } else {
                    schedules.add(dbSchedule);
                }
            }

        }

        if (!schedules.isEmpty() || schedule.isCombinedType()) {
            show2();
        }
    }

    /**
     * With no loaded children the strip starts with one new schedule; otherwise it adds every
     * indicator unselected and then selects the first.
     */
    private void populate() {
        if (schedules.isEmpty()) {
            addNewSchedule();
        } else {
            for (Schedule2 timeSchedule : schedules) {
                addScheduleView(timeSchedule, false);
            }
            if (scheduleList.getChildCount() > 0) {
                select(scheduleList.getChildAt(0), true);
            }
        }
    }

    /**
     * With scale true the new view is selected before it is added, which notifies the listener. It
     * is not scrolled here because it has no layout position yet.
     */
    private View addScheduleView(Schedule2 schedule, boolean scale) {
        View singleScheduleView = LayoutInflater.from(creatorView.getContext()).inflate(R.layout.single_schedule_indicator, scheduleList, false);
        ((TextView) singleScheduleView.findViewById(R.id.text)).setText(schedule.getTimeText());
        singleScheduleView.setTag(schedule);
        singleScheduleView.setOnClickListener(this);
        singleScheduleView.setOnLongClickListener(this);

        if (scale) {
            select(singleScheduleView, false);
        }

        scheduleList.addView(singleScheduleView);
        return singleScheduleView;
    }

    /**
     * Indicators are built only on the first call, while the list is empty; later calls keep the
     * existing indicators and selection.
     */
    public void show2() {
        if (scheduleList.getChildCount() == 0) {
            populate();
        }
        if (selectedView == null) {
            selectedView = scheduleList.getChildCount() > 0 ? scheduleList.getChildAt(0) : null;
        }
        scaleUpSelected();
        TransitionManager.beginDelayedTransition(container);
        creatorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A first tap selects an indicator; a tap on the indicator that is already selected
            // reports it to the listener again.
            case R.id.single_schedule: //clicked on existing schedule
                if (selectedView == v) {
                    listener.onScheduleSelected((Schedule2) selectedView.getTag());
                } else {
                    select(v, true);
                }
                break;
            case R.id.plus:
                addNewSchedule();
                break;
        }
    }

    
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.single_schedule) {
            // At least one indicator must remain, so with only one left a long press shows a toast
            // instead.
            if (scheduleList.getChildCount() > 1) {
                confirmDelete(v, (Schedule2) v.getTag());
            } else {
                Toaster.showToast(v.getContext(), StringFormatter.getString(R.string.minimum_one_schedule_required));
            }
            return true;
        }
        return false;
    }

    private void confirmDelete(final View view, final Schedule2 schedule) {
        DialogHelper.DialogConfig dialogConfig = new DialogHelper.DialogConfig(
                1,
                StringFormatter.getString(R.string.delete),
                StringFormatter.getString(R.string.are_you_sure),
                StringFormatter.getString(R.string.yes_delete),
                StringFormatter.getString(R.string.cancel),
                null,
                new DialogHelper.DialogClickListener() {
                    @Override
                    public void onPositiveClick(int dialogId, Object data) {
                        deleteSchedule(view, schedule);
                    }

                    @Override
                    public void onNegativeClick(int dialogId, Object data) {}
                });


        DialogHelper.showAlertDialog(dialogConfig, activity);
    }

    /**
     * Finds the indicator just before the deleted one. For A, B, C, deleting B gives A. Deleting A
     * leaves prevView equal to A, so after removal it falls back to the new first indicator, B.
     */
    private void deleteSchedule(View view, Schedule2 schedule) {
        View prevView = scheduleList.getChildCount() > 0 ? scheduleList.getChildAt(0) : null;

        for (int i = 0; i < scheduleList.getChildCount(); i++) {
            View v = scheduleList.getChildAt(i);
            if (view == v) {
                break;
            }
            prevView = v;
        }

        scheduleList.removeView(view);
        if (prevView == view) {
            prevView = scheduleList.getChildCount() > 0 ? scheduleList.getChildAt(0) : null;
        }

        // New schedules exist only as views, so only stored ones are removed from
        // AlarmDataManager.
        if (!schedule.isNew()) {
            AlarmDataManager.getInstance().removeSchedule(schedule, ScheduleChangeListener.NONE);
        }

        // The selection moves only if the deleted indicator was the selected one; when none
        // remain, the listener receives null.
        if (selectedView == view) {
            if (scheduleList.getChildCount() > 0 && prevView != null) {
                select(prevView, true);
            } else {
                listener.onScheduleSelected(null);
                selectedView = null;
            }
        }
    }

    /**
     * Re-selecting the current view does nothing. Otherwise the old view shrinks back to 1, the
     * new one is recorded, scrolled to if asked, reported and then enlarged.
     */
    private void select(View v, boolean scroll) {
        if (selectedView != v) { //selected is changed
            animateScale(1);
            selectedView = v;
            if(scroll) scrollToSelected();
            listener.onScheduleSelected((Schedule2) selectedView.getTag());
            scaleUpSelected();
        }
    }

    /**
     * An indicator left of the visible area is scrolled to 100 px before its left edge, clamped at
     * 0. For example, x 50 with scrollX 300 scrolls to 0. An indicator past the right edge scrolls
     * the strip right by its own width: x 900, width 80, strip width 800, scrollX 0 gives 980 >
     * 800, so it scrolls to 80.
     */
    private void scrollToSelected() {
        int leftPosition = (int) selectedView.getX();
        int screenWidth = scrollView.getWidth();
        int topPosition = (int) selectedView.getY();

        if (leftPosition < scrollView.getScrollX()) {
            scrollView.smoothScrollTo(
                    leftPosition - 100 > 0 ? leftPosition - 100 : 0,
                    topPosition);
        } else if (leftPosition + selectedView.getWidth() > screenWidth + scrollView.getScrollX()) {
            scrollView.smoothScrollTo(scrollView.getScrollX() + selectedView.getWidth(), topPosition);
        }
    }

    private void scaleUpSelected() {
        animateScale(1.25F);
    }

    private void addNewSchedule() {
        addScheduleView(new Schedule2(1), true);
        // The delay lets the new indicator get laid out so that its getX and getWidth values are
        // real.
        scrollView.postDelayed(() -> scrollToSelected(), 100);
    }

    private void animateScale(float scale) {
        if (selectedView != null) {
            // Scales both axes over 200 ms; with nothing selected it does nothing.
            selectedView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        }
    }

    @Override
    public void onChanged() {
        if(isVisible()){
            Schedule2 timeSchedule = (Schedule2) selectedView.getTag();
            ((TextView) selectedView.findViewById(R.id.text)).setText(timeSchedule.getTimeText());
        }
    }

    public boolean isVisible(){
        return creatorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the list from the indicator tags in on-screen order, including unsaved and edited
     * schedules.
     */
    public List<Schedule2> getSchedules() {
        List<Schedule2> list = new ArrayList<>();
        for (int i = 0; i < scheduleList.getChildCount(); i++) {
            Schedule2 tag = (Schedule2) scheduleList.getChildAt(i).getTag();
            list.add(tag);
        }
        return list;
    }

    /**
     * Styles the indicator at position, as an error or normal, and selects it; positions at or
     * beyond the count are ignored.
     */
    public void selectAt(int position, boolean error) {
        if (position < scheduleList.getChildCount()) {
            View indicator = setIndicatorStyle(position, error);
            select(indicator, true);
        }

    }

    @NonNull
    private View setIndicatorStyle(int position, boolean error) {
        View indicator = scheduleList.getChildAt(position);
        if (error) {
            indicator.setBackgroundResource(R.drawable.circle_fill_with_border_schedule_error);
        } else {
            indicator.setBackgroundResource(R.drawable.circle_fill_with_border_schedule);
        }
        return indicator;
    }

    /**
     * Restyles an indicator without changing the selection.
     */
    public void updateIndicator(int position, boolean error) {
        if (position < scheduleList.getChildCount()) {
            setIndicatorStyle(position, error);
        }
    }


    public interface ScheduleSelectionListener {
        void onScheduleSelected(Schedule2 schedule);
    }


}
