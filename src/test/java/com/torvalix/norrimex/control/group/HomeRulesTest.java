/*
 * Robolectric tests that each pin down one rule behind the home-screen jobs. The rules are
 * brightness scaling on the bar, a scene sheet whose group was deleted on the bridge, group order
 * and its saved indexes, a light's pending switch surviving a cache refresh, the colour sent at
 * the end of a drag, the free-try count and which bought SKU passes the pro gate. Some tests build
 * the piece alone; others set one bridge and start the app to its main screen through AppHost.
 * They then act through the UI or the resource store and read back the bridge state or
 * preferences.
 */
package com.torvalix.norrimex.control.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.Light;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.views.BrightnessSeekbar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.bridge.BridgeDevice;

/** The rules the home jobs rest on: brightness scaling, group ordering, the free-try count and the pro gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
    }

    @Test
    public void brightnessBarScalesToTheBridgeRangeAndSyncsSilently() {
        BrightnessSeekbar bar = new BrightnessSeekbar(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener count its calls from inside the inner
        // class.
        int[] heard = new int[1];
        bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                heard[0]++;
            }

            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // The bar holds a coarser progress than the bridge's brightness, so the round trip is
        // lossy: 200 becomes progress 78, which reads back as 199. 254 survives, and 1 drops to 0.
        bar.setBrightnessNoCallback(200);
        assertEquals(78, bar.getProgress());
        assertEquals(199, bar.getBrightness());
        bar.setBrightnessNoCallback(254);
        assertEquals(254, bar.getBrightness());
        bar.setBrightnessNoCallback(1);
        assertEquals(0, bar.getBrightness());
        // None of the three NoCallback sets reached the listener, so syncing the bar from bridge
        // data never echoes a change back.
        assertEquals(0, heard[0]);
        // A plain setProgress does notify: one call, and progress 50 reads as brightness 127.
        bar.setProgress(50);
        assertEquals(1, heard[0]);
        assertEquals(127, bar.getBrightness());
    }

    @Test
    public void scenePickerHeadingOpensNoLightPickerOnceItsGroupIsDeletedElsewhere() throws Exception {
        BridgeDevice.setBridgeCount(1);
        AppHost.startToMain(false);
        HomeJobsTest.tap(HomeJobsTest.card("Living room"), R.id.scene);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The group is deleted behind the open sheet's back, and the sync then brings the app's
        // cache in line with the bridge.
        HomeJobsTest.bridge("DELETE", "/groups/1", null);
        BridgeConnectionManager.getInstance().getLightInteraction().syncFullState(); // as a heartbeat would
        AppHost.run(1000);
        // The dialog count is taken before the tap, so an equal count afterwards shows the heading
        // opened no light picker.
        int shown = ShadowDialog.getShownDialogs().size();
        HomeJobsTest.tap(sheet, R.id.heading);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void groupsSortBySavedPositionThenByNameAndSaveTheirIndex() throws Exception {
        BridgeDevice.setBridgeCount(1);
        String zeta = created(HomeJobsTest.bridge("POST", "/groups", new JSONObject("{\"name\":\"Zeta\",\"lights\":[\"3\"]}")));
        String alpha = created(HomeJobsTest.bridge("POST", "/groups", new JSONObject("{\"name\":\"Alpha\",\"lights\":[\"2\"]}")));
        // Only Zeta gets a saved position, and it is written before the restart so it is in place
        // when the app next loads its groups.
        RuntimeEnvironment.getApplication().getSharedPreferences("norriMex", 0).edit().putString("hue_group_ordering", "{\"" + zeta + "\":0}").commit();
        HomeJobsTest.restart();
        AppHost.startToMain(false);
        com.torvalix.bridge2.BridgeDataManager store = BridgeConnectionManager.getInstance().getResourceStore();
        // Zeta comes first from its saved position 0. Alpha and Living room have none and follow
        // by name.
        assertEquals("[Zeta, Alpha, Living room]", HomeJobsTest.names(store.getLightGroups()));
        // Saving writes each group's current index under its id, so the two unsorted groups now
        // get 1 and 2.
        store.saveOrderConfig();
        JSONObject saved = new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("norriMex", 0).getString("hue_group_ordering", ""));
        assertEquals(3, saved.length());
        assertEquals(0, saved.getInt(zeta));
        assertEquals(1, saved.getInt(alpha));
        assertEquals(2, saved.getInt("1"));
    }

    @Test
    public void aLightKeepsWhatTheAppSetWhenTheCacheRefreshesBeforeItIsSent() throws Exception {
        BridgeDevice.setBridgeCount(1);
        AppHost.startToMain(false);
        Light hallway = BridgeConnectionManager.getInstance().getResourceStore().getLight("2");
        // Light 2 starts off, so a later on-state can only come from the app's own switchOn.
        assertFalse(hallway.isSwitchedOn());
        hallway.switchOn();
        // The brightness is changed on the bridge and the cache is resynced while the local
        // switch-on is still unsent.
        HomeJobsTest.bridge("PUT", "/lights/2/state", new JSONObject("{\"bri\":50}"));
        BridgeConnectionManager.getInstance().getLightInteraction().syncFullState();
        HomeJobsTest.eventually(() -> assertEquals(50, hallway.getPoint().getLightState().getBrightness().intValue()));
        // The refresh took the bridge's brightness 50 but did not overwrite the pending on-state.
        assertTrue(hallway.isSwitchedOn());
        hallway.commit();
        HomeJobsTest.eventually(() -> assertTrue(HomeJobsTest.state("2").getBoolean("on")));
        // The commit sends on without resetting the brightness the bridge already held.
        assertEquals(50, HomeJobsTest.state("2").getInt("bri"));
    }

    @Test
    public void colourPickerSendsTheLastPickOfADragReleasedInsideTheSendWindow() throws Exception {
        BridgeDevice.setBridgeCount(1);
        AppHost.startToMain(false);
        HomeJobsTest.tap(HomeJobsTest.card("Living room"), R.id.color);
        View overlay = HomeJobsTest.page(ShadowDialog.getLatestDialog().findViewById(R.id.pager), 1).findViewById(R.id.overlay_image);
        // A first tap and release at 80% width records the colour that x gives, to compare with
        // later.
        String before = HomeJobsTest.state("1").optString("xy");
        touch(overlay, MotionEvent.ACTION_DOWN, 0.8f);
        touch(overlay, MotionEvent.ACTION_UP, 0.8f);
        String last = HomeJobsTest.changed("1", "xy", before);
        touch(overlay, MotionEvent.ACTION_DOWN, 0.2f);
        touch(overlay, MotionEvent.ACTION_MOVE, 0.8f);
        // The drag is held in both wall time and the app's looper time before release, so the
        // release falls after earlier sends. It must still end on the 80% colour.
        Thread.sleep(300);
        AppHost.run(300);
        touch(overlay, MotionEvent.ACTION_UP, 0.8f);
        HomeJobsTest.eventually(() -> assertEquals(last, HomeJobsTest.state("1").optString("xy")));
    }

    private static void touch(View overlay, int action, float x) {
        // Each event is at a fraction of the view's width and at half its height, with zero down
        // and event times.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, overlay.getWidth() * x, overlay.getHeight() / 2f, 0));
    }

    private static String created(Object answer) {
        // A POST answer is read as an array whose first entry carries success.id, the id the
        // bridge gave the new group.
        return ((JSONArray) answer).optJSONObject(0).optJSONObject("success").optString("id");
    }

    @Test
    public void freeTriesLastTwentyOneTimes() {
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        // Each of the 21 tries must still be available before it is counted.
        for (int i = 0; i < 21; i++) {
            // The message numbers the tries from 1, so a failure names which try was refused.
            assertTrue("try " + (i + 1), prefs.hasFreeTrialRemaining());
            prefs.incrementFreeTrialCount();
        }
        // After the 21st count, no try remains.
        assertFalse(prefs.hasFreeTrialRemaining());
    }

    @Test
    public void onlyABoughtProSkuPassesTheProGate() throws Exception {
        BillingClient.clearPurchases();
        PaymentManager payments = PaymentManager.startSetup();
        assertFalse(query(payments));
        // A donate purchase alone does not pass the gate.
        BillingClient.markBought("donate_s");
        assertFalse(query(payments));
        BillingClient.markBought("pro_m");
        assertTrue(query(payments));
        // Passing the gate also records the user as pro in shared preferences.
        assertTrue(SharedPrefManager.getInstance().isProUser());
        BillingClient.clearPurchases();
        // Clearing the purchases turns the gate off again on the next query.
        assertFalse(query(payments));
    }

    private static boolean query(PaymentManager payments) {
        // The app is run before and after the billing refresh so the setup and the purchase answer
        // are processed before the result is read.
        AppHost.run(500);
        payments.refreshBilling();
        AppHost.run(1000);
        return payments.createSkuDetailsListener();
    }
}
