/*
 * Exercises BridgeConnectionManager's search and connection branches by recording each connection
 * broadcast on the local bus and counting them by action. The first test covers a search in the
 * background, timeouts with no bridge, a two-bridge result, a failed local connect, and
 * pushlinking ending once the app leaves the foreground. The second blocks the SDK thread so tries
 * stay in flight. It then ages the manager's last-try timestamps by reflection to show that a
 * repeat within 15 s is dropped, while an older one goes through and is logged as a state-machine
 * fault.
 */
package com.torvalix.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;
import com.torvalix.common.core.LifecycleTracker;
import com.torvalix.common.manager.AppContext;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.norrimex.AppHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.bridge.BridgeDevice;

/** The connection state machine of BridgeConnectionManager: its branches and the stale-try rule. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    /**
     * All recorded intents in arrival order; tests clear it between phases so the counts cover
     * only the current phase.
     */
    private final List<Intent> sent = new ArrayList<>();
    private BridgeConnectionManager manager;

    @After
    public void endProcess() throws Exception {
        // Resets the device count and ends the AppHost process, so the next test starts without
        // this test's bridges.
        BridgeDevice.setBridgeCount(0);
        AppHost.endProcess();
    }

    /** The app's manager, with the connection broadcasts recorded; the app counts as in the background. */
    private BridgeConnectionManager manager() {
        // Listens for all eight connection actions, so count and waitFor can see any of them.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"bridge_searching_started", "bridge_searching_single_bridge", "bridge_searching_multi_bridge",
                "bridge_searching_timeout", "bridge_connection_trying", "bridge_connection_pushlink", "local_connection_failed",
                "bridge_connection_failed"}) filter.addAction(action);
        AppContext.localBroadcast.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        // The tracker replaces AppContext.activeCounter, so any activeCounter.increment in a test
        // has to come after this call.
        AppContext.appLifecycle = new LifecycleTracker(new LifecycleTracker.Listener() {
            public void onAppForeground() { }
            public void onAppBackground() { }
        });
        return manager = BridgeConnectionManager.getInstance();
    }

    private int count(String action) {
        int n = 0;
        for (Intent intent : sent) if (action.equals(intent.getAction())) n++;
        return n;
    }

    private Intent waitFor(String action) {
        // Polls up to 300 times at 100 ms, 30 s of AppHost time, then returns the first matching
        // intent or fails with the action's name.
        for (int i = 0; i < 300 && count(action) == 0; i++) AppHost.run(100);
        for (Intent intent : sent) if (action.equals(intent.getAction())) return intent;
        throw new AssertionError(action + " not sent");
    }

    private static boolean logged(String event) {
        for (android.util.Pair<String, android.os.Bundle> e : FirebaseAnalytics.loggedEvents()) {
            // Matches the string stored under "event" in each logged bundle; entries without a
            // bundle are skipped.
            if (e.second != null && event.equals(e.second.getString("event"))) return true;
        }
        return false;
    }

    /** Makes the manager's last try on one side look that many milliseconds older. */
    private void age(String field, long millis) throws Exception {
        Field time = BridgeConnectionManager.class.getDeclaredField(field);
        time.setAccessible(true);
        // Subtracting from the stored timestamp moves the last try into the past without any
        // waiting; aging by 16000 puts it 16 s back.
        time.setLong(manager, time.getLong(manager) - millis);
    }

    @Test
    public void searchDiscoveryPushlinkAndFailureBranches() throws Exception {
        manager();
        BridgeDevice.setBridgeCount(1);
        manager.startSearch();
        // The second call lands while the first search is still running, so only one
        // searching_started should be sent.
        manager.startSearch();
        waitFor("bridge_searching_single_bridge");
        AppHost.run(1000);
        assertEquals("a search in progress is not restarted", 1, count("bridge_searching_started"));
        assertEquals("found in the background: not connected", 0, count("bridge_connection_trying"));

        // From here on the app is in the foreground, so a found bridge goes on to a connection
        // try.
        AppContext.activeCounter.increment();
        BridgeDevice.setBridgeCount(0);
        manager.startSearch();
        waitFor("bridge_searching_timeout");
        manager.startSearch();
        AppHost.run(100);
        // Three starts in total: the background search, then the two made after each timeout.
        assertEquals("after a search without a bridge a new one starts", 3, count("bridge_searching_started"));
        waitFor("bridge_searching_timeout");

        BridgeDevice.setBridgeCount(2);
        sent.clear();
        manager.startSearch();
        // The multi-bridge broadcast carries a list of BridgeShadow under data and then
        // multi_bridge; the two bridges must come first and second in that list.
        List<BridgeShadow> listed = (List<BridgeShadow>) waitFor("bridge_searching_multi_bridge").getBundleExtra("data").getSerializable("multi_bridge");
        assertEquals("127.0.0.1", listed.get(0).getIp());
        assertEquals("127.0.0.2", listed.get(1).getIp());
        AppHost.run(1000);
        assertEquals("several bridges: the user picks", 0, count("bridge_connection_trying"));

        sent.clear();
        manager.connectLocal("127.0.0.9");
        waitFor("bridge_connection_failed");
        assertEquals(1, count("local_connection_failed"));
        assertFalse(manager.isConnected());

        BridgeDevice.setBridgeCount(1);
        sent.clear();
        manager.startSearch();
        waitFor("bridge_connection_pushlink");
        // Lets 2.5 s of wall-clock time pass before checking that the link button was still asked
        // for only once.
        Thread.sleep(2500);
        AppHost.run(100);
        assertEquals("the link button is asked for once per pushlink phase", 1, count("bridge_connection_pushlink"));
        assertTrue(manager.isPushlinking());
        // Lowering the activity count puts the app in the background, which must end pushlinking
        // within 15 s of AppHost time.
        AppContext.activeCounter.decrement();
        for (int i = 0; i < 150 && manager.isPushlinking(); i++) AppHost.run(100);
        assertFalse("no pushlink phase while in the background", manager.isPushlinking());
    }

    @Test
    public void aSecondTryWithin15sIsDroppedAnOlderTryIsForced() throws Exception {
        manager();
        BridgeDevice.setBridgeCount(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Occupies the SDK thread until release is counted down, so connection tries queue up
        // without finishing and the manager still sees them as in progress.
        Sdk.post(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        manager.connectLocal("127.0.0.1");
        // An immediate repeat falls within 15 s and is dropped: one trying broadcast and no fault
        // event.
        manager.connectLocal("127.0.0.1");
        AppHost.run(100);
        assertEquals(1, count("bridge_connection_trying"));
        assertFalse(logged("dev_stat_state_machine_fault_1"));
        // Moving the last local try 16 s back puts it outside the 15 s window, so the next
        // connectLocal goes through and fault 1 is logged.
        age("lastLocalTryTime", 16000);
        manager.connectLocal("127.0.0.1");
        AppHost.run(100);
        assertEquals(2, count("bridge_connection_trying"));
        assertTrue(logged("dev_stat_state_machine_fault_1"));

        // Gives the manager a bridge for the remote tries, which keep their own timestamp and log
        // fault 2 instead.
        manager.setBridgeShadow(new BridgeShadow(BridgeDevice.at("127.0.0.1").getId(), "", "", "127.0.0.1", ""));
        manager.connectRemoteTo(null);
        manager.connectRemoteTo(null);
        assertFalse(logged("dev_stat_state_machine_fault_2"));
        age("lastRemoteTryTime", 16000);
        manager.connectRemoteTo(null);
        assertTrue(logged("dev_stat_state_machine_fault_2"));
        // Frees the blocked SDK thread so it does not stay stuck after the test.
        release.countDown();
    }
}
