/*
 * Static helpers that record color and mood picker actions under the Firebase event name
 * "color_and_mood_picker" through AnalyticsTracker.getInstance, so the tracker must be initialised
 * first. Several helpers end their event text in "group" or "light", chosen by the inGroup flag,
 * and brightness goes as an int value instead of as text.
 */
package com.torvalix.norrimex.analytics;

public class ColorPickerEvents {
    public static void openLightPicker() {
        AnalyticsTracker.getInstance().logClick("color_and_mood_picker", "light_picker");
    }

    /**
     * Logs two events, a general one and one with the mood name appended. For example, mood
     * "Relax" in a group gives "mood_selected_in_group" and then "mood_selected_in_group_Relax".
     */
    public static void moodSelected(String moodName, boolean inGroup) {
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "mood_selected_in_" + (inGroup ? "group" : "light"));
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "mood_selected_in_" + (inGroup ? "group_" : "light_") + moodName);
    }

    public static void popularColorSelected(boolean inGroup) {
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "popular_color_selected_in_" + (inGroup ? "group" : "light"));
    }

    public static void lightPickerSelection(int selectionSize) {
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "light_picker_selection");
    }

    public static void colorSelected(boolean inGroup) {
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "color_selected_in_" + (inGroup ? "group" : "light"));

    }

    /**
     * The brightness is stored as the int value of the key "brightness", not as part of the event
     * text.
     */
    public static void brightnessChanged(int newBrightness) {
        AnalyticsTracker.getInstance().logInt("color_and_mood_picker", "brightness", newBrightness);
    }

    public static void whiteSelected(boolean inGroup) {
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "white_selected_in_" + (inGroup ? "group" : "light"));
    }

    public static void rawRgbSelected(boolean inGroup) {
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "raw_rgb_selected_in_" + (inGroup ? "group" : "light"));
    }

    public static void rawCtSelected(boolean inGroup) {
        AnalyticsTracker.getInstance().logEvent("color_and_mood_picker", "raw_ct_selected_in_" + (inGroup ? "group" : "light"));
    }
}
