/*
 * Checks the scheduling rules beneath the J21-J23 journeys, mostly by calling AlarmScheduler and
 * AlarmDataManager directly and watching AlarmManager through the helpers borrowed from
 * ScheduleJobsTest. The rules covered are the next due time against an independent computation,
 * timer end times, and which saves, toggles and deletes arm or cancel alarms. That includes
 * multi-time parents and children and the boot broadcast. It also covers what a fired alarm leaves
 * behind when no bridge address is known or the connection is gone. Every test ends with
 * ScheduleJobsTest.reset, so singletons do not leak from one test to the next.
 */
package com.torvalix.norrimex.pro.schedule;

import static com.torvalix.norrimex.pro.schedule.ScheduleJobsTest.alarm;
import static com.torvalix.norrimex.pro.schedule.ScheduleJobsTest.daily;
import static com.torvalix.norrimex.pro.schedule.ScheduleJobsTest.nextDue;
import static com.torvalix.norrimex.pro.schedule.ScheduleJobsTest.save;
import static com.torvalix.norrimex.pro.schedule.ScheduleJobsTest.stored;
import static com.torvalix.norrimex.pro.schedule.ScheduleJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.SharedPrefManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** The rules J21-J23 rest on: next alarm time, timer time, arming and cancelling, what an alarm leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    @After
    public void endProcess() throws Exception {
        ScheduleJobsTest.reset();
    }

    @Test
    public void nextAlarmIsTheFirstSelectedDayWhoseTimeIsStillAhead() {
        Calendar now = Calendar.getInstance();
        // The times tried are now, the next whole hour, minute 59 of the previous hour, and the
        // two ends of the day. Together they give both the still-ahead-today case and the
        // already-passed case.
        int[][] times = {{now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)}, {(now.get(Calendar.HOUR_OF_DAY) + 1) % 24, 0},
                {(now.get(Calendar.HOUR_OF_DAY) + 23) % 24, 59}, {0, 0}, {23, 59}};
        // day runs one past SATURDAY. In that extra round every day is selected, and in each other
        // round only the one weekday day is.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY + 1; day++) {
            for (int[] time : times) {
                Schedule2 schedule = new Schedule2(1).setHourOfDay(time[0]).setMinuteOfDay(time[1]);
                for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
                    // removeDay clears every other day, so only day stays selected. In the
                    // all-days round, addDay selects each day instead.
                    if (d != day && day <= Calendar.SATURDAY) schedule.removeDay(d);
                    else schedule.addDay(d);
                }
                Calendar next = AlarmScheduler.nextDayTime(schedule);
                // The message carries the days and time text, so a mismatch says which case
                // failed.
                assertEquals(schedule.getDaysText() + " " + schedule.getTimeText(), nextDue(schedule), next.getTimeInMillis());
            }
        }
    }

    @Test
    public void timerCountsFromArmingAndARearmKeepsItsEndUntilCancelled() {
        // A timer with the fixed id 40 is armed directly through AlarmScheduler, without saving
        // it, so alarm(40) finds its alarm.
        Schedule2 timer = new Schedule2(2).setTimerMinutes(15).setId(40);
        long before = System.currentTimeMillis();
        long end = AlarmScheduler.scheduleTimer(timer).getTimeInMillis();
        // end must be 15 × 60000 = 900000 ms after some instant between before and the check.
        assertTrue(end >= before + 15 * 60000 && end <= System.currentTimeMillis() + 15 * 60000);
        assertEquals(end, alarm(40).getTriggerAtMs());
        // A second of app time passes first, so a restarted countdown would give a later end than
        // the first one.
        AppHost.run(1000);
        assertEquals("a re-arm does not restart the countdown", end, AlarmScheduler.scheduleTimer(timer).getTimeInMillis());
        // Cancelling removes the alarm and also drops the kept end. Arming again with 5 minutes
        // then starts a new countdown that ends before the old 15-minute one.
        AlarmScheduler.cancelAlarm(timer);
        assertNull(alarm(40));
        AppHost.run(1000);
        assertTrue(AlarmScheduler.scheduleTimer(timer.setTimerMinutes(5)).getTimeInMillis() < end);
    }

    @Test
    public void savingAndEnablingArmDisablingAndDeletingCancelChildrenCarryTheAlarms() {
        Schedule2 single = save(daily("Single", 8, 0));
        until(() -> alarm(single.getId()) != null);
        // setEnabled alone, with no save call, is enough to cancel and then re-arm the alarm.
        single.setEnabled(false);
        until(() -> alarm(single.getId()) == null);
        single.setEnabled(true);
        until(() -> alarm(single.getId()) != null);
        // Adding a copy with the same id replaces the stored schedule rather than appending one.
        // The stored count of 4 below confirms this, and the alarm moves to the new 9:00 due time.
        Schedule2 edited = single.copy().setHourOfDay(9);
        AlarmDataManager.getInstance().addSchedule(edited, ScheduleChangeListener.NONE);
        until(() -> alarm(single.getId()) != null && alarm(single.getId()).getTriggerAtMs() == nextDue(edited));
        assertEquals(9, stored().get(0).getHourOfDay());

        Schedule2 parent = new Schedule2(3).setName("Multi");
        parent.getAction().setGroupId("1");
        List<Schedule2> times = new ArrayList<>(Arrays.asList(daily("", 6, 0), daily("", 22, 30)));
        // saveSchedule stores the parent plus one child per time, which together with single makes
        // 4 entries, and fills in the parent's child ids.
        AlarmDataManager.getInstance().saveSchedule(parent, times, ScheduleChangeListener.NONE);
        until(() -> stored().size() == 4);
        int[] children = parent.getChildIds();
        until(() -> alarm(children[0]) != null && alarm(children[1]) != null);
        assertNull("the parent only groups its times", alarm(parent.getId()));
        assertEquals(nextDue(times.get(1)), alarm(children[1]).getTriggerAtMs());

        // Disabling or re-enabling the parent cancels or arms the alarms of all its children.
        parent.setEnabled(false);
        until(() -> alarm(children[0]) == null && alarm(children[1]) == null);
        parent.setEnabled(true);
        until(() -> alarm(children[0]) != null && alarm(children[1]) != null);

        // Removing the parent also removes its children from the file, cancels their alarms and
        // clears their on flags, leaving single as the only stored and armed schedule.
        AlarmDataManager.getInstance().removeSchedule(AlarmDataManager.getInstance().getScheduleById(parent.getId()), ScheduleChangeListener.NONE);
        until(() -> alarm(children[0]) == null && alarm(children[1]) == null);
        until(() -> stored().equals(Arrays.asList(single)));
        assertNotNull("other schedules keep their alarm", alarm(single.getId()));
        assertFalse(SharedPrefManager.getInstance().isScheduleOn(children[0]));

        // A disabled schedule must stay unarmed across a boot broadcast. single's alarm is
        // cancelled first, so its return proves the boot handling ran.
        Schedule2 off = save(daily("Off", 10, 0));
        off.setEnabled(false);
        until(() -> alarm(off.getId()) == null);
        ScheduleJobsTest.alarms().cancel(alarm(single.getId()).operation);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.torvalix.norrimex"));
        until(() -> alarm(single.getId()) != null);
        // Extra time lets the boot handling reach any remaining schedules before the disabled one
        // is checked.
        AppHost.run(1000);
        assertNull("a boot arms only enabled schedules", alarm(off.getId()));
    }

    @Test
    public void anAlarmWithNoBridgeKnownStoresWhyRearmsTheDailyAndEndsTheTimer() {
        // The app is not started in this test, and the status text below shows the play found no
        // bridge address.
        Schedule2 daily = save(daily("Daily", 7, 0));
        Schedule2 timer = new Schedule2(2).setName("Timer").setTimerMinutes(10);
        save(timer);
        until(() -> alarm(daily.getId()) != null && alarm(timer.getId()) != null);
        // Both alarms fire together. The daily schedule must be re-armed for its next due day,
        // while the timer is switched off and left with no alarm.
        for (Schedule2 schedule : Arrays.asList(daily, timer)) shadowOf(ScheduleJobsTest.alarms()).fireAlarm(alarm(schedule.getId()));
        until(() -> alarm(daily.getId()) != null && !SharedPrefManager.getInstance().isScheduleOn(timer.getId()));
        AppHost.run(1000);
        assertEquals(nextDue(daily), alarm(daily.getId()).getTriggerAtMs());
        assertNull("a timer plays once", alarm(timer.getId()));
        assertTrue(SharedPrefManager.getInstance().getSchedulePlayStatus(daily.getId()).endsWith("no bridge address known"));
    }

    @Test
    public void alarmWithNoKnownBridgeReleasesItsWakeLock() {
        Schedule2 daily = save(daily("Daily", 7, 0));
        until(() -> alarm(daily.getId()) != null);
        shadowOf(ScheduleJobsTest.alarms()).fireAlarm(alarm(daily.getId()));
        until(() -> SharedPrefManager.getInstance().getSchedulePlayStatus(daily.getId()).endsWith("no bridge address known"));
        AppHost.run(1000);
        // Playing took a wake lock, and the latest one must exist and be released even though the
        // play ended early.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertFalse("the play wake lock is released", ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void anAlarmWakingTheAppWithoutConnectionReconnectsPlaysAndRearms() throws Exception {
        AppHost.startToMain(false);
        Calendar now = Calendar.getInstance();
        Schedule2 daily = daily("Reconnect", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // Saturday and Sunday are added to the weekday default, so every day is selected and the
        // re-arm lands on tomorrow.
        daily.addDay(Calendar.SATURDAY);
        daily.addDay(Calendar.SUNDAY);
        daily.getAction().setAction(com.torvalix.norrimex.pro.shortcut.ShortcutAction.ACTION_OFF);
        save(daily);
        until(() -> alarm(daily.getId()) != null);
        // The alarm is cancelled and the process reset, then Application.onCreate runs again. Its
        // startup must re-arm the alarm, and the bridge connection starts out disconnected.
        ScheduleJobsTest.alarms().cancel(alarm(daily.getId()).operation);
        ScheduleJobsTest.reset();
        RuntimeEnvironment.getApplication().onCreate();
        until(() -> alarm(daily.getId()) != null);
        assertFalse(BridgeConnectionManager.getInstance().isConnected());
        assertTrue(ScheduleJobsTest.lightOn("1"));
        // Firing now must reconnect, run the off action, record a status ending in "after
        // reconnecting", and re-arm for the next due day.
        shadowOf(ScheduleJobsTest.alarms()).fireAlarm(alarm(daily.getId()));
        until(() -> !ScheduleJobsTest.lightOn("1") && !ScheduleJobsTest.lightOn("3"));
        assertTrue(SharedPrefManager.getInstance().getSchedulePlayStatus(daily.getId()).endsWith("after reconnecting"));
        until(() -> alarm(daily.getId()) != null);
        assertEquals(nextDue(daily), alarm(daily.getId()).getTriggerAtMs());
    }
}
