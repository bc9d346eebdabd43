package com.torvalix.norrimex.pro.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.payment.ProPaymentActivity;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import standin.bridge.BridgeDevice;

/** J21-J23: schedules from the drawer against the stand-in bridge, their alarms through Robolectric's AlarmManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScheduleJobsTest {

    @After
    public void endProcess() throws Exception {
        // Without dropping the singletons, the next test would reach schedules, alarms and
        // purchases bound to the previous application.
        reset();
    }

    @Test
    public void j21_listSwitchArmsAndCancelsEditOpensEditorDeleteCancels() throws Exception {
        AppHost.startToMain(false);
        Schedule2 evening = save(daily("Evening", 21, 15));
        click(R.id.schedules);
        Activity list = AppHost.current;
        View card = ((LinearLayout) list.findViewById(R.id.listLL)).getChildAt(0);
        assertEquals("Evening", ((TextView) card.findViewById(R.id.name)).getText().toString());

        // The first click on the switch disables the schedule, so its alarm must disappear and the
        // stored on flag clear. The second click re-arms it at the independently computed next due
        // time.
        card.findViewById(R.id.onOff).performClick();
        until(() -> alarm(evening.getId()) == null);
        assertFalse(SharedPrefManager.getInstance().isScheduleOn(evening.getId()));
        card.findViewById(R.id.onOff).performClick();
        until(() -> alarm(evening.getId()) != null);
        assertEquals(nextDue(evening), alarm(evening.getId()).getTriggerAtMs());

        card.findViewById(R.id.menu).performClick();
        popupItem(R.id.edit);
        assertEquals("Evening", ((EditText) AppHost.current.findViewById(R.id.schedule_name_et)).getText().toString());
        assertEquals("21 : 15", ((TextView) AppHost.current.findViewById(R.id.time)).getText().toString());

        // Editing made another screen AppHost.current. The list is set back as current before its
        // card is worked again.
        AppHost.current = list;
        card.findViewById(R.id.menu).performClick();
        popupItem(R.id.delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete dialog must cancel the alarm and empty the schedule file, after
        // which the list shows its empty-state text.
        until(() -> alarm(evening.getId()) == null);
        until(() -> stored().isEmpty());
        assertNotNull(AppHost.withText(list.getWindow().getDecorView(), list.getString(R.string.no_schedule_empty_text)));
    }

    @Test
    public void j22_editorTermsFirstOneTimeSavedAndArmedProGateThenTimerAndMultiTime() throws Exception {
        AppHost.startToMain(false);
        click(R.id.schedules);
        Activity list = AppHost.current;

        // The multi-time editor is opened first and kept open. Its first save is diverted to the
        // terms screen, its second hits the pro gate, and it is saved for real only after pro is
        // bought later in the test.
        Activity multi = openEditor(list, R.id.type_day_and_time_multi);
        pickGroup();
        name("Lamps");
        setTime(6, 0);
        click(R.id.radio_Off);
        click(R.id.plus);
        setTime(22, 45);
        click(R.id.radio_Off);
        // The terms have not been accepted yet, so saving opens the terms screen instead of
        // storing anything.
        click(R.id.save_button);
        assertFalse(SharedPrefManager.getInstance().hasAcceptedScheduleTerms());
        click(R.id.checkbox);
        click(R.id.save);
        assertTrue("terms screen closes", AppHost.current.isFinishing());
        assertTrue(SharedPrefManager.getInstance().hasAcceptedScheduleTerms());
        // Returns to the kept editor, whose next save gets past the terms and reaches the pro
        // check.
        AppHost.current = multi;
        click(R.id.save_button);
        assertUpgradeDialogOpensPayment(multi);
        // Nothing may be stored while the user is not pro.
        assertTrue(stored().isEmpty());

        Activity editor = openEditor(list, R.id.type_day_and_time);
        pickGroup();
        name("Wake");
        // The stored days text is Monday to Friday plus Saturday, so a new editor starts with the
        // weekdays selected and this click adds Saturday.
        click(R.id.saturday);
        setTime(7, 30);
        click(R.id.radio_Off);
        click(R.id.save_button);
        until(editor::isFinishing);
        Schedule2 wake = stored().get(0);
        assertEquals("Wake", wake.getName());
        assertEquals("Mon, Tue, Wed, Thu, Fri, Sat", wake.getDaysText());
        assertEquals("07 : 30", wake.getTimeText());
        assertEquals("1", wake.getAction().getGroupId());
        assertEquals(ShortcutAction.ACTION_OFF, wake.getAction().getAction());
        until(() -> alarm(wake.getId()) != null);
        assertEquals(nextDue(wake), alarm(wake.getId()).getTriggerAtMs());

        // A timer schedule is also gated for a non-pro user. The same editor stays open and is
        // saved again after the purchase.
        editor = openEditor(list, R.id.timer);
        pickGroup();
        name("Nap");
        ((SeekBar) editor.findViewById(R.id.timer_seekbar)).setProgress(20);
        click(R.id.radio_Off);
        click(R.id.save_button);
        assertUpgradeDialogOpensPayment(editor);
        assertEquals(1, stored().size());

        // Buying pro_s and refreshing billing makes the user pro without leaving the editor.
        BillingClient.markBought("pro_s");
        PaymentManager.startSetup().refreshBilling();
        AppHost.run(500);
        assertTrue(PaymentManager.startSetup().createSkuDetailsListener());
        // The due time is bounded by the moment before saving and the moment of the check. It must
        // therefore be 20 × 60000 = 1200000 ms after some instant in that window, however long the
        // save took.
        long saved = System.currentTimeMillis();
        click(R.id.save_button);
        until(editor::isFinishing);
        // Index 1, because Wake was saved earlier and sits at index 0.
        Schedule2 nap = stored().get(1);
        assertEquals(20, nap.getTimerMinutes());
        until(() -> alarm(nap.getId()) != null);
        long due = alarm(nap.getId()).getTriggerAtMs();
        assertTrue("timer due 20 minutes after saving", due >= saved + 20 * 60000 && due <= System.currentTimeMillis() + 20 * 60000);

        // The multi-time editor from the start of the test is saved now that the user is pro.
        AppHost.current = multi;
        click(R.id.save_button);
        until(multi::isFinishing);
        List<Schedule2> all = stored();
        // Five entries: Wake, Nap, the Lamps parent, then its two children in the order their
        // times were added.
        assertEquals(5, all.size());
        Schedule2 parent = all.get(2);
        assertEquals("Lamps", parent.getName());
        assertEquals(2, parent.getChildIds().length);
        // The parent only groups its children and has no alarm of its own. Each child is armed for
        // its own time, and its id matches the parent's child id list in order.
        assertNull(alarm(parent.getId()));
        for (int i = 0; i < 2; i++) {
            Schedule2 child = all.get(3 + i);
            assertEquals(parent.getChildIds()[i], child.getId());
            assertEquals(i == 0 ? "06 : 00" : "22 : 45", child.getTimeText());
            until(() -> alarm(child.getId()) != null);
            assertEquals(nextDue(child), alarm(child.getId()).getTriggerAtMs());
        }
        AppHost.current = list;
        // Gives the list time to refresh, so the new multi-time schedule shows in it.
        AppHost.run(500);
        assertNotNull(AppHost.withText(list.getWindow().getDecorView(), "Lamps"));
    }

    @Test
    public void j23_alarmRunsTheActionStoresStatusRearmsNextDayAndSystemEventsRearmAll() throws Exception {
        AppHost.startToMain(false);
        Calendar now = Calendar.getInstance();
        // The schedule is set to the current hour and minute. nextDue zeroes the seconds, so
        // today's time is already past and the first due falls on a later day. Adding every day
        // makes that day tomorrow.
        Schedule2 daily = daily("Lights out", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) daily.addDay(day);
        // The action is switched to off so the fired alarm shows up as lights 1 and 3 going off.
        // Light 1 must start on for that change to be observable.
        daily.getAction().setAction(ShortcutAction.ACTION_OFF);
        Schedule2 schedule = save(daily);
        until(() -> alarm(schedule.getId()) != null);
        assertTrue(lightOn("1"));

        AlarmManager alarms = alarms();
        // Delivers the alarm's PendingIntent to the schedule receiver, as the system would at
        // trigger time.
        shadowOf(alarms).fireAlarm(alarm(schedule.getId()));
        until(() -> !lightOn("1") && !lightOn("3"));
        // The receiver records a play status that begins with "Last played at ".
        assertTrue(SharedPrefManager.getInstance().getSchedulePlayStatus(schedule.getId()).startsWith("Last played at "));
        until(() -> alarm(schedule.getId()) != null);
        assertEquals("re-armed for tomorrow, not the moment just played", nextDue(schedule), alarm(schedule.getId()).getTriggerAtMs());

        Context app = RuntimeEnvironment.getApplication();
        // The boot receiver component must be enabled at this point, or the broadcasts below could
        // not reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new android.content.ComponentName(app, BootCompletionListener.class)));
        // Each system event is tested on its own. The alarm is cancelled first, so only a re-arm
        // caused by that broadcast can satisfy the wait, and the action is the message if the due
        // time differs.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            alarms.cancel(alarm(schedule.getId()).operation);
            assertNull(alarm(schedule.getId()));
            // setPackage limits the broadcast to this app's receivers.
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            until(() -> alarm(schedule.getId()) != null);
            assertEquals(action, nextDue(schedule), alarm(schedule.getId()).getTriggerAtMs());
        }
    }

    /**
     * Shared by both pro-gated saves. The dialog's become-pro button must open ProPaymentActivity.
     * That screen is then finished and the editor restored as current, still open, so the save can
     * be retried later.
     */
    private static void assertUpgradeDialogOpensPayment(Activity editor) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View becomePro = dialog.findViewById(R.id.become_pro_user);
        assertEquals(editor.getString(R.string.become_pro), ((TextView) becomePro).getText().toString());
        becomePro.performClick();
        AppHost.run(500);
        assertTrue(AppHost.current instanceof ProPaymentActivity);
        AppHost.current.finish();
        AppHost.current = editor;
        assertFalse(editor.isFinishing());
    }

    /** A daily schedule (Monday to Friday) turning group 1 on. */
    static Schedule2 daily(String name, int hour, int minute) {
        Schedule2 schedule = new Schedule2(1).setName(name).setHourOfDay(hour).setMinuteOfDay(minute);
        // Group id "1" is the group whose lights the tests read back from the bridge.
        schedule.getAction().setGroupId("1");
        return schedule;
    }

    /** Saves a new schedule through the app's data manager and waits for the write. */
    static Schedule2 save(Schedule2 schedule) {
        // ScheduleChangeListener.NONE means no callback. The write lands later, so the helper
        // waits until the schedule file holds an entry equal to this schedule by Schedule2.equals.
        AlarmDataManager.getInstance().addSchedule(schedule, ScheduleChangeListener.NONE);
        until(() -> stored().contains(schedule));
        return schedule;
    }

    /** The next time the rule says a day-and-time schedule is due: the first selected day whose time is after now. */
    static long nextDue(Schedule2 schedule) {
        // Starts from today at the schedule's hour and minute with seconds and milliseconds
        // zeroed, then steps one day at a time until the time is strictly after now and the
        // weekday is selected. A time equal to now counts as past. Example: at Friday 21:20, a
        // 21:15 Monday-to-Friday schedule is past today, Saturday and Sunday are not selected, so
        // the result is Monday 21:15. The schedule needs at least one selected day for the loop to
        // end.
        Calendar due = Calendar.getInstance();
        long now = due.getTimeInMillis();
        due.set(Calendar.HOUR_OF_DAY, schedule.getHourOfDay());
        due.set(Calendar.MINUTE, schedule.getMinuteOfDay());
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        while (due.getTimeInMillis() <= now || !schedule.hasDay(due.get(Calendar.DAY_OF_WEEK))) due.add(Calendar.DAY_OF_YEAR, 1);
        return due.getTimeInMillis();
    }

    /** The schedules in the app's schedule file. */
    static List<Schedule2> stored() {
        // Reads the file named app_alarms_file in the app's files directory rather than asking the
        // data manager, so it shows what actually reached storage.
        List<Schedule2> list = new ArrayList<>();
        try {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_alarms_file");
            // A missing or empty file counts as no schedules. Each array entry is a string holding
            // one schedule's JSON, parsed by Schedule2.fromJson.
            String text = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
            JSONArray array = new JSONArray(text.isEmpty() ? "[]" : text);
            for (int i = 0; i < array.length(); i++) list.add(Schedule2.fromJson(array.getString(i)));
        } catch (Exception e) {
            // Any read or parse error fails the test instead of looking like an empty list.
            throw new AssertionError(e);
        }
        return list;
    }

    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm set for the schedule's receiver with that schedule id, or null. */
    static ScheduledAlarm alarm(int scheduleId) {
        // Scans every scheduled alarm and requires both the ScheduleBroadcastReceiver component
        // and a matching alarm_id extra, so alarms for other receivers or other schedules are
        // ignored. -1 is the default when the extra is absent.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (ScheduleBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("alarm_id", -1) == scheduleId) return alarm;
        }
        return null;
    }

    static boolean lightOn(String id) {
        // Reads light state straight from the bridge through its handle method, bypassing the app,
        // with a user registered under test#schedules.
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        return ((JSONObject) bridge.handle(bridge.addUser("test#schedules"), "GET", "/lights/" + id, null)).optJSONObject("state").optBoolean("on");
    }

    /** Ends the app's process (AppHost) and drops the schedule, alarm and payment singletons holding the old application. */
    static void reset() throws Exception {
        AppHost.endProcess();
        BillingClient.clearPurchases();
        // Each listed class keeps a static field named instance. Setting it to null by reflection
        // keeps later code from using the object made for the old application.
        for (Class<?> type : new Class<?>[]{AlarmDataManager.class, com.torvalix.common.alarm.AlarmScheduler.class,
                ManageScheduleReceiver.class, PaymentManager.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Lets the app, its executor and the bridge run until the condition holds (at most about 20 s). */
    static void until(BooleanSupplier done) {
        // 100 rounds of AppHost.run(200) give the 20 s bound. The condition is checked before each
        // round, so the helper returns as soon as it holds. The final assert reports a timeout if
        // it still fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppHost.run(200);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Activity openEditor(Activity list, int type) {
        AppHost.current = list;
        // The create menu item shows a popup listing the schedule kinds, and type is the id of the
        // chosen kind's row in that popup.
        shadowOf(list).clickMenuItem(R.id.create);
        AppHost.run(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(type).performClick();
        AppHost.run(1000);
        // The editor is a ScheduleFragment hosted in the new current activity, which is returned
        // so the test can come back to it.
        assertTrue(AppHost.fragment(ScheduleFragment.class) != null);
        return AppHost.current;
    }

    /** Ticks the group's card in the group picker the group name opens, and closes the picker. */
    private static void pickGroup() {
        // The group name opens a picker dialog. The view showing "Living room" is found, then the
        // helper walks up its parents to the ancestor with id card and clicks that.
        click(R.id.group_name);
        Dialog picker = ShadowDialog.getLatestDialog();
        View card = AppHost.withText(picker.getWindow().getDecorView(), "Living room");
        while (card.getId() != R.id.card) card = (View) card.getParent();
        card.performClick();
        picker.dismiss();
        AppHost.run(300);
    }

    private static void name(String name) {
        ((EditText) AppHost.current.findViewById(R.id.schedule_name_et)).setText(name);
    }

    private static void setTime(int hour, int minute) {
        click(R.id.time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker's hour and minute, and the positive button then applies them
        // as a user's tap would.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
    }

    private static void click(int id) {
        View view = AppHost.current.findViewById(id);
        // The assertion message names the missing resource, so a lookup that fails on the current
        // screen is easy to trace.
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id), view);
        view.performClick();
        AppHost.run(300);
    }

    /** Picks the item of the support popup menu shown last. */
    private static void popupItem(int itemId) {
        // The popup's content is a ListView whose adapter items are MenuItems. The item is chosen
        // by id, not position, and an id that is not there fails the test.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                AppHost.run(500);
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }
}
