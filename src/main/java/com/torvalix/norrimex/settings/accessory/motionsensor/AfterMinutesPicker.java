/*
 * Shows the chosen "after N minutes" delay in a label and lets the user change it through a dialog
 * of fixed choices. Clicking the label builds and shows the dialog, and clicking a choice
 * dismisses it, stores that choice's minute count and rewrites the label. One click listener
 * serves both the label and every choice, told apart by view id. The owning screen presets the
 * value with setMinutes and reads it back with getMinutes.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.DialogHelper;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class AfterMinutesPicker implements View.OnClickListener
{
    private final BaseHueActivity activity;
    private final View view;
    private       Dialog          dialog;
    private final TextView        label;
    /**
     * Starts at 1, so the label reads one minute until a choice or setMinutes changes it.
     */
    private int minutes = 1;

    public AfterMinutesPicker(BaseHueActivity mHueActivity, View view)
    {
        activity = mHueActivity;
        this.view = view;
        label = (TextView) view.findViewById(R.id.after_minutes);
        label.setOnClickListener(this);
        updateLabel();
    }

    private void updateLabel()
    {
        label.setText(activity.getString(R.string.after) + " " + StringFormatter.getQuantityString2(R.plurals.x_minute, minutes, minutes));
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.after_minutes)
        {
            showPicker();
        }
        else if (v.getId() == R.id.text)
        {
            // Each choice view carries its minute count as an Integer tag, set in addOption.
            onMinuteSelected((Integer) v.getTag());
        }
    }

    private void onMinuteSelected(Integer mins)
    {
        // showPicker assigns dialog, and choice views exist only inside that dialog, so it is set
        // by the time a choice is clicked.
        dialog.dismiss();
        minutes = mins;
        updateLabel();
    }

    /**
     * A new list and dialog are built on every click, with choices of 1, 2, 5, 10, 15, 20, 30, 45
     * and 60 minutes in that order.
     */
    private void showPicker()
    {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.listing_layout, null);
        LinearLayout mood_list_layout = (LinearLayout) view.findViewById(R.id.listLL);
        addOption(inflater, mood_list_layout, 1);
        addOption(inflater, mood_list_layout, 2);
        addOption(inflater, mood_list_layout, 5);
        addOption(inflater, mood_list_layout, 10);
        addOption(inflater, mood_list_layout, 15);
        addOption(inflater, mood_list_layout, 20);
        addOption(inflater, mood_list_layout, 30);
        addOption(inflater, mood_list_layout, 45);
        addOption(inflater, mood_list_layout, 60);

        dialog = DialogHelper.showViewDialog(activity, view, null);
    }

    private void addOption(LayoutInflater inflater, LinearLayout layout, int minutes)
    {
        View item = inflater.inflate(R.layout.after_minutes_textview, layout, false);
        TextView tv = (TextView) item.findViewById(R.id.text);
        tv.setText(StringFormatter.getQuantityString2(R.plurals.x_minute, minutes, minutes));
        // The tag is what onClick reads back to learn which count was chosen.
        tv.setTag(minutes);
        tv.setOnClickListener(this);
        layout.addView(item);
    }

    public int getMinutes()
    {
        return minutes;
    }

    /**
     * Takes any int, not only one of the dialog's choices, and refreshes the label at once.
     */
    public void setMinutes(int minutes)
    {
        this.minutes = minutes;
        updateLabel();
    }

}
