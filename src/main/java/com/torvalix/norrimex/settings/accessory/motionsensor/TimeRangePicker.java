/*
 * Holds one start time and one end time of day and shows them on four labels. The day period runs
 * from start to end, and the night period runs from end back to start. Clicking any label opens a
 * 12-hour time dialog for the boundary it shares, and a result is kept only if it differs from the
 * other boundary, after which all four labels are rewritten. The owning editor presets the times
 * with setTimes and reads them back through the getters when saving.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.torvalix.common.manager.Connectivity;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class TimeRangePicker implements View.OnClickListener
{
    /**
     * The constructor sets defaults of 08:00 to 23:00, and hours run 0 to 23 as TimePickerDialog
     * delivers them.
     */
    private       int  startHour;
    private       int  startMinute;
    private       int  endHour;
    private       int  endMinute;
    private TextView dayStartView;
    private TextView dayEndView;
    private TextView nightStartView;
    private TextView nightEndView;
    private BaseHueActivity activity;

    public TimeRangePicker(BaseHueActivity mHueActivity, View view)
    {
        activity  = mHueActivity;
        startHour = 8;
        startMinute = 0;
        endHour = 23;
        endMinute = 0;

        dayStartView = (TextView) view.findViewById(R.id.day_start_time);
        dayEndView = (TextView) view.findViewById(R.id.day_end_time);
        nightStartView = (TextView) view.findViewById(R.id.night_start_time);
        nightEndView = (TextView) view.findViewById(R.id.night_end_time);

        dayStartView.setOnClickListener(this);
        dayEndView.setOnClickListener(this);
        nightStartView.setOnClickListener(this);
        nightEndView.setOnClickListener(this);

        updateLabels();
    }

    private void updateLabels()
    {
        // Converts 24-hour time to 12-hour: 23:00 gives hour 11 and "11:00 pm", 0:05 gives hour 0
        // shown as "12:05 am", and 8:00 gives "08:00 am".
        String ending = startHour < 12 ? " am" : " pm";
        int hour = startHour < 12 ? startHour : startHour - 12;
        if (hour == 0)
        {
            hour = 12;
        }
        String time = (hour < 10 ? "0" : "") + hour + ":" + (startMinute < 10 ? "0" : "") + startMinute + ending;
        dayStartView.setText(time);
        // Night ends when day starts, so both labels show the start time.
        nightEndView.setText(time);

        ending = endHour < 12 ? " am" : " pm";
        hour = endHour < 12 ? endHour : endHour - 12;
        if (hour == 0)
        {
            hour = 12;
        }
        time = (hour < 10 ? "0" : "") + hour + ":" + (endMinute < 10 ? "0" : "") + endMinute + ending;
        dayEndView.setText(time);
        // Day ends when night starts, so both labels show the end time.
        nightStartView.setText(time);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.day_end_time:
            case R.id.night_start_time:
                showEndPicker();
                break;
            case R.id.day_start_time:
            case R.id.night_end_time:
                showStartPicker();
                break;
        }
    }

    private void showStartPicker()
    {
        // The last argument, false, puts the dialog in 12-hour mode, and the dialog opens at the
        // current start time.
        TimePickerDialog dialog = new TimePickerDialog(activity, Connectivity.isBlackTheme() ? android.R.style.Theme_DeviceDefault_Dialog : Connectivity.getDialogTheme(), startTimeListener(), startHour, startMinute, false);
        dialog.show();
    }

    private void showEndPicker()
    {
        TimePickerDialog dialog = new TimePickerDialog(activity, Connectivity.isBlackTheme() ? android.R.style.Theme_DeviceDefault_Dialog : Connectivity.getDialogTheme(), endTimeListener(), endHour, endMinute, false);
        dialog.show();
    }

    private TimePickerDialog.OnTimeSetListener startTimeListener()
    {
        return (view, hour, min) -> {
            // Only an exact match of hour and minute is rejected, so a start later than the end,
            // such as 23:00 to 08:00, is accepted.
            if (endHour == hour && endMinute == min)
            {
                Toaster.showToast(activity, R.string.start_end_time_can_not_be_same);
            }
            else
            {
                startHour = hour;
                startMinute = min;
                updateLabels();
            }
        };
    }

    private TimePickerDialog.OnTimeSetListener endTimeListener()
    {
        return (view, hour, min) -> {
            // The same check applies from the end side: picking 08:00 as the end while the start
            // is 08:00 is refused.
            if (startHour == hour && startMinute == min)
            {
                Toaster.showToast(activity, R.string.start_end_time_can_not_be_same);
            }
            else
            {
                endHour = hour;
                endMinute = min;
                updateLabels();
            }
        };
    }

    public int getStartHour()
    {
        return startHour;
    }

    public int getStartMinute()
    {
        return startMinute;
    }

    public int getEndHour()
    {
        return endHour;
    }

    public int getEndMinute()
    {
        return endMinute;
    }

    /**
     * The arguments come as both hours and then both minutes, not as start and end pairs. They are
     * stored as given, without the equality check the dialogs apply.
     */
    public void setTimes(int startHour, int endHour, int startMinute, int endMinute)
    {
        this.startHour = startHour;
        this.endHour = endHour;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        updateLabels();
    }
}
