package com.torvalix.norrimex.pro.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.connection.ConnectionForegroundService;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.payment.ProPaymentActivity;
import com.torvalix.norrimex.pro.quickTiles.QuickSettingsService1;
import com.torvalix.norrimex.pro.quickTiles.QuickSettingsService2;
import com.torvalix.norrimex.pro.quickTiles.QuickTileActionBinderFragment;
import com.torvalix.norrimex.pro.quickTiles.ui.QuickTileManageActivity;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutActionManager;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutFragment;
import com.torvalix.norrimex.pro.widget.WidgetActionBinderFragment;
import com.torvalix.norrimex.settings.other.PermanentNotificationSettingFragment;
import com.torvalix.norrimex.pro.widget.WidgetBroadcastReceiever;
import com.torvalix.norrimex.pro.widget.WidgetProvider;
import com.torvalix.norrimex.pro.widget.WidgetRemoteViewService;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.bridge.BridgeDevice;

/** J24-J27: shortcut cards, widget, quick-settings tiles and the permanent notification against the stand-in bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ShortcutJobsTest {

    @Before
    public void newProcess() throws Exception {
        // Each test begins with one bridge and no purchases.
        BridgeDevice.setBridgeCount(1);
        BillingClient.clearPurchases();
        // the shortcut cache is a process singleton registered on the application's broadcast bus
        java.lang.reflect.Constructor<ShortcutActionManager> made = ShortcutActionManager.class.getDeclaredConstructor();
        made.setAccessible(true);
        java.lang.reflect.Field field = ShortcutActionManager.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        field.set(null, made.newInstance());
    }

    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
        // Setting PaymentManager's static instance to null stops the object from one test, along
        // with its purchase result, from reaching the next.
        java.lang.reflect.Field field = PaymentManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void j24_cardSlotOneSetUpAndRunOtherSlotsBehindProCheck() throws Exception {
        start();
        android.app.Activity main = AppHost.current;
        ((BottomNavigationView) AppHost.current.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_shortcut);
        AppHost.run(500);
        RecyclerView cards = AppHost.fragment(ShortcutFragment.class).getView().findViewById(R.id.recycler_view);
        // For a non-pro user, slot 0 offers creation and slot 1 shows the unlock text.
        assertEquals(text(R.string.create_new), name(cards, 0));
        assertEquals(text(R.string.unlock), name(cards, 1));

        cards.getChildAt(0).performClick();
        AppHost.run(500);
        // Slot 0 becomes switch with last state for Living room, which the saved action shows as
        // group "1".
        Dialog editor = setUp(R.id.radio_switch, R.id.radio_last_state);
        click(editor, R.id.button);
        assertFalse(editor.isShowing());
        ShortcutAction saved = new ShortcutAction(SharedPrefManager.getInstance().getShortcut(0));
        assertEquals("1", saved.getGroupId());
        assertEquals(ShortcutAction.ACTION_SWITCH, saved.getAction());
        assertEquals(ShortcutAction.SUBACTION_LAST_STATE, saved.getSubaction());
        assertEquals(saved.getName(), name(cards, 0));

        // Lights 1 and 3 start on, so the first run of the switch turns the group off, and the
        // wait also requires the app's own copy to see it off. The second run turns all three
        // lights back on.
        assertTrue(on("1") && on("3"));
        cards.getChildAt(0).performClick();
        until(() -> !on("1") && !on("3") && !appSeesOn());
        cards.getChildAt(0).performClick();
        until(() -> on("1") && on("2") && on("3"));

        // Slot 1 opens the payment screen while the user is not pro. After buying pro, the same
        // slot shows create-new instead of unlock.
        cards.getChildAt(1).performClick();
        AppHost.run(500);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        AppHost.current.finish();
        pro();
        AppHost.current = main;
        assertEquals(text(R.string.create_new), name(cards, 1));
        cards.getChildAt(1).performClick();
        AppHost.run(500);
        editor = setUp(R.id.radio_brightness, R.id.radio_bri_dec);
        click(editor, R.id.button);
        // The decrease target is the integer average of the three lights minus 30. For example,
        // 200, 180 and 160 give 180 - 30 = 150, and every light must land on that one value.
        int lower = (bri("1") + bri("2") + bri("3")) / 3 - 30;
        cards.getChildAt(1).performClick();
        until(() -> bri("1") == lower && bri("2") == lower && bri("3") == lower);
        assertEquals(ShortcutAction.SUBACTION_BRI_DOWN, new ShortcutAction(SharedPrefManager.getInstance().getShortcut(1)).getSubaction());

        // The second item (index 1) of the card's menu popup deletes the shortcut, clearing the
        // stored slot and turning the card back to create-new.
        cards.getChildAt(1).findViewById(R.id.menu).performClick();
        AppHost.run(300);
        android.widget.ListView menu = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        AppHost.run(500);
        assertEquals(null, SharedPrefManager.getInstance().getShortcut(1));
        assertEquals(text(R.string.create_new), name(cards, 1));
    }


    @Test
    public void j25_widgetShowsSlotsTapSetsUpThenRunsLockedSlotAsksForPro() throws Exception {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // A widget instance is created on the shadow AppWidgetManager, and WidgetRemoteViewService
        // gives the RemoteViewsFactory for that widget id.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.app_widget_grid_dark);
        RemoteViewsService.RemoteViewsFactory slots = Robolectric.buildService(WidgetRemoteViewService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // The grid holds 12 slots, and as with the cards only slot 0 is open to a non-pro user.
        assertEquals(12, slots.getCount());
        assertEquals(text(R.string.create_new), cell(slots, 0));
        assertEquals(text(R.string.unlock), cell(slots, 1));

        // Tapping the empty slot opens the binder screen with the group picker dialog shown last.
        tapCell(slots, 0);
        assertTrue(AppHost.fragment(WidgetActionBinderFragment.class) != null);
        android.app.Activity binder = AppHost.current;
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        pick(shown.get(shown.size() - 1), "Living room");
        shown.get(shown.size() - 1).dismiss();
        AppHost.run(300);
        for (int id : new int[]{R.id.radio_brightness, R.id.radio_bri_inc, R.id.button}) {
            binder.findViewById(id).performClick();
            AppHost.run(300);
        }
        assertTrue(binder.isFinishing());
        ShortcutAction saved = new ShortcutAction(SharedPrefManager.getInstance().getShortcut(0));
        assertEquals(saved.getName(), cell(slots, 0));

        // The increase target is the average plus 30, checked on lights 1 and 3.
        int higher = (bri("1") + bri("2") + bri("3")) / 3 + 30;
        tapCell(slots, 0);
        until(() -> bri("1") == higher && bri("3") == higher);

        tapCell(slots, 1);
        assertTrue(AppHost.current instanceof ProPaymentActivity);

        // The settings view in the widget's drawn layout opens ShortcutsActivity. There, card 0
        // shows the shortcut saved through the widget slot, so both surfaces read the same slot
        // store.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.settings).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.current instanceof com.torvalix.norrimex.activities.ShortcutsActivity);
        RecyclerView cards = AppHost.fragment(ShortcutFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(saved.getName(), name(cards, 0));
    }


    @Test
    public void j26_tileAddedOpensSetupTapRunsAndUpdatesUnsetTileBehindProManagerEditsRow() throws Exception {
        start();
        android.app.Activity main = AppHost.current;
        QuickSettingsService1 tile1 = Robolectric.buildService(QuickSettingsService1.class).create().get();
        // Adding the tile for the first time opens the setup screen for it.
        tile1.onTileAdded();
        AppHost.run(1000);
        assertTrue(AppHost.fragment(QuickTileActionBinderFragment.class) != null);
        android.app.Activity setup = AppHost.current;
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        pick(shown.get(shown.size() - 1), "Living room");
        shown.get(shown.size() - 1).dismiss();
        AppHost.run(300);
        for (int id : new int[]{R.id.radio_switch, R.id.radio_last_state, R.id.button}) {
            setup.findViewById(id).performClick();
            AppHost.run(300);
        }
        assertTrue(setup.isFinishing());
        ShortcutAction saved = new ShortcutAction(SharedPrefManager.getInstance().getTile("tile1"));
        assertEquals(ShortcutAction.ACTION_SWITCH, saved.getAction());
        Tile qs = tile1.getQsTile();
        // The tile takes the shortcut's name as its label and is active at this point, with the
        // group on.
        assertEquals(saved.getName(), qs.getLabel().toString());
        assertEquals(Tile.STATE_ACTIVE, qs.getState());

        // Each click runs the switch, and the tile state follows the lights: inactive after off,
        // active after on.
        tile1.onClick();
        until(() -> !on("1") && !on("3") && !appSeesOn());
        assertEquals(Tile.STATE_INACTIVE, qs.getState());
        tile1.onClick();
        until(() -> on("1") && on("2") && on("3"));
        assertEquals(Tile.STATE_ACTIVE, qs.getState());

        QuickSettingsService2 tile2 = Robolectric.buildService(QuickSettingsService2.class).create().get();
        // The second tile is gated. Adding it opens the payment screen and stores nothing under
        // tile2.
        tile2.onTileAdded();
        AppHost.run(1000);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        assertFalse(SharedPrefManager.getInstance().hasTile("tile2"));

        AppHost.current = main;
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_shortcut);
        AppHost.run(500);
        RecyclerView cards = AppHost.fragment(ShortcutFragment.class).getView().findViewById(R.id.recycler_view);
        // Scrolls to position 12 so the view with id quick_tile is laid out and can be found.
        cards.scrollToPosition(12);
        AppHost.run(500);
        cards.findViewById(R.id.quick_tile).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.current instanceof QuickTileManageActivity);
        TextView row1 = AppHost.current.findViewById(R.id.tile1), row2 = AppHost.current.findViewById(R.id.tile2);
        assertEquals(saved.getName(), row1.getText().toString());
        assertEquals(text(R.string.tile_not_configured), row2.getText().toString());
        // In the manager, the unset second row is gated too, while the first row opens the editor
        // dialog for tile1.
        row2.performClick();
        AppHost.run(500);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        AppHost.current.finish();
        // After the payment screen is finished, AppHost.current is set back to the manager
        // activity, taken from the row's context.
        AppHost.current = (android.app.Activity) row1.getContext();
        row1.performClick();
        AppHost.run(500);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        click(editor, R.id.radio_Off);
        click(editor, R.id.button);
        assertFalse(editor.isShowing());
        assertEquals(ShortcutAction.ACTION_OFF, new ShortcutAction(SharedPrefManager.getInstance().getTile("tile1")).getAction());
        // onStartListening refreshes the tile from the stored action, and an off action shows
        // inactive. The click after it turns all three lights off.
        tile1.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, qs.getState());
        tile1.onClick();
        until(() -> !on("1") && !on("2") && !on("3"));
    }


    @Test
    public void j27_notificationSettingsStartServiceWhoseButtonsRunShortcutsAndGroupControl() throws Exception {
        start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.Activity main = AppHost.current;
        android.app.Activity settings = openNotificationSettings();
        assertTrue(AppHost.fragment(PermanentNotificationSettingFragment.class) != null);
        // The description and the tip must both have text and be visible.
        for (int id : new int[]{R.id.description, R.id.tip}) assertTrue(((TextView) settings.findViewById(id)).getText().length() > 0 && settings.findViewById(id).isShown());
        // Turns the notification on, picks group control and then shortcut style, and taps the
        // second slot, which opens payment for a non-pro user. tapShown checks that each view is
        // visible first.
        for (int id : new int[]{R.id.yes, R.id.style_group_control, R.id.style_with_shortcut, R.id.notif_shortcut_2_ll}) tapShown(settings, id);
        AppHost.run(500);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        AppHost.current.finish();
        AppHost.current = settings;
        settings.findViewById(R.id.notif_shortcut_1_ll).performClick();
        AppHost.run(500);
        // Slot one becomes an off action whose scene sub-action runs Sunset, with fade progress 2
        // stored as the transition. The result is read back from shortcut key 996.
        Dialog editor = setUp(R.id.radio_Off, R.id.radio_scene);
        pick(ShadowDialog.getLatestDialog(), "Sunset");
        ((android.widget.SeekBar) editor.findViewById(R.id.fade_seek_bar)).setProgress(2);
        click(editor, R.id.button);
        ShortcutAction slot = new ShortcutAction(SharedPrefManager.getInstance().getShortcut(996));
        assertEquals(ShortcutAction.ACTION_OFF, slot.getAction());
        assertEquals(ShortcutAction.SUBACTION_SCENE, slot.getSubaction());
        assertEquals(2, slot.getTransition());
        // Drains any services started earlier, so the next one read is the service this save
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the service the connection started before the setting was on
        }
        settings.findViewById(R.id.save).performClick();
        AppHost.run(500);
        assertTrue(settings.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ConnectionForegroundService.class.getName(), started.getComponent().getClassName());
        // The service is built from the started intent and given a start command so it posts its
        // foreground notification, whose views the taps below use.
        ConnectionForegroundService service = Robolectric.buildService(ConnectionForegroundService.class, started).create().startCommand(0, 1).get();
        android.app.Notification shown = shadowOf(service).getLastForegroundNotification();

        assertTrue(on("1") && on("3"));
        // Light 1's xy colour before the tap. A change afterwards proves the scene ran before the
        // lights went off.
        String xy = state("1").optString("xy");
        deliver(shown, R.id.notif_shortcut_1_ll);
        until(() -> !on("1") && !on("2") && !on("3") && !appSeesOn());
        assertFalse("the scene came first", xy.equals(state("1").optString("xy")));
        deliver(shown, R.id.notif_shortcut_2_ll);
        assertTrue(AppHost.current instanceof ProPaymentActivity);

        AppHost.current.finish();
        AppHost.current = main;
        settings = openNotificationSettings();
        // With group control chosen, the rebuilt notification shows the group's name. Its buttons
        // 1 to 4 then toggle the group, dim it by 30, brighten it back, and change light 1's state
        // while the group stays on.
        tapShown(settings, R.id.style_group_control);
        settings.findViewById(R.id.save).performClick();
        AppHost.run(500);
        assertTrue(settings.isFinishing());
        assertEquals("1", SharedPrefManager.getInstance().getPermNotifGroupId());
        shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Living room", texts(shown.contentView, R.id.notif_shortcut_tv));
        // Button 5 must leave the selected group as "1".
        deliver(shown, R.id.notif_shortcut_5_ll);
        assertEquals("1", SharedPrefManager.getInstance().getPermNotifGroupId());
        shown = shadowOf(service).getLastForegroundNotification();
        deliver(shown, R.id.notif_shortcut_1_ll);
        until(() -> on("1") && on("2") && on("3"));
        // Example: 200, 180 and 160 average to 180. Button 2 brings lights 1 and 2 to 150, and
        // button 3 brings lights 1 and 3 back to 180.
        int average = (bri("1") + bri("2") + bri("3")) / 3;
        deliver(shown, R.id.notif_shortcut_2_ll);
        until(() -> bri("1") == average - 30 && bri("2") == average - 30);
        deliver(shown, R.id.notif_shortcut_3_ll);
        until(() -> bri("1") == average && bri("3") == average);
        String before = state("1").toString();
        // Button 4 is checked only as some change in light 1's state, with the app still seeing
        // the group on.
        deliver(shown, R.id.notif_shortcut_4_ll);
        until(() -> !state("1").toString().equals(before) && appSeesOn());
        deliver(shown, R.id.notif_shortcut_1_ll);
        until(() -> !on("1") && !on("2") && !on("3"));
    }

    @Test
    public void notificationSlotDeletedThenTappedOpensANewShortcut() throws Exception {
        start();
        // A notification slot is deleted by long-click and tapped again. It must open an empty
        // editor with a group picker above it, not the deleted shortcut.
        android.app.Activity settings = tapNotificationSlotOne();
        // A sub-action of 0 makes setUp skip the sub-action click.
        click(setUp(R.id.radio_Off, 0), R.id.button);
        assertNotNull(SharedPrefManager.getInstance().getShortcut(996));
        assertTrue(settings.findViewById(R.id.notif_shortcut_1_ll).performLongClick());
        AppHost.run(300);
        assertEquals(null, SharedPrefManager.getInstance().getShortcut(996));
        assertEquals(text(R.string.create_new), ((TextView) settings.findViewById(R.id.notif_shortcut_tv)).getText().toString());
        settings.findViewById(R.id.notif_shortcut_1_ll).performClick();
        AppHost.run(500);
        // The latest dialog is the group picker, and the editor just below it must have an empty
        // name.
        assertNotNull("the deleted shortcut opened instead of a new one", ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view));
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals("", ((TextView) shown.get(shown.size() - 2).findViewById(R.id.action_name_et)).getText().toString());
    }

    @Test
    public void shortcutEditorOpensWhenTheAnimatedSceneShortcutsGroupIsGone() throws Exception {
        // An animated-scene shortcut is saved, the process ended, group 1 deleted on the bridge
        // and the app started again. Tapping the slot must still open the editor, now asking for a
        // group.
        start();
        tapNotificationSlotOne();
        Dialog editor = setUp(R.id.radio_anim_scene, 0);
        click(editor, R.id.create_animate_scene_tv);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // In the animated-scene sheet, image picks Sunset and effect opens a list where fade is
        // chosen. The sheet is then closed.
        click(sheet, R.id.image);
        pick(ShadowDialog.getLatestDialog(), "Sunset");
        click(sheet, R.id.effect);
        click(ShadowDialog.getLatestDialog(), R.id.fade);
        click(sheet, R.id.close_dialog);
        click(editor, R.id.button);
        assertEquals(ShortcutAction.ACTION_ANIM_SCENE, new ShortcutAction(SharedPrefManager.getInstance().getShortcut(996)).getAction());
        AppHost.endProcess();
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        // The DELETE goes straight to the bridge, so the app finds the group gone on its next
        // start.
        bridge.handle(bridge.addUser("test#shortcuts"), "DELETE", "/groups/1", null);
        RuntimeEnvironment.getApplication().onCreate();
        start();
        tapNotificationSlotOne();
        editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        assertEquals(text(R.string.click_to_select_group), ((TextView) editor.findViewById(R.id.group_name)).getText().toString());
    }

    // ---- helpers ----

    /** From the shortcuts tab: the permanent-notification settings, shortcut style chosen and the first slot tapped. */
    static android.app.Activity tapNotificationSlotOne() {
        android.app.Activity settings = openNotificationSettings();
        // tapShown asserts that each view is visible before clicking it, so a control the previous
        // choice left hidden fails here.
        for (int id : new int[]{R.id.yes, R.id.style_with_shortcut, R.id.notif_shortcut_1_ll}) tapShown(settings, id);
        AppHost.run(500);
        return settings;
    }

    /** The shortcuts tab, then its permanent-notification card: returns the settings screen. */
    static android.app.Activity openNotificationSettings() {
        ((BottomNavigationView) AppHost.current.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_shortcut);
        AppHost.run(500);
        RecyclerView cards = AppHost.fragment(ShortcutFragment.class).getView().findViewById(R.id.recycler_view);
        cards.scrollToPosition(12);
        AppHost.run(500);
        cards.findViewById(R.id.smart_notif).performClick();
        AppHost.run(1000);
        return AppHost.current;
    }

    private static void tapShown(android.app.Activity screen, int id) {
        assertTrue(screen.getResources().getResourceEntryName(id) + " shown", screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
    }

    /** In the shortcut editor shown last: the group picker it opens takes "Living room", then the action and sub-action radios. */
    static Dialog setUp(int action, int subaction) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The editor dialog is second to last and the group picker it opened is last. Only the
        // picker is dismissed, and the editor must still be showing.
        Dialog editor = shown.get(shown.size() - 2), picker = shown.get(shown.size() - 1);
        pick(picker, "Living room");
        picker.dismiss();
        AppHost.run(300);
        assertTrue(editor.isShowing());
        click(editor, action);
        if (subaction != 0) click(editor, subaction);
        return editor;
    }

    /** The text the widget's slot cell shows, as the launcher would draw it. */
    static String cell(RemoteViewsService.RemoteViewsFactory slots, int slot) {
        // apply inflates the RemoteViews into a real view under a throwaway parent, so the
        // TextView's text can be read.
        View view = slots.getViewAt(slot).apply(RuntimeEnvironment.getApplication(), new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    /** A tap on a slot cell: the provider's template PendingIntent filled in with the cell's fill-in intent, delivered to its receiver. */
    static void tapCell(RemoteViewsService.RemoteViewsFactory slots, int slot) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reads mFillIntent from the cell's click response. A viewId of 0 accepts the response of
        // any view.
        Intent fillIn = (Intent) response(slots.getViewAt(slot), 0, "mFillIntent");
        assertNotNull("cell has no fill-in intent", fillIn);
        // FLAG_NO_CREATE only looks up the PendingIntent already made for WidgetBroadcastReceiever
        // with action norrimex.widget.action. It returns null if none exists, so this also proves
        // the provider registered the template.
        PendingIntent template = PendingIntent.getBroadcast(app, 0, new Intent(app, WidgetBroadcastReceiever.class).setAction("norrimex.widget.action"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull("no widget template", template);
        // A copy of the template's intent is merged with the cell's extras by fillIn, as is done
        // for collection items, then delivered straight to the receiver.
        Intent tap = new Intent(shadowOf(template).getSavedIntent());
        tap.fillIn(fillIn, 0);
        new WidgetBroadcastReceiever().onReceive(app, tap);
        AppHost.run(1000);
    }

    /** A tap on a button of the notification: the intent of the PendingIntent its custom view holds for that view, delivered to the receiver. */
    static void deliver(android.app.Notification notification, int viewId) throws Exception {
        assertNotNull("no notification", notification);
        // Takes the PendingIntent bound to that button and delivers its saved intent to
        // NotificationShortcutBroadcastReceiver directly.
        PendingIntent pending = (PendingIntent) response(notification.contentView, viewId, "mPendingIntent");
        assertNotNull("no button " + viewId, pending);
        new NotificationShortcutBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(pending).getSavedIntent());
        AppHost.run(1000);
    }

    /** The field of the click response that remote views set on a view (any view when viewId is 0). */
    static Object response(android.widget.RemoteViews views, int viewId, String field) throws Exception {
        Object found = null;
        // Walks the private mActions list of RemoteViews. For each SetOnClickResponse action, it
        // reads mViewId from the superclass and the requested field from mResponse. The last match
        // wins, and null is returned if none matches. It depends on these private field names in
        // the platform classes Robolectric runs.
        java.lang.reflect.Field actions = android.widget.RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (java.util.List<?>) actions.get(views)) {
            if (!action.getClass().getSimpleName().equals("SetOnClickResponse")) continue;
            java.lang.reflect.Field id = action.getClass().getSuperclass().getDeclaredField("mViewId"), response = action.getClass().getDeclaredField("mResponse"), value;
            id.setAccessible(true);
            response.setAccessible(true);
            (value = response.getType().getDeclaredField(field)).setAccessible(true);
            if (viewId == 0 || id.getInt(action) == viewId) found = value.get(response.get(action));
        }
        return found;
    }

    /** The text a notification's remote views show in that view. */
    static String texts(android.widget.RemoteViews views, int viewId) {
        Context app = RuntimeEnvironment.getApplication();
        View view = views.apply(app, new android.widget.FrameLayout(app));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    static void pick(Dialog picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        assertNotNull("no group picker", list);
        // Only the picker's laid-out child rows are searched. The card inside the first row
        // showing the name is clicked, and no match fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.withText(list.getChildAt(i), name) != null) {
                list.getChildAt(i).findViewById(R.id.card).performClick();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id), view);
        view.performClick();
        AppHost.run(300);
    }

    static String name(RecyclerView cards, int slot) {
        return ((TextView) cards.getChildAt(slot).findViewById(R.id.name)).getText().toString();
    }

    static void start() {
        AppHost.startToMain(false);
        // start opens the main screen, refreshes billing and asserts the user is not pro, so each
        // test begins locked.
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(500);
        assertFalse(PaymentManager.startSetup().createSkuDetailsListener());
    }

    static void pro() throws Exception {
        // Buying pro_m and refreshing billing turns the user pro in place, without restarting
        // anything.
        BillingClient.markBought("pro_m");
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(500);
        assertTrue(PaymentManager.startSetup().createSkuDetailsListener());
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static JSONObject state(String light) {
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        // Reads light state from the bridge directly, through a user registered under
        // test#shortcuts.
        return ((JSONObject) bridge.handle(bridge.addUser("test#shortcuts"), "GET", "/lights/" + light, null)).optJSONObject("state");
    }

    static boolean on(String light) {
        return state(light).optBoolean("on");
    }

    /** Whether the app's own copy of the bridge state has group 1 on (it follows the bridge with the heartbeat). */
    static boolean appSeesOn() {
        return com.torvalix.bridge2.BridgeConnectionManager.getInstance().getResourceStore().getGroup("1").isAnyLightOn();
    }

    static int bri(String light) {
        return state(light).optInt("bri");
    }

    /** Lets the app, its executor and the bridge run until the condition holds (at most about 20 s). */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppHost.run(200);
        assertTrue("timed out", done.getAsBoolean());
    }
}
