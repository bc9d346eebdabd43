/*
 * Holds one schedule: an id, a name, a type code, a timer length in minutes, a weekday bit mask, a
 * time of day, a shortcut action, a visibility flag and parent and child links. It turns itself
 * into a JSON string and back, and copy() works by that round trip. The enabled flag is not a
 * field: it is read and written in SharedPrefManager under the id. setEnabled and delete also
 * apply to each child id parsed from the comma-separated childIds string. Equality and hash code
 * use the id alone.
 */
package com.torvalix.norrimex.pro.schedule;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule2 {

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TIMER_MIN = "timerMin";
    private static final String KEY_ALL_DAYS = "allDays";
    private static final String KEY_ACTION = "action";
    private static final String KEY_HOUR_OF_DAY = "hourOfDay";
    private static final String KEY_MINUTE_OF_DAY = "minuteOfDay";
    private static final String KEY_VISIBLE = "isVisible";
    private static final String KEY_CHILD_IDS = "children";
    private static final String KEY_PARENT = "parent";

    private int id;
    private String name;

    /**
     * New schedules start with this default action; fromJson replaces it with the stored one.
     */
    private ShortcutAction action = new ShortcutAction("", 8, -1, "");
    private boolean visible = true;

    /**
     * Type code: hasTimeOfDay is true for 1 and 3, isCombinedType for 3 and isDurationType for 2,
     * so getDisplayText shows a clock time for 1 and 3 and a minute count otherwise.
     */
    private int type;

    // Duration
    private int timerMinutes;

    // Schedules and trigger
    private int allDays;
    /**
     * hourOfDay and minuteOfDay are used by toCalendar and getTimeText; toCalendar puts hourOfDay
     * into Calendar.HOUR_OF_DAY, the 24-hour field.
     */
    private int hourOfDay;
    private int minuteOfDay;

    // other schedules attached
    private int parent;
    /**
     * Child ids joined by commas, for example "12,15". Null or empty means no children.
     * setChildIds and removeChild write it, and getChildIds parses it.
     */
    private String childIds;

    /**
     * Days are set before the type, so a new schedule of any type starts on Monday to Friday.
     * fromJson later overwrites allDays with the stored mask.
     */
    public Schedule2(int type) {
        setDefaultDays();
        this.type = type;
    }

    public int getTimerMinutes() {
        return timerMinutes;
    }

    public Schedule2 setTimerMinutes(int timerMinutes) {
        this.timerMinutes = timerMinutes;
        return this;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public Schedule2 setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
        return this;
    }

    public int getMinuteOfDay() {
        return minuteOfDay;
    }

    public Schedule2 setMinuteOfDay(int minuteOfDay) {
        this.minuteOfDay = minuteOfDay;
        return this;
    }

    public int getId() {
        return id;
    }

    public Schedule2 setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * Never returns null: a schedule with no name gives "".
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public Schedule2 setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * The flag lives in shared preferences under the id, so every Schedule2 object with the same
     * id sees the same state.
     */
    public boolean isEnabled() {
        return SharedPrefManager.getInstance().isScheduleOn(id);
    }

    /**
     * Writes the same flag for each child id too, so a combined schedule and its children switch
     * on and off together.
     */
    public Schedule2 setEnabled(boolean enabled) {
        SharedPrefManager.getInstance().setScheduleOn(id, enabled);
        if (hasChildren()) {
            int[] childIds = getChildIds();
            for (int i = 0; i < childIds.length; i ++) {
                SharedPrefManager.getInstance().setScheduleOn(childIds[i], enabled);
            }
        }
        return this;
    }

    public ShortcutAction getAction() {
        return action;
    }

    /**
     * Days are bits of allDays indexed by the day value. Callers pass Calendar day constants, as
     * setDefaultDays and getDaysText do.
     */
    public void addDay(int day) {
        allDays = AndroidVersions.setBit(allDays, day);
    }

    public void removeDay(int day) {
        allDays = AndroidVersions.clearBit(allDays, day);
    }

    public boolean hasDay(int day) {
        return AndroidVersions.isBitSet(allDays, day);
    }

    /**
     * Lists days from Sunday to Saturday whatever order they were added in. The default mask gives
     * "Mon, Tue, Wed, Thu, Fri", and an empty mask gives "".
     */
    public String getDaysText() {
        StringBuilder builder = new StringBuilder("");

        appendDay(builder, Calendar.SUNDAY, "Sun");
        appendDay(builder, Calendar.MONDAY, "Mon");
        appendDay(builder, Calendar.TUESDAY, "Tue");
        appendDay(builder, Calendar.WEDNESDAY, "Wed");
        appendDay(builder, Calendar.THURSDAY, "Thu");
        appendDay(builder, Calendar.FRIDAY, "Fri");
        appendDay(builder, Calendar.SATURDAY, "Sat");

        return builder.toString();
    }

    /**
     * A separator goes in only when text is already present, so there is no leading ", ".
     */
    private void appendDay(StringBuilder builder, int day, String dayText) {
        if (hasDay(day)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(dayText);
        }
    }

    public boolean hasAnyDay() {
        return allDays != 0;
    }

    public boolean hasTimeOfDay() {
        return type == 1 || type == 3;
    }

    public boolean isCombinedType() {
        return type == 3;
    }

    public boolean isDurationType() {
        return type == 2;
    }

    /**
     * Afterwards the seven day bits are Monday to Friday set and the weekend cleared, whatever
     * they held before, so this also works as a reset.
     */
    public void setDefaultDays() {
        addDay(Calendar.MONDAY);
        addDay(Calendar.TUESDAY);
        addDay(Calendar.WEDNESDAY);
        addDay(Calendar.THURSDAY);
        addDay(Calendar.FRIDAY);

        removeDay(Calendar.SATURDAY);
        removeDay(Calendar.SUNDAY);
    }

    /**
     * A JSONException is only printed, and the JSON built so far is still returned. A null name or
     * childIds leaves that key out, because org.json's put with a null value removes the key;
     * fromJson reads such a key back as "".
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ID, id);
            json.put(KEY_NAME, name);
            json.put(KEY_TYPE, type);

            json.put(KEY_TIMER_MIN, timerMinutes);

            json.put(KEY_ALL_DAYS, allDays);
            // The action is nested as its own JSON string, which fromJson turns back into an
            // action with the ShortcutAction string constructor.
            json.put(KEY_ACTION, action.toJson());
            json.put(KEY_HOUR_OF_DAY, hourOfDay);
            json.put(KEY_MINUTE_OF_DAY, minuteOfDay);
            json.put(KEY_VISIBLE, visible);
            json.put(KEY_CHILD_IDS, childIds);
            json.put(KEY_PARENT, parent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * The keys id, type, timerMin, allDays, action, hourOfDay and minuteOfDay are required: if any
     * of them is missing or malformed, the result is null. The keys name (default ""), isVisible
     * (true), children ("") and parent (0) are optional. The type passed to the constructor only
     * sets defaults; all of them are overwritten here.
     */
    public static Schedule2 fromJson(final String json) {
        Schedule2 schedule = new Schedule2(1);

        try {
            JSONObject jsonObject = new JSONObject(json);

            schedule.id = jsonObject.getInt(KEY_ID);
            schedule.name = jsonObject.optString(KEY_NAME, "");
            schedule.type = jsonObject.getInt(KEY_TYPE);

            schedule.timerMinutes = jsonObject.getInt(KEY_TIMER_MIN);

            schedule.allDays = jsonObject.getInt(KEY_ALL_DAYS);
            schedule.action = new ShortcutAction(jsonObject.getString(KEY_ACTION));
            schedule.hourOfDay = jsonObject.getInt(KEY_HOUR_OF_DAY);
            schedule.minuteOfDay = jsonObject.getInt(KEY_MINUTE_OF_DAY);
            schedule.visible = jsonObject.optBoolean(KEY_VISIBLE, true);
            schedule.childIds = jsonObject.optString(KEY_CHILD_IDS, "");
            schedule.parent = jsonObject.optInt(KEY_PARENT, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers of fromJson and copy must be ready for null.
            schedule = null;
        }

        return schedule;
    }

    public String getDisplayText() {
        return hasTimeOfDay() ? getTimeText() : getDurationText();
    }

    @NonNull
    public String getDurationText() {
        // The plural form is chosen from timerMinutes, which also fills the placeholder, for
        // example 1 gives the singular and 5 the plural form.
        return StringFormatter.getQuantityString2(R.plurals.x_minute, timerMinutes, new Object[]{timerMinutes});
    }

    // Two-digit "HH : MM" text
    public String getTimeText() {
        // Each part is padded to two digits only when below 10, for example hour 9 and minute 5
        // give "09 : 05" and 14:30 gives "14 : 30".
        return (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + " : " +
                (minuteOfDay < 10 ? ("0" + minuteOfDay) : minuteOfDay);
    }

    /**
     * A deep copy made by serialising and parsing, so the copy shares no action object with the
     * original. It is null if parsing fails.
     */
    public Schedule2 copy() {
        return fromJson(toJson());
    }

    /**
     * Removes the schedule's own entry and each child's entry from shared preferences. The
     * childIds string on this object is left as it is.
     */
    public void delete() {
        SharedPrefManager.getInstance().deleteSchedule(id);
        if (hasChildren()) {
            int[] childIds = getChildIds();
            for (int i = 0; i < childIds.length; i ++) {
                SharedPrefManager.getInstance().deleteSchedule(childIds[i]);
            }
        }
    }

    /**
     * Keeps today's date and the current milliseconds, and only sets the hour and minute and sets
     * the seconds to zero. For 7:30 it gives today at 07:30:00 plus whatever milliseconds the
     * clock had.
     */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minuteOfDay);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * Ids below 1, including the default 0, mark a schedule that has not been saved yet.
     */
    public boolean isNew() {
        return id < 1;
    }

    public boolean hasChildren() {
        return childIds != null && !this.childIds.isEmpty();
    }

    /**
     * "12,15" gives {12, 15}, and null or "" gives an empty array. Each part must parse as a
     * decimal int, or Integer.valueOf throws NumberFormatException.
     */
    public int[] getChildIds() {
        int[] returnValue;
        if (hasChildren()) {
            String[] strings = this.childIds.split(",");
            returnValue = new int[strings.length];
            for (int i = 0 ; i < strings.length; i ++) {
                returnValue[i] = Integer.valueOf(strings[i]);
            }
        } else {
            returnValue = new int[0];
        }
        return returnValue;
    }

    public boolean isVisible() {
        return visible;
    }

    public Schedule2 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * {12, 15} gives "12,15", with no trailing comma. An empty array gives "", which hasChildren
     * treats as having no children.
     */
    public void setChildIds(int[] childIds) {
        String childIdsStr = "";
        for (int i = 0; i < childIds.length; i ++) {
            childIdsStr += childIds[i];
            if (i != childIds.length - 1) {
                childIdsStr += ",";
            }
        }
        this.childIds = childIdsStr;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public boolean hasParent() {
        return parent != 0;
    }

    public int getParent() {
        return parent;
    }

    /**
     * Removes only the first whole match. For "12,125", removing 12 turns ",12,125," into ",125,"
     * and leaves "125". Removing the only child turns ",12," into ",", whose length is 1, so the
     * result is "".
     */
    public void removeChild(int childId) {
        if (!TextUtils.isEmpty(this.childIds)) {
            // Pad with commas so only a whole id is matched
            String padded = ("," + this.childIds + ",").replaceFirst("," + childId + ",", ",");
            this.childIds = padded.length() > 1 ? padded.substring(1, padded.length() - 1) : "";
        }
    }

    /**
     * Only ids are compared, so two unsaved schedules, both with id 0, are equal, and an edited
     * copy equals its original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Schedule2 schedule = (Schedule2) o;

        return id == schedule.id;

    }

    @Override
    public int hashCode() {
        return id;
    }
}
