/*
 * Checks the contract between plugin client and service: request and reply codes, error replies,
 * pushed states and version checks. The first test binds a fake service that answers with the
 * heartbeat in the static beat field. When push is nonzero, it answers with push as the message
 * code instead. The connection screen's fragment is then checked after each change. The other
 * tests use the real service through PluginSide, a version code installed for the app's package,
 * the client's toasts and broadcasts, and a bridge taken offline.
 */
package com.torvalix.norrimex.control.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.norrimex.plugincore.R;
import com.norrimex.plugincore.communicate.CommunicationManager;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.HeartbeatModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.norrimex.plugincore.ui.ConnectFailedFragment;
import com.norrimex.plugincore.ui.ConnectionActivity;
import com.norrimex.plugincore.ui.LoadingFragment;
import com.norrimex.plugincore.ui.NotCompatibleFragment;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.BaseActivity;
import com.torvalix.norrimex.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.bridge.BridgeDevice;

/** The rules the plugin interface rests on: request and reply codes, error replies, pushes and the version checks. */
@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {

    /**
     * beat and push are written by the test thread and read on the fake service's handler thread.
     */
    private static HeartbeatModel beat;
    /**
     * When nonzero, this code replaces the request's own code in the fake's replies. It is left at
     * 0 at the end of the test that sets it.
     */
    private static int push;
    private Application app;

    @Before
    public void start() {
        PluginSide.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static HeartbeatModel beat(int version, int subversion, boolean connected) {
        HeartbeatModel model = new HeartbeatModel();
        model.version = version;
        model.subversion = subversion;
        model.isConnected = connected;
        return model;
    }

    /** A service in place of the app's that answers heartbeat requests (6, 11) with the heartbeat the test sets. */
    private Messenger heartbeatService() {
        // The fake runs on its own HandlerThread, so replies arrive off the main looper, as they
        // would from a separate service.
        HandlerThread thread = new HandlerThread("fake service");
        thread.start();
        return new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply(msg.replyTo, push != 0 ? push : msg.what, beat);
            }
        });
    }

    private static void reply(Messenger to, int what, HeartbeatModel data) {
        Message m = Message.obtain(null, what);
        // Each reply is a successful Response whose request code equals the message code, with the
        // heartbeat under "data".
        m.getData().putParcelable("data", new Response<HeartbeatModel>().setSuccess(true).setRequestCode(what).setData(data));
        try {
            to.send(m);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(Class<? extends android.support.v4.app.Fragment> type) {
        // Waits for the fragment to appear, then reports whether it did, so a timeout fails the
        // assert.
        PluginSide.waitFor(() -> AppHost.fragment(type) != null);
        return AppHost.fragment(type) != null;
    }

    @Test
    public void connectionScreenFollowsTheHeartbeatVersionAndConnection() throws Exception {
        Messenger service = heartbeatService();
        // Binding to the app's service component now returns the fake's binder, so
        // CommunicationManager talks to the fake.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.torvalix.norrimex",
                RemoteCommunicationService.class.getName()), service.getBinder());
        CommunicationManager.init(app);
        CommunicationManager manager = CommunicationManager.getInstance();
        beat = beat(2, 1, false);
        ConnectionActivity.startForResult((BaseActivity) AppHost.current, 3);
        AppHost.run(300);
        Activity connection = AppHost.current;
        // A heartbeat that is not connected (2,1,false) shows the failed fragment.
        assertTrue(shows(ConnectFailedFragment.class));
        beat = beat(2, 0, true);
        connection.findViewById(R.id.try_again).performClick();
        // Connected, but with subversion 0 (2,0,true), shows the not-compatible fragment after
        // retry. Version 3 below does the same.
        assertTrue(shows(NotCompatibleFragment.class));
        beat = beat(2, 1, false);
        manager.syncHeartBeatModelFresh();
        assertTrue(shows(ConnectFailedFragment.class));
        beat = beat(3, 1, true);
        manager.syncHeartBeatModelFresh();
        assertTrue(shows(NotCompatibleFragment.class));
        // Push 991 switches the screen to loading, and 992 switches it back to failed.
        push = 991;
        manager.syncHeartBeatModelFresh();
        assertTrue(shows(LoadingFragment.class));
        push = 992;
        manager.syncHeartBeatModelFresh();
        assertTrue(shows(ConnectFailedFragment.class));
        push = 0;
        // A connected heartbeat 2,2 finishes the screen with RESULT_OK.
        beat = beat(2, 2, true);
        manager.syncHeartBeatModelFresh();
        PluginSide.waitFor(connection::isFinishing);
        assertTrue(connection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
    }

    @Test
    public void connectionScreenAsksForAnUpdateBelowVersion65() {
        CommunicationManager.init(app);
        BaseActivity main = (BaseActivity) AppHost.current;
        PackageInfo old = new PackageInfo();
        old.packageName = "com.torvalix.norrimex";
        // Installs version code 64 for the app's package, so the connection screen shows the
        // not-compatible fragment with a store button.
        old.versionCode = 64;
        shadowOf(app.getPackageManager()).installPackage(old);
        ConnectionActivity.startForResult(main, 3);
        AppHost.run(500);
        Activity connection = AppHost.current;
        assertTrue(shows(NotCompatibleFragment.class));
        assertTrue(connection.findViewById(R.id.open_play_store).isShown());
        assertEquals(app.getString(R.string.not_compatible_description), ((android.widget.TextView) connection.findViewById(R.id.subheading)).getText().toString());
        assertTrue(((android.widget.TextView) connection.findViewById(R.id.heading)).getText().length() > 0);
        connection.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(connection).getResultCode());
        // The data extra carries RESULT_CANCELED (0). The default of -1 would show it is missing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(connection).getResultIntent().getIntExtra("data", -1));
    }

    @Test
    public void serviceRepliesErrorsForUnknownIdsCommandsAndCodesAndFailedDeletes() throws Exception {
        PluginSide plugin = new PluginSide();
        // Request 8 with no request body still succeeds.
        assertTrue(plugin.ask(8, null).isSuccess());
        String[] kinds = {"7", "9", "10", "13", "15", "17", "19"};
        for (String what : kinds) {
            // Id "99" exists for none of these request codes, so each reply fails with a "not
            // exist" message. For request 7 the response code is also 2.
            Response<?> r = plugin.ask(Integer.parseInt(what), request("99", 1));
            assertFalse(what, r.isSuccess());
            assertTrue(what, r.<GenericModel>getData().message.contains("not exist"));
        }
        assertEquals(2, plugin.ask(7, request("99", 1)).getResponseCode());
        String[][] unknownCommand = {{"7", "1"}, {"9", "scnEvening0001"}, {"10", "1"}, {"13", "1"}, {"15", "1"}, {"17", "1"}, {"19", "1"}};
        for (String[] c : unknownCommand) {
            // Command 9 is unknown to every operation request, so each reply gets response code
            // 990.
            Response<?> r = plugin.ask(Integer.parseInt(c[0]), request(c[1], 9));
            assertEquals(c[0], 990, r.getResponseCode());
            assertFalse(r.isSuccess());
        }
        Response<?> unknown = plugin.ask(0, null);
        assertEquals(990, unknown.getResponseCode());
        // Request code 0 is unknown too, and the reply still echoes request code 0.
        assertEquals(0, unknown.getRequestCode());

        // Removes sensor 3 and rule 1 directly on the bridge, so the service's later deletes of
        // them must fail.
        BridgeDevice.all().get(0).handle(PluginSide.user, "DELETE", "/sensors/3", null);
        BridgeDevice.all().get(0).handle(PluginSide.user, "DELETE", "/rules/1", null);
        assertFalse(plugin.ask(15, request("3", 1)).isSuccess());
        assertFalse(plugin.ask(17, request("1", 1)).isSuccess());
    }

    @Test
    public void clientTurnsFailedRepliesIntoToastsAndBroadcasts() {
        PluginSide.hostBindsService();
        CommunicationManager.init(app);
        CommunicationManager manager = CommunicationManager.getInstance();
        manager.connectToNorriMex((BaseActivity) AppHost.current);
        PluginSide.waitFor(manager::isConnectedToBridge);
        assertTrue(manager.isConnectedToBridge());
        // A blink for a missing light makes the client show the service's message as a toast.
        manager.sendBlinkCommand("99");
        PluginSide.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Light does not exist", ShadowToast.getTextOfLatestToast());
        final java.util.List<String> heard = new java.util.ArrayList<>();
        // The action names are matched exactly as the client sends them, spelling included.
        android.content.IntentFilter filter = new android.content.IntentFilter("plugincore_sensor_opearion_failed");
        filter.addAction("plugincore_rule_opearion_failed");
        filter.addAction("plugincore_resourcelink_opearion_failed");
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context context, android.content.Intent intent) { heard.add(intent.getAction()); }
        }, filter);
        com.norrimex.plugincore.communicate.SensorOperationsUtil.delete("99");
        com.norrimex.plugincore.communicate.RuleOperationsUtil.delete("99");
        com.norrimex.plugincore.communicate.ResourceLinkOperationsUtil.delete("99");
        // Each failed delete raises its own broadcast, in the order the deletes were sent.
        PluginSide.waitFor(() -> heard.size() == 3);
        assertEquals("[plugincore_sensor_opearion_failed, plugincore_rule_opearion_failed, plugincore_resourcelink_opearion_failed]", heard.toString());
    }

    @Test
    public void serviceWhileTheBridgeIsDownPushesReconnectingThenFailed() {
        PluginSide plugin = new PluginSide();
        assertTrue(plugin.ask(6, null).isSuccess());
        BridgeDevice.all().get(0).setOnline(false);
        try {
            BridgeConnectionManager.getInstance().disconnectIfConnected();
            AppHost.run(1000);
            // While the bridge is down, the reply to request 5 is the 991 push. The 992 push
            // follows within 60 seconds.
            assertEquals(991, plugin.send(5, null).what);
            assertEquals(992, plugin.next(60000).what);
        } finally {
            // Runs even when an assert fails, so the bridge is back online afterwards.
            BridgeDevice.all().get(0).setOnline(true);
        }
    }

    /**
     * Builds a request from the target id and the command number.
     */
    private static Request<android.os.Parcelable> request(String id, int command) {
        Request<android.os.Parcelable> r = new Request<>();
        r.dataIdentifier = id;
        r.command = command;
        return r;
    }
}
