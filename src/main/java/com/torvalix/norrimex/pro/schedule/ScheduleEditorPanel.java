/*
 * Binds an editing view to one Schedule2 and writes each user edit straight into that object.
 * refresh shows either a timer seekbar for duration schedules or weekday toggles and a clock label
 * for time-of-day schedules. Day taps toggle days, the label opens a 24-hour time picker, and
 * seekbar moves set the timer minutes. Only time changes notify EditorChangeListener; validate
 * checks days or corrects a zero timer before saving.
 */
package com.torvalix.norrimex.pro.schedule;

import android.app.TimePickerDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvalix.common.manager.Connectivity;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class ScheduleEditorPanel implements TimePickerDialog.OnTimeSetListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View view;
    private BaseHueActivity activity;
    private EditorChangeListener listener;
    private Schedule2 schedule;

    //time picker
    private TextView timeText;

    //seekbar
    private SeekBar timerSeekBar;
    private View daysLayout;

    public ScheduleEditorPanel(BaseHueActivity activity, View view, Schedule2 schedule, EditorChangeListener listener) {
        this.activity = activity;
        this.view = view;
        daysLayout = view.findViewById(R.id.days_ll);
        timerSeekBar = view.findViewById(R.id.timer_seekbar);
        this.listener = listener;
        timerSeekBar.setOnSeekBarChangeListener(this);
        this.schedule = schedule;
        timeText = view.findViewById(R.id.time);
        timeText.setOnClickListener(this);

        refresh();
    }

    /**
     * The toggle's activated state mirrors the stored day, and its view id is the key that onClick
     * uses to pick the day number.
     */
    private void bindDay(int resId, int day){
        view.findViewById(resId).setOnClickListener(this);
        view.findViewById(resId).setActivated(schedule.hasDay(day));
    }

    private void refresh(){
        if (schedule.isDurationType()) {
            timerSeekBar.setVisibility(View.VISIBLE);
            daysLayout.setVisibility(View.GONE);
            // setProgress also fires onProgressChanged, which writes the minutes back and updates
            // the label.
            timerSeekBar.setProgress(schedule.getTimerMinutes());
            updateTimerText();
        }else {
            timerSeekBar.setVisibility(View.GONE);
            daysLayout.setVisibility(View.VISIBLE);
            // Day numbers follow Calendar order, Sunday 1 to Saturday 7, the same numbering
            // AlarmScheduler.nextDayTime checks with hasDay.
            bindDay(R.id.sunday, 1);
            bindDay(R.id.monday, 2);
            bindDay(R.id.tuesday, 3);
            bindDay(R.id.wednesday, 4);
            bindDay(R.id.thursday, 5);
            bindDay(R.id.friday, 6);
            bindDay(R.id.saturday, 7);
            timeText.setText(schedule.getTimeText());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sunday:
                toggleDay(v, 1);
                break;
            case R.id.monday:
                toggleDay(v, 2);
                break;
            case R.id.tuesday:
                toggleDay(v, 3);
                break;
            case R.id.wednesday:
                toggleDay(v, 4);
                break;
            case R.id.thursday:
                toggleDay(v, 5);
                break;
            case R.id.friday:
                toggleDay(v, 6);
                break;
            case R.id.saturday:
                toggleDay(v, 7);
                break;
            case R.id.time:
                showTimePicker();
                break;
        }
    }

    /**
     * The view is flipped first, and its new state decides whether the day is added or removed;
     * day edits do not call listener.onChanged.
     */
    private void toggleDay(View dayView, int dayId) {
        dayView.setActivated(!dayView.isActivated());
        if (dayView.isActivated()) {
            schedule.addDay(dayId);
        } else {
            schedule.removeDay(dayId);
        }
    }

    public void showTimePicker() {
        // Timer schedules have no clock time to pick, so a tap on their minutes label does
        // nothing.
        if (!schedule.hasTimeOfDay()) {
            return;
        }

        // The black theme uses the device-default dialog style; otherwise the theme comes from
        // Connectivity.getDialogTheme().
        int theme = Connectivity.isBlackTheme() ? android.R.style.Theme_DeviceDefault_Dialog : Connectivity.getDialogTheme();
        TimePickerDialog dialog = new TimePickerDialog(activity, theme, this, schedule.getHourOfDay(), schedule.getMinuteOfDay(), true);
        dialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // setHourOfDay returns the schedule, which allows the chained call.
        schedule.setHourOfDay(hourOfDay).setMinuteOfDay(minute);
        timeText.setText(schedule.getTimeText());
        timeText.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_up_down));
        // Lets the owner refresh anything that shows this schedule's time, such as a strip
        // indicator label.
        listener.onChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for programmatic progress changes as well as user drags.
        schedule.setTimerMinutes(progress);
        updateTimerText();
    }

    /**
     * A reading of 0 is stored and shown as 1 minute; the seekbar's position is left unchanged.
     */
    private void updateTimerText() {
        int minutes = schedule.getTimerMinutes();
        if (minutes == 0) {
            minutes = 1;
        }
        schedule.setTimerMinutes(minutes);
        timeText.setText(StringFormatter.getQuantityString2(R.plurals.x_minute, minutes, minutes));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        schedule.setTimerMinutes(seekBar.getProgress());
    }

    /**
     * Checks the schedule passed in, which may not be the panel's own. A time-of-day schedule with
     * no day selected shows a toast and is invalid. A duration schedule with 0 minutes is
     * corrected to 1 and the seekbar is moved to match, but it still counts as valid.
     */
    public boolean validate(Schedule2 schedule){
        boolean valid = true;

        if (schedule.hasTimeOfDay()) {
            if (!schedule.hasAnyDay()) {
                Toaster.showToast(activity, R.string.please_select_day);
                valid = false;
            }
        } else if (schedule.isDurationType()) {
            if(schedule.getTimerMinutes() == 0){
                schedule.setTimerMinutes(1);
                timerSeekBar.setProgress(1);
            }
        }
        return valid;
    }


    interface EditorChangeListener {
        void onChanged();
    }
}
