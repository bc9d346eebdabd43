/*
 * Drives the app's RemoteCommunicationService from the client end of a Messenger exchange, and
 * reads the first BridgeDevice directly to check what the app did. The static helpers act as the
 * user that start() adds once and keeps in a static field, so start() must run before any bridge
 * read. The first send() registers the service's binder with Robolectric, binds to it, and opens a
 * reply Messenger on its own HandlerThread. Replies collect in a queue that next() drains while
 * pumping the app's looper through AppHost.run. ask, model and done add unwrapping and success
 * checks on top of send.
 */
package com.torvalix.norrimex.control.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.norrimex.plugincore.models.ColorModel;
import com.norrimex.plugincore.models.NorriMexSceneModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.bridge.BridgeDevice;

/** The other app's side of the plugin interface for tests: binds the app's service, sends requests, reads the bridge stand-in. */
class PluginSide {

    /**
     * Bridge username used by every static bridge read; it stays set across instances, so the user
     * is added only on the first start().
     */
    static String user;
    /**
     * Holds copies of the service's replies, filled on the inbox thread and drained by next();
     * Message.obtain(msg) copies each one because the looper recycles the original after
     * handleMessage returns.
     */
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    /**
     * Null until the first send(), which uses null as the signal to bind.
     */
    private Messenger service;
    private Messenger inbox;

    static void start() {
        if (user == null) user = BridgeDevice.all().get(0).addUser("test#plugin");
        AppHost.startToMain(false);
    }

    /** The host's part: bindService on this service reaches the one Robolectric builds. */
    static void hostBindsService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, RemoteCommunicationService.class);
        // Robolectric does not create services on bindService, so the service is built and created
        // here and its binder registered under this component name; later bindService calls for
        // that name receive it.
        RemoteCommunicationService created = Robolectric.buildService(RemoteCommunicationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, created.onBind(new Intent().setComponent(name)));
    }

    static JSONObject bridge(String path) {
        return (JSONObject) BridgeDevice.all().get(0).handle(user, "GET", path, null);
    }

    /** Puts a copy of a bridge resource (renamed "Copy") on the bridge and returns its id. */
    static String copy(String kind, String id) throws Exception {
        // Reading the resource and posting it back under a new name makes the bridge create a
        // second item; the new id is read from the success object of the first entry in the POST
        // reply.
        JSONObject item = bridge("/" + kind + "/" + id).put("name", "Copy");
        Object answer = BridgeDevice.all().get(0).handle(user, "POST", "/" + kind, item);
        return ((org.json.JSONArray) answer).getJSONObject(0).getJSONObject("success").getString("id");
    }

    static String bridgeNames(String kind) {
        List<String> out = new ArrayList<>();
        JSONObject all = bridge("/" + kind);
        // Sorting makes the result independent of the JSON object's key order.
        for (java.util.Iterator<String> k = all.keys(); k.hasNext(); ) out.add(all.optJSONObject(k.next()).optString("name"));
        Collections.sort(out);
        return out.toString();
    }

    static String names(List<?> models) throws Exception {
        List<String> out = new ArrayList<>();
        // Reads a public field called name by reflection, so each model must declare one holding a
        // String or the call throws.
        for (Object m : models) out.add((String) m.getClass().getField("name").get(m));
        Collections.sort(out);
        return out.toString();
    }

    static String lightState(String id) {
        return bridge("/lights/" + id).optJSONObject("state").toString();
    }

    /** Lets the app run until the condition holds, at most 20 s of real time (the SDK and bridge work on their own threads). */
    static void waitFor(java.util.function.BooleanSupplier done) {
        // Measured on the wall clock, because AppHost.run only moves the app's looper while other
        // threads need real time; the loop just returns on timeout, so callers assert afterwards.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) AppHost.run(100);
    }

    /** Waits up to 20 s for the light's state on the bridge to differ from before; returns the new state. */
    static String changed(String id, String before) {
        waitFor(() -> !before.equals(lightState(id)));
        // waitFor does not fail on timeout, so this assertion turns a timeout into a test failure.
        assertNotEquals(before, lightState(id));
        return lightState(id);
    }

    static String groupState() {
        // Concatenating lights 1, 2 and 3 means a change in any one of them changes the string.
        return lightState("1") + lightState("2") + lightState("3");
    }

    /** Waits up to 20 s for the state of group 1's lights on the bridge to differ from before; returns the new state. */
    static String groupChanged(String before) {
        waitFor(() -> !before.equals(groupState()));
        assertNotEquals(before, groupState());
        return groupState();
    }

    static String gone(String... kindAndId) {
        StringBuilder out = new StringBuilder();
        // Takes kind and id in pairs and reports, space separated, whether each id is still a key;
        // gone("groups","2","scenes","x") gives "true false" when group 2 exists and scene x does
        // not. An odd argument count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kindAndId.length; i += 2) out.append(bridge("/" + kindAndId[i]).has(kindAndId[i + 1])).append(' ');
        return out.toString().trim();
    }

    Message send(int what, Parcelable data) {
        if (service == null) {
            hostBindsService();
            // The callback writes into an array because the anonymous class can only capture
            // effectively final locals.
            final Messenger[] bound = new Messenger[1];
            RuntimeEnvironment.getApplication().bindService(new Intent().setComponent(new ComponentName(
                    "com.torvalix.norrimex", RemoteCommunicationService.class.getName())), new android.content.ServiceConnection() {
                @Override public void onServiceConnected(ComponentName n, android.os.IBinder b) { bound[0] = new Messenger(b); }
                @Override public void onServiceDisconnected(ComponentName n) { }
            }, Context.BIND_AUTO_CREATE);
            // Pumps the looper until the connection callback has stored the binder.
            waitFor(() -> bound[0] != null);
            service = bound[0];
            // Replies are handled on a separate thread, so they queue up even while the test
            // thread is pumping the main looper.
            HandlerThread thread = new HandlerThread("plugin");
            thread.start();
            inbox = new Messenger(new Handler(thread.getLooper()) {
                @Override public void handleMessage(Message msg) { replies.add(Message.obtain(msg)); }
            });
        }
        Message m = Message.obtain(null, what);
        if (data != null) m.getData().putParcelable("data", data);
        // replyTo carries the inbox, which is how replies reach the queue.
        m.replyTo = inbox;
        try {
            service.send(m);
        } catch (Exception e) {
            // Turns a RemoteException into a test failure without send having to declare it.
            throw new AssertionError(e);
        }
        // Codes 20 and 21 wait 1.5 s for a reply, every other code 20 s; no reply in time yields
        // null.
        return next(what == 20 || what == 21 ? 1500 : 20000);
    }

    /** The next message the service sends back within the given time, or null. */
    Message next(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (replies.isEmpty() && System.currentTimeMillis() < end) AppHost.run(100);
        return replies.poll();
    }

    Response<?> ask(int what, Parcelable data) {
        Message r = send(what, data);
        assertEquals(what, r.what);
        // The class loader must be set before unparcelling so the Response class inside the bundle
        // can be found.
        r.getData().setClassLoader(Response.class.getClassLoader());
        // A null reply from send fails earlier at r.what with a NullPointerException.
        return r.getData().getParcelable("data");
    }

    <T> T model(int what) {
        Response<?> r = ask(what, null);
        // Fails with the request code in the message when the reply reports no success.
        assertTrue("reply " + what, r.isSuccess());
        return r.getData();
    }

    boolean done(int what, String id, int command, Parcelable data) {
        // Wraps id, command and payload in a Request and returns only the reply's success flag.
        Request<Parcelable> r = new Request<>();
        r.dataIdentifier = id;
        r.command = command;
        r.data = data;
        return ask(what, r).isSuccess();
    }

    static ColorModel color(int r, int g, int b) {
        ColorModel c = new ColorModel();
        c.r = r;
        c.g = g;
        c.b = b;
        // Brightness is fixed at 200 for every colour built here.
        c.bri = 200;
        return c;
    }

    static NorriMexSceneModel sunsetOnGroup1() {
        NorriMexSceneModel scene = new NorriMexSceneModel();
        scene.id = 2;
        scene.groupId = "1";
        return scene;
    }

    static String shortcutAllOff() {
        return new ShortcutAction("1", ShortcutAction.ACTION_OFF, 0, "Off").toJson();
    }

    static String lightsOn() {
        return lightsOn("1") + " " + lightsOn("2") + " " + lightsOn("3");
    }

    private static boolean lightsOn(String id) {
        return bridge("/lights/" + id).optJSONObject("state").optBoolean("on");
    }

}
