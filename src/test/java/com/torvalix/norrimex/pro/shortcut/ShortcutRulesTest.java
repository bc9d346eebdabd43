/*
 * Checks two groups of shortcut rules under Robolectric. The first test round-trips a
 * ShortcutAction through toJson and its JSON constructor, and checks the defaults a bare or
 * partial JSON object reads back with. The second test builds the widget's slot list and the
 * notification views, then fires their saved pending intents straight into
 * NotificationShortcutBroadcastReceiver. It checks which slots are locked before and after pro,
 * and which codes the group notification's buttons carry. It relies on state and helpers from
 * ShortcutJobsTest: newProcess and start come first, and endProcess comes last.
 */
package com.torvalix.norrimex.pro.shortcut;

import static com.torvalix.norrimex.pro.shortcut.ShortcutJobsTest.cell;
import static com.torvalix.norrimex.pro.shortcut.ShortcutJobsTest.on;
import static com.torvalix.norrimex.pro.shortcut.ShortcutJobsTest.response;
import static com.torvalix.norrimex.pro.shortcut.ShortcutJobsTest.text;
import static com.torvalix.norrimex.pro.shortcut.ShortcutJobsTest.texts;
import static com.torvalix.norrimex.pro.shortcut.ShortcutJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.MainActivity;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.payment.ProPaymentActivity;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutActionManager;
import com.torvalix.norrimex.pro.widget.WidgetRemoteViewService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules J24-J27 rest on: the stored shortcut's JSON, which slots are free, and the notification's button codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ShortcutRulesTest {

    @Test
    public void shortcutJsonRoundTripKeepsEveryFieldAndFillsWhatIsMissing() throws Exception {
        // Every field is set here, so the round trip covers all of them.
        ShortcutAction saved = new ShortcutAction("4", ShortcutAction.ACTION_OFF, 7, "Night").setSubaction(ShortcutAction.SUBACTION_SCENE)
                .setTransition(3).setActionData("{\"bri\":5}").setUniqueId("shortcut_2");
        ShortcutAction read = new ShortcutAction(saved.toJson());
        // Equal JSON strings show that nothing is lost or reordered on the way back.
        assertEquals(saved.toJson(), read.toJson());
        assertEquals("4", read.getGroupId());
        assertEquals(ShortcutAction.ACTION_OFF, read.getAction());
        assertEquals(ShortcutAction.SUBACTION_SCENE, read.getSubaction());
        assertEquals(7, read.getActionId());
        assertEquals(3, read.getTransition());
        assertEquals("Night", read.getName());
        assertEquals("{\"bri\":5}", read.getActionData());
        assertEquals("shortcut_2", read.getUniqueId());

        // An actionId of -1 and a null name: reading this back gives empty strings for name and
        // action data, no action id, and SUBACTION_NONE.
        ShortcutAction bare = new ShortcutAction(new ShortcutAction("1", ShortcutAction.ACTION_ON, -1, null).toJson());
        assertEquals("", bare.getName());
        assertEquals("", bare.getActionData());
        assertFalse(bare.hasActionId());
        assertEquals(ShortcutAction.SUBACTION_NONE, bare.getSubaction());

        // JSON written by hand with groupId, action and name but no actionId. Action 1 must read
        // as a switch action, while the name is left at its empty default.
        ShortcutAction old = new ShortcutAction(new JSONObject().put("groupId", "2").put("action", 1).put("name", "Lost").toString());
        assertEquals("2", old.getGroupId());
        assertTrue(old.isSwitchAction());
        assertEquals("no actionId: the fields after it keep their defaults", "", old.getName());
    }

    @Test
    public void onlyTheFirstSlotIsFreeUntilProAndTheNotificationButtonsKeepTheirCodes() throws Exception {
        // The instance is kept so that endProcess can close the process opened here at the end of
        // the test.
        ShortcutJobsTest jobs = new ShortcutJobsTest();
        jobs.newProcess();
        ShortcutJobsTest.start();
        Context app = RuntimeEnvironment.getApplication();
        // onGetViewFactory(null) yields the widget's slot factory, and cell reads the text shown
        // at a slot position.
        RemoteViewsService.RemoteViewsFactory slots = Robolectric.buildService(WidgetRemoteViewService.class).create().get().onGetViewFactory(null);
        RemoteViews rows = NotificationShortcutBroadcastReceiver.buildNotificationView(app);
        // Before pro only slot 0 offers create_new and slots 1 to 11 show unlock. The notification
        // matches this: its first label is free and the other three are locked.
        for (int slot = 0; slot < 12; slot++) assertEquals("slot " + slot, text(slot == 0 ? R.string.create_new : R.string.unlock), cell(slots, slot));
        assertEquals(text(R.string.create_new), texts(rows, R.id.notif_shortcut_tv));
        for (int id : new int[]{R.id.notif_shortcut_tv_2, R.id.notif_shortcut_tv_3, R.id.notif_shortcut_tv_4}) assertEquals(text(R.string.unlock), texts(rows, id));

        // Kept so the next check can tell a freshly started MainActivity apart from the one
        // already shown.
        android.app.Activity main = AppHost.current;
        send(rows, R.id.notif_shortcut_1_ll);
        assertTrue("an empty free slot opens the app", AppHost.current instanceof MainActivity && AppHost.current != main);
        // Even with a shortcut saved, pressing the third, locked button leads to
        // ProPaymentActivity, and on("1") still holds.
        ShortcutActionManager.getInstance().saveShortcut(998, new ShortcutAction("1", ShortcutAction.ACTION_OFF, -1, "Off"));
        send(rows, R.id.notif_shortcut_3_ll);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        assertTrue(on("1"));

        ShortcutJobsTest.pro();
        rows = NotificationShortcutBroadcastReceiver.buildNotificationView(app);
        // After pro, every slot offers create_new. The rebuilt notification shows the saved
        // shortcut's name "Off" on its third label and keeps the fourth free.
        for (int slot = 1; slot < 12; slot++) assertEquals("slot " + slot, text(R.string.create_new), cell(slots, slot));
        assertEquals("Off", texts(rows, R.id.notif_shortcut_tv_3));
        assertEquals(text(R.string.create_new), texts(rows, R.id.notif_shortcut_tv_4));
        send(rows, R.id.notif_shortcut_3_ll);
        // The wait holds until on is false for "1" and "3" and appSeesOn is false.
        until(() -> !on("1") && !on("3") && !ShortcutJobsTest.appSeesOn());

        // Group id "9" is set here. Pressing the group toggle must show group_not_present, move
        // the stored id on to "1", and leave on("1") false.
        SharedPrefManager.getInstance().setPermNotifGroupId("9");
        RemoteViews group = NotificationShortcutBroadcastReceiver.buildGroupControlNotification(app);
        send(group, R.id.notif_shortcut_1_ll);
        assertEquals(text(R.string.group_not_present), ShadowToast.getTextOfLatestToast());
        assertEquals("a missing group moves on to the next one", "1", SharedPrefManager.getInstance().getPermNotifGroupId());
        assertFalse(on("1"));
        // Each of the five buttons' saved intents must carry style "group_remote" and an int
        // shortcut_id. Read in view order, the ids must be 1 to 5; -1 would mean the extra is
        // absent.
        int[] codes = new int[5];
        int[] views = {R.id.notif_shortcut_1_ll, R.id.notif_shortcut_2_ll, R.id.notif_shortcut_3_ll, R.id.notif_shortcut_4_ll, R.id.notif_shortcut_5_ll};
        for (int i = 0; i < 5; i++) {
            PendingIntent pending = (PendingIntent) response(group, views[i], "mPendingIntent");
            assertEquals("group_remote", shadowOf(pending).getSavedIntent().getStringExtra("style"));
            codes[i] = shadowOf(pending).getSavedIntent().getIntExtra("shortcut_id", -1);
        }
        assertEquals("toggle, dimmer, brighter, preset, next group", "[1, 2, 3, 4, 5]", java.util.Arrays.toString(codes));
        // With the stored group now "1", the toggle is pressed again, and the wait holds until on
        // is true for "1", "2" and "3".
        send(group, R.id.notif_shortcut_1_ll);
        until(() -> on("1") && on("2") && on("3"));
        jobs.endProcess();
    }

    /**
     * Reads the click response's mPendingIntent through response and takes the intent Robolectric
     * saved in it. It hands that intent to a new receiver directly, then runs AppHost for 1000 ms
     * so the work and activity starts it triggers can take place.
     */
    private static void send(RemoteViews views, int viewId) throws Exception {
        PendingIntent pending = (PendingIntent) response(views, viewId, "mPendingIntent");
        new NotificationShortcutBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(pending).getSavedIntent());
        AppHost.run(1000);
    }
}
