/*
 * Drives the app's start and bridge-connection flows in Robolectric, beginning each time at
 * LauncherActivity through AppHost. BridgeDevice sets how many bridges answer, whether one is
 * online and when its link button is pressed. Each test records the connection broadcasts into
 * sent through record(), then steps AppHost.run until a fragment or MainActivity shows. It then
 * checks the screens, the broadcasts, the intents started, and what the bridge and
 * BridgePersistUtil hold afterwards. The @After method and restart() both go through
 * AppHost.endProcess, so a test, or a cold start within one, begins without the previous run's
 * singletons.
 */
package com.torvalix.norrimex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.philips.lighting.hue.sdk.wrapper.Persistence;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.manager.AppContext;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.hue.scene2.BridgePersistUtil;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.connection.BridgeNotFoundFragment;
import com.torvalix.norrimex.control.connection.DiscoverBridgeFragment;
import com.torvalix.norrimex.control.connection.MultiBridgeListingFragment;
import com.torvalix.norrimex.control.connection.PushlinkFragment;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.fragments.TestFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.bridge.BridgeDevice;
import standin.bridge.Portal;

/** Start and connection jobs (J1-J6), each from the launcher against the stand-in bridge(s). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    /**
     * Actions of the recorded broadcasts in arrival order. pushlink() compares their lastIndexOf
     * positions, and tests clear the list just before a step whose broadcasts they check.
     */
    private final List<String> sent = new ArrayList<>();

    /**
     * Empty bodies for every callback, so a test can subclass it anonymously and override only the
     * one or two callbacks it needs.
     */
    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }

    /**
     * Runs after every test. It sets the bridge count back to zero before ending the process, so
     * no bridge setup carries into the next test's launch.
     */
    @After
    public void endProcess() throws Exception {
        BridgeDevice.setBridgeCount(0);
        AppHost.endProcess();
    }

    /** Starts the launcher with that many bridges answering and records the connection broadcasts. */
    private void launch(int bridges) {
        // A negative count leaves the bridges as they are. The j5 tests use this to relaunch
        // against the bridge that an earlier start already paired.
        if (bridges >= 0) BridgeDevice.setBridgeCount(bridges);
        // The receiver is registered before the activity is built, so broadcasts sent during
        // LauncherActivity's setup are recorded as well.
        record();
        // Returns right after the launcher's setup without pressing the link button, so the test
        // drives the rest of the flow itself; AppHost.run follows any activity started later.
        AppHost.current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private MainActivity startToMain() {
        // Exactly one bridge, so AppHost.startToMain meets a single pushlink screen and presses
        // the link button there.
        BridgeDevice.setBridgeCount(1);
        record();
        return AppHost.startToMain(false);
    }

    private void record() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"bridge_searching_started", "bridge_connection_trying", "bridge_connection_pushlink",
                "bridge_connection_success", "bridge_connection_failed", "bridge_connection_pushlink_timeout"}) filter.addAction(action);
        // Each call adds another receiver, so a second record() on the same bus before a restart
        // would add every action to sent twice.
        AppContext.localBroadcast.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
    }

    private static <T extends Fragment> T waitFor(Class<T> type) {
        // Polls in 100 ms steps, at most 300 times (about 30 s of looper time). The assertion
        // message carries the screen's texts, so a timeout shows where the flow stopped.
        for (int i = 0; i < 300 && AppHost.fragment(type) == null; i++) AppHost.run(100);
        assertNotNull(type.getSimpleName() + " not shown: " + AppHost.screen(AppHost.current), AppHost.fragment(type));
        return AppHost.fragment(type);
    }

    /** The pushlink screen once the connection screen's own search (if it started one) has reached its pushlink too. */
    private PushlinkFragment pushlink() {
        // The ordering must hold on two 500 ms steps in a row; any step without it resets settled
        // to zero. Example: sent = [searching_started, trying, pushlink] gives indices 0 < 1 < 2,
        // so last is true. A later searching_started at index 3 makes trying (1) > 3 false until a
        // new trying and pushlink follow. After 300 steps the loop gives up and waitFor makes the
        // final check.
        for (int settled = 0, i = 0; settled < 2 && i < 300; i++) {
            AppHost.run(500);
            boolean last = AppHost.current instanceof ConnectionActivity && AppHost.fragment(PushlinkFragment.class) != null
                    && sent.lastIndexOf("bridge_connection_pushlink") > sent.lastIndexOf("bridge_connection_trying")
                    && sent.lastIndexOf("bridge_connection_trying") > sent.lastIndexOf("bridge_searching_started");
            settled = last ? settled + 1 : 0;
        }
        return waitFor(PushlinkFragment.class);
    }

    private static void waitForMain() {
        // Same 30 s budget as waitFor; on failure the message is the text of the screen reached.
        for (int i = 0; i < 300 && !(AppHost.current instanceof MainActivity); i++) AppHost.run(100);
        assertTrue(AppHost.screen(AppHost.current), AppHost.current instanceof MainActivity);
    }

    /** Taps the home page's menu button and lets the drawer slide open. */
    private static DrawerLayout openDrawer() {
        click(R.id.nav_bar_menu);
        DrawerLayout drawer = AppHost.current.findViewById(R.id.drawer_layout);
        // computeScroll is called after each 100 ms step to advance the drawer's settling slide;
        // ten steps give it about one second.
        for (int i = 0; i < 10; i++, drawer.computeScroll()) AppHost.run(100);
        return drawer;
    }

    private static void click(int id) {
        View view = AppHost.current.findViewById(id);
        // isShown also requires every ancestor to be visible, so a control on a hidden page fails
        // here with the screen text instead of taking a click. A missing id throws a
        // NullPointerException on this line.
        assertTrue(AppHost.screen(AppHost.current), view.isShown());
        view.performClick();
    }

    /** Whether two colours, laid over the background, differ by over 100 in their summed channels. */
    private static boolean apart(int a, int b, int background) {
        int sum = 0;
        // Shifts 0, 8 and 16 pick blue, green and red; the background's alpha is ignored. Each
        // colour is blended over the background as under + (channel − under) × alpha / 255 with
        // integer division. Example: opaque white against opaque black sums 3 × 255 = 765, which
        // is apart. A colour with alpha 0 blends to the background itself, so it never differs
        // from the background.
        for (int shift = 0; shift < 24; shift += 8) {
            int under = background >> shift & 255;
            sum += Math.abs((under + ((a >> shift & 255) - under) * (a >>> 24) / 255) - (under + ((b >> shift & 255) - under) * (b >>> 24) / 255));
        }
        return sum > 100;
    }

    private static Intent nextStarted() {
        // Takes the next intent the application was asked to start and removes it from the queue,
        // so each call returns a different intent, or null once none is left.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The app's user on the bridge, read back from the bridge: null unless the bridge has whitelisted it. */
    private static JSONObject bridgeConfig(BridgeDevice device) {
        // Sends GET /config as the user saved under "user:" plus the bridge id. Anything other
        // than a JSONObject carrying a whitelist, such as an answer for an unknown or missing
        // user, counts as not paired.
        Object config = device.handle(Persistence.get("user:" + device.getId()), "GET", "/config", null);
        return config instanceof JSONObject && ((JSONObject) config).has("whitelist") ? (JSONObject) config : null;
    }

    @Test
    public void j1_startShowsMainWithFourPagesDrawerAndTestScreen() {
        final List<String> created = new ArrayList<>();
        // Records the simple name of every activity created from here on, so the check below also
        // fails if any screen is created twice.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
                created.add(a.getClass().getSimpleName());
            }
        });
        MainActivity main = startToMain();
        // Three more seconds in which no connection screen may be started; nextStarted() must then
        // be empty.
        AppHost.run(3000);
        assertSame("connected: the main screen stays, no connection screen reopens", main, AppHost.current);
        assertNull(nextStarted());
        assertEquals("[LauncherActivity, ConnectionActivity, MainActivity]", created.toString());
        ViewPager pager = main.findViewById(R.id.pager);
        // Tab ids in page order, so tapping tabs[page] must land the pager on that index.
        int[] tabs = {R.id.action_shortcut, R.id.action_home, R.id.action_scene, R.id.action_explore};
        for (int page = 0; page < 4; page++) {
            click(tabs[page]);
            AppHost.run(300);
            assertEquals(page, pager.getCurrentItem());
            // For a page the adapter already holds, instantiateItem hands back that existing
            // fragment, whose visibility is then checked.
            assertTrue(((Fragment) pager.getAdapter().instantiateItem(pager, page)).isVisible());
        }
        android.support.design.widget.BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // Assumes the bar's background is a plain ColorDrawable; any other drawable throws a
        // ClassCastException.
        int bar = ((android.graphics.drawable.ColorDrawable) nav.getBackground()).getColor();
        for (android.content.res.ColorStateList item : new android.content.res.ColorStateList[]{nav.getItemIconTintList(), nav.getItemTextColor()}) {
            // The checked colour is read for state_checked with 0 as the fallback; the unchecked
            // colour is the list's default.
            int checked = item.getColorForState(new int[]{android.R.attr.state_checked}, 0), unchecked = item.getDefaultColor();
            // All three pairs must stand apart: checked against the bar, checked against
            // unchecked, and unchecked against the bar, each blended over the bar's colour.
            assertTrue("the checked page is seen and told apart", apart(checked, bar, bar) && apart(checked, unchecked, bar) && apart(unchecked, bar, bar));
        }
        click(R.id.action_home);
        AppHost.run(300);
        assertTrue(openDrawer().isDrawerOpen(Gravity.START));
        // TestActivity is started straight from an intent rather than through the UI;
        // AppHost.start sets it up to the resumed state.
        AppHost.current = AppHost.start(new Intent(main, TestActivity.class));
        assertNotNull(AppHost.fragment(TestFragment.class).getView().findViewById(R.id.imageView));
    }

    @Test
    public void j2_pairShowsCountdownThenSavesTheBridge() {
        launch(1);
        // pushlink() makes sure this progress bar belongs to the pushlink screen that is actually
        // counting down, not one replaced by a later search.
        ProgressBar countdown = pushlink().getView().findViewById(R.id.progress);
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        assertNull("not yet whitelisted", bridgeConfig(bridge));
        int left = countdown.getProgress();
        AppHost.run(3000);
        // After 3 s the bar must have dropped by at least 2, which shows the countdown is running
        // and not stuck.
        assertTrue(countdown.getProgress() < left - 1);
        BridgeDevice.pressLinkButton();
        waitForMain();
        assertNotNull(bridgeConfig(bridge));
        BridgeShadow saved = BridgePersistUtil.loadBridge();
        // The saved bridge's id must match the paired device's id.
        assertEquals(bridge.getId(), saved.getId());
        assertEquals("127.0.0.1", saved.getIp());
    }

    @Test
    public void j2_pushlinkCountdownRunningOutShowsNotFound() {
        launch(1);
        ProgressBar countdown = pushlink().getView().findViewById(R.id.progress);
        // Until the bar reaches zero, every 100 ms step must still show the pushlink screen, with
        // the broadcasts in the message if it does not.
        while (countdown.getProgress() > 0) {
            assertNotNull("still counting down " + sent, AppHost.fragment(PushlinkFragment.class));
            AppHost.run(100);
        }
        AppHost.run(200);
        // Running out must be reported as a pushlink timeout, not as a connection failure, and
        // must lead to the not-found screen.
        assertTrue(sent.contains("bridge_connection_pushlink_timeout"));
        assertFalse(sent.contains("bridge_connection_failed"));
        assertNotNull(AppHost.fragment(BridgeNotFoundFragment.class));
    }

    @Test
    public void j3_twoBridgesListedAndThePickedOneConnected() {
        launch(2);
        waitFor(MultiBridgeListingFragment.class);
        // The listing must show both bridges by address; this finds the view showing the second
        // one.
        View second = AppHost.withText(AppHost.current.getWindow().getDecorView(), "127.0.0.2");
        assertNotNull(AppHost.screen(AppHost.current), second);
        assertNotNull(AppHost.withText(AppHost.current.getWindow().getDecorView(), "127.0.0.1"));
        while (second.getId() != R.id.card) second = (View) second.getParent();
        second.performClick();
        click(R.id.connect);
        waitFor(PushlinkFragment.class);
        BridgeDevice.pressLinkButton();
        waitForMain();
        BridgeDevice picked = BridgeDevice.at("127.0.0.2");
        // The manager must hold the picked bridge, and only that bridge may be whitelisted or
        // saved.
        assertEquals(picked.getId(), BridgeConnectionManager.getInstance().getBridge().getIdentifier());
        assertEquals("127.0.0.2", BridgePersistUtil.loadBridge().getIp());
        assertNull("the other bridge was not paired", bridgeConfig(BridgeDevice.at("127.0.0.1")));
    }

    @Test
    public void j4_noBridgeScreenRetriesHelpsAndConnectsToATypedIp() {
        // With no bridge, the search ends on the not-found screen; every control tested here
        // belongs to that screen.
        launch(0);
        waitFor(BridgeNotFoundFragment.class);
        click(R.id.help);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.buy_from_amazon);
        // Confirming the store dialog must start an ACTION_VIEW intent to a secure web address,
        // which the next two lines read back.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://"));
        sent.clear();
        click(R.id.retry_auto_search);
        AppHost.run(100);
        // sent was cleared just before the retry, so this proves the retry itself sent a new
        // search broadcast.
        assertTrue("retry starts a new search", sent.contains("bridge_searching_started"));
        AppHost.run(300);
        // Within 400 ms the discovery screen shows; with still no bridge, the search falls back to
        // not-found.
        assertNotNull(AppHost.fragment(DiscoverBridgeFragment.class));
        waitFor(BridgeNotFoundFragment.class);
        click(R.id.search_ip_init);
        EditText ip = AppHost.current.findViewById(R.id.ip_address_et);
        // The last octet is above 255, so the address check must reject it with the regex toast
        // and send no connection attempt.
        ip.setText("127.0.0.300");
        sent.clear();
        click(R.id.search_with_ip);
        AppHost.run(100);
        assertEquals(AppHost.current.getString(R.string.ip_address_regex_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(sent.contains("bridge_connection_trying"));
        // The bridge is switched on only now, so the typed valid address is what finds it.
        BridgeDevice.setBridgeCount(1);
        ip.setText("127.0.0.1");
        click(R.id.search_with_ip);
        AppHost.run(100);
        assertTrue(sent.contains("bridge_connection_trying"));
        waitFor(PushlinkFragment.class);
        BridgeDevice.pressLinkButton();
        waitForMain();
        assertEquals("127.0.0.1", BridgePersistUtil.loadBridge().getIp());
    }

    /** A new process: the app's singletons go, its files and preferences and the bridge stay; the application is created again. */
    private void restart() throws Exception {
        AppHost.endProcess();
        // The same application object runs onCreate again after the singletons are dropped, as a
        // newly started process would.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** How often the analytics stand-in was given that event. */
    private static int logged(String event) {
        int n = 0;
        // Counts only events whose bundle carries a matching "event" string; events with a null
        // bundle are skipped.
        for (Pair<String, Bundle> e : FirebaseAnalytics.loggedEvents()) {
            if (e.second != null && event.equals(e.second.getString("event"))) n++;
        }
        return n;
    }

    @Test
    public void j5_coldStartReconnectsTheSavedBridgeWithoutSearch() throws Exception {
        startToMain();
        // Keeps a handle on the paired device, which outlives restart() and is switched off and on
        // later.
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        restart();
        sent.clear();
        // Baseline count; the foreground check during the relaunch must add exactly one to it.
        int checks = logged("app_open_connection_status_is_not_connected_ip_exists");
        // A count of -1 keeps the already paired bridge, so a reconnect must succeed without
        // searching and without a pushlink.
        launch(-1);
        waitForMain();
        assertEquals("the foreground check found the saved bridge", checks + 1, logged("app_open_connection_status_is_not_connected_ip_exists"));
        assertTrue(sent.contains("bridge_connection_success"));
        assertFalse("a saved bridge is reconnected, not searched for " + sent, sent.contains("bridge_searching_started"));
        assertFalse("no second pushlink", sent.contains("bridge_connection_pushlink"));
        // J4: the saved bridge does not answer at the start; the not-found screen reconnects it when asked
        restart();
        // The saved bridge is offline at this cold start, so the app must show not-found without
        // starting a search. That screen must name the saved bridge and reconnect it directly when
        // asked.
        bridge.setOnline(false);
        sent.clear();
        launch(-1);
        BridgeNotFoundFragment notFound = waitFor(BridgeNotFoundFragment.class);
        assertFalse(sent.contains("bridge_searching_started"));
        assertNotNull(AppHost.withText(notFound.getView(), "Norrimex bridge"));
        bridge.setOnline(true);
        click(R.id.try_to_connect);
        waitForMain();
        assertFalse(sent.contains("bridge_searching_started"));
        assertTrue(BridgeConnectionManager.getInstance().isAuthenticated());
    }

    private static Intent network(boolean wifiUp) {
        // A connectivity broadcast carrying Wi-Fi network info: CONNECTED or DISCONNECTED, always
        // available, and connected only when wifiUp is true.
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                wifiUp ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifiUp));
        return intent;
    }

    @Test
    public void j5_wifiDownAndUpAndForegroundCheckTheConnection() throws Exception {
        final List<Activity> started = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityStarted(Activity a) {
                started.add(a);
            }

            @Override
            public void onActivityStopped(Activity a) {
                started.remove(a);
            }
        });
        startToMain();
        BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
        // Iterates over a copy, because onActivityStopped removes from started while the loop
        // runs. Stopping every started activity puts the app in the background, which the next
        // line asserts.
        for (Activity a : new ArrayList<>(started)) new Instrumentation().callActivityOnStop(a);
        assertFalse(AppContext.appLifecycle.isInForeground());
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        bridge.setOnline(false);
        app.sendBroadcast(network(false));
        // Waits up to 5 s for the manager to notice that the offline bridge is gone.
        for (int i = 0; i < 50 && manager.isConnected(); i++) AppHost.run(100);
        assertFalse("the heartbeat sent on Wi-Fi loss finds the bridge gone", manager.isConnected());
        bridge.setOnline(true);
        app.sendBroadcast(network(true));
        for (int i = 0; i < 50 && !manager.isAuthenticated(); i++) AppHost.run(100);
        assertTrue("Wi-Fi back: the saved bridge is reconnected", manager.isAuthenticated());
        int checks = logged("app_open_connection_status_is_connected_local");
        launch(-1);
        // Checked straight after launch, with no run step, so the foreground check must log this
        // event during the launcher's setup.
        assertEquals("back in the foreground: the connection is checked", checks + 1, logged("app_open_connection_status_is_connected_local"));
        waitForMain();
    }

    @Test
    public void j6_outOfHomeLoginRemoteConnectionIndicatorAndLogout() throws Exception {
        MainActivity main = startToMain();
        BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
        openDrawer();
        click(R.id.settings);
        AppHost.run(500);
        click(R.id.hue_settings);
        AppHost.run(500);
        click(R.id.out_of_home);
        AppHost.run(500);
        // The cast fails unless the out-of-home entry opened RemoteConnectionInterceptorActivity.
        RemoteConnectionInterceptorActivity remote = (RemoteConnectionInterceptorActivity) AppHost.current;
        click(R.id.login_logout);
        Intent login = nextStarted();
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        assertTrue(login.getDataString(), login.getDataString().startsWith("http://127.0.0.1:8085/oauth2/auth?"));
        // Portal.signIn takes the login URL and returns the redirect to the app, carrying a code.
        String redirect = Portal.signIn(login.getDataString());
        assertTrue(redirect.startsWith("norrimex://remotelogin?code="));
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes the redirect to the interceptor activity. The redirect
        // is then delivered by onNewIntent, as a browser returning to the app would.
        assertEquals(RemoteConnectionInterceptorActivity.class.getName(), remote.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        new Instrumentation().callActivityOnNewIntent(remote, back);
        for (int i = 0; i < 50 && !manager.isRemoteConnected(); i++) AppHost.run(100);
        assertTrue(manager.isRemoteConnected());
        assertTrue(manager.isRemoteAccountLinked());
        assertEquals(remote.getString(R.string.logout), ((Button) remote.findViewById(R.id.login_logout)).getText().toString());
        // Two clicks must flip the out-of-home indicator preference off, then back on.
        click(R.id.preference_cb);
        assertFalse(SharedPrefManager.getInstance().isShowOutOfHomeIndicator());
        click(R.id.preference_cb);
        assertTrue(SharedPrefManager.getInstance().isShowOutOfHomeIndicator());
        BridgeDevice.at("127.0.0.1").setOnline(false);
        // Waits up to 60 s for the local connection to drop; the manager must then be on the
        // remote connection only, and the main screen must show the indicator.
        for (int i = 0; i < 600 && manager.isAuthenticated(); i++) AppHost.run(100);
        assertTrue("out of home: remote only", manager.isRemoteOnly());
        AppHost.run(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.important_info_indicator).getVisibility());
        click(R.id.login_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertFalse(manager.isRemoteConnected());
        assertFalse(manager.isRemoteAccountLinked());
        assertNull(manager.getBridge().getBridgeConnection(BridgeConnectionType.REMOTE));
    }
}
