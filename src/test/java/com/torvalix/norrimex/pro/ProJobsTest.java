/*
 * Robolectric tests that walk through the app's paid features. Each feature is first tried while
 * unpaid, then checked again after BillingClient.markBought and refreshBilling make the user pro;
 * the tests check both the blocking explanation dialog and the effect on light state read from
 * BridgeDevice. Every test starts with start(), which launches the app and asserts the user is not
 * pro, while pro() buys a product and asserts the opposite. UI steps go through tap, pick, card,
 * menu and popup, and each of these pumps the main looper with AppHost.run so that posted work
 * settles. Animation and fade threads need wall time, so real(), reaches() and changes() sleep and
 * poll the bridge, and @After stops any animated scene before the process ends.
 */
package com.torvalix.norrimex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.control.pro.SceneProFragment;
import com.torvalix.norrimex.pro.payment.ProPaymentActivity;
import com.torvalix.norrimex.pro.donate.DonateActivity;
import com.torvalix.norrimex.pro.scene.AnimatedScene;
import com.torvalix.norrimex.pro.scene.AnimatedSceneCreatorActivity;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;
import com.torvalix.norrimex.pro.scene.SceneCreatorActivity;
import com.torvalix.norrimex.pro.scene.SceneEffect;
import com.torvalix.norrimex.pro.scene.SceneSpeed;
import com.torvalix.norrimex.pro.scene.crossfader.SceneCrossFaderCreatorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.bridge.BridgeDevice;

/** J13-J20: pro features, first held by the purchase check, then paid through the billing stand-in's test call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProJobsTest {

    @Before
    public void unpaid() {
        // One bridge and no purchases at the start of each test, so start()'s not-pro assertion
        // holds whatever earlier tests bought.
        BridgeDevice.setBridgeCount(1);
        BillingClient.clearPurchases();
    }

    @After
    public void endProcess() throws Exception {
        // Animated scenes keep running on their own thread; stopping them and giving a second of
        // real time lets them wind down before the process is ended.
        if (AnimatedSceneManager.getExistingInstance() != null) AnimatedSceneManager.getExistingInstance().stopAll();
        real(1000);
        AppHost.endProcess();
    }

    @Test
    public void j13_customSceneCreateEditDelete() throws Exception {
        start();
        SceneProFragment tab = scenesTab();
        // Light 1 is put on and dim and light 2 off; appSees waits until the app's copy shows
        // light 2 off so the new scene captures that state.
        bridge("PUT", "/lights/1/state", new JSONObject("{\"on\":true,\"bri\":40}"));
        bridge("PUT", "/lights/2/state", new JSONObject("{\"on\":false}"));
        appSees("2", false);
        tap(tab.getView(), R.id.overflow_menu);
        tap(popup(), R.id.create_new_scene);
        assertTrue(AppHost.current instanceof SceneCreatorActivity);
        pick(ShadowDialog.getLatestDialog(), "Living room");
        ((EditText) AppHost.current.findViewById(R.id.scene_name_et)).setText("Reading nook");
        View creator = AppHost.current.getWindow().getDecorView();
        // Unpaid, saving shows the custom scene explanation and writes no scene file.
        tap(creator, R.id.button);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(AppHost.current.getString(R.string.custom_scene), ((TextView) explain.findViewById(R.id.name)).getText().toString());
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("app_custom_scenes_file").exists());
        explain.dismiss();

        pro();
        tap(creator, R.id.button);
        // Once paid, the same save writes one entry holding the name and group 1.
        JSONArray file = sceneFile();
        assertEquals(1, file.length());
        JSONObject saved = new JSONObject(file.getString(0));
        assertEquals("Reading nook", saved.getString("name"));
        assertEquals("1", saved.getString("groupId"));
        assertEquals(AppHost.current.getString(R.string.scene_created), ShadowToast.getTextOfLatestToast());

        // Turning the whole group on at brightness 200 makes applying the saved scene a visible
        // change; the app must see light 2 on before the card is tapped.
        bridge("PUT", "/groups/1/action", new JSONObject("{\"on\":true,\"bri\":200}"));
        appSees("2", true);
        View card = card(tab, "Reading nook");
        card.performClick();
        JSONObject light1 = new JSONObject(saved.getJSONArray("lightstates").getString(0));
        assertFalse(new JSONObject(saved.getJSONArray("lightstates").getString(1)).getBoolean("isOn"));
        // Light 1 must reach the saved brightness within 1 and the saved x within 0.001, while
        // light 2 was saved as off.
        assertTrue(reaches("1", l -> Math.abs(l.getInt("bri") - light1.getInt("bri")) <= 1 && Math.abs(l.getJSONArray("xy").getDouble(0) - light1.getDouble("x")) < 0.001));

        // Menu item 0 opens the editor; after the rename the file still holds one entry with the
        // same id, so editing replaces the scene rather than adding one.
        menu(card, 0);
        assertTrue(AppHost.current instanceof SceneCreatorActivity);
        ((EditText) AppHost.current.findViewById(R.id.scene_name_et)).setText("Reading corner");
        tap(AppHost.current.getWindow().getDecorView(), R.id.button);
        file = sceneFile();
        assertEquals(1, file.length());
        assertEquals("Reading corner", new JSONObject(file.getString(0)).getString("name"));
        assertEquals(saved.getInt("id"), new JSONObject(file.getString(0)).getInt("id"));
        // Finishing the editor brings the scenes tab back so the renamed card can be found; item 1
        // asks to delete and the positive button confirms, leaving an empty array in the file.
        AppHost.current.finish();
        AppHost.run(1000);
        menu(card(tab, "Reading corner"), 1);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(0, sceneFile().length());
    }

    @Test
    public void j14_animatedSceneTrialThenPlayAndStop() throws Exception {
        start();
        SceneProFragment tab = scenesTab();
        AppHost.run(3000);
        // Light 1's state is recorded after a settle so the restore checks compare against it.
        JSONObject before = state("1");
        // Registers the foreground service's binder so the app's bindService to it connects.
        bindForegroundService();
        tap(card(tab, "Sunset"), R.id.animate_scene);
        assertTrue(AppHost.current instanceof AnimatedSceneCreatorActivity);
        View screen = AppHost.current.getWindow().getDecorView();
        tap(screen, R.id.effect);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.fade);
        tap(screen, R.id.very_fast);
        // Advanced options set max brightness 50 and play duration 2, and the trial scene must
        // carry both over.
        tap(screen, R.id.advanced);
        ((SeekBar) screen.findViewById(R.id.max_brightness_seek_bar)).setProgress(50);
        ((SeekBar) screen.findViewById(R.id.play_duration_seek_bar)).setProgress(2);
        tap(screen, R.id.playPause);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(AppHost.current.getString(R.string.animated_scene), ((TextView) explain.findViewById(R.id.name)).getText().toString());
        assertNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
        // Try starts a trial run while unpaid; before that, no scene runs for group 1.
        tap(explain.getWindow().getDecorView(), R.id.try_feature);
        AnimatedScene trial = AnimatedSceneManager.getExistingInstance().getSceneByGroup("1");
        assertEquals(SceneEffect.FADEIN_FADEOUT, trial.getEffect());
        assertEquals(SceneSpeed.VERY_FAST, trial.getSpeed());
        assertEquals(50, trial.getMaxBrightnessPercentage());
        assertEquals(2, trial.getPlayDurationInMinutes());
        assertTrue(changes("1", 30));
        // After 20 s of looper time the trial has ended: the dialog is closed, no scene runs, and
        // light 1's brightness is back to its starting value.
        AppHost.run(20000);
        assertFalse(explain.isShowing());
        assertNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
        real(1500);
        assertEquals(before.getInt("bri"), state("1").getInt("bri"));

        pro();
        tap(screen, R.id.playPause);
        assertNotNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
        assertTrue(changes("1", 30));
        // A second tap stops the paid run; the light keeps its starting brightness and stays on.
        tap(screen, R.id.playPause);
        real(1500);
        assertNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
        assertEquals(before.getInt("bri"), state("1").getInt("bri"));
        assertTrue(state("1").getBoolean("on"));
    }

    @Test
    public void animatedScenesScreenRefreshesAfterThePlayingGroupIsDeleted() throws Exception {
        start();
        pro();
        android.app.Activity main = AppHost.current;
        SceneProFragment tab = scenesTab();
        AppHost.run(3000);
        bindForegroundService();
        tap(card(tab, "Sunset"), R.id.animate_scene);
        android.app.Activity animated = AppHost.current;
        View screen = animated.getWindow().getDecorView();
        tap(screen, R.id.effect);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.fade);
        tap(screen, R.id.playPause);
        assertNotNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
        // AppHost.current is switched by hand so the helpers act on the main screen while the
        // animated scene screen stays alive.
        AppHost.current = main;
        tab(R.id.action_home, com.torvalix.norrimex.control.group.HomeFragment.class);
        tap(homeCard("Living room"), R.id.details);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.add_delete_group);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        real(3000);
        assertNull(com.torvalix.bridge2.BridgeConnectionManager.getInstance().getResourceStore().getGroup("1"));
        AppHost.current = animated;
        // Stopping after the group is gone must still clear the scene and reset the play button
        // text to Start.
        tap(screen, R.id.currentPlayingStop);
        assertNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
        assertEquals(animated.getString(R.string.start), ((TextView) screen.findViewById(R.id.playPause)).getText().toString());
    }

    @Test
    public void j15_crossfaderStartsStepsAndStops() throws Exception {
        start();
        View explore = tab(R.id.action_explore, com.torvalix.norrimex.pro.explore.ExploreListingFragment.class);
        explore.findViewById(R.id.scene_crossfader).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.current instanceof SceneCrossFaderCreatorActivity);
        View screen = AppHost.current.getWindow().getDecorView();
        tap(screen, R.id.group_name);
        pick(ShadowDialog.getLatestDialog(), "Living room");
        ((SeekBar) screen.findViewById(R.id.fade_time_seek_bar)).setProgress(0);
        tap(screen, R.id.playPause);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(AppHost.current.getString(R.string.scene_crossfader), ((TextView) explain.findViewById(R.id.name)).getText().toString());
        // Dismissing the explanation without trying leaves nothing running for group 1.
        explain.dismiss();
        AppHost.run(500);
        assertNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
        pro();
        tap(screen, R.id.playPause);
        AnimatedScene running = AnimatedSceneManager.getExistingInstance().getSceneByGroup("1");
        assertTrue(running.isCrossfader());
        // A paid crossfader runs at full brightness, 100.
        assertEquals(100, running.getMaxBrightnessPercentage());
        real(2000);
        assertTrue(changes("1", 50));
        tap(screen, R.id.currentPlayingStop);
        assertNull(AnimatedSceneManager.getExistingInstance().getSceneByGroup("1"));
    }

    @Test
    public void j16_paletteAppliesToGroupAndLocksFromFifthRow() throws Exception {
        start();
        SceneProFragment tab = scenesTab();
        tap(tab.getView(), R.id.overflow_menu);
        tap(popup(), R.id.scene_pallette);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.recycler_view);
        JSONArray asset = new JSONArray(new java.util.Scanner(RuntimeEnvironment.getApplication().getAssets().open("color_pallette.txt")).nextLine());
        assertEquals(asset.length(), rows.getAdapter().getItemCount());
        // Rows 0 to 3 are free and row 4, the fifth, is the first with the lock showing.
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.unlock).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(4).findViewById(R.id.unlock).getVisibility());
        rows.getChildAt(0).findViewById(R.id.first).performClick();
        assertTrue(reaches("1", l -> l.getJSONArray("xy").getDouble(0) > 0.6));
        real(1500);
        String xy = state("1").optString("xy");
        // Tapping a locked row opens the payment screen and leaves light 1's colour as it was.
        rows.getChildAt(4).findViewById(R.id.first).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        assertEquals(xy, state("1").optString("xy"));
        pro();
        // Once paid, the lock on row 4 is hidden and tapping it changes light 1's colour.
        assertEquals(View.GONE, rows.getChildAt(4).findViewById(R.id.unlock).getVisibility());
        rows.getChildAt(4).findViewById(R.id.first).performClick();
        assertTrue(reaches("1", l -> !xy.equals(l.optString("xy"))));
    }

    @Test
    public void j17_groupFaderTriesThenPro() throws Exception {
        start();
        tap(homeCard("Living room"), R.id.fader);
        View fader = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(fader, R.id.scene);
        pick(ShadowDialog.getLatestDialog(), "Sunset");
        ((android.widget.RadioButton) fader.findViewById(R.id.radio_On)).setChecked(true);
        ((SeekBar) fader.findViewById(R.id.fade_seek_bar)).setProgress(3);
        String xy = state("1").optString("xy");
        // Five starts: the first four show Try and are tried, the fifth hides it, so four trials
        // are allowed; only the first pass checks that the trial moved light 1's colour.
        for (int i = 0; i < 5; i++) {
            tap(fader, R.id.start);
            Dialog explain = ShadowDialog.getLatestDialog();
            View tryIt = explain.findViewById(R.id.try_feature);
            assertEquals(i < 4 ? View.VISIBLE : View.GONE, tryIt.getVisibility());
            if (i < 4) tryIt.performClick();
            real(1500);
            if (i == 0) assertNotEquals(xy, state("1").optString("xy"));
            explain.dismiss();
        }
        pro();
        // x is set to 0.2 so the paid start has to move it away; an unchanged dialog count after
        // the tap means no explanation was shown.
        bridge("PUT", "/groups/1/action", new JSONObject("{\"on\":true,\"xy\":[0.2,0.2]}"));
        AppHost.run(12000);
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(fader, R.id.start);
        real(1500);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Passes only when light 1's x ends up more than 0.001 away from 0.2.
        assertNotEquals(0.2, state("1").getJSONArray("xy").getDouble(0), 0.001);
    }

    @Test
    public void j18_buyProUnpaidThenPaid() throws Exception {
        start();
        com.torvalix.norrimex.factory.NavigationManager.openProPayment(AppHost.current, "test");
        AppHost.run(1500);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        View screen = AppHost.current.getWindow().getDecorView();
        // Taps through the satisfaction step only when it is shown.
        if (screen.findViewById(R.id.satisfaction_next).isShown()) tap(screen, R.id.satisfaction_next);
        assertEquals("$2.99", ((TextView) screen.findViewById(R.id.pro_s)).getText().toString());
        assertEquals("$4.99", ((TextView) screen.findViewById(R.id.pro_m)).getText().toString());
        assertEquals("$7.99", ((TextView) screen.findViewById(R.id.pro_l)).getText().toString());
        tap(screen, R.id.pro_l);
        tap(screen, R.id.pay);
        // Paying with nothing bought leaves the user unpaid and the purchase content visible.
        assertFalse(PaymentManager.startSetup().createSkuDetailsListener());
        assertTrue(screen.findViewById(R.id.content).isShown());

        // Marking pro_l bought and refreshing makes the user pro, hides the content and shows the
        // congratulation dialog.
        BillingClient.markBought("pro_l");
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(1000);
        assertTrue(PaymentManager.startSetup().createSkuDetailsListener());
        assertTrue(com.torvalix.norrimex.factory.SharedPrefManager.getInstance().isProUser());
        assertFalse(screen.findViewById(R.id.content).isShown());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(AppHost.current.getString(R.string.congrats_you_are_pro_user)));
    }

    @Test
    public void j18_amountChooserBackAndDiscountOffer() throws Exception {
        start();
        // Turns on the amount chooser through the remote config server value.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.setServerValue("pro_amount_chooser", "true");
        // Opens and backs out of the payment screen five times: the first four backs finish it and
        // the fifth does not, showing a become-pro offer instead; on the fourth pass (i == 3) the
        // chooser is opened and closed with back first, which must close only the dialog.
        for (int i = 0; i < 5; i++) {
            com.torvalix.norrimex.factory.NavigationManager.openProPayment(AppHost.current, "test");
            AppHost.run(1000);
            View screen = AppHost.current.getWindow().getDecorView();
            if (i == 3) {
                tap(screen, R.id.pro_amount_chooser);
                Dialog chooser = ShadowDialog.getLatestDialog();
                assertEquals("$19.99", ((TextView) chooser.findViewById(R.id.pro_xxxl)).getText().toString());
                AppHost.current.onBackPressed();
                AppHost.run(500);
                assertFalse(chooser.isShowing());
                assertFalse(AppHost.current.isFinishing());
            }
            AppHost.current.onBackPressed();
            AppHost.run(500);
            assertEquals(i < 4, AppHost.current.isFinishing());
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(AppHost.current.getString(R.string.become_pro), ((TextView) offer.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void j19_donationBoughtIsConsumedAndThanked() throws Exception {
        start();
        // Request 5 to CallForResultActivity is expected to land on DonateActivity.
        AppHost.current.startActivityForResult(new android.content.Intent("norrimex.CallForResultActivity").setClassName(AppHost.current,
                "com.torvalix.norrimex.activities.callforresult.CallForResultActivity").putExtra("request", 5).putExtra("title", "Support us"), 7);
        AppHost.run(1000);
        assertTrue(AppHost.current instanceof DonateActivity);
        assertEquals("$1.99", ((TextView) AppHost.current.findViewById(R.id.donate_s)).getText().toString());
        // While the donation is unbought, tapping it shows no new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(AppHost.current.getWindow().getDecorView(), R.id.donate_s);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        BillingClient.markBought("donate_s");
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(1000);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Thanks for your support"));
        // A second refresh after the donation still leaves the user not pro.
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(500);
        assertFalse(PaymentManager.startSetup().createSkuDetailsListener());
    }

    @Test
    public void j20_exploreAndProBenefitCards() throws Exception {
        start();
        View explore = tab(R.id.action_explore, com.torvalix.norrimex.pro.explore.ExploreListingFragment.class);
        explore.findViewById(R.id.pro_benefits).performClick();
        AppHost.run(1000);
        android.app.Activity benefits = AppHost.current;
        RecyclerView cards = benefits.findViewById(R.id.recycler_view);
        // Card 10 opens payment, 1 a dialog with the unlock view, 5 the scene creator and 8 the
        // crossfader; AppHost.current is reset after each card that opens a new screen.
        click(cards, 10);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        AppHost.current = benefits;
        click(cards, 1);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.unlock));
        ShadowDialog.getLatestDialog().dismiss();
        click(cards, 5);
        assertTrue(AppHost.current instanceof SceneCreatorActivity);
        AppHost.current = benefits;
        click(cards, 8);
        assertTrue(AppHost.current instanceof SceneCrossFaderCreatorActivity);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for positions that are
     * not laid out; a card still unbound after the wait makes this throw.
     */
    static void click(RecyclerView cards, int position) {
        cards.scrollToPosition(position);
        AppHost.run(300);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.run(1000);
    }

    static View tab(int item, Class<? extends android.support.v4.app.Fragment> type) {
        ((BottomNavigationView) AppHost.current.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        AppHost.run(500);
        return AppHost.fragment(type).getView();
    }

    /**
     * Works like a predicate but may throw, so checks can read JSON without try blocks.
     */
    interface Check {
        boolean test(JSONObject state) throws Exception;
    }

    /** Whether the light's state on the bridge comes to pass the check within a few seconds. */
    static boolean reaches(String light, Check check) throws Exception {
        // Forty rounds of real(100), each sleeping 80 ms, give the check at least 3.2 s of wall
        // time.
        for (int i = 0; i < 40; i++) {
            real(100);
            if (check.test(state(light))) return true;
        }
        return false;
    }

    /** Whether the light's state moves within the next seconds (the animation thread runs in real time). */
    static boolean changes(String light, int tries) throws Exception {
        // Compares whole state strings, so a change in any field counts; each try is real(300),
        // that is 3 × 80 ms of sleep, so 30 tries sleep about 7.2 s and 50 about 12 s.
        String first = state(light).toString();
        for (int i = 0; i < tries; i++) {
            real(300);
            if (!first.equals(state(light).toString())) return true;
        }
        return false;
    }

    /**
     * Searches only the children the RecyclerView has attached, so a card scrolled out of view is
     * not found.
     */
    static View homeCard(String name) {
        RecyclerView list = AppHost.fragment(com.torvalix.norrimex.control.group.HomeFragment.class).getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.withText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + name);
    }

    // ---- helpers ----

    /** Starts the app as a new process would; Light's class-wide bridge handle is taken again from the new connection. */
    static void start() throws Exception {
        // Refreshes billing and asserts not pro; this relies on @Before having cleared purchases.
        AppHost.startToMain(false);
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(500);
        assertFalse(PaymentManager.startSetup().createSkuDetailsListener());
    }

    /** Waits for the app's own copy of the light (refreshed by the SDK's heartbeat) to show the bridge's on state. */
    static void appSees(String light, boolean on) {
        // Up to 300 rounds of AppHost.run(100); only group 1's lights are searched, so a light
        // outside it never matches and the loop ends in the AssertionError.
        for (int i = 0; i < 300; i++) {
            AppHost.run(100);
            for (com.torvalix.hue.scene.Light l : com.torvalix.bridge2.BridgeConnectionManager.getInstance().getResourceStore().getGroup("1").getLights()) {
                if (l.getId().equals(light) && l.isSwitchedOn() == on) return;
            }
        }
        throw new AssertionError("the app never saw light " + light + " on=" + on);
    }

    /** Real time for the animation thread, with the looper kept running. */
    static void real(long ms) throws InterruptedException {
        // Sleeps 80 ms per 100 ms step so worker threads get wall time while the looper keeps
        // running; real(1500) makes 15 steps and sleeps 1.2 s.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(80);
            AppHost.run(100);
        }
    }

    /** The system's part of bindService: the service is created and its binder handed to whoever binds. */
    static void bindForegroundService() {
        // The binder comes from an Intent without a component and is registered under the
        // service's own component name.
        android.app.Service service = org.robolectric.Robolectric.buildService(com.torvalix.norrimex.control.connection.ConnectionForegroundService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), service.getClass()), service.onBind(new android.content.Intent()));
    }

    static void pro() throws Exception {
        // Buys pro_m and refreshes; the assertion fails if the app does not then count the user as
        // pro.
        BillingClient.markBought("pro_m");
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(500);
        assertTrue(PaymentManager.startSetup().createSkuDetailsListener());
    }

    static SceneProFragment scenesTab() {
        ((BottomNavigationView) AppHost.current.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_scene);
        AppHost.run(500);
        SceneProFragment tab = AppHost.fragment(SceneProFragment.class);
        // Picks the Living room group so the scene cards shown are those of group 1.
        tap(tab.getView(), R.id.group_name);
        pick(ShadowDialog.getLatestDialog(), "Living room");
        return tab;
    }

    static View card(SceneProFragment tab, String name) {
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.withText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        // The error lists the visible texts of the list to show what was there.
        throw new AssertionError("no card " + name + " in " + texts(list));
    }

    static void menu(View card, int item) {
        card.findViewById(R.id.menu).performClick();
        AppHost.run(500);
        ListView menu = (ListView) popup();
        // Builds the item's view from the adapter and passes item as both position and id.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        AppHost.run(1000);
    }

    static JSONArray sceneFile() throws Exception {
        // Reads the whole scene file as UTF-8 and throws if it does not exist.
        return new JSONArray(new String(java.nio.file.Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("app_custom_scenes_file").toPath()), "UTF-8"));
    }

    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails unless the latest popup window is still showing.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    static void pick(Dialog picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (AppHost.withText(card, name) != null) {
                // Clicks the inner card view and closes the picker by hand only when the click
                // left it open.
                card.findViewById(R.id.card).performClick();
                if (picker.isShowing()) picker.dismiss();
                AppHost.run(500);
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + texts(picker.getWindow().getDecorView()));
    }

    static void tap(View root, int id) {
        View view = root.findViewById(id);
        // The failure names the missing view's resource.
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id), view);
        view.performClick();
        AppHost.run(1000);
    }

    static String texts(View view) {
        // Views that are not visible add nothing; a TextView, including subclasses such as
        // EditText and Button, adds its text in brackets without searching further; any other
        // ViewGroup is searched recursively.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof android.widget.TextView) return "[" + ((android.widget.TextView) view).getText() + "] ";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    static JSONObject state(String light) {
        return ((JSONObject) bridge("GET", "/lights/" + light, null)).optJSONObject("state");
    }

    static Object bridge(String method, String path, JSONObject body) {
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        return bridge.handle(bridge.addUser("test#pro"), method, path, body);
    }
}
