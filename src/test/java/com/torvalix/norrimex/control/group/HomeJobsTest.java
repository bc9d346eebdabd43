/*
 * Drives group and light jobs from the home page through the UI after AppHost.startToMain with one
 * bridge. Each result is checked by reading the bridge's REST state through bridge(), which calls
 * BridgeDevice.handle directly. The app's requests reach the bridge on the SDK's thread, so checks
 * go through eventually, which retries while stepping the looper and sleeping. restart() ends the
 * process and creates the application again, so the tests can check what survives: group order,
 * the room icon and deletions. The static helpers locate views by text or id and feed touch
 * events.
 */
package com.torvalix.norrimex.control.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;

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

/** J7-J12: groups and lights from the home page, each ending in what the stand-in bridge holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    @Before
    public void freshBridge() {
        // A fresh single bridge before each test. The tests below expect its lights 1, 2 and 3 and
        // a group 1 named Living room.
        BridgeDevice.setBridgeCount(1);
    }

    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
    }

    @Test
    public void j7_homeShowsGroupsInSavedOrderAndHeaderSwitchesAllLights() throws Exception {
        // Created on the bridge before the app starts, so the first load already includes Study.
        bridge("POST", "/groups", new JSONObject("{\"name\":\"Study\",\"type\":\"Room\",\"class\":\"Office\",\"lights\":[\"3\"]}"));
        AppHost.startToMain(false);
        String shown = AppHost.screen(AppHost.current);
        // Compares positions of the bracketed names in the screen text to check the order of the
        // cards.
        assertTrue(shown, shown.indexOf("[Living room]") < shown.indexOf("[Study]"));
        AppHost.current.findViewById(R.id.all_on_off).performClick();
        AppHost.run(1000);
        // The header control switches every light, so all three lights must end off, and after the
        // second click all three must end on.
        eventually(() -> { for (String id : new String[]{"1", "2", "3"}) assertFalse(state(id).getBoolean("on")); });
        AppHost.current.findViewById(R.id.all_on_off).performClick();
        AppHost.run(1000);
        eventually(() -> { for (String id : new String[]{"1", "2", "3"}) assertTrue(state(id).getBoolean("on")); });
        // Saves an order keyed by group id, with group 2 at position 0 and group 1 at position 1;
        // commit writes it synchronously before restart. Study is expected to be group 2, so it
        // must then come first.
        RuntimeEnvironment.getApplication().getSharedPreferences("norriMex", 0).edit().putString("hue_group_ordering", "{\"2\":0,\"1\":1}").commit();
        restart();
        AppHost.startToMain(false);
        shown = AppHost.screen(AppHost.current);
        assertTrue(shown, shown.indexOf("[Study]") < shown.indexOf("[Living room]"));
    }

    @Test
    public void j8_groupCardSwitchBrightnessColourMoodAndExpand() throws Exception {
        AppHost.startToMain(false);
        View card = card("Living room");
        tap(card, R.id.onOff);
        eventually(() -> { for (String id : new String[]{"1", "2", "3"}) assertFalse(state(id).getBoolean("on")); });
        tap(card, R.id.onOff);
        eventually(() -> assertTrue(state("2").getBoolean("on")));
        ((SeekBar) card.findViewById(R.id.expanded_card).findViewById(R.id.seek_bar)).setProgress(50);
        AppHost.run(1000);
        eventually(() -> { for (String id : new String[]{"1", "2", "3"}) assertEquals(127, state(id).getInt("bri")); });

        tap(card, R.id.color);
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.grid);
        String xy = state("1").optString("xy");
        // Picks the fourth swatch; each gesture below must change light 1's xy value away from the
        // value seen before it.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        xy = changed("1", "xy", xy);
        android.support.v4.view.ViewPager pages = picker.findViewById(R.id.pager);
        for (int page = 1; page <= 2; page++) {
            View overlay = page(pages, page).findViewById(R.id.overlay_image);
            // Touches page 1 at 0.5 and page 2 at 0.8 of the overlay's width, halfway down, so the
            // two gestures pick different points.
            overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, overlay.getWidth() * (0.2f + 0.3f * page), overlay.getHeight() / 2f, 0));
            xy = changed("1", "xy", xy);
        }
        page(pages, 3);
        SeekBar red = picker.findViewById(R.id.red_seekbar);
        // Moves the red slider to whichever end is far from its current value, so the colour has
        // to change.
        red.setProgress(red.getProgress() > 100 ? 10 : 250);
        changed("1", "xy", xy);
        picker.dismiss();
        AppHost.run(300);

        tap(card, R.id.moods);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.reading);
        // The reading mood must set light 1 to brightness 254 and light 2 to colour temperature
        // 346.
        eventually(() -> assertEquals(254, state("1").getInt("bri")));
        eventually(() -> assertEquals(346, state("2").getInt("ct")));

        tap(card, R.id.less);
        assertEquals(View.VISIBLE, card.findViewById(R.id.collapsed_card).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.expanded_card).getVisibility());
        // Collapsing must leave the preference key absent, while expanding must write it.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("norriMexApp", 0).contains("app_expand_collapse_card"));
        tap(card, R.id.more);
        assertEquals(View.VISIBLE, card.findViewById(R.id.expanded_card).getVisibility());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("norriMexApp", 0).contains("app_expand_collapse_card"));
    }

    @Test
    public void j9_groupDetailsCreateRenameIconLightsDelete() throws Exception {
        AppHost.startToMain(false);
        AppHost.current.findViewById(R.id.create_new_group).performClick();
        AppHost.run(500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        tap(root, R.id.add_delete_group);
        // Done with an empty name must be refused with this toast before anything is created.
        assertEquals(text(R.string.please_enter_group_name), ShadowToast.getTextOfLatestToast());
        ((EditText) root.findViewById(R.id.group_name_et)).setText("Study");
        tap(root, R.id.done);
        // With a name but no light, the app warns and the light picker is the newest dialog;
        // picking Hallway must create Study with light 3 only.
        assertEquals(text(R.string.please_add_light), ShadowToast.getTextOfLatestToast());
        Dialog lights = ShadowDialog.getLatestDialog();
        pick(lights, "Hallway");
        lights.dismiss();
        AppHost.run(1500);
        JSONObject study = group("Study");
        assertNotNull(study);
        assertEquals("[\"3\"]", study.getJSONArray("lights").toString());

        tap(card("Living room"), R.id.details);
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(root, R.id.edit);
        ((EditText) root.findViewById(R.id.group_name_et)).setText("");
        tap(root, R.id.done);
        assertEquals(text(R.string.please_enter_group_name), ShadowToast.getTextOfLatestToast());
        ((EditText) root.findViewById(R.id.group_name_et)).setText("Lounge");
        tap(root, R.id.done);
        AppHost.run(1000);
        eventually(() -> assertEquals("Lounge", bridge("GET", "/groups/1/name", null)));
        TextView shownName = root.findViewById(R.id.group_name);
        // Both the bridge and the open sheet must show the new name.
        eventually(() -> assertEquals("the sheet shows the new name", "Lounge", shownName.getText().toString()));

        String before = com.torvalix.bridge2.BridgeConnectionManager.getInstance().getBridgeStore().getGroup("1").getRoomType().getName();
        tap(root, R.id.group_icon);
        RecyclerView icons = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Chooses the third icon, expected to be room type 2; the type must differ from the one
        // before, and it is read back after restart.
        icons.getChildAt(2).performClick();
        AppHost.run(500);
        String icon = com.torvalix.hue.scene.LightGroup.getRoomTypes()[2].getName();
        assertNotEquals(before, icon);

        // Goes from the Hallway text up to the first ancestor that holds a remove control, which
        // belongs to that light's entry.
        View hallway = ((View) AppHost.withText(root.findViewById(R.id.lights_hs_ll), "Hallway").getParent().getParent());
        while (hallway.findViewById(R.id.remove) == null) hallway = (View) hallway.getParent();
        tap(hallway, R.id.remove);
        confirm();
        // Removing Hallway must leave lights 1 and 2, and adding it back must restore three
        // lights.
        eventually(() -> assertEquals("[\"1\",\"2\"]", ((JSONObject) bridge("GET", "/groups/1", null)).getJSONArray("lights").toString()));
        tap(root, R.id.add_light);
        Dialog all = ShadowDialog.getLatestDialog();
        pick(all, "Hallway");
        all.dismiss();
        AppHost.run(1500);
        eventually(() -> assertEquals(3, ((JSONObject) bridge("GET", "/groups/1", null)).getJSONArray("lights").length()));

        restart();
        AppHost.startToMain(false);
        assertEquals(icon, com.torvalix.bridge2.BridgeConnectionManager.getInstance().getBridgeStore().getGroup("1").getRoomType().getName());
        tap(card("Lounge"), R.id.details);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.add_delete_group);
        confirm();
        // Once group 1 is deleted, the bridge answers with an array instead of the group object.
        eventually(() -> assertTrue(bridge("GET", "/groups/1", null) instanceof JSONArray));
        eventually(() -> assertNull(group("Lounge")));
    }

    @Test
    public void j10_manageGroupsReorderKeptDeleteAndDetails() throws Exception {
        bridge("POST", "/groups", new JSONObject("{\"name\":\"Study\",\"type\":\"Room\",\"lights\":[\"3\"]}"));
        bridge("POST", "/groups", new JSONObject("{\"name\":\"Attic\",\"type\":\"LightGroup\",\"lights\":[\"2\"]}"));
        bridge("POST", "/groups", new JSONObject("{\"name\":\"Den\",\"type\":\"LightGroup\",\"lights\":[\"1\"]}"));
        AppHost.startToMain(false);
        android.app.Activity manage = manageGroups();
        RecyclerView rows = manage.findViewById(R.id.recycler_view);
        // The manage list starts sorted by name; position 3 is Study, which is deleted next.
        assertEquals("[Attic] [Den] [Living room] [Study] ", texts(rows));
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.delete).performClick();
        AppHost.run(300);
        confirm();
        eventually(() -> assertNull(group("Study")));
        eventually(() -> assertEquals(3, rows.getAdapter().getItemCount()));
        AppHost.run(1000);
        // Drags Den down past Attic, so the adapter's order becomes Den, Attic, Living room.
        drag(rows, 0, 1.2f);
        assertEquals("[Den, Attic, Living room]", names(((com.torvalix.norrimex.control.group.setting.GroupsManageAdapter) rows.getAdapter()).getGroups()));
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.run(500);
        assertEquals("Living room", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.group_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Stops the manage screen, as leaving it would, before the process ends; the home page
        // must then show Den before Attic.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(manage);
        restart();
        AppHost.startToMain(false);
        String shown = AppHost.screen(AppHost.current);
        assertTrue(shown, shown.indexOf("[Den]") < shown.indexOf("[Attic]"));
    }

    @Test
    public void manageGroupsSavesTheOrderShownWhenRowsAreDraggedAfterADelete() throws Exception {
        for (String name : new String[]{"Kitchen", "Porch", "Reading nook", "Sleeping loft"})
            bridge("POST", "/groups", new JSONObject("{\"name\":\"" + name + "\",\"type\":\"LightGroup\",\"lights\":[\"1\"]}"));
        AppHost.startToMain(false);
        android.app.Activity manage = manageGroups();
        RecyclerView rows = manage.findViewById(R.id.recycler_view);
        // Rows start as Kitchen, Living room, Porch, Reading nook, Sleeping loft; position 1,
        // Living room, is deleted.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        AppHost.run(300);
        confirm();
        eventually(() -> assertEquals("[Kitchen] [Porch] [Reading nook] [Sleeping loft] ", texts(rows)));
        // Traced: Kitchen, Porch, Reading nook, Sleeping loft; dragging row 0 down gives Porch,
        // Kitchen, …; dragging row 1 down gives Porch, Reading nook, Kitchen, Sleeping loft.
        drag(rows, 0, 1.2f);
        drag(rows, 1, 1.2f);
        String shown = texts(rows);
        assertTrue(shown, shown.startsWith("[Porch] [Reading nook] "));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(manage);
        restart();
        AppHost.startToMain(false);
        StringBuilder saved = new StringBuilder();
        for (com.torvalix.hue.scene.LightGroup group : com.torvalix.bridge2.BridgeConnectionManager.getInstance().getResourceStore().getLightGroups())
            saved.append('[').append(group.getName()).append("] ");
        // The order the resource store holds after restart must equal the order the list showed.
        assertEquals(shown, saved.toString());
    }



    /** Opens Settings -> manage groups from the main screen, as a user does, and returns that screen. */
    static android.app.Activity manageGroups() {
        // Taps each entry in turn; every tap lets one second pass, so each screen opens before the
        // next id is looked up.
        for (int id : new int[]{R.id.settings, R.id.hue_settings, R.id.manage_groups}) tap(AppHost.current.getWindow().getDecorView(), id);
        return AppHost.current;
    }

    /** The row of the list dialog that shows the name. */
    static View row(Dialog dialog, String name) {
        return row(dialog.getWindow().getDecorView(), name);
    }

    static View row(View root, String name) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children are searched, so an entry scrolled out of view is not
            // found.
            if (AppHost.withText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no " + name + " in " + texts(list));
    }

    static String names(java.util.List<com.torvalix.hue.scene.LightGroup> groups) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.torvalix.hue.scene.LightGroup group : groups) names.add(group.getName());
        return names.toString();
    }

    /** Drags row `from` by its handle over `by` rows (negative: up), as a finger does. */
    static void drag(RecyclerView rows, int from, float by) {
        // Converts the handle's centre into the list's coordinates, because the touch events go to
        // the list itself.
        View row = rows.findViewHolderForAdapterPosition(from).itemView, handle = row.findViewById(R.id.dragger);
        android.graphics.Rect at = new android.graphics.Rect();
        handle.getDrawingRect(at);
        rows.offsetDescendantRectToMyCoords(handle, at);
        float x = at.centerX(), y = at.centerY();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, each covering a tenth of the distance with 100 ms between them. Example:
            // with 200 px rows and by = 1.2, each move adds 24 px, up to 240 px.
            rows.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10 * step, android.view.MotionEvent.ACTION_MOVE, x, y + by * row.getHeight() * step / 10f, 0));
            AppHost.run(100);
        }
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 200, android.view.MotionEvent.ACTION_UP, x, y + by * row.getHeight(), 0));
        AppHost.run(1000);
    }

    /** Presses the positive button of the alert dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed action reaches the bridge through the SDK, so 1.5 s pass before the caller
        // checks.
        AppHost.run(1500);
    }

    static void pick(Dialog picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (AppHost.withText(card, name) != null) {
                // Clicks the card inside the matching row, since the card holds the click handler.
                card.findViewById(R.id.card).performClick();
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + AppHost.screen(AppHost.current));
    }

    /** Turns the pager to that page as a tab tap does and returns the page's view. */
    static View page(android.support.v4.view.ViewPager pages, int page) {
        // Jumps without smooth scrolling. The shown page is then the child whose left edge equals
        // the pager's scroll offset, ignoring any title strip.
        pages.setCurrentItem(page, false);
        AppHost.run(300);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            if (child.getLeft() == pages.getScrollX() && !(child instanceof android.support.v4.view.PagerTitleStrip)) return child;
        }
        throw new AssertionError("page " + page + " not shown");
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        // Unlike AppHost.screen, empty text views count too, as "[] ", and hidden views are
        // skipped entirely.
        if (view instanceof android.widget.TextView) return "[" + ((android.widget.TextView) view).getText() + "] ";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    static String changed(String light, String key, String before) throws Exception {
        String[] now = new String[1];
        // The one-element array lets the lambda keep the new value, which is returned so the next
        // gesture compares against it.
        eventually(() -> assertNotEquals(key + " unchanged", before, now[0] = state(light).optString(key)));
        Thread.sleep(300); // a user's next gesture comes later than the colour picker's 115 ms send window
        return now[0];
    }

    /**
     * Unlike Runnable, a check may throw checked exceptions, such as the JSON readers'.
     */
    interface Check {
        void run() throws Exception;
    }

    /** Lets the app, the SDK's thread and the bridge work until the check holds (at most about 13 s of real time). */
    static void eventually(Check check) throws Exception {
        for (int i = 0; ; i++) {
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                // Only AssertionError is retried; any other exception fails at once. The 41st
                // failure is rethrown, and each wait steps the looper 300 ms and sleeps 250 ms.
                if (i == 40) throw e;
                AppHost.run(300);
                Thread.sleep(250);
            }
        }
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void tap(View root, int id) {
        View view = root.findViewById(id);
        // The message names the missing id's resource, and every tap lets one second of app time
        // pass.
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id), view);
        view.performClick();
        AppHost.run(1000);
    }

    static View card(String name) {
        // Searches only the home fragment's laid-out cards, so a card scrolled out of view is not
        // found.
        RecyclerView list = AppHost.fragment(HomeFragment.class).getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.withText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + name);
    }

    static JSONObject state(String light) {
        // Light state as the bridge holds it, or null when the answer has no state object.
        return ((JSONObject) bridge("GET", "/lights/" + light, null)).optJSONObject("state");
    }

    static JSONObject group(String name) {
        // Scans every group entry on the bridge and returns the first one with that name, or null.
        JSONObject groups = (JSONObject) bridge("GET", "/groups", null);
        for (java.util.Iterator<String> it = groups.keys(); it.hasNext(); ) {
            JSONObject g = groups.optJSONObject(it.next());
            if (name.equals(g.optString("name"))) return g;
        }
        return null;
    }

    static Object bridge(String method, String path, JSONObject body) {
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        // Every call goes straight to the bridge as the user that addUser returns for "test#jobs",
        // without the app.
        return bridge.handle(bridge.addUser("test#jobs"), method, path, body);
    }

    /** A new process: the app's singletons go, its files and preferences and the bridge stay; the application is created again. */
    static void restart() throws Exception {
        AppHost.endProcess();
        // Same steps as ConnectionJobsTest.restart: singletons dropped, then the application's
        // onCreate runs again.
        RuntimeEnvironment.getApplication().onCreate();
    }
}
