/*
 * Holds a daily time window as a start and an end hour and minute in final int fields, and
 * converts it to and from a JSON string of those four values. toJson and fromJson use the same
 * four keys, so a period written by one reads back through the other.
 */
package com.torvalix.a.e.scheduling;

import org.json.JSONObject;

public class DayPeriod {
    public final int dayStartHour;
    public final int dayEndHour;
    public final int dayStartMinute;
    public final int dayEndMinute;

    /**
     * The arguments come as both hours and then both minutes, not as a start pair followed by an
     * end pair, so new DayPeriod(7, 19, 30, 0) means 07:30 to 19:00.
     */
    public DayPeriod(int dayStartHour, int dayEndHour, int dayStartMinute, int dayEndMinute) {
        this.dayStartHour = dayStartHour;
        this.dayEndHour = dayEndHour;
        this.dayStartMinute = dayStartMinute;
        this.dayEndMinute = dayEndMinute;
    }

    /**
     * If building the object throws, the stack trace is printed and null is returned instead of a
     * string.
     */
    public String toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("dayStartHour", dayStartHour);
            result.put("dayEndHour", dayEndHour);
            result.put("dayStartMinute", dayStartMinute);
            result.put("dayEndMinute", dayEndMinute);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Malformed text, or a missing key or a value that can't be read as an int, is caught here, so
     * callers get null rather than an exception.
     */
    public static DayPeriod fromJson(String data) {
        DayPeriod period;
        try {
            JSONObject obj = new JSONObject(data);
            int dayStartHour = obj.getInt("dayStartHour");
            int dayEndHour = obj.getInt("dayEndHour");
            int dayStartMinute = obj.getInt("dayStartMinute");
            int dayEndMinute = obj.getInt("dayEndMinute");
            period = new DayPeriod(dayStartHour, dayEndHour, dayStartMinute, dayEndMinute);
        } catch (Exception e) {
            e.printStackTrace();
            period = null;
        }
        return period;
    }
}
