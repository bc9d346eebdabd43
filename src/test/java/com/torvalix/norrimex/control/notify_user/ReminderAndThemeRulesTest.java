/*
 * Checks the reminder badge and the theme picker through the real main screen. The first test
 * backdates the first-connection time, opens the badge's dialogs one by one and reads the done
 * flags left in shared preferences. The second test picks themes and checks when the screen is
 * recreated. It then clears the cached theme by reflection so the stored choice is read back. Both
 * tests reach private state by reflection, and failures there surface as AssertionError.
 */
package com.torvalix.norrimex.control.notify_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvalix.common.manager.Connectivity;
import com.torvalix.common.manager.ThemePrefs;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.MainActivity;
import com.torvalix.norrimex.factory.SharedPrefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Rules under J33 and J35: the reminder badge's order and done flags, and the theme choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReminderAndThemeRulesTest {

    @Test
    public void remindersRunOldestFirstAndStayDoneOnceShown() {
        // Takes the private prefs object held by SharedPrefManager, so the values written and read
        // here are the ones the app itself uses.
        SharedPreferences prefs = field(SharedPrefManager.class, "prefs", init());
        // Backdates the first connection by 22 days: 22 * 24 * 3600 * 1000L = 1,900,800,000 ms,
        // computed as long because the last factor is a long literal.
        prefs.edit().putLong("app_first_connection_date", System.currentTimeMillis() - 22 * 24 * 3600 * 1000L).commit();
        MainActivity main = AppHost.startToMain(false);
        AppHost.run(1500);
        View badge = main.findViewById(R.id.notif_indicator_parent);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The expected count is one lower once a theme has been chosen, matching the removal of
        // "Theme" from the expected dialog list below.
        assertEquals(Connectivity.hasUserSelectedTheme() ? "6" : "7", text(main, R.id.notif_indicator_tv));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("app_permanent_notif_toggled"));
        AppHost.run(300);
        assertTrue(prefs.getBoolean("app_req_perm_notif_badge_shown", false));
        List<String> shown = new ArrayList<>();
        // The cap of 10 clicks ends the loop even if the badge never hides. Otherwise it stops as
        // soon as the badge is no longer visible.
        for (int i = 0; i < 10 && badge.getVisibility() == View.VISIBLE; i++) {
            badge.performClick();
            AppHost.run(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog without a name view is recorded as "store chooser", so every opened dialog
            // adds exactly one entry.
            shown.add(dialog.findViewById(R.id.name) != null ? text(dialog.getWindow().getDecorView(), R.id.name) : "store chooser");
            dialog.dismiss();
        }
        List<String> expected = new ArrayList<>(Arrays.asList("Out of home", "Theme", "Permanent notification", "Motion sensors", "Become Pro", "store chooser"));
        if (Connectivity.hasUserSelectedTheme()) expected.remove("Theme");
        assertEquals(expected, shown);
        assertTrue(prefs.getBoolean("app_out_of_home_notif_shown", false) && prefs.getBoolean("app_smart_notif_user_intro", false)
                && prefs.getBoolean("app_buy_more_from_amazon_request", false) && prefs.getLong("app_become_pro_request_last_time", 0) > 0);
        assertEquals(3, prefs.getInt("app_bitmask_1", 0));
        // Starting the main screen again shows that the done flags persist, since the badge is
        // then gone.
        main = AppHost.startToMain(false);
        AppHost.run(1500);
        assertEquals("nothing shown is asked again", View.GONE, main.findViewById(R.id.notif_indicator_parent).getVisibility());
    }

    @Test
    public void themeIsStoredAndOnlyANewThemeRecreatesTheScreens() {
        MainActivity main = AppHost.startToMain(false);
        int current = Connectivity.getCurrentTheme();
        // With no theme chosen yet, "black" stands for the current theme, the same name an unknown
        // stored value falls back to below.
        String name = Connectivity.hasUserSelectedTheme() ? Connectivity.getCurrentThemeName() : "black";
        main.findViewById(R.id.tab_theme).performClick();
        // Clicks teal when the current name is "teal" and black otherwise, so the choice is meant
        // to repeat the current theme.
        main.findViewById(new int[]{R.id.theme_black, R.id.theme_teal}["teal".equals(name) ? 1 : 0]).performClick();
        AppHost.run(300);
        assertFalse("same theme: screen kept", main.isDestroyed());
        assertTrue(Connectivity.hasUserSelectedTheme());
        main.findViewById(R.id.theme_pink).performClick();
        AppHost.run(300);
        assertTrue("new theme: screen recreated", main.isDestroyed());
        assertEquals("pink", Connectivity.getCurrentThemeName());
        // Zeroing the cached static makes getCurrentTheme read the stored choice again, as a fresh
        // process would.
        setCachedTheme(0);
        assertEquals("a new process reads the stored choice", Connectivity.getThemeResId("pink"), Connectivity.getCurrentTheme());
        assertTrue(current != Connectivity.getCurrentTheme());
        // A stored name with no matching theme resolves to black's resource id once the cache is
        // cleared.
        ThemePrefs.getInstance().setSelectedTheme("purple");
        setCachedTheme(0);
        assertEquals(Connectivity.getThemeResId("black"), Connectivity.getCurrentTheme());
    }

    /**
     * Writes the static currentTheme field through reflection. A missing field becomes an
     * AssertionError.
     */
    private static void setCachedTheme(int theme) {
        try {
            Field field = Connectivity.class.getDeclaredField("currentTheme");
            field.setAccessible(true);
            field.setInt(null, theme);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Accepts either an Activity or a View as the search root. The found view must be a TextView,
     * or the cast throws.
     */
    private static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static SharedPrefManager init() {
        SharedPrefManager.init(RuntimeEnvironment.getApplication());
        return SharedPrefManager.getInstance();
    }

    /**
     * Reads any declared field, private ones included, of the given object. Pass null for a static
     * field.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> type, String name, Object of) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
