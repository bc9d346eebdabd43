/*
 * Screen for creating or editing a schedule. onCreate takes an existing Schedule2 from
 * ScheduleUtils using the "schedule" argument, or builds a new one of the "schedule_type" type,
 * which defaults to 1. inflateView hands that schedule to a ScheduleEditor limited to on and off
 * actions, with this fragment as its ScheduleChangeListener. The editor then reports when a save
 * starts and how it ended: status 0 counts as success and tells the pick listener, and any other
 * status shows an error toast.
 */
package com.torvalix.norrimex.pro.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.manager.ScheduleUtils;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ScheduleEvents;

public class ScheduleFragment extends TorvalixFragment implements ScheduleChangeListener {

    private ScheduleEditor editor;
    private Schedule2 schedule;

    public static TorvalixFragment newInstance(PickListener pickListener, Bundle arguments) {
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.fragmentListener = pickListener;
        // Null arguments are replaced with an empty Bundle, so getArguments() in onCreate never
        // returns null.
        fragment.setArguments(arguments == null ? new Bundle() : arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type = getArguments().getInt("schedule_type", 1);

        // getInt returns 0 when the key is absent, and 0 leads to a new schedule. A null result
        // from ScheduleUtils.take leads to a new schedule as well.
        Integer scheduleId = getArguments().getInt("schedule");
        schedule = null;
        if (scheduleId != null && scheduleId != 0) {
            schedule = (Schedule2) ScheduleUtils.take(scheduleId);
        }
        if (schedule == null) {
            schedule = new Schedule2(type);
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_schedule, container, false);
        editor = new ScheduleEditor((BaseHueActivity) getActivity(), (ViewGroup)view, this, schedule);
        editor.showOnOffActionsOnly();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onScheduleChanged(int status) {
        ((BaseHueActivity) getActivity()).hideProgressDialog();

        // On failure the screen stays open, so the user can try to save again.
        if (status == 0) {
            ScheduleEvents.scheduleCreated();
            fragmentListener.onPick(getTag());
        } else {
            Toaster.showToast(getActivity(), R.string.some_error);
            ScheduleEvents.createScheduleError();
        }
    }

    @Override
    public void onSaveStarted() {
        ((BaseHueActivity) getActivity()).showProgressDialog(R.string.please_wait);
    }
}
