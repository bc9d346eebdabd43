/*
 * Turns a SensorScene into bridge rules. For each day action and each night action it creates two
 * rules: one triggered by the light sensor's dark flag changing and one triggered by presence
 * changing. A single turn-off rule covers all off actions. The work runs on AppContext.scheduler
 * while holding the scene's monitor, and a latch counts the rule-creation callbacks. After all
 * arrive or 20 seconds pass, either every rule has an id and a resource link grouping them is
 * created, or everything made so far is deleted. The link's description holds a timestamp that
 * also keys the scene JSON saved in shared preferences, which restore compares later.
 */
package com.torvalix.a.e.scheduling;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipAction;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipCondition;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipConditionOperator;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLinkType;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.rule.Rule;
import com.torvalix.common.manager.AppContext;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.bridge2.MotionSensorInteractionManager;
import com.torvalix.bridge2.SharedPrefManager;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.bridge.setup.LightIconMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleScheduler {
    private SensorScene scene;
    MotionSensorInteractionManager bridge;
    /**
     * Each list stays null when the matching action list is null or empty. The lists hold the Rule
     * objects themselves, whose identifiers are filled in later by the creation callbacks.
     */
    List<Rule> dayDarkRules, dayPresenceRules, nightDarkRules, nightPresenceRules;
    Rule turnOffRule;
    /**
     * Sized before any rule is created so that no countDown is lost. It counts down once per
     * creation callback, whether that callback reports success or failure.
     */
    CountDownLatch latch;
    /**
     * Milliseconds at the start of the run, as a string. It becomes the link description and the
     * "key" field of the saved JSON, so the two can be matched by restore.
     */
    String timestamp;
    ResourceLink resourceLink;
    /**
     * Set under this object's lock by rollback. Creation callbacks check it under the same lock,
     * so a rule whose id arrives after rollback is deleted rather than left behind.
     */
    boolean rolledBack;


    /**
     * When the bridge is not connected, nothing is sent to the bridge. The callback gets failure,
     * code 0 and null metadata on both its paths.
     */
    public void schedule(SensorScene scene, final BridgeOperationCallback callback) {
        this.scene = scene;
        BridgeConnectionManager connection = BridgeConnectionManager.getInstance();
        bridge = connection.getMotionSensorInteraction();
        if (connection.isConnected()) {
            scheduleInBackground(callback);
        } else {
            finishAsync(callback);
        }
    }

    private void scheduleInBackground(final BridgeOperationCallback callback) {
        AppContext.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Each SensorScene.schedule call makes a new RuleScheduler, so locking the scene
                // is what keeps two runs for the same scene from overlapping.
                synchronized (scene) {
                    timestamp = "" + System.currentTimeMillis();
                    // Asks the bridge to delete the scene's current link without waiting for the
                    // answer.
                    scene.unlinkBridge();
                    // one count per rule that is created on the bridge
                    int expectedCount = scene.getDayActions() == null ? 0 : scene.getDayActions().size() * 2;
                    expectedCount += scene.getNightActions() == null ? 0 : scene.getNightActions().size() * 2;
                    expectedCount += scene.getOffActions() == null || scene.getOffActions().isEmpty() ? 0 : 1;

                    // Example: 2 day actions, 1 night action and 3 off actions give 4 + 2 + 1 = 7.
                    // Off actions add one count however many there are, because they share one
                    // rule.
                    latch = new CountDownLatch(expectedCount);
                    createDayRules();
                    createNightRules();
                    createTurnOffRule();
                    // The sensors are switched on while the rule requests are still outstanding.
                    // The boolean result is ignored.
                    scene.enableSensors();
                    try {
                        // After 20 seconds await returns false instead of throwing, so a timeout
                        // is caught by hasMissingIds. The catch handles interruption.
                        latch.await(20, TimeUnit.SECONDS);
                        if (hasMissingIds()) {
                            rollback(callback);
                        } else {
                            commitLink(callback);
                        }
                    } catch (Exception e) {
                        rollback(callback);
                    }
                }
            }
        });
    }

    /**
     * On failure the identifier is set to null, which hasMissingIds counts as missing. countDown
     * runs after the lock is released, on every result.
     */
    private void createRule(final Rule rule) {
        bridge.createRule(rule, new BridgeOperationCallback() {

            @Override
            public void onResult(boolean success, int bridgeErrorMessageId, Map<String, String> metadata) {
                synchronized (RuleScheduler.this) {
                    rule.setIdentifier(success ? metadata.get("id") : null);
                    // A rule created after rollback has already run is deleted here.
                    if (rolledBack) {
                        deleteRule(rule);
                    }
                }
                latch.countDown();
            }

            @Override
            public void onUiResult(boolean success, int bridgeErrorMessageId, Map<String, String> metadata) {
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        });
    }

    /**
     * For each action, the dark rule and the presence rule share the time window and the base
     * conditions and differ only in their DX trigger. The rules are stored before their ids
     * arrive, so later steps can read the ids off the same objects.
     */
    private void createDayRules() {
        if (scene.getDayActions() == null || scene.getDayActions().size() <= 0) {
            return;
        }
        dayDarkRules = new ArrayList<>();
        dayPresenceRules = new ArrayList<>();

        DayPeriod window = scene.getTimeWindow();
        for (ScheduledAction action : scene.getDayActions()) {
            Rule rule = buildRule(window.dayStartHour, window.dayStartMinute, window.dayEndHour, window.dayEndMinute, true, false, "Day Dark DX " + action.group.getName(), action);
            createRule(rule);
            dayDarkRules.add(rule);
            rule = buildRule(window.dayStartHour, window.dayStartMinute, window.dayEndHour, window.dayEndMinute, false, true, "Day Presence DX " + action.group.getName(), action);
            createRule(rule);
            dayPresenceRules.add(rule);
        }
    }

    /**
     * Start and end are swapped, so a day window of 07:00 to 19:00 gives the night window
     * "T19:00:00/T07:00:00", which runs across midnight.
     */
    private void createNightRules() {
        if (scene.getNightActions() == null || scene.getNightActions().size() <= 0) {
            return;
        }
        DayPeriod window = scene.getTimeWindow();
        nightDarkRules = new ArrayList<>();
        nightPresenceRules = new ArrayList<>();
        for (ScheduledAction action : scene.getNightActions()) {
            Rule rule = buildRule(window.dayEndHour, window.dayEndMinute, window.dayStartHour, window.dayStartMinute, true, false, "Night Dark DX " + action.group.getName(), action);
            createRule(rule);
            nightDarkRules.add(rule);
            rule = buildRule(window.dayEndHour, window.dayEndMinute, window.dayStartHour, window.dayStartMinute, false, true, "Night Presence DX " + action.group.getName(), action);
            createRule(rule);
            nightPresenceRules.add(rule);
        }
    }

    private void createTurnOffRule() {
        if (scene.getOffActions() == null || scene.getOffActions().size() <= 0) {
            return;
        }
        turnOffRule = new Rule();
        turnOffRule.setRecycle(true);
        turnOffRule.setName("Turn Off Rule");
        // getDarkId returns the presence sensor's id, so this condition and the DDX one below both
        // watch the presence flag.
        turnOffRule.addCondition(new ClipCondition("/sensors/" + scene.getDarkId() + "/state/presence", ClipConditionOperator.EQ, "false"));

        // Only the first off action's delay is used. Every off action shares this rule and its
        // timing.
        int end = scene.getOffActions().get(0).afterTimeMinutes;

        // Fires once presence has stayed false for the delay: 5 gives PT00:05:00, 60 gives PT01:00:00.
        turnOffRule.addCondition(new ClipCondition("/sensors/" + scene.getDarkId() + "/state/presence", ClipConditionOperator.DDX, String.format(Locale.US, "PT%02d:%02d:00", end / 60, end % 60)));

        // Every off group gets the same body: off, with a 3-second transition passed through
        // secondsToDeciseconds.
        String body = stateJson(3);
        for (ScheduledAction action : scene.getOffActions()) {
            turnOffRule.addAction(new ClipAction("/groups/" + action.group.getId() + "/action", "PUT", body));
        }
        createRule(turnOffRule);
    }

    /**
     * If put throws, the trace is printed and whatever was added so far is returned.
     */
    private String stateJson(int transitionTimeSeconds) {
        JSONObject result = new JSONObject();
        try {
            result.put("on", false);
            result.put("transitiontime", LightIconMapper.secondsToDeciseconds(transitionTimeSeconds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Runs only once every rule has an id. The link names the presence sensor, stores the
     * timestamp as its description and links the sensor and every rule created in this run. If
     * createResourceLink returns false, rollback runs at once instead of waiting for the callback.
     */
    private void commitLink(BridgeOperationCallback callback) {
        resourceLink = new ResourceLink();
        resourceLink.setName(scene.getPresenceName());
        resourceLink.setDescription(timestamp);
        resourceLink.setResourceLinkType(ResourceLinkType.LINK);
        resourceLink.addLink(scene.getPresenceSensor());
        addRules(resourceLink, dayDarkRules);
        addRules(resourceLink, dayPresenceRules);
        addRules(resourceLink, nightDarkRules);
        addRules(resourceLink, nightPresenceRules);
        if (turnOffRule != null) {
            resourceLink.addLink(turnOffRule);
        }
        // restore accepts only links carrying this same class id. Changing it here stops stored
        // behaviors from being matched.
        resourceLink.setClassId(24365);
        if (!bridge.createResourceLink(resourceLink, linkCallback(callback))) {
            rollback(callback);
        }
    }

    private void addRules(ResourceLink link, List<Rule> rules) {
        if (rules == null || rules.isEmpty()) {
            return;
        }
        for (Rule rule : rules) {
            link.addLink(rule);
        }
    }

    /**
     * On success the link id is recorded and the link is stored on the scene. The caller's
     * onResult then runs, and only after that is the scene JSON saved under the presence id with
     * the timestamp as its key. On failure, rollback deletes the rules and reports failure on both
     * channels.
     */
    private BridgeOperationCallback linkCallback(final BridgeOperationCallback callback) {
        return new BridgeOperationCallback() {

            @Override
            public void onResult(boolean success, int bridgeErrorMessageId, Map<String, String> metadata) {
                if (success) {
                    resourceLink.setIdentifier(metadata.get("id"));
                    scene.setBridgeLink(resourceLink);
                    callback.onResult(success, bridgeErrorMessageId, metadata);
                    SharedPrefManager.getInstance()
                            .setMotionSensorBehavior(scene.getPresenceId(),
                                    toJson(scene, timestamp));
                } else {
                    rollback(callback);
                }
            }

            @Override
            public void onUiResult(boolean success, int bridgeErrorMessageId, Map<String, String> metadata) {
                // Failures are not forwarded here. The rollback started in onResult
                // reports them on the main thread.
                if (success) {
                    callback.onUiResult(success, bridgeErrorMessageId, metadata);
                }
            }


            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    /**
     * Null lists belong to action groups that were empty and are skipped. A null identifier means
     * either creation failed or its callback had not arrived before the latch timed out.
     */
    private boolean hasMissingIds() {
        if (dayDarkRules != null) {
            for (Rule rule : dayDarkRules) {
                if (rule.getIdentifier() == null) {
                    return true;
                }
            }
        }
        if (dayPresenceRules != null) {
            for (Rule rule : dayPresenceRules) {
                if (rule.getIdentifier() == null) {
                    return true;
                }
            }
        }
        if (nightDarkRules != null) {
            for (Rule rule : nightDarkRules) {
                if (rule.getIdentifier() == null) {
                    return true;
                }
            }
        }
        if (nightPresenceRules != null) {
            for (Rule rule : nightPresenceRules) {
                if (rule.getIdentifier() == null) {
                    return true;
                }
            }
        }
        return turnOffRule != null && turnOffRule.getIdentifier() == null;
    }

    /**
     * The flag is raised first, so creation callbacks that arrive later delete their own rules.
     * Rules without an id at this point are skipped by deleteRule. No deletion is awaited. The
     * link is deleted only if commitLink built one, and failure is reported last.
     */
    private void rollback(BridgeOperationCallback callback) {
        synchronized (this) {
            rolledBack = true;
        }
        deleteRules(dayDarkRules);
        deleteRules(dayPresenceRules);
        deleteRules(nightDarkRules);
        deleteRules(nightPresenceRules);
        deleteRule(turnOffRule);
        if (resourceLink != null) {
            bridge.deleteBridgeResource(resourceLink, BridgeRequest.NO_OP_CALLBACK);
        }
        finishAsync(callback);
    }

    private void deleteRules(List<Rule> rules) {
        if (rules != null) {
            for (Rule rule : rules) {
                deleteRule(rule);
            }
        }
    }

    /**
     * Both calls report failure with code 0 and null metadata: onResult on the scheduler,
     * onUiResult on the main handler.
     */
    private void finishAsync(final BridgeOperationCallback callback) {
        AppContext.scheduler.execute(() ->
                callback.onResult(false, 0, null)
        );
        AppContext.mainHandler.post(() ->
                callback.onUiResult(false, 0, null)
        );
    }

    /**
     * A null rule or one with no id has nothing on the bridge to delete.
     */
    private void deleteRule(Rule rule) {
        if (rule == null || rule.getIdentifier() == null) {
            return;
        }
        bridge.deleteBridgeResource(rule, BridgeRequest.NO_OP_CALLBACK);
    }

    /**
     * Every rule needs presence true, dark true and a local time inside the window, plus the group
     * fully off when the scene's groupOff is set. The DX condition decides which change triggers
     * it. dark takes priority if both flags are true, and neither being true throws. Example: a
     * window of 7:00 to 19:00 gives "T07:00:00/T19:00:00".
     */
    @NonNull
    private Rule buildRule(int startHour, int startMinute, int endHour, int endMinute, boolean dark, boolean presence, String name, ScheduledAction action) {
        Rule rule = new Rule();
        String localTime = timeString(startHour, startMinute) + "/" + timeString(endHour, endMinute);
        rule.addCondition(new ClipCondition("/config/localtime", ClipConditionOperator.IN, localTime));
        rule.addCondition(new ClipCondition("/sensors/" + scene.getDarkId() + "/state/presence", ClipConditionOperator.EQ, "true"));
        rule.addCondition(new ClipCondition("/sensors/" + scene.getLightId() + "/state/dark", ClipConditionOperator.EQ, "true"));

        if (scene.isGroupOff()) {
            rule.addCondition(new ClipCondition("/groups/"+action.group.getId()+"/state/any_on", ClipConditionOperator.EQ, "false"));
        }

        // The action puts the group on with the mood's colour temperature, xy and brightness.
        rule.addAction(new ClipAction("/groups/" + action.group.getId() + "/action", "PUT", lightStateJson(action.mood.getState(), true)));
        if (dark) {
            rule.addCondition(new ClipCondition("/sensors/" + scene.getLightId() + "/state/dark", ClipConditionOperator.DX, null));
        } else if (presence) {
            rule.addCondition(new ClipCondition("/sensors/" + scene.getDarkId() + "/state/presence", ClipConditionOperator.DX, null));
        } else {
            throw new RuntimeException("One value has to change, neither dark NOR presence was asked to change");
        }
        rule.setRecycle(true);
        rule.setName(name);
        return rule;
    }

    private String lightStateJson(LightSetting state, boolean on) {
        JSONObject result = new JSONObject();
        try {
            result.put("on", on);
            result.put("ct", state.getColorTemp());
            result.put("x", state.getX());
            result.put("y", state.getY());
            result.put("bri", state.getBrightness());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }


    /**
     * Pads hour and minute to two digits, so (7, 5) gives "T07:05:00" and (19, 30) gives
     * "T19:30:00".
     */
    private String timeString(int hour, int minute) {
        return "T" + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":00";
    }

    /**
     * Null action lists are left out. Each action is stored as its own JSON string inside the
     * array, and the time window is nested as a string too, which matches the getString reads in
     * parseScene. Any exception, such as a null time window, makes this return null.
     */
    public static String toJson(SensorScene scene, String key) {
        JSONObject result = new JSONObject();
        try {
            result.put("key", key);
            if (scene.getDayActions() != null) {
                JSONArray array = new JSONArray();
                for (ScheduledAction action : scene.getDayActions()) {
                    array.put(action.toJson());
                }
                result.put("day", array);
            }
            if (scene.getNightActions() != null) {
                JSONArray array = new JSONArray();
                for (ScheduledAction action : scene.getNightActions()) {
                    array.put(action.toJson());
                }
                result.put("night", array);
            }
            if (scene.getOffActions() != null) {
                JSONArray array = new JSONArray();
                for (ScheduledAction action : scene.getOffActions()) {
                    array.put(action.toJson());
                }
                result.put("off", array);

            }
            result.put("time", scene.getTimeWindow().toJson());
            result.put("group_off", scene.isGroupOff());
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the saved actions into the scene only if the scene's link carries this class's class
     * id and its description equals the stored "key". Otherwise the stored entry is removed. If
     * reading or parsing throws, the trace is printed and the stored data stays, and setters that
     * parseScene already ran remain applied.
     */
    public static void restore(SensorScene scene) {
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        JSONObject obj;
        if (scene.getBridgeLink() == null ||
                scene.getBridgeLink().getClassId() == null ||
                scene.getBridgeLink().getClassId() != 24365) {
            prefs.removeMotionSensorBehavior(scene.getPresenceId());
            return;
        }
        // the link description holds the key the stored behavior was saved with
        String key = scene.getBridgeLink().getDescription();
        if (TextUtils.isEmpty(key)) {
            prefs.removeMotionSensorBehavior(scene.getPresenceId());
            return;
        }
        String data = prefs.getMotionSensorBehavior(scene.getPresenceId());
        try {
            obj = new JSONObject(data);
            if (key.equals(obj.getString("key"))) {
                parseScene(scene, obj);
            } else {
                prefs.removeMotionSensorBehavior(scene.getPresenceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A list that toJson left out (it was null) is restored empty. Actions that fail to parse are
     * added as null entries.
     */
    private static void parseScene(SensorScene scene, JSONObject obj) throws JSONException {
        // A missing group_off reads as false, although a new SensorScene starts with true.
        scene.setGroupOff(obj.optBoolean("group_off", false));
        // A time string that fails to parse sets the window to null.
        scene.setTimeWindow(DayPeriod.fromJson(obj.getString("time")));
        JSONArray array = obj.has("day") ? obj.getJSONArray("day") : new JSONArray();
        List<ScheduledAction> dayActions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            dayActions.add(ScheduledAction.fromJson(array.getString(i)));
        }
        scene.setDayActions(dayActions);
        array = obj.has("night") ? obj.getJSONArray("night") : new JSONArray();
        List<ScheduledAction> nightActions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            nightActions.add(ScheduledAction.fromJson(array.getString(i)));
        }
        scene.setNightActions(nightActions);
        array = obj.has("off") ? obj.getJSONArray("off") : new JSONArray();
        List<ScheduledAction> offActions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            offActions.add(ScheduledAction.fromJson(array.getString(i)));
        }
        scene.setOffActions(offActions);
    }
}
