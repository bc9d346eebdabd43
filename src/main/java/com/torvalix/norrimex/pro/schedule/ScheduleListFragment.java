/*
 * Lists the visible schedules as cards in a LinearLayout, with ScheduleCardBinder creating and
 * binding each card. The whole list is rebuilt in onViewCreated, on the "app_schedules_updated"
 * and "app_all_schedules_updated" broadcasts and after a successful change reported to the
 * callback from createCallback. "app_schedule_updated_after_play" only rebinds the matching card.
 * The menu's create item opens the schedule type selector.
 */
package com.torvalix.norrimex.pro.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ScheduleEvents;
import com.torvalix.norrimex.factory.AlarmDataManager;

import java.util.List;

public class ScheduleListFragment extends TorvalixFragment {

    private LinearLayout listLayout;
    private ScheduleCardBinder adapter;

    public static TorvalixFragment newInstance(PickListener pickListener, Bundle arguments) {
        ScheduleListFragment fragment = new ScheduleListFragment();
        fragment.fragmentListener = pickListener;

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built in onCreate because it needs the activity, and before onViewCreated, where
        // reloadSchedules first uses it.
        adapter = new ScheduleCardBinder((BaseHueActivity) getActivity(), createCallback());
    }

    @Override
    public View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listLayout must be set before reloadSchedules or refreshItem runs.
        listLayout = (LinearLayout) view.findViewById(R.id.listLL);

        reloadSchedules();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_plus, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        if (item.getItemId() == R.id.create) {
            ScheduleTypeSelector.showTypeSelector(((BaseHueActivity)getActivity())
                    , getView().findViewById(R.id.anchor), null);
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[]{
                "app_schedules_updated",
                "app_all_schedules_updated",
                "app_schedule_updated_after_play"};
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "app_schedules_updated":
            case "app_all_schedules_updated":
                reloadSchedules();
                break;
            case "app_schedule_updated_after_play":
                // A missing extra gives -1, which refreshItem ignores.
                refreshItem(intent.getIntExtra("key_schedule_id", -1));
                break;
            default:
                super.onBroadcastReceived(context, intent);
                break;
        }
    }

    /**
     * Finds the first card whose tag is a Schedule2 with this id and rebinds it with that tagged
     * object rather than a reloaded one. If no card matches, nothing happens.
     */
    private void refreshItem(int scheduleId) {
        if (scheduleId < 0) {
            return;
        }

        for (int i = 0; i < listLayout.getChildCount(); i ++) {
            View itemView = listLayout.getChildAt(i);
            if (itemView.getTag() instanceof Schedule2) {
                Schedule2 schedule = (Schedule2) itemView.getTag();

                if (schedule.getId() == scheduleId) {
                    adapter.bindView(schedule, itemView);
                    return;
                }
            }
        }
    }

    /**
     * All views are removed first so cards are not duplicated. An empty list shows a single text
     * view instead of cards.
     */
    private void reloadSchedules() {
        List<Schedule2> schedules = AlarmDataManager.getInstance().getVisibleSchedules();

        listLayout.removeAllViews();

        if (schedules.isEmpty()) {
            showEmptyView();
        } else {
            for (Schedule2 s : schedules) {
                adapter.createView(listLayout, true, s);
            }
        }
    }

    private void showEmptyView() {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.empty_view_text_view, listLayout, false);
        // setPadding takes pixels, so the top padding is 64 px, not 64 dp.
        view.setPadding(0, 64, 0, 0);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.no_schedule_empty_text);
        listLayout.addView(view);
    }

    private ScheduleChangeListener createCallback() {
        return new ScheduleChangeListener() {
            @Override
            public void onScheduleChanged(int status) {
                // The callback can fire after the fragment has gone; while isDead() is true
                // nothing is done, not even hiding the progress dialog.
                if (!isDead()) {
                    ((BaseHueActivity) getActivity()).hideProgressDialog();
                    if (status == 0) {
                        reloadSchedules();
                    } else {
                        ScheduleEvents.updateScheduleError();
                        Toaster.showToast(getActivity(), R.string.some_error);
                    }
                }
            }

            @Override
            public void onSaveStarted() {
                ((BaseHueActivity) getActivity()).showProgressDialog(R.string.please_wait);
            }
        };
    }
}
