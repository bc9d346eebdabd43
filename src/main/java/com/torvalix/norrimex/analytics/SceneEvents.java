/*
 * Static helpers that record scene dialog, palette, shuffle and animated-scene actions under the
 * Firebase event name "scene" through AnalyticsTracker.getInstance, which must already be
 * initialised. Clicks go through logClick or logClickIn, which add "_clicked", and logClickIn also
 * adds an "_in_" context. Outcomes and screens shown use logEvent. Numbers such as the selected
 * light count, custom scene count, brightness and animation duration go as int bundle values.
 * animatedScene splits one animated-scene run into four events, so strategy, duration, speed and
 * effect are each recorded.
 */
package com.torvalix.norrimex.analytics;

public class SceneEvents {
    public static void becomeProInDialog() {
        AnalyticsTracker.getInstance().logClick("scene", "become_pro_in_dialog");
    }

    public static void dialogOpened(String from) {
        AnalyticsTracker.getInstance().logEvent("scene", "dialog_opened_" + from);
    }

    /**
     * Uses logString, so action becomes the value of the key "selection" rather than part of the
     * event text.
     */
    public static void sceneSelection(String action, String context) {
        AnalyticsTracker.getInstance().logString("scene", "selection", action);
    }

    /**
     * The selected count is stored as the int value of the key "light_selection".
     */
    public static void lightSelection(String context, int selectedSize) {
        AnalyticsTracker.getInstance().logInt("scene", "light_selection", selectedSize);
    }

    /**
     * The four events record strategy, duration, speed model and interpolation, in that order.
     */
    public static void animatedScene(String strategy, long duration, String model, String interpolation) {
        AnalyticsTracker.getInstance().logEvent("scene", "animated_scene_" + strategy);
        // The cast applies to duration before the division, and integer division truncates; a
        // duration of 90500 gives 90.
        AnalyticsTracker.getInstance().logInt("scene", "anim_scene_duration", (int) duration / 1000);
        AnalyticsTracker.getInstance().logEvent("scene", "anim_scene_speed_" + model);
        AnalyticsTracker.getInstance().logEvent("scene", "anim_scene_effect_" + interpolation);
    }

    /**
     * The boolean is concatenated as text, giving "pallette_shuffle_true" or
     * "pallette_shuffle_false".
     */
    public static void palletteShuffle(boolean newValue) {
        AnalyticsTracker.getInstance().logEvent("scene", "pallette_shuffle_" + newValue);
    }

    public static void customSceneCount(int size) {
        AnalyticsTracker.getInstance().logInt("scene", "custom_scene_count", size);
    }

    public static void tryShuffleInDialog() {
        AnalyticsTracker.getInstance().logClick("scene", "try_shuffle_in_dialog");
    }

    /**
     * The context is embedded; context "editor" gives "shuffle_in_editor_clicked".
     */
    public static void shuffle(String context) {
        AnalyticsTracker.getInstance().logClickIn("scene", "shuffle", context);
    }

    /**
     * The new brightness is stored as the int value of the key "brightness".
     */
    public static void brightnessChanged(String context, int newBrightness) {
        AnalyticsTracker.getInstance().logInt("scene", "brightness", newBrightness);
    }

    public static void animateScene() {
        AnalyticsTracker.getInstance().logClick("scene", "animate_scene");
    }

    public static void lightPicker(String context) {
        AnalyticsTracker.getInstance().logClickIn("scene", "light_picker", context);
    }

    public static void tryAnimateDialogShown() {
        AnalyticsTracker.getInstance().logEvent("scene", "try_animate_dialog_shown");
    }

    /**
     * The caller string fills the "_in_" slot; from "home" gives "overflow_menu_in_home_clicked".
     */
    public static void overflowMenu(String from) {
        AnalyticsTracker.getInstance().logClickIn("scene", "overflow_menu", from);
    }

    public static void tryAnimate() {
        AnalyticsTracker.getInstance().logClick("scene", "try_animate");
    }

    /**
     * The feature string is embedded the same way, giving
     * "dialog_closed_without_selection_in_<feature>_clicked".
     */
    public static void dialogClosedWithoutSelection(String feature) {
        AnalyticsTracker.getInstance().logClickIn("scene", "dialog_closed_without_selection", feature);
    }

    public static void runInBackground() {
        AnalyticsTracker.getInstance().logClick("scene", "run_in_background");
    }

    public static void customScene(String from) {
        AnalyticsTracker.getInstance().logEvent("scene", "custom_scene_" + from);
    }

    public static void palletteUsed() {
        AnalyticsTracker.getInstance().logEvent("scene", "pallette_used");
    }

    public static void palletteShowed(String from) {
        AnalyticsTracker.getInstance().logEvent("scene", "pallette_showed_" + from);
    }

    public static void animatedSceneCustomDuration() {
        AnalyticsTracker.getInstance().logEvent("scene", "animated_scene_custom_duration");
    }

    public static void openedAnimEffectExplainer(String from) {
        AnalyticsTracker.getInstance().logEvent("scene", "opened_anim_scene_effect_explainer_" + from);
    }

    public static void showAdvancedAnimScene() {
        AnalyticsTracker.getInstance().logEvent("scene", "anim_scene_show_advanced");
    }

    public static void animSceneStoppedOutOfHome() {
        AnalyticsTracker.getInstance().logEvent("scene", "anim_scene_stopped_out_of_home");
    }

    public static void animSceneConnectLocal() {
        AnalyticsTracker.getInstance().logClick("scene", "anim_scene_connect_local");
    }

    public static void animSceneShownOutOfHome() {
        AnalyticsTracker.getInstance().logEvent("scene", "anim_scene_shown_out_of_home");
    }

    public static void playedAnimEffectExplainer() {
        AnalyticsTracker.getInstance().logEvent("scene", "played_anim_scene_effect_explainer");
    }

    public static void faderUsed() {
        AnalyticsTracker.getInstance().logEvent("scene", "fader_used");
    }

    public static void animSceneCrossFadeExplain() {
        AnalyticsTracker.getInstance().logClick("scene", "anim_scene_cross_fade_explain");
    }
}
