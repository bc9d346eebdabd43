/*
 * Moves the user between screens: most methods build an Intent, add extras and start it from the
 * given context, and a few build and show bottom-sheet dialogs directly. Many in-app screens share
 * one holder activity: buildFragmentHolderIntent packs an integer fragment id and an optional
 * argument bundle, and startWithTitle adds a resolved title before starting it. applyNewTaskFlag
 * is the shared step that lets the same methods run from contexts that are not activities. Most
 * external destinations (web pages, search, email, sharing, custom tabs) catch start failures and
 * log them to analytics, usually with a toast, instead of throwing. The class keeps no state
 * besides its log tag, so its methods can be called in any order.
 */
package com.torvalix.norrimex.factory;

import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.ScheduleUtils;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.SwitchWrapper;
import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.activities.ConnectionActivity;
import com.torvalix.norrimex.activities.FragmentHolderActivity;
import com.torvalix.norrimex.activities.MainActivity;
import com.torvalix.norrimex.activities.RemoteConnectionInterceptorActivity;
import com.torvalix.norrimex.activities.ShortcutsActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.PaymentEvents;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.control.SettingsFragment;
import com.torvalix.norrimex.control.group.GroupDetailsBottomSheetDialog;
import com.torvalix.norrimex.control.light_and_group.device_picker.DevicePicker;
import com.torvalix.norrimex.control.lights.LightDetailsDialog;
import com.torvalix.norrimex.control.pro.GroupFaderDialog;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.pro.donate.DonateActivity;
import com.torvalix.norrimex.pro.payment.ProPaymentActivity;
import com.torvalix.norrimex.pro.quickTiles.ui.QuickTileManageActivity;
import com.torvalix.norrimex.pro.schedule.Schedule2;
import com.torvalix.norrimex.pro.scene.AnimatedSceneCreatorActivity;
import com.torvalix.norrimex.pro.scene.SceneCreatorActivity;
import com.torvalix.norrimex.pro.scene.crossfader.SceneCrossFaderCreatorActivity;
import com.torvalix.norrimex.pro.scene.pallette.PallettePicker;

/**
 * Opens the app's activities, fragment screens and dialogs.
 */
public class NavigationManager {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String CS = "NavigationManager";

    /**
     * The from label is only written to the log, to show which caller asked for the connection
     * screen.
     */
    public static void openConnectionActivity(Context context, String from) {
        Logger.log(CS, "starting connection activity from " + from);

        Intent intent = new Intent(context, ConnectionActivity.class);
        // applyNewTaskFlag returns false only when the context is an AppCompatActivity, so
        // CLEAR_TOP is added only in that case; from any other context the intent gets NEW_TASK
        // instead.
        if (!applyNewTaskFlag(context, intent)) {
            //context is an activity, so clear the activities above the target
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the intent from the activity itself, so no NEW_TASK check is made; use
     * startMainActivity when the caller may not be an activity.
     */
    public static void openMainActivity(BaseActivity baseActivity, String from) {
        Intent intent = createMainIntent(baseActivity, from);
        baseActivity.startActivity(intent);
    }

    @NonNull
    private static Intent createMainIntent(Context context, String from) {
        Logger.log(CS, "starting main activity from " + from);
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP is always set, so if the main screen is already in the task, the screens above
        // it are closed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same intent as openMainActivity, but adds NEW_TASK when the context is not an
     * AppCompatActivity, so it can be started from any context.
     */
    public static void startMainActivity(Context context, String from) {
        Intent intent = createMainIntent(context, from);
        applyNewTaskFlag(context, intent);
        context.startActivity(intent);
    }

    public static void startFragmentWithTitle(BaseHueActivity activity, int which, int titleRes) {
        Intent intent = createFragmentIntent(activity, which);
        startWithTitle(activity, titleRes, intent);
    }

    /**
     * A titleRes of 0 means no title extra is added; Android resource ids are never 0, so 0 works
     * as a "no title" value, as openPluginItems and openProBenefits use it.
     */
    private static void startWithTitle(BaseHueActivity activity, int titleRes, Intent intent) {
        if (titleRes != 0) {
            intent.putExtra("title", activity.getString(titleRes));
        }
        activity.startActivity(intent);
    }

    /**
     * Returns the holder intent without extra arguments and without starting it, so a caller can
     * add extras or choose how to start it.
     */
    @NonNull
    public static Intent createFragmentIntent(BaseHueActivity activity, int which) {
        return buildFragmentHolderIntent(activity, which, null);
    }

    @NonNull
    private static Intent buildFragmentHolderIntent(Context context, int which, Bundle args) {
        Logger.log(CS, "starting fragment holder activity with fragment id " + which);
        Intent intent = new Intent(context, FragmentHolderActivity.class);
        intent.putExtra("which", which);
        intent.putExtra("bundle", args);
        return intent;
    }

    public static void openHueBridge(BaseHueActivity baseActivity) {
        startFragmentWithTitle(baseActivity, 8, R.string.hue_bridge);
    }

    public static void openSettings(BaseHueActivity activity) {
        // All settings-style screens use holder id 7; only the number passed to
        // SettingsFragment.createArguments differs (1 here, then 2, 3, 4 below and 5 in
        // openFeedback), and each gets its own title.
        Intent intent = buildFragmentHolderIntent(activity, 7, SettingsFragment.createArguments(1));
        startWithTitle(activity, R.string.settings, intent);
    }

    public static void openNorrimexSettings(BaseHueActivity activity) {
        Intent intent = buildFragmentHolderIntent(activity, 7, SettingsFragment.createArguments(2));
        startWithTitle(activity, R.string.norrimex_settings, intent);
    }

    public static void openHueSettings(BaseHueActivity activity) {
        Intent intent = buildFragmentHolderIntent(activity, 7, SettingsFragment.createArguments(3));
        startWithTitle(activity, R.string.hue_settings, intent);
    }

    public static void openTipsAndTricks(BaseHueActivity activity) {
        Intent intent = buildFragmentHolderIntent(activity, 7, SettingsFragment.createArguments(4));
        startWithTitle(activity, R.string.tips_and_tricks, intent);
    }


    public static void openLightSettings(BaseHueActivity baseActivity) {
        startFragmentWithTitle(baseActivity, 9, R.string.light_settings);
    }

    public static void openManageGroups(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 28, R.string.manage_groups);
    }

    public static void openSerialLightSearch(BaseHueActivity baseActivity) {
        startFragmentWithTitle(baseActivity, 19, R.string.light_settings);
    }

    public static void openRateUs(BaseHueActivity baseActivity) {
        startFragmentWithTitle(baseActivity, 15, R.string.rate_us);
    }

    public static void openPluginItems(BaseHueActivity activity) {
        // The holder bundle carries both a back-button flag and a type string; titleRes 0 below
        // means the intent gets no title extra.
        Bundle bundle = new Bundle();
        bundle.putBoolean("back_button", true);
        bundle.putString("type", "plugin_items");
        Intent intent = buildFragmentHolderIntent(activity, 30, bundle);
        startWithTitle(activity, 0, intent);
    }

    /**
     * Returns the quick-tile editor intent without starting it. The title is added here directly
     * because startWithTitle needs a BaseHueActivity, while this method takes any Context.
     */
    public static Intent createQuickTileIntent(Context context, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("tile_key", key);
        Intent intent = buildFragmentHolderIntent(context, 12, bundle);
        intent.putExtra("title", context.getString(R.string.quick_tile));
        // Adds NEW_TASK when the context is not an AppCompatActivity, so the caller can start the
        // intent from such a context.
        applyNewTaskFlag(context, intent);
        return intent;
    }

    /**
     * Same pattern as createQuickTileIntent, but starts the intent at once, with the widget
     * position under "widget_pos".
     */
    public static void openWidgetCreator(Context context, int position) {
        Bundle args = new Bundle();
        args.putInt("widget_pos", position);
        Intent intent = buildFragmentHolderIntent(context, 18, args);
        intent.putExtra("title", context.getString(R.string.create_widget));
        applyNewTaskFlag(context, intent);
        context.startActivity(intent);
    }

    public static void openQuickTileManager(BaseHueActivity baseActivity) {
        Logger.log(CS, "starting tile manage activity");
        Intent i = new Intent(baseActivity, QuickTileManageActivity.class);
        baseActivity.startActivity(i);
    }

    /**
     * If no installed app handles ACTION_WEB_SEARCH, startActivity throws; the catch logs the
     * exception and shows a "no app to handle" toast instead.
     */
    public static void openWebSearch(Context constext, String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, name);
            constext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
            Toaster.showToast(constext, R.string.no_app_to_handle);
        }
    }

    /**
     * Returns null, not a picker, when there are no light groups, so callers must check for null
     * before using the result.
     */
    public static DevicePicker<LightGroup> createDevicePicker(
            BridgeDataManager dataManager,
            BaseHueActivity activity,
            DevicePicker.DeviceSelectionListener listener) {

        if(dataManager.getLightGroups().isEmpty()) {

            // With no groups to choose from, this opens the new-group dialog and a toast asks the
            // user to create one first.
            showDefaultGroupDetails(activity);

            Toaster.showToast(activity, R.string.please_create_group);

            return null;
        }
        // A single-select picker in group mode; it is already shown, expanded, when returned.
        DevicePicker<LightGroup> picker = new DevicePicker<>(DevicePicker.MODE_PICK_GROUP, activity, listener);
        picker.setSingleSelect(true);
        picker.setTitle(StringFormatter.getString(R.string.choose_group));
        picker.setEmptyTextResId(R.string.no_group_found);
        picker.showExpanded();
        return picker;
    }

    public static GroupDetailsBottomSheetDialog showDefaultGroupDetails(BaseHueActivity activity) {
        // Starts from an empty group and marks the dialog as creating a new group, unlike
        // showGroupDetails, which edits an existing one.
        GroupDetailsBottomSheetDialog addGroupDetail = new GroupDetailsBottomSheetDialog(activity, LightGroup.createEmpty()).asNewGroup();
        addGroupDetail.showExpanded();

        return addGroupDetail;
    }

    public static void openProPayment(Context activity, String from) {
        activity.startActivity(createProPaymentIntent(activity, from));
    }

    /**
     * Building the intent already records the payment-opened event with the caller label, so the
     * event is logged whenever an intent is made, including when openCustomTab wraps it in a
     * PendingIntent.
     */
    @NonNull
    public static Intent createProPaymentIntent(Context activity, String from) {
        PaymentEvents.paymentOpened(from);
        Intent intent = new Intent(activity, ProPaymentActivity.class);
        intent.putExtra("caller", from);
        applyNewTaskFlag(activity, intent);
        return intent;
    }

    /**
     * Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
     * activity. Any context that is not an AppCompatActivity gets the flag OR-ed in, keeping its
     * other flags, and the method returns true only in that case.
     */
    private static boolean applyNewTaskFlag(Context context, Intent i) {
        boolean isActivity = false;
        if (!(context instanceof AppCompatActivity)) {
            i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            isActivity = true;
        }
        return isActivity;
    }


    /**
     * The rate-us flag is set right after openUrl returns, even if opening the page failed,
     * because openUrl catches its own errors.
     */
    public static void openRatingPage(Context context) {
        openUrl("https://play.google.com/store/apps/details?id=" + context.getPackageName(), context);
        SharedPrefManager.getInstance().setRateUsRequested();
    }

    public static void openStorePage(Context context) {
        openUrl("https://play.google.com/store/apps/details?id=" + context.getPackageName(), context);
    }

    /**
     * An empty or null URL is only logged (with a toast in debug builds); otherwise it opens as
     * ACTION_VIEW in a new task, and any exception from parsing or starting becomes a generic
     * error toast.
     */
    public static void openUrl(String url, Context context) {
        try {
            if (TextUtils.isEmpty(url)) {
                Logger.warn(CS, "URL is null, can't open");
                if (AndroidVersions.isDebug()) {
                    Toaster.showToast(context, "Can not open URL");
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            Toaster.showToast(context, R.string.some_error);
        }
    }

    /**
     * Like openUrl but without the empty check; a null or empty URL reaches Uri.parse and
     * startActivity, and any exception thrown there is caught below.
     */
    public static void openUrlDirectly(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            Toaster.showToast(context, R.string.some_error);
        }
    }

    public static void openShortcuts(Context context) {
        Intent intent = new Intent(context, ShortcutsActivity.class);
        applyNewTaskFlag(context, intent);
        context.startActivity(intent);
    }

    /**
     * Both views must be non-null to get the shared-element transition; if either is null the
     * activity starts with default animations and a null options bundle.
     */
    public static void openAnimatedSceneCreator(View sceneNameView, View sceneBtn, BaseHueActivity activity, int sceneId, @Nullable String groupId) {
        ActivityOptionsCompat options = null;
        if (sceneNameView != null && sceneBtn != null) {
            // The target screen must use the same transition names, "scene_name" and "scene", for
            // the two views to be matched during the animation.
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(sceneNameView, "scene_name"),
                    Pair.create(sceneBtn, "scene"));
        }
        Intent intent = new Intent(activity, AnimatedSceneCreatorActivity.class);
        intent.putExtra("scene_id", sceneId);
        // groupId may be null and is then stored as a null extra.
        intent.putExtra("group_id", groupId);
        activity.startActivity(intent, options != null ? options.toBundle() : null);
    }

    public static void openBlog(BaseActivity context) {
        openCustomTab("https://goo.gl/BLOG_LINK_ID", context, "blog");
    }

    public static void openGooglePlus(BaseActivity context) {
        openCustomTab("https://goo.gl/GOOGLE_PLUS_LINK_ID", context, "google_plus");

    }

    /**
     * Opens the URL in a Chrome Custom Tab styled with the app color, and falls back to openUrl
     * with the same URL if anything in building or launching the tab throws.
     */
    public static void openCustomTab(String url, BaseActivity context, String from) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // From Lollipop on the toolbar takes the theme's primary attribute; older versions use
            // the fixed color resource.
            if (AndroidVersions.isAtLeastLollipop()) {
                builder.setToolbarColor(AndroidVersions.getThemeColor(context, R.attr.themePrimary));
            } else {
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }

            boolean isPro = PaymentManager.startSetup().createSkuDetailsListener();
            // When the returned boolean is false, the tab gets an extra toolbar button that opens
            // the pro payment screen with the same from label.
            if (!isPro) {
                Intent intent = createProPaymentIntent(context, from);
                // Request code 1 with FLAG_UPDATE_CURRENT means a later call reuses the same
                // PendingIntent and replaces its extras, so the button always carries the latest
                // caller label.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setActionButton(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pro_white_small), context.getString(R.string.become_pro),
                        pendingIntent, true);
            }

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
            openUrl(url, context);
        }

    }

    public static void sendDefaultEmail(BaseActivity activity) {
        sendEmail(activity, "support@app.example", "Hue Hello User", "");
    }

    /**
     * The intent is wrapped in a chooser so the user picks the mail app; if starting it throws,
     * the error is logged and a generic error toast is shown.
     */
    public static void sendEmail(BaseActivity activity, String address, String subject, String text) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("vnd.android.cursor.item/email");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The application context is never an AppCompatActivity, so this adds NEW_TASK, which
        // setFlags above has already set.
        applyNewTaskFlag(activity.getApplicationContext(), emailIntent);
        try {
            Intent i = Intent.createChooser(emailIntent, "Send mail using...");
            activity.startActivity(i);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            Toaster.showToast(activity, R.string.some_error);
        }
    }

    /**
     * Opening without a scene id; openSceneEditor uses the same activity and adds "scene_id".
     */
    public static void openSceneCreator(BaseHueActivity activity) {
        Intent intent = new Intent(activity, SceneCreatorActivity.class);
        activity.startActivity(intent);
    }

    public static void openSceneEditor(BaseHueActivity activity, int sceneId) {
        Intent intent = new Intent(activity, SceneCreatorActivity.class);
        intent.putExtra("scene_id", sceneId);
        activity.startActivity(intent);

    }

    public static void openSchedule(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 21, R.string.schedule);

    }

    /**
     * The schedule is not put in the bundle itself; it is registered with ScheduleUtils and only
     * the int that register returns is passed under "schedule".
     */
    public static void openScheduleEditor(BaseHueActivity activity, Schedule2 schedule2) {
        Bundle bundle = new Bundle();
        bundle.putInt("schedule", ScheduleUtils.register(schedule2));
        Intent intent = buildFragmentHolderIntent(activity, 20, bundle);
        startWithTitle(activity, R.string.schedule, intent);
    }

    /**
     * Shares holder id 20 with openScheduleEditor but passes "schedule_type" instead of a
     * registered schedule.
     */
    public static void openScheduleType(BaseHueActivity activity, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("schedule_type", type);
        Intent intent = buildFragmentHolderIntent(activity, 20, bundle);
        startWithTitle(activity, R.string.schedule, intent);

    }

    public static void openScheduleTerms(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 22, R.string.schedule);
    }

    public static void openPermanentNotificationSettings(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 23, R.string.settings);
    }

    public static void openDimmerSwitches(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 24, R.string.dimmer_switches);
    }

    public static void openDimmerSearch(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 26, R.string.search_dimmer);
    }

    public static void openMotionSensors(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 31, R.string.motion_sensors);
    }

    public static void openMotionSensorSearch(BaseHueActivity activity) {
        startFragmentWithTitle(activity, 32, R.string.search_motion_sensor);
    }

    /**
     * Only the sensor's presence id is passed, as the string "data"; openMinLightSensitivity and
     * openMotionSensorSetup do the same with ids 35 and 33.
     */
    public static void openMotionSensitivity(BaseHueActivity activity, SensorScene sensor) {
        Bundle bundle = new Bundle();
        bundle.putString("data", sensor.getPresenceId());
        Intent intent = buildFragmentHolderIntent(activity, 34, bundle);
        startWithTitle(activity, R.string.motion_sensitivity, intent);
    }

    public static void openMinLightSensitivity(BaseHueActivity activity, SensorScene sensor) {
        Bundle bundle = new Bundle();
        bundle.putString("data", sensor.getPresenceId());
        Intent intent = buildFragmentHolderIntent(activity, 35, bundle);
        startWithTitle(activity, R.string.min_light_sensitivity, intent);
    }

    public static void openMotionSensorSetup(BaseHueActivity activity, SensorScene sensor) {
        Bundle bundle = new Bundle();
        bundle.putString("data", sensor.getPresenceId());
        Intent intent = buildFragmentHolderIntent(activity, 33, bundle);
        startWithTitle(activity, R.string.setup_motion_sensor, intent);
    }

    /**
     * The back-button choice goes under "show_back"; titleRes 0 leaves the intent without a title
     * extra.
     */
    public static void openProBenefits(BaseHueActivity activity, boolean showBack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_back", showBack);
        Intent intent = buildFragmentHolderIntent(activity, 27, bundle);
        startWithTitle(activity, 0, intent);

    }

    /**
     * Unlike the motion sensor screens, "data" here is an int: the handle that
     * ScheduleUtils.register returns for the switch identifier.
     */
    public static void openDimmerSwitch(BaseHueActivity activity, SwitchWrapper switchWrapper) {
        Bundle bundle = new Bundle();
        bundle.putInt("data", ScheduleUtils.register(switchWrapper.getIdentifier()));
        Intent intent = buildFragmentHolderIntent(activity, 25, bundle);
        startWithTitle(activity, R.string.dimmer_switch, intent);
    }

    /**
     * The from label is recorded before the URL is fetched; if the bridge returns an empty login
     * URL, openUrl only logs a warning.
     */
    public static void openRemoteLogin(BaseActivity context, String from) {
        SettingsEvents.outOfHomeLoginFrom(from);
        openUrl(BridgeConnectionManager.getInstance().getRemoteLoginUrl(), context);
    }

    public static void openBuyLink(BaseActivity context, String from) {
        openCustomTab("https://app.example/buy/", context, from);
    }

    /**
     * A failure here is only logged to analytics; no toast is shown, unlike the other external
     * intents.
     */
    public static void shareApp(BaseHueActivity activity) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_description)
                    + " https://play.google.com/store/apps/details?id=com.torvalix.norrimex");
            sendIntent.setType("text/plain");
            activity.startActivity(sendIntent);

        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
        }
    }

    /**
     * Shows the palette picker at once; the 2 and vital are passed through to its constructor
     * unchanged.
     */
    public static void openPalettePicker(BaseHueActivity activity, LightGroup group, String vital) {
        PallettePicker picker = new PallettePicker(activity, 2, group, vital);
        picker.showExpanded();
    }

    public static void openGroupFader(BaseHueActivity activity, LightGroup group) {
        GroupFaderDialog dialog = new GroupFaderDialog(activity, group);
        // Drag-to-expand is turned on before the dialog is shown expanded.
        dialog.setExpandOnDrag(true).showExpanded();
    }

    public static void openFeedback(BaseHueActivity baseActivity) {
        Intent intent = buildFragmentHolderIntent(baseActivity, 7, SettingsFragment.createArguments(5));
        startWithTitle(baseActivity, R.string.feedback, intent);
    }

    public static void openFeatureRequest(BaseHueActivity baseActivity) {
        openCustomTab("https://docs.google.com/forms/d/e/FORM_ID/viewform", baseActivity, "feature_request");
    }

    /**
     * Returns the shown dialog so the caller can keep a reference to it; showLightDetails does the
     * same for a light.
     */
    public static GroupDetailsBottomSheetDialog showGroupDetails(BaseHueActivity activity, LightGroup group) {
        GroupDetailsBottomSheetDialog groupDetail = new GroupDetailsBottomSheetDialog(activity, group);
        groupDetail.showExpanded();
        return groupDetail;
    }

    public static LightDetailsDialog showLightDetails(Light light, BaseHueActivity baseHueActivity) {
        LightDetailsDialog details = new LightDetailsDialog(baseHueActivity, light);
        details.showExpanded();
        return details;
    }

    /**
     * The caller label goes under "caller", as in createProPaymentIntent, and the title is passed
     * as a ready string, not a resource id.
     */
    public static void openDonate(BaseHueActivity baseActivity, String title, String from) {
        Intent intent = new Intent(baseActivity, DonateActivity.class);
        intent.putExtra("caller", from);
        intent.putExtra("title", title);
        baseActivity.startActivity(intent);

    }


    public static void openSceneCrossFader(BaseHueActivity activity) {
        Intent intent = new Intent(activity, SceneCrossFaderCreatorActivity.class);
        activity.startActivity(intent);
    }

    public static void openConfigApp(BaseHueActivity activity) {
        // The config app opens when installed; otherwise its store page opens.
        if (!AndroidVersions.launchApp("com.norrimex.config", activity)) {
            AndroidVersions.openPlayStore("com.norrimex.config", activity);
        }
    }

    /**
     * Starts the remote-connection screen with no extras or flags, so it must be called from an
     * activity.
     */
    public static void openRemoteConnectionInterceptor(BaseHueActivity activity) {
        Intent intent = new Intent(activity, RemoteConnectionInterceptorActivity.class);
        activity.startActivity(intent);
    }
}
