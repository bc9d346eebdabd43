/*
 * Drives the app through its Settings screens to create, configure and delete a dimmer switch and
 * a motion sensor, then checks the outcome by reading the BridgeDevice's JSON resources with GET
 * requests. Each test opens a settings row from the main screen, creates an item through the
 * options menu, opens the new row's popup menu to edit it, saves, and inspects the sensor, the
 * resource link that lists it and the rules in that link. AppHost.current is the activity that
 * click and root act on, so after a child screen finishes the tests point it back at the list
 * activity themselves. The helpers step the app by calling AppHost.run after each action.
 */
package com.torvalix.norrimex.settings.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.torvalix.common.fragment.TorvalixFragment;

import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.bridge.BridgeDevice;

/** J28-J29: dimmer switches and motion sensors from Settings, each ending in what the stand-in bridge holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccessoryJobsTest {

    /**
     * Runs before each test, so the bridge count is set before openSettingsRow starts the app.
     */
    @Before
    public void freshBridge() {
        BridgeDevice.setBridgeCount(1);
    }

    /**
     * Runs after each test, including failed ones, so one test's app process does not carry into
     * the next.
     */
    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
    }

    @Test
    public void dimmerSwitchSearchConfigureDelete() throws Exception {
        // The list activity is kept because later child screens replace AppHost.current and the
        // test must switch back to it.
        Activity list = openSettingsRow(R.id.dimmer_switches);
        assertNotNull(AppHost.withText(root(), "Dimmer switch"));
        // Each two-element array receives the window x and y of a view from getLocationInWindow.
        int[] name = new int[2], menu = new int[2];
        View dimmer = AppHost.withText(root(), "Dimmer switch");
        dimmer.getLocationInWindow(name);
        row("Dimmer switch").findViewById(R.id.menu).getLocationInWindow(menu);
        // The menu must start right of the name's left edge and its top must lie above the name's
        // bottom edge (name y plus height), which places it at the end of the same row.
        assertTrue("the menu at the row's end", menu[0] > name[0] && menu[1] < name[1] + dimmer.getHeight());
        // The row that creation adds must be absent first, so the later lookup can only find the
        // new one.
        assertNull(AppHost.withText(root(), "Dimmer switch 6"));
        // The create screen finishes on its own; the test waits for that, then restores the list
        // as current and runs 500 ms so the list shows the new row.
        shadowOf(list).clickMenuItem(R.id.create);
        AppHost.run(300);
        until(AppHost.current::isFinishing);
        AppHost.current = list;
        AppHost.run(500);
        rowMenu("Dimmer switch 6", R.id.edit);
        click(R.id.edit);
        ((EditText) AppHost.current.findViewById(R.id.dimmer_name_et)).setText("Hall dimmer");
        click(R.id.done);
        AppHost.run(1000);
        // The group name opens the picker sheet that pickGroup reads as the latest dialog.
        click(R.id.group_name);
        pickGroup("Living room");
        click(R.id.on);
        click(R.id.relax);
        click(R.id.reading);
        click(R.id.save);
        until(AppHost.current::isFinishing);

        // After save the bridge must hold the new name on sensor 6 and a link that lists it with
        // the group first.
        assertEquals("Hall dimmer", get("/sensors/6").getString("name"));
        JSONObject link = link("/sensors/6");
        assertEquals(24365, link.getInt("classid"));
        List<String> links = strings(link.getJSONArray("links"));
        assertEquals("/groups/1", links.get(0));
        // JSONObject.accumulate turns a repeated key into a JSONArray, so a button value used by
        // two rules ends up as an array of two bodies while single rules stay plain objects.
        JSONObject buttons = new JSONObject();
        for (String each : links) {
            if (!each.startsWith("/rules/")) continue;
            JSONObject rule = get(each);
            // Only the first condition and first action of each rule are read, so each rule must
            // keep its button event first.
            JSONObject event = rule.getJSONArray("conditions").getJSONObject(0);
            assertEquals("/sensors/6/state/buttonevent", event.getString("address"));
            buttons.accumulate(event.getString("value"), rule.getJSONArray("actions").getJSONObject(0).getJSONObject("body"));
        }
        // off, brighter and dimmer (short and long), and one step rule per mood on the on button
        assertEquals("{\"on\":false}", buttons.get("4002").toString());
        assertEquals(30, buttons.getJSONObject("2000").getInt("bri_inc"));
        assertEquals(-63, buttons.getJSONObject("3001").getInt("bri_inc"));
        assertEquals(2, buttons.getJSONArray("1002").length());
        // The status sensor is expected third from the end of the link's list.
        String status = links.get(links.size() - 3);
        assertEquals("CLIPGenericStatus", get(status).getString("type"));

        AppHost.current = list;
        AppHost.run(1000);
        // Deleting goes through the row's popup and the confirm dialog; afterwards both sensor 6
        // and every link listing it must be gone from the bridge.
        rowMenu("Hall dimmer", R.id.delete);
        positive();
        until(() -> AppHost.withText(root(), "Hall dimmer") == null);
        assertNull(get("/sensors").opt("6"));
        assertNull(link("/sensors/6"));
    }

    @Test
    public void motionSensorListSearchSetupSensitivityDelete() throws Exception {
        // The Hallway sensor row's switch starts checked; one click must switch off the config of
        // both sensors 3 and 4.
        Activity list = openSettingsRow(R.id.motion_sensors);
        View row = row("Hallway sensor");
        assertTrue(((Checkable) row.findViewById(R.id.on_off)).isChecked());
        row.findViewById(R.id.on_off).performClick();
        // optBoolean yields false when the key is missing, so a config without "on" also ends the
        // wait.
        until(() -> !config("/sensors/3").optBoolean("on") && !config("/sensors/4").optBoolean("on"));
        assertNull(AppHost.withText(root(), "Motion sensor 7"));

        // Creation works as for the dimmer: the add screen finishes, then the list is restored and
        // refreshed before the new row is used.
        shadowOf(list).clickMenuItem(R.id.plus);
        AppHost.run(300);
        until(AppHost.current::isFinishing);
        AppHost.current = list;
        AppHost.run(500);
        rowMenu("Motion sensor 7", R.id.edit);
        // The setup screen is held because the sensitivity screens below replace AppHost.current
        // and must be left for it again.
        Activity setup = AppHost.current;
        pickGroup("Living room");
        // Picking the group lists its moods on the setup screen, named as group then mood.
        assertNotNull(AppHost.withText(root(), "Living room - relax"));
        assertNotNull(AppHost.withText(root(), "Living room - lazy"));
        click(R.id.edit);
        ((EditText) setup.findViewById(R.id.element_name_et)).setText("Hall motion");
        click(R.id.done);
        // The name reaches sensor 7 on the bridge on done, before the setup is saved.
        until(() -> "Hall motion".equals(get("/sensors/7").optString("name")));

        click(R.id.motion_sensitivity);
        // Opening the motion sensitivity screen sets usertest in the sensor's config; choosing low
        // must then store sensitivity 0, which Sensitivity.fromLevel maps to LOW.
        until(() -> config("/sensors/7").optBoolean("usertest"));
        click(R.id.low_motion);
        AppHost.current.finish();
        AppHost.current = setup;
        until(() -> config("/sensors/7").optInt("sensitivity") == 0);

        click(R.id.light_sensitivity);
        SeekBar bar = (SeekBar) AppHost.current.findViewById(R.id.seekbar);
        bar.setProgress(1);
        ((SeekBar.OnSeekBarChangeListener) AppHost.fragment(TorvalixFragment.class)).onStopTrackingTouch(bar);
        AppHost.current.finish();
        AppHost.current = setup;
        until(() -> config("/sensors/8").optInt("tholddark") == 3000);

        click(R.id.after_minutes);
        // The dialog entry is found by the same plural text the app shows for 60 minutes, so the
        // lookup follows the current resources.
        String hour = setup.getResources().getQuantityString(R.plurals.x_minute, 60, 60);
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hour).performClick();
        AppHost.run(300);
        click(R.id.save_button);
        until(setup::isFinishing);

        JSONObject link = link("/sensors/7");
        assertEquals(24365, link.getInt("classid"));
        List<String> names = new ArrayList<>();
        String offDelay = null;
        // Rule names are collected in the link's order; the Turn Off Rule's second condition holds
        // the delay, 60 minutes as PT01:00:00.
        for (String each : strings(link.getJSONArray("links"))) {
            if (!each.startsWith("/rules/")) continue;
            JSONObject rule = get(each);
            names.add(rule.getString("name"));
            if (rule.getString("name").equals("Turn Off Rule")) offDelay = rule.getJSONArray("conditions").getJSONObject(1).getString("value");
        }
        assertEquals("[Day Dark DX Living room, Day Presence DX Living room, Night Dark DX Living room, Night Presence DX Living room, Turn Off Rule]", names.toString());
        assertEquals("PT01:00:00", offDelay);
        // The behaviour saved under motion_sensor_behavior_7 must carry a key equal to the link's
        // description, which ties the saved setup to that link.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("norriMex", 0).getString("motion_sensor_behavior_7", "");
        assertEquals(link.getString("description"), new JSONObject(saved).getString("key"));

        AppHost.current = list;
        AppHost.run(1000);
        // Deleting removes the row, sensor 7 and every link that lists it.
        rowMenu("Hall motion", R.id.delete);
        positive();
        until(() -> AppHost.withText(root(), "Hall motion") == null);
        assertNull(get("/sensors").opt("7"));
        assertNull(link("/sensors/7"));
    }

    /**
     * Presses the positive button of the latest dialog; the cast requires it to be a framework
     * AlertDialog.
     */
    private static void positive() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
    }

    /** The list row that shows this name. */
    private static View row(String name) {
        // findViewById searches a view and its descendants, so walking up from the text stops at
        // the first ancestor that holds a menu button, the row itself.
        View row = AppHost.withText(root(), name);
        while (row.findViewById(R.id.menu) == null) row = (View) row.getParent();
        return row;
    }

    /**
     * Opens the row's popup, picks the item and runs 500 ms for the screen or dialog it starts.
     */
    private static void rowMenu(String name, int item) {
        row(name).findViewById(R.id.menu).performClick();
        popupItem(item);
        AppHost.run(500);
    }

    /** The resource link that lists this resource, or null. */
    private static JSONObject link(String resource) throws Exception {
        // Scans every resource link in key order and returns the first whose links contain the
        // path exactly.
        JSONObject all = get("/resourcelinks");
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            JSONObject link = all.getJSONObject(it.next());
            if (strings(link.getJSONArray("links")).contains(resource)) return link;
        }
        return null;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /**
     * Returns null when the sensor has no config object.
     */
    private static JSONObject config(String sensor) {
        return get(sensor).optJSONObject("config");
    }

    /**
     * Registers the user name with the bridge and uses what addUser returns as the user for a GET;
     * the cast requires a JSON object in reply.
     */
    private static JSONObject get(String path) {
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        return (JSONObject) bridge.handle(bridge.addUser("test#jobs"), "GET", path, null);
    }

    /**
     * Goes main, Settings, hue settings, then the given row, and runs one second so the row's
     * screen is current when returned.
     */
    static Activity openSettingsRow(int row) {
        AppHost.startToMain(false);
        click(R.id.settings);
        click(R.id.hue_settings);
        click(row);
        AppHost.run(1000);
        return AppHost.current;
    }

    /** Lets the app and the bridge's real-time work run until the condition holds (at most 20 s of real time). */
    static void until(java.util.function.BooleanSupplier done) {
        // The condition is checked once more after the loop, so one that becomes true on the last
        // round still passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppHost.run(1000);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** In the group picker sheet shown last: taps the group's card, then Done. */
    static void pickGroup(String name) {
        // Walks up from the group's text to its card, since the click is handled on the card;
        // close_dialog then confirms the pick.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View card = AppHost.withText(sheet, name);
        while (card.getId() != R.id.card) card = (View) card.getParent();
        card.performClick();
        sheet.findViewById(R.id.close_dialog).performClick();
        AppHost.run(300);
    }

    static View root() {
        return AppHost.current.getWindow().getDecorView();
    }

    /**
     * A missing view fails with its resource name instead of a NullPointerException; each click is
     * followed by 300 ms of app work.
     */
    static void click(int id) {
        View view = AppHost.current.findViewById(id);
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id), view);
        view.performClick();
        AppHost.run(300);
    }

    /** Picks the item of the support popup menu shown last. */
    static void popupItem(int itemId) {
        // The popup's content is either the list itself or holds android.R.id.list; an item
        // matches by adapter id or by its MenuItem id, and a missing item fails the test.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(android.R.id.list);
        if (items == null) items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == itemId || ((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                AppHost.run(300);
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }
}
