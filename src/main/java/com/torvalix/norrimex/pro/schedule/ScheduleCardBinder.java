/*
 * Fills a schedule card view from a Schedule2 and reacts to its controls. createView inflates the
 * card layout and hands it to bindView, which sets the name, group icon, on/off switch, last play
 * status and days/time row, then stores the schedule as the view's tag. The overflow menu button
 * is tagged with the schedule too, so the shared onClick can recover it and open the edit/delete
 * popup. Deletion goes through a confirmation dialog and then to AlarmDataManager with the
 * listener given at construction. The bridge resource store is read once, in the constructor, and
 * reused for every group lookup.
 */
package com.torvalix.norrimex.pro.schedule;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class ScheduleCardBinder implements View.OnClickListener {

    private BaseHueActivity activity;
    private ScheduleChangeListener callback;
    private BridgeDataManager dataManager;

    /**
     * The callback is not used for toggles; it is only passed along when a schedule is removed.
     */
    public ScheduleCardBinder(BaseHueActivity context, ScheduleChangeListener callback) {
        this.activity = context;
        this.callback = callback;
        dataManager = BridgeConnectionManager.getInstance().getResourceStore();
    }

    public View createView(ViewGroup parent, boolean attachToRoot, Schedule2 schedule) {
        // Inflated unattached so the card is fully bound before addView makes it a child of
        // parent; the returned view is the same one that was added.
        View v = LayoutInflater.from(activity).inflate(R.layout.tuple_schedule_card, parent, false);
        bindView(schedule, v);
        parent.addView(v);
        return v;
    }


    public void bindView(Schedule2 schedule, View v) {
        bindView(schedule, v, false);
    }

    /**
     * With playing true, the menu click, switch and last-state text are not touched, so they keep
     * whatever an earlier bind left; only name, icon and days/time are refreshed.
     */
    public void bindView(Schedule2 schedule, View v, boolean playing) {

        ((TextView) v.findViewById(R.id.name)).setText(schedule.getName() + (schedule.isVisible() ? "" : "child unvisible"));

        // getGroup may yield null when the schedule's group is not on the bridge; bindIcon then
        // skips the icon.
        LightGroup lightGroup = dataManager.getGroup(schedule.getAction().getGroupId());

        boolean isOn = schedule.isEnabled();

        bindIcon(v, lightGroup, isOn);

        if (!playing) {

            bindClick(v, R.id.menu, schedule);

            bindSwitch(schedule, lightGroup, v);

            bindLastState(schedule, v);
        }

        bindDaysAndTime(schedule, v, isOn);
        v.setTag(schedule);
    }

    private void bindLastState(Schedule2 schedule, View v) {
        TextView tvLastState = ((TextView) v.findViewById(R.id.last_state));
        String lastState = SharedPrefManager.getInstance().getSchedulePlayStatus(schedule.getId());

        // An empty status collapses the row with GONE so it takes no space in the card.
        if (!lastState.isEmpty()) {
            tvLastState.setVisibility(View.VISIBLE);
            tvLastState.setText(lastState);
        } else {
            tvLastState.setVisibility(View.GONE);
        }
    }

    private void bindDaysAndTime(Schedule2 schedule,
                                 View v,
                                 boolean isOn) {

        TextView tvDays = (TextView) v.findViewById(R.id.days);
        TextView tvTime = ((TextView) v.findViewById(R.id.time));

        tvDays.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock, 0, 0, 0);

        // Three cases, checked in this order. A parent with children shows only a count and hides
        // the time; e.g. 3 child ids give the x_schedules text formatted with 3. A time-of-day
        // schedule shows both time and days. Anything else is treated as a duration, with the days
        // row hidden and the duration wrapped in the "playing in" string only while isOn.
        if (schedule.hasChildren()) {
            tvDays.setText(StringFormatter.getString(R.string.x_schedules, schedule.getChildIds().length));
            tvDays.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.GONE);
        } else if (schedule.hasTimeOfDay()) {
            tvTime.setText(schedule.getTimeText());
            tvTime.setVisibility(View.VISIBLE);
            tvDays.setText(schedule.getDaysText());
            tvDays.setVisibility(View.VISIBLE);
        } else {
            tvDays.setVisibility(View.GONE);
            String t = isOn ? StringFormatter.getString(R.string.schedule_playing_in, schedule.getDurationText()) : schedule.getDurationText();
            tvTime.setText(t);
            tvTime.setVisibility(View.VISIBLE);
        }
    }

    private void bindIcon(View v,
                          LightGroup lightGroup,
                          boolean isOn) {
        // With no group, the drawable already on the name is left unchanged.
        if (lightGroup != null) {
            ((TextView) v.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(lightGroup.getOffIconRes(), 0, 0, 0);
        }
    }

    private void bindSwitch(final Schedule2 schedule,
                            LightGroup lightGroup,
                            final View v) {
        final SwitchCompat onOffSwitch = (SwitchCompat) v.findViewById(R.id.onOff);

        // Clearing the listener first stops setChecked from firing a listener left by an earlier
        // bind of this view, which would otherwise set that other schedule's enabled flag.
        onOffSwitch.setOnCheckedChangeListener(null);
        onOffSwitch.setChecked(schedule.isEnabled());
        // A toggle stores the enabled flag under the schedule's id, whose broadcast arms or cancels
        // the alarm, and redraws days/time to match.
        onOffSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            schedule.setEnabled(isChecked);
            bindDaysAndTime(schedule, v, schedule.isEnabled());
        });
    }


    private void bindClick(View v, int viewId, Schedule2 schedule) {
        View view = v.findViewById(viewId);
        // The schedule rides on the button's tag so a single onClick can serve every card this
        // binder has bound.
        view.setTag(schedule);
        view.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        // Only the menu button is registered with this listener; other ids fall through unhandled.
        switch (v.getId()) {
            case R.id.menu:
                showOverflowMenu(v, (Schedule2) v.getTag());
                break;
        }
    }


    private void showOverflowMenu(View view, final Schedule2 schedule) {
        Toaster.showPopupMenu(activity, R.menu.overflow_item_shortcut, view, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean handled;
                if (menuItem.getItemId() == R.id.edit) {
                    // The editor receives the result of schedule.copy(), not the instance tagged
                    // on the card.
                    NavigationManager.openScheduleEditor(activity, schedule.copy());
                    handled = true;
                } else if (menuItem.getItemId() == R.id.delete) {
                    confirmDelete(schedule);
                    handled = true;
                } else {
                    handled = false;
                }
                // Returning false for other items leaves them to the popup's default handling.
                return handled;
            }
        }).show();
    }

    private void confirmDelete(final Schedule2 schedule) {
        String title = activity.getString(R.string.delete);
        String message = activity.getString(R.string.are_you_sure);
        String positiveButtonLabel = activity.getString(R.string.yes_delete);
        String negativeButtonLabel = activity.getString(R.string.cancel);
        // Dialog id 1 and null data are passed through to the listener, which ignores them; only
        // the positive button does anything.
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(1,
                title,
                message,
                positiveButtonLabel,
                negativeButtonLabel,
                null,
                new DialogHelper.DialogClickListener() {
                    @Override
                    public void onPositiveClick(int dialogId, Object data) {
                        // The constructor's callback goes to removeSchedule; this class does not
                        // refresh or remove the card itself.
                        AlarmDataManager.getInstance().removeSchedule(schedule, callback);
                    }

                    @Override
                    public void onNegativeClick(int dialogId, Object data) {
                    }
                });

        DialogHelper.showAlertDialog(config, activity);
    }
}
