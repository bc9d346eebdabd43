/*
 * Checks the rule builders without the UI: a SensorScene's schedule, RuleScheduler's saved
 * behaviour, SwitchWrapper.saveRules, and the Sensitivity and LightLevel mappings. Each bridge
 * test calls start to launch the app and get the BridgeDataManager, starts an asynchronous save
 * whose onUiResult fills a one-element Boolean array, pumps AppHost until that is set, then reads
 * /resourcelinks and /rules from the bridge to check conditions and actions. synced reloads sensor
 * pair 3 after a full motion sensor sync, so restore sees the link the bridge now holds.
 */
package com.torvalix.norrimex.settings.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvalix.a.e.scheduling.DayPeriod;
import com.torvalix.a.e.scheduling.RuleScheduler;
import com.torvalix.a.e.scheduling.ScheduledAction;
import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.SwitchWrapper;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.AppHost;
import com.torvalix.norrimex.settings.accessory.motionsensor.LightLevel;
import com.torvalix.norrimex.settings.accessory.motionsensor.Sensitivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.bridge.BridgeDevice;

/** The rules the accessory jobs rest on: motion rules, their time windows and delay, saved behaviour, dimmer step rules, sensor levels. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryRulesTest {

    @After
    public void endProcess() throws Exception {
        AppHost.endProcess();
    }

    @Test
    public void motionRulesFollowWindowDelayAndSavedBehaviour() throws Exception {
        BridgeDataManager store = start();
        LightGroup room = store.getGroup("1");
        SensorScene scene = store.getSensorPair("3");
        // These arguments give the window 07:05 to 20:30 that the day rules carry, and dayEndHour
        // 20 after restore; setGroupOff adds the any_on false condition.
        scene.setTimeWindow(new DayPeriod(7, 20, 5, 30)).setGroupOff(true);
        scene.setDayActions(Collections.singletonList(new ScheduledAction(room, LightingPreset.RELAX, 0)));
        scene.setNightActions(null);
        // A turn-off action with no mood and 45 minutes yields the delayed off rule.
        scene.setOffActions(Collections.singletonList(new ScheduledAction(room, null, 45)));
        assertTrue(schedule(scene));
        JSONObject first = link("/sensors/3");
        // Three rules: day rules on dark and on presence, then the turn-off rule.
        List<JSONObject> rules = rules(first);
        assertEquals(3, rules.size());
        for (JSONObject day : rules.subList(0, 2)) {
            assertEquals("T07:05:00/T20:30:00", condition(day, "/config/localtime", "in"));
            assertEquals("false", condition(day, "/groups/1/state/any_on", "eq"));
            assertEquals("true", day.getJSONArray("actions").getJSONObject(0).getJSONObject("body").optString("on"));
        }
        // Conditions on dx carry no value, so condition returns "" through optString.
        assertEquals("", condition(rules.get(0), "/sensors/4/state/dark", "dx"));
        assertEquals("", condition(rules.get(1), "/sensors/3/state/presence", "dx"));
        // The 45 minutes become PT00:45:00 on a ddx condition, and the off body adds
        // transitiontime 30.
        assertEquals("PT00:45:00", condition(rules.get(2), "/sensors/3/state/presence", "ddx"));
        assertEquals("{\"on\":false,\"transitiontime\":30}", rules.get(2).getJSONArray("actions").getJSONObject(0).getJSONObject("body").toString());

        // what was saved comes back for the link that holds its key; day only and turn-off survive the round trip
        SensorScene fresh = synced(store, first);
        RuleScheduler.restore(fresh);
        assertEquals(1, fresh.getDayActions().size());
        assertEquals(LightingPreset.RELAX, fresh.getDayActions().get(0).mood);
        assertEquals(45, fresh.getOffActions().get(0).afterTimeMinutes);
        assertEquals(20, fresh.getTimeWindow().dayEndHour);

        // a new setup without turn-off and without the group-off condition replaces the old link
        scene.setNightActions(Arrays.asList(new ScheduledAction(room, LightingPreset.LAZY, 0))).setOffActions(null).setGroupOff(false);
        assertTrue(schedule(scene));
        // Extra run time lets the old link's removal finish before the bridge is read.
        AppHost.run(1000);
        JSONObject second = link("/sensors/3");
        assertFalse(first.getString("description").equals(second.getString("description")));
        // The entry second in the first link's list is listed by no link afterwards.
        assertNull(link(first.getJSONArray("links").getString(1)));
        rules = rules(second);
        // Four rules (day and night, each on dark and presence) and five link entries.
        assertEquals(4, rules.size());
        assertEquals(5, second.getJSONArray("links").length());
        // The night window is the day window reversed, 20:30 to 07:05, crossing midnight.
        assertEquals("T20:30:00/T07:05:00", condition(rules.get(2), "/config/localtime", "in"));
        for (JSONObject rule : rules) assertNull(condition(rule, "/groups/1/state/any_on", "eq"));

        // an older saved behaviour (another key than the link's) is dropped, not restored
        String pref = "motion_sensor_behavior_3";
        // commit writes synchronously, so restore below sees the older key at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("norriMex", 0).edit()
                .putString(pref, RuleScheduler.toJson(scene, "older")).commit();
        fresh = synced(store, second);
        RuleScheduler.restore(fresh);
        // The older behaviour is not restored: night actions stay null and the preference is
        // removed.
        assertNull(fresh.getNightActions());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("norriMex", 0).contains(pref));
    }

    @Test
    public void dimmerStepRulesCycleThroughTheMoodsAndReplaceTheOldLink() throws Exception {
        BridgeDataManager store = start();
        // The switch is edited as a copy, owned by group 1, with three moods in order.
        SwitchWrapper dimmer = store.getSwitch("2").copy();
        dimmer.setOwner(store.getGroup("1"));
        dimmer.setStates(LightingPreset.RELAX.getState(), LightingPreset.READING.getState(), LightingPreset.SLEEPY.getState());
        Boolean[] result = new Boolean[1];
        dimmer.saveRules(callback(result));
        AppHost.run(300);
        // Waits up to 100 rounds of one second for onUiResult.
        for (int i = 0; i < 100 && result[0] == null; i++) AppHost.run(1000);
        assertEquals(Boolean.TRUE, result[0]);
        // /rules/1 must be listed by no link after the save.
        assertNull(link("/rules/1"));
        JSONObject link = link("/sensors/2");
        assertEquals(24365, link.getInt("classid"));
        List<JSONObject> steps = new ArrayList<>();
        for (JSONObject rule : rules(link)) {
            // Only rules on button event 1002 are step rules; the test expects one per mood.
            if ("1002".equals(condition(rule, "/sensors/2/state/buttonevent", "eq"))) steps.add(rule);
        }
        assertEquals(3, steps.size());
        String status = null;
        // Step i requires status i and sets status (i + 1) % 3, so 0 goes to 1, 1 to 2 and 2 back
        // to 0, while its third action sets mood i's brightness.
        for (int i = 0; i < 3; i++) {
            JSONObject rule = steps.get(i);
            JSONArray conditions = rule.getJSONArray("conditions");
            status = conditions.getJSONObject(2).getString("address");
            assertEquals(String.valueOf(i), conditions.getJSONObject(2).getString("value"));
            JSONArray actions = rule.getJSONArray("actions");
            assertEquals((i + 1) % 3, actions.getJSONObject(1).getJSONObject("body").getInt("status"));
            LightingPreset mood = new LightingPreset[]{LightingPreset.RELAX, LightingPreset.READING, LightingPreset.SLEEPY}[i];
            assertEquals(mood.getState().getBrightness(), actions.getJSONObject(2).getJSONObject("body").getInt("bri"));
        }
        // Cutting "/state/status" from the condition address gives the status sensor's path, whose
        // status must start at 0.
        String sensor = status.substring(0, status.length() - "/state/status".length());
        assertEquals(0, get(sensor).getJSONObject("state").getInt("status"));
    }

    @Test
    public void sensitivityAndLightLevelsMapBothWays() {
        assertEquals(Sensitivity.LOW, Sensitivity.fromLevel(0));
        assertEquals(Sensitivity.HIGH, Sensitivity.fromLevel(2));
        // A level other than 0 or 2, here 7, maps to MEDIUM.
        assertEquals(Sensitivity.MEDIUM, Sensitivity.fromLevel(7));
        // each step of the light bar saves a threshold that opens the bar on the same step again
        for (LightLevel level : LightLevel.values()) assertEquals(level, LightLevel.fromLux(level.threshold));
        // Values between thresholds: 1 lux maps to DARK, 3001 to LITTLE_DARK and 65535 to
        // VERY_BRIGHT.
        assertEquals(LightLevel.DARK, LightLevel.fromLux(1));
        assertEquals(LightLevel.LITTLE_DARK, LightLevel.fromLux(3001));
        assertEquals(LightLevel.VERY_BRIGHT, LightLevel.fromLux(65535));
    }

    /**
     * Sets one bridge, starts the app to the main screen and returns the connection manager's
     * resource store.
     */
    private static BridgeDataManager start() {
        BridgeDevice.setBridgeCount(1);
        AppHost.startToMain(false);
        return BridgeConnectionManager.getInstance().getResourceStore();
    }

    /** Runs the scene's setup and returns what its callback reported on the main thread. */
    private static boolean schedule(SensorScene scene) {
        // Up to 100 rounds of one second; if no result arrives the null Boolean fails on unboxing.
        Boolean[] result = new Boolean[1];
        scene.schedule(callback(result));
        for (int i = 0; i < 100 && result[0] == null; i++) AppHost.run(1000);
        return result[0];
    }

    private static BridgeOperationCallback callback(Boolean[] result) {
        // Only onUiResult records the outcome; onComplete and onResult are ignored.
        return new BridgeOperationCallback() {
            @Override public void onComplete() {
            }

            @Override public void onResult(boolean success, int code, Map<String, String> results) {
            }

            @Override public void onUiResult(boolean success, int code, Map<String, String> results) {
                result[0] = success;
            }
        };
    }

    /** The sensor pair as the store holds it once the bridge's link has been synced. */
    private static SensorScene synced(BridgeDataManager store, JSONObject link) throws Exception {
        // Polls up to 50 times at 500 ms until the store's pair 3 holds a link with the same
        // description as the given one.
        BridgeConnectionManager.getInstance().getMotionSensorInteraction().syncFullConfig();
        for (int i = 0; i < 50; i++) {
            AppHost.run(500);
            SensorScene scene = store.getSensorPair("3");
            if (scene.getBridgeLink() != null && link.getString("description").equals(scene.getBridgeLink().getDescription())) return scene;
        }
        throw new AssertionError("link not synced");
    }

    /** The value of the rule's condition on that address with that operator ("" when it has none), or null. */
    private static String condition(JSONObject rule, String address, String operator) throws Exception {
        // Returns the value of the first condition matching both address and operator.
        JSONArray conditions = rule.getJSONArray("conditions");
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject c = conditions.getJSONObject(i);
            if (c.getString("address").equals(address) && c.getString("operator").equals(operator)) return c.optString("value");
        }
        return null;
    }

    private static List<JSONObject> rules(JSONObject link) throws Exception {
        List<JSONObject> rules = new ArrayList<>();
        JSONArray links = link.getJSONArray("links");
        for (int i = 0; i < links.length(); i++) {
            // Fetches each /rules/ entry in the link's order and skips entries of other types.
            if (links.getString(i).startsWith("/rules/")) rules.add(get(links.getString(i)));
        }
        return rules;
    }

    /** The resource link that lists this resource, or null. */
    private static JSONObject link(String resource) throws Exception {
        // The first link, in key order, whose links hold the resource exactly.
        JSONObject all = get("/resourcelinks");
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONArray links = all.getJSONObject(id).getJSONArray("links");
            for (int i = 0; i < links.length(); i++) {
                if (links.getString(i).equals(resource)) return all.getJSONObject(id);
            }
        }
        return null;
    }

    private static JSONObject get(String path) {
        BridgeDevice bridge = BridgeDevice.at("127.0.0.1");
        // Same GET as the jobs test, under its own user name.
        return (JSONObject) bridge.handle(bridge.addUser("test#rules"), "GET", path, null);
    }
}
