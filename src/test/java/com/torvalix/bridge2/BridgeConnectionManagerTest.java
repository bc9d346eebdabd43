package com.torvalix.bridge2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.philips.lighting.hue.sdk.wrapper.Persistence;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.torvalix.common.core.LifecycleTracker;
import com.torvalix.common.manager.AppContext;
import com.torvalix.hue.scene.Light;
import com.torvalix.norrimex.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.bridge.BridgeDevice;

/** The app's own BridgeConnectionManager against the stand-in bridge: discovery, pushlink, INITIALIZED, a light turned off. */
@RunWith(RobolectricTestRunner.class)
public class BridgeConnectionManagerTest {

    /**
     * Reads light 1's on flag straight from the device's /lights/1 response, using the stored
     * user, so it does not depend on the manager's own cache.
     */
    private static boolean on(BridgeDevice bridge, String user) throws Exception {
        return ((JSONObject) bridge.handle(user, "GET", "/lights/1", null)).getJSONObject("state").getBoolean("on");
    }

    @Test
    public void discoversPairsAndTurnsALightOff() throws Exception {
        BridgeDevice.setBridgeCount(1);
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        // in the foreground (as with an activity started), without the application's own foreground check
        AppContext.appLifecycle = new LifecycleTracker(new LifecycleTracker.Listener() {
            public void onAppForeground() { }
            public void onAppBackground() { }
        });
        // Must come after the tracker is built, because its constructor installs a new
        // AppContext.activeCounter; one increment makes the app count as in the foreground.
        AppContext.activeCounter.increment();
        BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
        manager.startSearch();
        // Polls up to 100 times in 100 ms steps, at most 10 s of AppHost time, and stops as soon
        // as pushlinking starts.
        for (int i = 0; i < 100 && !manager.isPushlinking(); i++) AppHost.run(100);
        assertTrue("discovered and asked for the link button", manager.isPushlinking());
        // Ten more seconds without the button pressed must leave the manager still pushlinking,
        // not connected, and with no user stored.
        AppHost.run(10000);
        assertTrue("refused while the button is not pressed", manager.isPushlinking());
        assertFalse(manager.isConnected());
        // Persistence stores the user name under "user:" plus the bridge id.
        assertNull(Persistence.get("user:" + bridge.getId()));

        BridgeDevice.pressLinkButton();
        for (int i = 0; i < 100 && !manager.isAuthenticated(); i++) AppHost.run(100);
        assertTrue("accepted and INITIALIZED", manager.isAuthenticated());
        String user = Persistence.get("user:" + bridge.getId());
        assertNotNull(user);
        // The resource store fills in after authentication, so light 1 is awaited for up to 5 s.
        for (int i = 0; i < 50 && manager.getResourceStore().getLight("1") == null; i++) AppHost.run(100);
        Light light = manager.getResourceStore().getLight("1");
        assertTrue(on(bridge, user));

        // True means the request was accepted; the device is then polled for up to 5 s until it
        // reports the light off.
        assertTrue(manager.getLightInteraction().updateLightState(light.getPoint(), new LightState().setOn(false), null, false, false));
        for (int i = 0; i < 50 && on(bridge, user); i++) AppHost.run(100);
        assertFalse("the bridge has the light off", on(bridge, user));
    }
}
