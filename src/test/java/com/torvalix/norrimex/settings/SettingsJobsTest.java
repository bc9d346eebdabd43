package com.torvalix.norrimex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.manager.Connectivity;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.ConnectionActivity;
import com.torvalix.norrimex.activities.MainActivity;
import com.torvalix.norrimex.control.connection.PushlinkFragment;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.bridge.BridgeDevice;

/** J30-J35: settings menus, bridge details, light settings, theme, blog and rate us, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsJobsTest {

    @Test
    public void settingsMenusOpenTheirScreensAndSendTheirIntents() {
        AppHost.startToMain(false);
        click(R.id.settings);
        Activity main = AppHost.current;
        assertEquals("Settings", main.getTitle().toString());
        // opens resets AppHost.current to the given screen before each click, so every row is
        // tried from the same menu. The number is the "which" extra expected on the screen that
        // opens.
        opens(main, R.id.pro_benefits, 27);
        opens(main, R.id.plugin, 30);
        opens(main, R.id.hue_settings, 7);
        Activity hue = AppHost.current;
        int[] rows = {R.id.hue_bridge, R.id.lights, R.id.manage_groups, R.id.dimmer_switches, R.id.motion_sensors};
        // Rows and codes are matched by index: hue_bridge 8, lights 9, manage_groups 28,
        // dimmer_switches 24, motion_sensors 31.
        for (int i = 0; i < rows.length; i++) opens(hue, rows[i], new int[]{8, 9, 28, 24, 31}[i]);
        opens(main, R.id.norrimex_settings, 7);
        Activity app = AppHost.current;
        // sent clicks on whatever screen AppHost.current holds. Here that is the app settings
        // screen, and after opens(app, R.id.feedback, 7) it is the feedback screen.
        Intent share = sent(R.id.about_us);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.torvalix.norrimex"));
        opens(app, R.id.permanent_notification, 23);
        opens(app, R.id.feedback, 7);
        Intent email = sent(R.id.email_us);
        // The email row starts a wrapper intent, and its EXTRA_INTENT holds the actual ACTION_SEND
        // with the recipient.
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(sent(R.id.feature_request).getDataString().startsWith("https://docs.google.com/forms/"));
        opens(main, R.id.tips_and_tricks, 7);
        // These rows are clicked on the screen that tips_and_tricks opened with which 7.
        assertTrue(sent(R.id.join_community).getDataString().startsWith("https://goo.gl/"));
        assertTrue(sent(R.id.visit_blog).getDataString().startsWith("https://goo.gl/"));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, sent(R.id.remove_from_battery_opt).getAction());
    }

    @Test
    public void bridgeDetailsRenameThenDisconnectAndSearchAgain() {
        AppHost.startToMain(false);
        // openSettingsRow goes settings, then hue settings, then the row, and runs AppHost for
        // 1000 ms afterwards so bridge data can load.
        openSettingsRow(R.id.hue_bridge);
        String shown = AppHost.screen(AppHost.current);
        // The whole screen text is the failure message, so a miss shows what was actually
        // displayed.
        assertTrue(shown, shown.contains("Norrimex bridge") && shown.contains("127.0.0.1") && shown.contains("00:17:88:23:a1:b4"));
        click(R.id.edit);
        ((EditText) AppHost.current.findViewById(R.id.name_et)).setText("Attic bridge");
        click(R.id.done);
        // Running 2000 ms lets the rename reach the bridge before /config is read back from it.
        AppHost.run(2000);
        assertEquals("Attic bridge", get("/config").optString("name"));
        assertTrue(AppHost.screen(AppHost.current).contains("Attic bridge"));
        click(R.id.disconnect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertTrue(AppHost.current instanceof ConnectionActivity);
        assertFalse(BridgeConnectionManager.getInstance().hasBridgeShadow());
        assertTrue(AppHost.screen(AppHost.current).contains("Searching for the bridge"));
        // At most 300 steps of 100 ms, about 30 s of host time. Whenever PushlinkFragment is
        // shown, the emulated link button is pressed so pairing can finish and MainActivity
        // returns.
        for (int i = 0; i < 300 && !(AppHost.current instanceof MainActivity); i++) {
            AppHost.run(100);
            if (AppHost.fragment(PushlinkFragment.class) != null) BridgeDevice.pressLinkButton();
        }
        assertTrue("found again", AppHost.current instanceof MainActivity);
        assertTrue(BridgeConnectionManager.getInstance().hasBridgeShadow());
    }

    @Test
    public void lightSettingsCountListSearchAndSerialSearch() {
        AppHost.startToMain(false);
        openSettingsRow(R.id.lights);
        Activity lights = AppHost.current;
        // The light count row starts at three. Its dialog lists the lights by name and is
        // dismissed before the search.
        assertNotNull(AppHost.withText(root(), "3 lights connected"));
        click(R.id.num_of_lights);
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppHost.withText(list, "Ceiling lamp"));
        assertNotNull(AppHost.withText(list, "Hallway"));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.button_search_lights);
        assertEquals(View.VISIBLE, lights.findViewById(R.id.searching_view).getVisibility());
        // Waits up to 20 steps of 1000 ms for the searching view to hide. The search must then
        // show four lights, with the bridge holding "Color lamp 4" under id 4.
        for (int i = 0; i < 20 && lights.findViewById(R.id.searching_view).getVisibility() == View.VISIBLE; i++) AppHost.run(1000);
        assertNotNull(AppHost.screen(lights), AppHost.withText(root(), "4 lights connected"));
        assertEquals("Color lamp 4", get("/lights").optJSONObject("4").optString("name"));
        click(R.id.button_add_light_with_serial);
        Activity serial = AppHost.current;
        // Searching with no serial typed only shows a toast. Once "1a2b3c" is added it is listed
        // upper-cased, and a search then finishes the screen and sets lastscan to active on
        // /lights/new.
        click(R.id.button_search_lights);
        assertEquals(serial.getString(R.string.please_type_serial_number), ShadowToast.getTextOfLatestToast());
        ((EditText) serial.findViewById(R.id.serial_number_et)).setText("1a2b3c");
        click(R.id.add_serial_number);
        assertNotNull(AppHost.withText(root(), "1A2B3C"));
        click(R.id.button_search_lights);
        assertTrue(serial.isFinishing());
        assertEquals("active", get("/lights/new").optString("lastscan"));
    }

    @Test
    public void themeChosenIsKeptAndScreensRecreated() {
        MainActivity main = AppHost.startToMain(false);
        List<Activity> created = new ArrayList<>();
        // Registered after startToMain, so only activities created from here on are collected, and
        // created.get(0) is the recreated MainActivity.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Created(created));
        click(R.id.tab_theme);
        assertEquals(View.VISIBLE, main.findViewById(R.id.themechooser).getVisibility());
        click(R.id.theme_teal);
        assertTrue(main.isDestroyed());
        assertTrue(created.get(0) instanceof MainActivity);
        // The recreated screen's primary color must equal that of the teal theme resource. The
        // choice must be stored as "teal" under common_user_selected_theme in common_pref.
        assertEquals(primary(new ContextThemeWrapper(main, Connectivity.getThemeResId("teal"))), primary(created.get(0)));
        assertEquals("teal", RuntimeEnvironment.getApplication().getSharedPreferences("common_pref", 0).getString("common_user_selected_theme", null));
        AppHost.current = created.get(0);
        click(R.id.settings);
        // The settings screen opened from the new main screen uses the same primary color, and
        // that color differs from the old destroyed one.
        assertEquals(primary(created.get(0)), primary(AppHost.current));
        assertTrue(primary(main) != primary(created.get(0)));
    }

    @Test
    public void blogPageLoadsAndNewPostBadgeFollowsRemoteCount() {
        // The stored count is set 3 above the remote blog count. With that, the tab shows the
        // red-circle icon until the blog is opened, which stores the remote count and brings back
        // the plain pencil.
        prefs().edit().putInt("app_last_blogs_count", RemoteConfigValues.mediumBlogCount() + 3).commit();
        MainActivity main = AppHost.startToMain(false);
        ImageView blogTab = main.findViewById(R.id.tab_blog);
        assertEquals(R.drawable.ic_blog_pencil_with_red_circle, shadowOf(blogTab.getDrawable()).getCreatedFromResId());
        click(R.id.tab_blog);
        WebView web = main.findViewById(R.id.blog_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://medium.com/hue-hello-for-philips-hue-lights", shadowOf(web).getLastLoadedUrl());
        assertEquals(RemoteConfigValues.mediumBlogCount(), prefs().getInt("app_last_blogs_count", -1));
        click(R.id.tab_main_menu);
        assertEquals(R.drawable.ic_blog_pencil, shadowOf(blogTab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rateUsStarsLeadToStoreOrEmail() {
        AppHost.startToMain(false);
        click(R.id.settings);
        click(R.id.norrimex_settings);
        click(R.id.feedback);
        Activity feedback = AppHost.current;
        click(R.id.rate_us);
        Activity rate = AppHost.current;
        // The store button stays hidden until a rating is sent. Five stars (child 4) make it
        // visible, and tapping it opens the store page, sets app_rate_us_request and finishes the
        // rating screen.
        assertEquals(View.GONE, rate.findViewById(R.id.rate_us_play_store).getVisibility());
        ((ViewGroup) rate.findViewById(R.id.stars)).getChildAt(4).performClick();
        click(R.id.send);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rate_us_play_store).getVisibility());
        Intent store = sent(R.id.rate_us_play_store);
        assertEquals("https://play.google.com/store/apps/details?id=com.torvalix.norrimex", store.getDataString());
        assertTrue(prefs().getBoolean("app_rate_us_request", false));
        assertTrue(rate.isFinishing());
        // AppHost.current is set back to the feedback screen to rate again. This time two stars
        // (child 1) hide the stars, and send_suggestion with a confirmed dialog ends in a chooser
        // intent.
        AppHost.current = feedback;
        click(R.id.rate_us);
        rate = AppHost.current;
        ((ViewGroup) rate.findViewById(R.id.stars)).getChildAt(1).performClick();
        click(R.id.send);
        assertEquals(View.GONE, rate.findViewById(R.id.stars).getVisibility());
        click(R.id.send_suggestion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work still posted runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
    }

    /** Collects the activities created from now on. */
    private static class Created implements Application.ActivityLifecycleCallbacks {
        /**
         * The list the test passes in is filled in creation order. The other callbacks do nothing.
         */
        final List<Activity> list;
        Created(List<Activity> list) { this.list = list; }
        @Override public void onActivityCreated(Activity activity, Bundle state) { list.add(activity); }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * Resolves themePrimary in the context's theme with references followed and returns the raw
     * data int. Two themes are compared by this value alone.
     */
    private static int primary(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.themePrimary, value, true);
        return value.data;
    }

    /**
     * The started screen is read from AppHost.current after the click. A missing "which" extra
     * reads as -1 and fails the check.
     */
    private static void opens(Activity from, int row, int which) {
        AppHost.current = from;
        click(row);
        assertEquals(which, AppHost.current.getIntent().getIntExtra("which", -1));
    }

    private static void openSettingsRow(int row) {
        click(R.id.settings);
        click(R.id.hue_settings);
        click(row);
        AppHost.run(1000);
    }

    /** Clicks the row and returns the intent it started (one without a component, which AppHost.run would drop). */
    private static Intent sent(int id) {
        AppHost.current.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The app's own preference file, as the app's singleton holds it. */
    static SharedPreferences prefs() {
        // init runs first so getInstance returns the app's singleton. A renamed "prefs" field
        // fails the test with an AssertionError.
        SharedPrefManager.init(RuntimeEnvironment.getApplication());
        try {
            Field field = SharedPrefManager.class.getDeclaredField("prefs");
            field.setAccessible(true);
            return (SharedPreferences) field.get(SharedPrefManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call adds a user "test#jobs" to the emulated bridge and issues a GET for the path as
     * that user, returning the JSON object the bridge answers with.
     */
    static JSONObject get(String path) {
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        return (JSONObject) bridge.handle(bridge.addUser("test#jobs"), "GET", path, null);
    }

    static View root() {
        // The decor view covers the whole window, so text searches also reach views outside the
        // content layout.
        return AppHost.current.getWindow().getDecorView();
    }

    static void click(int id) {
        View view = AppHost.current.findViewById(id);
        // A missing view fails with its resource name rather than a NullPointerException. The 300
        // ms run afterwards lets the click's effects, such as a new screen, take place.
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id), view);
        view.performClick();
        AppHost.run(300);
    }
}
