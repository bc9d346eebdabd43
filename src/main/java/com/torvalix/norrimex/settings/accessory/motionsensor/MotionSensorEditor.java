/*
 * Runs the motion sensor settings screen: the sensor's name, its day, night and no-motion
 * behaviours, its time window and off delay, and labels for its sensitivity settings, all written
 * back to the SensorScene on save. Each behaviour is a row in one of three LinearLayouts, and the
 * row's tag is a ScheduledAction, so the rows themselves are the working model. populate fills the
 * rows from the sensor, group and mood pickers add or change them, and collectBehaviors turns the
 * tags back into lists. TimeRangePicker and AfterMinutesPicker hold the window and delay until
 * save, while a rename is sent on its own with a separate callback.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.common.DialogHelper;
import com.torvalix.common.util.Toaster;
import com.torvalix.a.e.scheduling.DayPeriod;
import com.torvalix.a.e.scheduling.RuleScheduler;
import com.torvalix.a.e.scheduling.ScheduledAction;
import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.color_and_mood.MoodPicker;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.factory.NavigationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MotionSensorEditor implements View.OnClickListener
{
    private TextView     nameLabel;
    private EditText     nameInput;
    private View         headerView;
    private BaseHueActivity activity;
    private SensorScene      sensor;
    /**
     * Passed to sensor.schedule on save, with its onComplete called directly just before.
     */
    private       BridgeOperationCallback saveCallback;
    private final View                    root;
    private LinearLayout dayBehaviorList;
    private View         dayBehaviorEmpty;

    private LinearLayout nightBehaviorList;
    private View         nightBehaviorEmpty;

    private LinearLayout noMotionBehaviorList;
    private View         noMotionBehaviorEmpty;
    /**
     * Set only in the default-behaviour flow and never reset. After that, every day or night row
     * added while the no-motion list is empty also seeds a turn-off row for its group.
     */
    private boolean      defaultsEnabled = false;
    private TextView     motionSensitivityValue;
    private TextView     minLightValue;

    /**
     * Close leaves edit mode without saving, and done sends the trimmed name through saveName.
     */
    private View.OnClickListener headerClickListener = view -> {
        switch (view.getId())
        {
        case R.id.close:
            exitEditMode();
            break;
        case R.id.done:
            saveName();
            break;
        case R.id.edit:
            enterEditMode();
            break;
        }
    };
    private TimeRangePicker timeRangePicker;
    private AfterMinutesPicker afterMinutesPicker;

    public MotionSensorEditor(BaseHueActivity mHueActivity, View view, SensorScene mSceneMotion, BridgeOperationCallback mSaveCallback)
    {
        activity = mHueActivity;
        root = view;
        sensor = mSceneMotion;
        saveCallback = mSaveCallback;
        // The pickers must be built before populate, because populate sets the time range and off
        // delay on them.
        initHeader();
        initBehaviorViews();
        initSensitivity();
        timeRangePicker = new TimeRangePicker(mHueActivity, view);
        afterMinutesPicker = new AfterMinutesPicker(mHueActivity, view);
        populate();
    }

    private void populate()
    {
        // Runs before any of the sensor's actions or time window are read below.
        RuleScheduler.restore(sensor);
        applyTimeRange();
        populateDayList();
        populateNightList();
        populateNoMotionList();
        refreshVisibility();
        // With no stored day actions, the user is asked to pick a group, and default day and night
        // rows are added for it.
        if (sensor.getDayActions() == null || sensor.getDayActions().isEmpty())
        {
            addDefaultBehaviors();
        }
    }

    /**
     * Only the sensitivity labels are rebuilt for the new sensor, and the name, lists and times on
     * screen stay as they are.
     */
    public void setSensor(SensorScene mSensor)
    {
        sensor = mSensor;
        initSensitivity();
    }

    // Prefills day and night behaviours for the first picked group
    private void addDefaultBehaviors()
    {
        // One group is picked. defaultsEnabled is set first, so the day row also seeds a
        // no-motion row for the same group.
        new DevicePicker<LightGroup>(DevicePicker.MODE_PICK_GROUP, activity, list -> {
            defaultsEnabled = true;
            addTuple(dayBehaviorList, list.get(0), LightingPreset.RELAX);
            addTuple(nightBehaviorList, list.get(0), LightingPreset.LAZY);
        }).setSingleSelect(true)
                .show();
    }

    private void applyTimeRange()
    {
        // A null window keeps the picker's current times, which are 08:00 to 23:00 on a fresh
        // picker.
        DayPeriod range = sensor.getTimeWindow();
        if (range != null)
        {
            timeRangePicker.setTimes(range.dayStartHour, range.dayEndHour, range.dayStartMinute, range.dayEndMinute);
        }
    }

    private void populateList(LinearLayout layout, List<ScheduledAction> actions)
    {
        // A null list keeps the rows the layout already has, while a non-null one replaces them
        // and skips actions that lack a group or a mood.
        if (actions != null)
        {
            layout.removeAllViews();
            for (ScheduledAction action : actions)
            {
                if (action.mood != null && action.group != null)
                {
                    addTuple(layout, action.group, action.mood);
                }
            }
        }
    }

    private void populateDayList()
    {
        populateList(dayBehaviorList, sensor.getDayActions());
    }

    private void populateNightList()
    {
        populateList(nightBehaviorList, sensor.getNightActions());
    }

    private void populateNoMotionList()
    {
        if (sensor.getOffActions() != null)
        {
            noMotionBehaviorList.removeAllViews();
            for (ScheduledAction action : sensor.getOffActions())
            {
                // One delay serves all no-motion rows, so the last action's minutes end up shown,
                // even for an action whose group is null.
                afterMinutesPicker.setMinutes(action.afterTimeMinutes);
                if (action.group != null)
                {
                    addNoMotionDevice(action.group);
                }
            }
        }
    }

    private void initHeader()
    {
        headerView = root.findViewById(R.id.edit_name_parent_ll);

        ImageView leftIcon = (ImageView) headerView.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.ic_motion_sensor);

        nameLabel = (TextView) headerView.findViewById(R.id.element_name);
        nameLabel.setText(sensor.getPresenceName());
        nameInput = (EditText) headerView.findViewById(R.id.element_name_et);
        nameInput.setText(sensor.getPresenceName());

        root.findViewById(R.id.save_button).setOnClickListener(this);
        headerView.findViewById(R.id.close).setOnClickListener(headerClickListener);
        headerView.findViewById(R.id.edit).setOnClickListener(headerClickListener);
        headerView.findViewById(R.id.done).setOnClickListener(headerClickListener);

        // Starts the header in display mode, with the name label and edit button shown.
        exitEditMode();
    }

    private void initBehaviorViews()
    {
        dayBehaviorEmpty = root.findViewById(R.id.day_behavior_empty);
        nightBehaviorEmpty = root.findViewById(R.id.night_behavior_empty);
        noMotionBehaviorEmpty = root.findViewById(R.id.no_motion_behavior_empty);

        dayBehaviorEmpty.setOnClickListener(this);
        nightBehaviorEmpty.setOnClickListener(this);
        noMotionBehaviorEmpty.setOnClickListener(this);

        dayBehaviorList = (LinearLayout) root.findViewById(R.id.motion_sensor_day_behavior_ll);
        nightBehaviorList = (LinearLayout) root.findViewById(R.id.motion_sensor_night_behavior_ll);
        noMotionBehaviorList = (LinearLayout) root.findViewById(R.id.motion_sensor_nomotion_behavior_ll);

        root.findViewById(R.id.add_night_behavior_plus).setOnClickListener(this);
        root.findViewById(R.id.add_day_behavior_plus).setOnClickListener(this);
        root.findViewById(R.id.add_no_motion_plus).setOnClickListener(this);

        // These open help or the sensitivity screens through onClick.
        root.findViewById(R.id.trigger_motion_rule_heading).setOnClickListener(this);
        root.findViewById(R.id.motion_sensitivity).setOnClickListener(this);
        root.findViewById(R.id.light_sensitivity).setOnClickListener(this);
    }

    private void initSensitivity()
    {
        motionSensitivityValue = (TextView) root.findViewById(R.id.motion_sensitivity_value);
        minLightValue = (TextView) root.findViewById(R.id.min_light_sensitivity_value);

        // Example: a stored threshold of 20000 is above 15000 and at most 30000, so the
        // CLEAR_LIGHT label is shown.
        minLightValue.setText(LightLevel.fromLux(sensor.getLightThreshold()).labelRes);
        motionSensitivityValue.setText(Sensitivity.fromLevel(sensor.getSensitivity()).labelRes);
    }

    private void enterEditMode()
    {
        // Puts the cursor after the last character.
        nameInput.setSelection(nameInput.getText().length());
        nameLabel.setVisibility(View.GONE);
        headerView.findViewById(R.id.edit).setVisibility(View.GONE);
        headerView.findViewById(R.id.done).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.close).setVisibility(View.VISIBLE);
        nameInput.setVisibility(View.VISIBLE);
        nameInput.requestFocus();
        Toaster.showKeyboard(nameInput, activity);
    }

    private void exitEditMode()
    {
        Toaster.hideKeyboard(nameInput, activity);
        nameInput.setVisibility(View.GONE);
        headerView.findViewById(R.id.done).setVisibility(View.GONE);
        headerView.findViewById(R.id.close).setVisibility(View.GONE);
        headerView.findViewById(R.id.edit).setVisibility(View.VISIBLE);
        nameLabel.setVisibility(View.VISIBLE);
    }

    private void saveName()
    {
        String name = nameInput.getText().toString().trim();
        // The comparison is made after trimming, so "Hall " typed over "Hall" counts as unchanged
        // and only leaves edit mode.
        if (name.equals(sensor.getPresenceName()))
        {
            exitEditMode();
        }
        else
        {
            // The progress dialog appears only when renamePresence returns true, and the callback
            // then hides it and leaves edit mode.
            if (sensor.renamePresence(name, createSaveCallback()))
            {
                Toaster.hideKeyboard(nameInput, activity);
                activity.showProgressDialog(R.string.please_wait);
            }
        }
    }

    private void addBehavior(LinearLayout behaviorList)
    {
        // The picked group gets a behaviour.
        new DevicePicker<LightGroup>(DevicePicker.MODE_PICK_GROUP, activity, list -> pickMood(behaviorList, list.get(0), null))
                .setSingleSelect(true)
                .show();
    }

    /**
     * With a null tuple, the chosen mood creates or updates the group's row through addTuple. With
     * a row given, the mood is rebound onto that row in place.
     */
    private void pickMood(LinearLayout layout, LightGroup group, View tuple)
    {
        new MoodPicker(activity, mood -> {
            if (tuple == null)
            {
                addTuple(layout, group, mood);
            }
            else
            {
                bindTuple(layout, group, mood, tuple);
            }
        }).setDevice(group)
                .show();
    }

    private void addTuple(LinearLayout layout, LightGroup group, LightingPreset mood)
    {
        // findOrCreateTuple reuses a row for the same group, so each group gets at most one row
        // per list here, and a new mood for it replaces the old one.
        bindTuple(layout, group, mood, findOrCreateTuple(layout, group));
        if (defaultsEnabled && noMotionBehaviorList.getChildCount() == 0)
        {
            addNoMotionDevice(group);
        }
        refreshVisibility();
    }

    /**
     * A new row is appended at the bottom and added to the layout before the caller binds its tag.
     */
    private View findOrCreateTuple(LinearLayout layout, LightGroup group)
    {
        if (layout.getChildCount() > 0)
        {
            for (int i = 0; i < layout.getChildCount(); i++)
            {
                View child = layout.getChildAt(i);
                // Relies on every row's tag being a ScheduledAction with a group, which bindTuple
                // and addNoMotionDevice set right after a row is created.
                if (((ScheduledAction) child.getTag()).group.getId().equals(group.getId()))
                    return child;
            }
        }
        View tuple = LayoutInflater.from(layout.getContext()).inflate(R.layout.motion_sensor_behavior_tuple, layout, false);
        layout.addView(tuple);
        return tuple;
    }

    private void bindTuple(LinearLayout layout, LightGroup group, LightingPreset mood, View tuple)
    {
        TextView text = (TextView) tuple.findViewById(R.id.text);
        // Example: a group named "Hall" with RELAX reads "Hall - relax".
        text.setText(group.getName() + " - " + mood.name().toLowerCase());
        text.setCompoundDrawablesWithIntrinsicBounds(group.getOnIconRes(), 0, 0, 0);
        // The tag is the action that collectBehaviors saves, and its delay is 0 because delays
        // apply only to no-motion rows.
        tuple.setTag(new ScheduledAction(group, mood, 0));
        // The listener is replaced on each bind, so clicks act on the current group and row.
        View.OnClickListener listener = tupleListener(layout, group, tuple);
        tuple.findViewById(R.id.delete).setOnClickListener(listener);
        text.setOnClickListener(listener);
    }

    private void pickNoMotionDevice()
    {
        // The picker is single-select, and only the first group in the returned list is used.
        new DevicePicker<LightGroup>(DevicePicker.MODE_PICK_GROUP, activity, list -> addNoMotionDevice(list.get(0)))
                .setSingleSelect(true)
                .show();
    }

    private void addNoMotionDevice(LightGroup group)
    {
        View tuple = findOrCreateTuple(noMotionBehaviorList, group);

        TextView text = (TextView) tuple.findViewById(R.id.text);
        text.setText(activity.getString(R.string.turn_off) + " " + group.getName());
        text.setCompoundDrawablesWithIntrinsicBounds(group.getOnIconRes(), 0, 0, 0);

        // collectBehaviors replaces these minutes with the picker's value at save time, so the
        // delay shown when saving is the one used.
        tuple.setTag(new ScheduledAction(group, null, afterMinutesPicker.getMinutes()));
        tuple.findViewById(R.id.delete).setOnClickListener(v -> {
            // Removing a row changes only the screen, and the sensor is updated on the next save.
            noMotionBehaviorList.removeView(tuple);
            refreshVisibility();
        });
        refreshVisibility();
    }

    private void refreshVisibility()
    {
        setEmptyVisibility(dayBehaviorList, dayBehaviorEmpty);
        setEmptyVisibility(nightBehaviorList, nightBehaviorEmpty);
        setEmptyVisibility(noMotionBehaviorList, noMotionBehaviorEmpty);
    }

    /**
     * The placeholder also accepts clicks to add a first behaviour, as handled in onClick.
     */
    private void setEmptyVisibility(LinearLayout layout, View empty)
    {
        if (layout.getChildCount() == 0)
        {
            empty.setVisibility(View.VISIBLE);
        }
        else
        {
            empty.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener tupleListener(LinearLayout layout, LightGroup group, View tuple)
    {
        return v -> {
            if (v.getId() == R.id.text)
            {
                pickMood(layout, group, tuple);
            }
            else if (v.getId() == R.id.delete)
            {
                // Same as for no-motion rows: the sensor keeps this action until save.
                layout.removeView(tuple);
                refreshVisibility();
            }
        };
    }

    private BridgeOperationCallback createSaveCallback()
    {
        return new BridgeOperationCallback()
        {
            @Override
            public void onResult(boolean success, int bridgeCode, Map<String, String> errors)
            {
            }

            @Override
            public void onUiResult(boolean success, int bridgeCode, Map<String, String> errors)
            {
                // The UI is touched only while the activity is alive, but the toast below is shown
                // either way.
                if (!activity.isDestroyed())
                {
                    activity.hideProgressDialog();
                    exitEditMode();
                    if (success)
                    {
                        // The label takes the trimmed input that was sent.
                        nameLabel.setText(nameInput.getText().toString().trim());
                    }
                }
                Toaster.showToast(activity, success ? R.string.updated_successfully : R.string.some_error);
            }

            @Override
            public void onComplete()
            {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    private void showHelp()
    {
        // The message joins two strings with a blank line between them, and the dialog has a
        // single OK button.
        DialogHelper.showAlertDialog(new DialogHelper.DialogConfig(1, activity.getString(R.string.motion_behavior),
                activity.getString(R.string.motion_behavior_explain) + "\n\n" + activity.getString(R.string.only_when_group_off),
                activity.getString(R.string.ok), null, null, null), activity);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        // The plus button and the empty placeholder of each list start the same add flow.
        case R.id.add_day_behavior_plus:
        case R.id.day_behavior_empty:
            addBehavior(dayBehaviorList);
            break;
        case R.id.add_night_behavior_plus:
        case R.id.night_behavior_empty:
            addBehavior(nightBehaviorList);
            break;
        case R.id.add_no_motion_plus:
        case R.id.no_motion_behavior_empty:
            pickNoMotionDevice();
            break;
        case R.id.light_sensitivity:
            NavigationManager.openMinLightSensitivity(activity, sensor);
            break;
        case R.id.motion_sensitivity:
            NavigationManager.openMotionSensitivity(activity, sensor);
            break;
        case R.id.trigger_motion_rule_heading:
            showHelp();
            break;
        case R.id.save_button:
            save();
            break;
        }
    }

    private void save()
    {
        // Nothing is saved or scheduled when collectBehaviors refuses.
        if (collectBehaviors())
        {
            // saveCallback's onComplete is called before scheduling starts, and the same callback
            // is then passed to schedule.
            saveCallback.onComplete();
            sensor.schedule(saveCallback);
        }
    }

    private boolean collectBehaviors()
    {
        boolean allSet = false;
        // At least one day or night row is required, and no-motion rows alone are refused with a
        // toast.
        if (dayBehaviorList.getChildCount() == 0 && nightBehaviorList.getChildCount() == 0)
        {
            Toaster.showToast(activity, R.string.pleae_add_behavior);
        }
        else
        {
            // The arguments come in the same order setTimes takes them: both hours, then both
            // minutes.
            sensor.setTimeWindow(new DayPeriod(timeRangePicker.getStartHour(), timeRangePicker.getEndHour(), timeRangePicker.getStartMinute(), timeRangePicker.getEndMinute()));
            if (dayBehaviorList.getChildCount() > 0)
            {
                List<ScheduledAction> actions = new ArrayList<>();
                // Rows are read top to bottom, so each saved list follows the order on screen.
                for (int i = 0; i < dayBehaviorList.getChildCount(); i++)
                {
                    actions.add((ScheduledAction) dayBehaviorList.getChildAt(i).getTag());
                }
                sensor.setDayActions(actions);
            }
            else
            {
                // An empty list is stored as null, not as an empty list.
                sensor.setDayActions((List<ScheduledAction>) null);
            }

            if (nightBehaviorList.getChildCount() > 0)
            {
                List<ScheduledAction> actions = new ArrayList<>();
                for (int i = 0; i < nightBehaviorList.getChildCount(); i++)
                {
                    actions.add((ScheduledAction) nightBehaviorList.getChildAt(i).getTag());
                }
                sensor.setNightActions(actions);
            }
            else
            {
                sensor.setNightActions((List<ScheduledAction>) null);
            }

            if (noMotionBehaviorList.getChildCount() > 0)
            {
                List<ScheduledAction> actions = new ArrayList<>();
                for (int i = 0; i < noMotionBehaviorList.getChildCount(); i++)
                {
                    ScheduledAction action = (ScheduledAction) noMotionBehaviorList.getChildAt(i).getTag();
                    // Every off action gets the single picker delay. For example, with 10 chosen,
                    // a row loaded with 5 is saved with 10.
                    action.afterTimeMinutes = afterMinutesPicker.getMinutes();
                    actions.add(action);
                }
                sensor.setOffActions(actions);
            }
            else
            {
                sensor.setOffActions((List<ScheduledAction>) null);
            }
            // Set on every successful collect, whatever the lists contain.
            sensor.setGroupOff(true);
            allSet = true;
        }
        // True only once the time window and all three lists have been written.
        return allSet;
    }
}
