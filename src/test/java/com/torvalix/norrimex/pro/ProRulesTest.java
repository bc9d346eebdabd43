/*
 * Checks two rules the pro features depend on. First, the pro flag that PaymentManager reports,
 * and that SharedPrefManager stores, follows whatever the billing client's purchase list holds
 * after each query. Second, an AnimatedScene written to JSON and parsed back keeps every setting
 * its toString shows. Each query goes through the private helper, which asks for a refresh and
 * then drains the main looper, so the billing callbacks have run before anything is asserted.
 */
package com.torvalix.norrimex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.scene.AnimatedScene;
import com.torvalix.norrimex.pro.scene.SceneEffect;
import com.torvalix.norrimex.pro.scene.SceneSpeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the pro jobs rest on: the pro flag follows the store's purchases; an animated scene keeps its settings. */
@RunWith(RobolectricTestRunner.class)
public class ProRulesTest {

    @Test
    public void proFlagFollowsThePurchaseQuery() throws Exception {
        BillingClient.clearPurchases();
        PaymentManager payments = PaymentManager.startSetup();
        query(payments);
        assertFalse(payments.createSkuDetailsListener());
        // Buying donate_m alone must leave the flag false. The flag turns true only after pro_xl
        // is added.
        BillingClient.markBought("donate_m");
        query(payments);
        assertFalse(payments.createSkuDetailsListener());
        BillingClient.markBought("pro_xl");
        query(payments);
        assertTrue(payments.createSkuDetailsListener());
        assertTrue(SharedPrefManager.getInstance().isProUser());
        // Clearing the purchases must also clear the stored flag, so pro status does not stick
        // once granted.
        BillingClient.clearPurchases();
        query(payments);
        assertFalse(payments.createSkuDetailsListener());
        assertFalse(SharedPrefManager.getInstance().isProUser());
    }

    @Test
    public void animatedSceneKeepsItsSettingsThroughJson() {
        AnimatedScene scene = new AnimatedScene("4", 7, SceneSpeed.SLOW, SceneEffect.CROSSFADE).setType(2).setFadeTimeSeconds(30)
                .setPlayDurationInMinutes(15).setMaxBrightnessPercentage(60).setOneColorOneTime(true).setForceShuffle(false);
        AnimatedScene back = AnimatedScene.fromJson(scene.toJson());
        // Comparing toString output checks every field it prints in one step. isCrossfader then
        // confirms that the CROSSFADE effect came back.
        assertEquals(scene.toString(), back.toString());
        assertTrue(back.isCrossfader());
    }

    private static void query(PaymentManager payments) {
        payments.refreshBilling();
        // Robolectric's paused main looper holds the billing callbacks until it is idled. Without
        // this step the flag would be read before the query result arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
