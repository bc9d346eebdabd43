/*
 * Exposes a bridge schedule for display, mapping null flags to false and null enums to an empty
 * string. It also turns the local start of absolute or randomized time patterns into a Date.
 * Deletion goes through the schedule interaction of the shared bridge connection.
 */
package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.domain.resource.Schedule;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.AbsoluteTimePattern;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.RandomizedTimePattern;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.TimePattern;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.TimePatternDate;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;

import java.util.Calendar;
import java.util.Date;

public class ScheduleInfo {
    private Schedule schedule;

    public ScheduleInfo(Schedule schedule) {
        this.schedule = schedule;
    }

    public String getName() {
        return schedule.getName();
    }

    public String getDescription() {
        return schedule.getDescription();
    }

    public boolean isAutoDelete() {
        return schedule.getAutoDelete() == null ? false : schedule.getAutoDelete().booleanValue();
    }

    public Date getCreationTime() {
        return schedule.getCreationTime();
    }

    /**
     * Gives an empty string when the schedule has no UTC time or that time has no type.
     */
    public String getUtcTimeType() {
        return schedule.getUtcTime() != null ? schedule.getUtcTime().getType() != null
                ? schedule.getUtcTime().getType().name() : ""
                : "";
    }

    public boolean isRecycle() {
        return schedule.getRecycle() != null ? schedule.getRecycle()
                .booleanValue() : false;
    }

    public String getStatus() {
        return schedule.getStatus() != null ? schedule.getStatus().name() : "";
    }

    /**
     * Only absolute and randomized patterns carry a start date here; a null pattern or any other
     * pattern type yields null.
     */
    public Date getLocalStartDate() {
        TimePattern timePattern = schedule.getLocalTime();
        if (timePattern != null) {
            if (timePattern instanceof AbsoluteTimePattern) {
                return toDate(((AbsoluteTimePattern) timePattern).getStartDate());
            } else if (timePattern instanceof RandomizedTimePattern) {
                return toDate(
                        ((RandomizedTimePattern) timePattern).getStartDate());
            }
        }
        return null;
    }

    /**
     * Copies the pattern's month, day, year, hour, minute and seconds into a Calendar from
     * Calendar.getInstance, so the result is read in the default time zone. A null date gives
     * null.
     */
    private Date toDate(TimePatternDate date) {
        Date dateResult = null;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, date.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
            calendar.set(Calendar.YEAR, date.getYear());
            calendar.set(Calendar.HOUR_OF_DAY, date.getHour());
            calendar.set(Calendar.MINUTE, date.getMinute());
            calendar.set(Calendar.SECOND, date.getSeconds());
            dateResult = calendar.getTime();
        }
        return dateResult;
    }

    public String getId() {
        return schedule.getIdentifier();
    }

    /**
     * Returns the schedule interaction's delete result and passes the callback on.
     */
    public boolean delete(BridgeOperationCallback callback) {
        return BridgeConnectionManager.getInstance().getScheduleInteraction().deleteSchedule(schedule, callback);
    }
}
