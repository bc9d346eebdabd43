/*
 * A single test that walks the scene sheet of the Living room group through free and pro use.
 * Applying a scene to the whole group leaves the free-try count alone, while applying one to some
 * of its lights counts a try. With tries used up, the scene opens the payment screen, and shuffle
 * offers a disabled try. After a pro purchase, shuffle and light-subset scenes apply without an
 * offer or a try. The test then covers the sheet's overflow menu with brightness and fade time,
 * and the scenes tab with a group chosen there. Each change is checked in the bridge state or the
 * free-try preference.
 */
package com.torvalix.norrimex.control.group;

import static com.torvalix.norrimex.control.group.HomeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12: built-in scenes on a group and on some of its lights (free tries, pro), shuffle, overflow menu and the scenes tab. Alone in its class: light commands reach the stand-in bridge only in the first app run of a JVM (SDK stand-in state). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneJobsTest {

    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
    }

    @Test
    public void j12_builtInScenesOnGroupAndLightsFreeTriesShuffleProOverflowAndScenesTab() throws Exception {
        android.app.Activity main = AppHost.startToMain(false);
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("norriMexApp", 0);
        tap(card("Living room"), R.id.scene);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        String xy = state("1").optString("xy");
        tap(row(sheet, "Red rose"), R.id.card);
        // Each applied scene is checked by light 1's xy moving off the last seen value, and the
        // new value becomes the baseline.
        xy = changed("1", "xy", xy);
        // A scene on the whole group used no free try.
        assertEquals(0, prefs.getInt("app_pro_scene_free_trial_in_one_group", 0));

        tap(root, R.id.heading);
        Dialog lights = ShadowDialog.getLatestDialog();
        pick(lights, "Hallway");
        lights.dismiss();
        AppHost.run(500);
        // Picking Hallway in the light picker leaves the sheet showing 2 lights.
        assertNotNull(AppHost.withText(root, "2 lights"));
        // Light 3 is set to 10 just before the scene so an untouched value can be told apart.
        bridge("PUT", "/lights/3/state", new JSONObject("{\"bri\":10}"));
        tap(row(sheet, "Sunset"), R.id.card);
        xy = changed("1", "xy", xy);
        // Light 3 still reads 10, so the scene went only to the lights left selected.
        assertEquals(10, state("3").getInt("bri"));
        // The scene on part of the group counted one free try.
        assertEquals(1, prefs.getInt("app_pro_scene_free_trial_in_one_group", 0));
        // Setting the count to 21 matches the point where HomeRulesTest finds no try left.
        prefs.edit().putInt("app_pro_scene_free_trial_in_one_group", 21).commit();
        tap(row(sheet, "Red rose"), R.id.card);
        // With no try left, Red rose opens the payment screen instead of applying, and light 1's
        // xy is unchanged.
        assertEquals("ProPaymentActivity", AppHost.current.getClass().getSimpleName());
        assertEquals(xy, state("1").optString("xy"));
        // The main activity is made current again so later lookups act on the main screen, not the
        // payment screen.
        AppHost.current = main;

        tap(row(sheet, "Rainbow"), R.id.shuffle_scene);
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The shuffle offer's try button is disabled while no try remains.
        assertFalse(offer.findViewById(R.id.try_feature).isEnabled());
        assertEquals(xy, state("1").optString("xy"));
        prefs.edit().putInt("app_pro_scene_free_trial_in_one_group", 0).commit();
        tap(row(sheet, "Rainbow"), R.id.shuffle_scene);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.try_feature);
        xy = changed("1", "xy", xy);
        // Once the count is reset, trying shuffle applies it and counts a try.
        assertTrue(prefs.getInt("app_pro_scene_free_trial_in_one_group", 0) > 0);

        com.android.billingclient.api.BillingClient.markBought("pro_s");
        tap(row(sheet, "Rainbow"), R.id.shuffle_scene);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.become_pro_user);
        assertEquals("ProPaymentActivity", AppHost.current.getClass().getSimpleName());
        // After pro_s is marked bought, the billing setup reports the pro gate passed.
        assertTrue(com.torvalix.norrimex.control.pro.PaymentManager.startSetup().createSkuDetailsListener());
        AppHost.current = main;
        int tries = prefs.getInt("app_pro_scene_free_trial_in_one_group", 0);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(row(sheet, "Sunset"), R.id.shuffle_scene);
        // The latest dialog is unchanged, so as pro the shuffle ran without showing an offer.
        assertTrue(before == ShadowDialog.getLatestDialog());
        xy = changed("1", "xy", xy);
        tap(root, R.id.heading);
        lights = ShadowDialog.getLatestDialog();
        pick(lights, "Hallway");
        lights.dismiss();
        AppHost.run(500);
        bridge("PUT", "/lights/3/state", new JSONObject("{\"bri\":10}"));
        tap(row(sheet, "Twilight"), R.id.card);
        xy = changed("1", "xy", xy);
        assertEquals(10, state("3").getInt("bri"));
        // The light-subset scene as pro left the free-try count where it was.
        assertEquals(tries, prefs.getInt("app_pro_scene_free_trial_in_one_group", 0));

        tap(root, R.id.close_dialog);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SeekBar level = menu.findViewById(R.id.seek_bar);
        int bri = state("1").getInt("bri");
        // A press and release at 20% of the menu's bar should lower light 1's brightness from its
        // reading just before.
        level.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, level.getWidth() * 0.2f, level.getHeight() / 2f, 0));
        level.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, level.getWidth() * 0.2f, level.getHeight() / 2f, 0));
        AppHost.run(1000);
        eventually(() -> assertTrue(bri + " -> " + state("1").getInt("bri"), state("1").getInt("bri") < bri));
        tap(menu, R.id.advanced);
        ((SeekBar) menu.findViewById(R.id.fade_seek_bar)).setProgress(2);
        tap(row(sheet, "Red rose"), R.id.card);
        // With the fade bar at 2, applying a scene shows a toast whose text contains 3.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("3"));
        changed("1", "xy", xy);
        sheet.dismiss();

        main.findViewById(R.id.action_scene).performClick();
        AppHost.run(1000);
        View tab = AppHost.fragment(com.torvalix.norrimex.control.pro.SceneProFragment.class).getView();
        tap(tab, R.id.group_name);
        Dialog groups = ShadowDialog.getLatestDialog();
        pick(groups, "Living room");
        groups.dismiss();
        AppHost.run(500);
        assertNotNull(AppHost.withText(tab, "3 lights"));
        // Light 1 is put into ct mode at brightness 10 on the bridge and synced. Blossom must then
        // move light 1 out of ct mode and change light 3's brightness from 10.
        bridge("PUT", "/groups/1/action", new JSONObject("{\"ct\":400,\"bri\":10}"));
        com.torvalix.bridge2.BridgeConnectionManager.getInstance().getLightInteraction().syncFullState(); // as a heartbeat would
        AppHost.run(1000);
        tap(row(tab, "Blossom"), R.id.card);
        eventually(() -> assertNotEquals("ct", state("1").getString("colormode")));
        eventually(() -> assertNotEquals(10, state("3").getInt("bri")));
    }
}
