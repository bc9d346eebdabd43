/*
 * Builds, on the bridge, the rule set that ties a dimmer switch to a light group. It creates a
 * generic status sensor, rules for off and for short and long brightness up and down, and one step
 * rule per LightSetting, which together cycle through the settings on each on-press. createAll
 * runs on a background thread. Each create request's callback counts down one latch; after waiting
 * up to 30 seconds the builder checks that every resource got an id. Then it either creates a
 * ResourceLink grouping them all or deletes whatever was created and reports failure. Step rules
 * are requested from inside the sensor callback, because their conditions need the sensor id.
 */
package com.torvalix.hue.scene;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipAction;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipCondition;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipConditionOperator;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic.GenericStatusSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic.GenericStatusSensorConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic.GenericStatusSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.SwitchButtonEvent;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLinkType;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.rule.Rule;
import com.torvalix.a.e.listener.TextListener;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.DimmerSwitchInteractionManager;
import com.torvalix.common.manager.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class SwitchRuleBuilder {

    /**
     * Dimmer-switch interaction manager taken from the singleton at construction; every create and
     * delete request goes through it.
     */
    DimmerSwitchInteractionManager api;
    private SwitchWrapper switchWrapper;
    private Rule offRule, brightUpRule, brightDownRule, brightUpLongRule, brightDownLongRule;
    private List<Rule> stepRules;
    private List<LightSetting> states;
    /**
     * An empty or missing switch identifier becomes "", which is then put into every rule's sensor
     * path.
     */
    private final String switchId;
    private LightGroup group;
    private String groupId;
    private GenericStatusSensor statusSensor;
    /**
     * A new latch is made on each createAll run; createTextCallback counts it down from bridge
     * callback threads.
     */
    private CountDownLatch latch;

    public SwitchRuleBuilder(SwitchWrapper switchWrapper, LightGroup group) {
        this.switchWrapper = switchWrapper;
        switchId = TextUtils.isEmpty(switchWrapper.getIdentifier()) ? "" : switchWrapper.getIdentifier();
        this.group = group;
        this.groupId = group.getId();
        api = BridgeConnectionManager.getInstance().getDimmerSwitchInteraction();
    }


    /**
     * Returns at once; the outcome reaches the caller only through the callback, either from the
     * link request or from rollback.
     */
    public void createAll(BridgeOperationCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Locking on the builder makes a second createAll on the same instance wait until
                // the first has finished, so the shared fields are not reset mid-run.
                synchronized (SwitchRuleBuilder.this) {
                    states = switchWrapper.getStates();
                    // Counts five rules, one step rule per setting and the sensor, e.g. 3 settings
                    // give 9. The latch can reach zero even when requests fail, because the text
                    // callback counts down in every case.
                    latch = new CountDownLatch(5 + states.size() + 1);//off-> brightStepUp-> brightStepDown ->...
                    // Clears results from any earlier run, so old rules cannot pass the id checks.
                    offRule = brightUpRule = brightDownRule = brightUpLongRule = brightDownLongRule = null;
                    stepRules = new ArrayList<>();
                    createSensor();
                    createOffRule();
                    createBrightUpRule();
                    createBrightUpLongRule();
                    createBrightDownRule();
                    createBrightDownLongRule();
                    try {
                        // The timeout is not checked separately: resources still unconfirmed after
                        // 30 seconds have no id, so the check fails and rollback runs.
                        latch.await(30, TimeUnit.SECONDS);
                        if (allRulesPresent()) {
                            commitLink(callback);
                        } else {
                            rollback(callback);
                        }

                    } catch (Exception e) {
                        // Any exception during the wait or the commit leads to rollback.
                        e.printStackTrace();
                        rollback(callback);
                    }
                }
            }
        }.start();
    }

    private void commitLink(BridgeOperationCallback callback) {
        // The link is named after the switch and groups the raw group, the switch, the five button
        // rules, the status sensor and every step rule.
        ResourceLink resourceLink = new ResourceLink();
        resourceLink.setName(switchWrapper.getName());
        resourceLink.setResourceLinkType(ResourceLinkType.LINK);
        resourceLink.addLink(group.getRawGroup());
        resourceLink.addLink(switchWrapper.getSwitch());
        resourceLink.addLink(offRule);
        resourceLink.addLink(brightUpRule);
        resourceLink.addLink(brightUpLongRule);
        resourceLink.addLink(brightDownRule);
        resourceLink.addLink(brightDownLongRule);
        resourceLink.addLink(statusSensor);
        for (Rule sr : stepRules) {
            resourceLink.addLink(sr);
        }
        // SwitchWrapper.equals compares link class ids against this same value.
        resourceLink.setClassId(24365);//0x5F2D
        // If the request cannot be issued, the created rules and the sensor are deleted at once.
        if (!api.createResourceLink(resourceLink, createLinkCallback(callback))) {
            rollback(callback);
        }
    }

    private void reportFailure(BridgeOperationCallback callback) {
        // onResult runs on the calling thread, while onUiResult is posted to the main handler.
        callback.onResult(false, 0, null);
        AppContext.mainHandler.post(() -> callback.onUiResult(false, 0, null));
    }

    private BridgeOperationCallback createLinkCallback(BridgeOperationCallback callback) {
        return new BridgeOperationCallback() {

            @Override
            public void onResult(boolean isInBackground, int bulkId, Map<String, String> additionalData) {
                // The first argument is treated as success: a full state sync runs before the
                // caller is told. A false value deletes everything this run created.
                if (isInBackground) {
                    api.syncFullState();
                    callback.onResult(isInBackground, bulkId, additionalData);
                } else {
                    rollback(callback);
                }
            }

            @Override
            public void onUiResult(boolean isInBackground, int bulkId, Map<String, String> additionalData) {
                if (isInBackground) {
                    // The UI result is forwarded only on success; on failure the UI call comes
                    // from rollback's reportFailure.
                    callback.onUiResult(isInBackground, bulkId, additionalData);
                }
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    private boolean allRulesPresent() {
        // Each of the five rules must exist and carry a non-empty bridge id, on top of the sensor
        // and step checks.
        return offRule != null && !TextUtils.isEmpty(offRule.getIdentifier())
                && brightUpRule != null && !TextUtils.isEmpty(brightUpRule.getIdentifier())
                && brightUpLongRule != null && !TextUtils.isEmpty(brightUpLongRule.getIdentifier())
                && brightDownRule != null && !TextUtils.isEmpty(brightDownRule.getIdentifier())
                && brightDownLongRule != null && !TextUtils.isEmpty(brightDownLongRule.getIdentifier())
                && stepRulesReady();
    }

    private boolean stepRulesReady() {
        // Step rules cannot exist without the sensor id, so a missing sensor id fails the check on
        // its own.
        if (statusSensor == null || TextUtils.isEmpty(statusSensor.getIdentifier())) {
            return false;
        }
        // With zero settings an empty step list matches size 0 and passes.
        if (stepRules == null || stepRules.size() != states.size()) {
            return false;
        }
        for (Rule sr : stepRules) {
            if (TextUtils.isEmpty(sr.getIdentifier())) return false;
        }
        return true;
    }


    private void rollback(BridgeOperationCallback callback) {
        // Only resources that got a bridge id are deleted; the deletes are sent without waiting
        // for their results before failure is reported.
        deleteSensorAndStepRules();
        if (offRule != null && !TextUtils.isEmpty(offRule.getIdentifier())) {
            api.deleteResource(offRule);
        }
        if (brightUpRule != null && !TextUtils.isEmpty(brightUpRule.getIdentifier())) {
            api.deleteResource(brightUpRule);
        }
        if (brightUpLongRule != null && !TextUtils.isEmpty(brightUpLongRule.getIdentifier())) {
            api.deleteResource(brightUpLongRule);
        }
        if (brightDownRule != null && !TextUtils.isEmpty(brightDownRule.getIdentifier())) {
            api.deleteResource(brightDownRule);
        }
        if (brightDownLongRule != null && !TextUtils.isEmpty(brightDownLongRule.getIdentifier())) {
            api.deleteResource(brightDownLongRule);
        }
        reportFailure(callback);
    }

    private void deleteSensorAndStepRules() {
        if (statusSensor != null && !TextUtils.isEmpty(statusSensor.getIdentifier())) {
            api.deleteSensor(statusSensor);
        }
        if (stepRules != null && !stepRules.isEmpty()) {
            for (Rule sr : stepRules) {
                if (!TextUtils.isEmpty(sr.getIdentifier())) {
                    api.deleteResource(sr);
                }
            }
        }
    }

    private BridgeOperationCallback createTextCallback(TextListener listener) {
        return new BridgeOperationCallback() {
            @Override
            public void onResult(boolean isInBackground, int bulkId, Map<String, String> additionalData) {
                // On success the new resource id is read from the "id" entry; otherwise null is
                // stored, so the later identifier checks fail.
                String id = isInBackground ? additionalData.get("id") : null;
                listener.onText(id);
                // Counts down whether or not the request succeeded.
                latch.countDown();
            }

            @Override
            public void onUiResult(boolean isInBackground, int bulkId, Map<String, String> additionalData) {
            }

            @Override
            public void onComplete() {
                BridgeCallbackHelper.notifyComplete(this);
            }
        };
    }

    private void createOffRule() {
        offRule = buildPowerRule(SwitchButtonEvent.DIMMER_OFF_RELEASE, false);
        api.createRule(offRule, createTextCallback(s -> {
            offRule.setIdentifier(s);
        }));
    }

    private void createStepRules() {
        // When the sensor got no id, this counts down once per setting so the latch can still
        // finish; no step rules are made, so rollback follows.
        if (statusSensor == null || TextUtils.isEmpty(statusSensor.getIdentifier())) {
            for (LightSetting state : states) {
                latch.countDown();
            }
        } else {
            for (int i = 0; i < states.size(); i++) {
                LightSetting state = states.get(i);
                // The final local lets each callback set the id on its own rule.
                final Rule step = buildStepRule(state, i);
                stepRules.add(step);
                api.createRule(step, createTextCallback(s -> {
                    step.setIdentifier(s);
                }));
            }
        }
    }

    private Rule buildStepRule(LightSetting state, int stepNum) {
        Rule rule = buildPowerRule(SwitchButtonEvent.DIMMER_ON_RELEASE, true);
        // Fires only while the sensor status equals this step's index. The first action moves the
        // status to the next index modulo the count, e.g. with 3 settings step 2 sets it back to
        // 0. The second action applies this setting to the group.
        rule.addCondition(new ClipCondition("/sensors/" + statusSensor.getIdentifier() + "/state/status", ClipConditionOperator.EQ, stepNum + ""));
        rule.addAction(new ClipAction("/sensors/" + statusSensor.getIdentifier() + "/state", "PUT", "{\"status\": " + ((stepNum + 1) % states.size()) + "}"));
        rule.addAction(new ClipAction("/groups/" + groupId + "/action", "PUT", toStateJson(state)));
        return rule;
    }

    private String toStateJson(LightSetting state) {
        JSONObject json = new JSONObject();
        // All four keys are always put, whichever of them the setting actually uses.
        try {
            json.put("ct", state.getColorTemp());
            json.put("x", state.getX());
            json.put("y", state.getY());
            json.put("bri", state.getBrightness());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the keys added so far are still returned.
        return json.toString();
    }


    private void createSensor() {
        statusSensor = new GenericStatusSensor();
        // Status starts at 0, so the first on-press after creation runs step rule 0.
        statusSensor.setSensorState(new GenericStatusSensorState(0));
        GenericStatusSensorConfiguration configuration = new GenericStatusSensorConfiguration();
        configuration.setManufacturerName("Generic");
        configuration.setModelIdentifier("Gen001");
        configuration.setName(switchWrapper.getName());
        // The unique id is built from the current time in milliseconds, so sensors created at
        // different moments get different ids.
        configuration.setUniqueIdentifier("Generic" + System.currentTimeMillis());
        configuration.setSwVersion("1.0");
        statusSensor.setSensorConfiguration(configuration);
        // Step rules are requested only after the sensor id is stored, because their paths embed
        // it.
        api.createSensor(statusSensor, createTextCallback(s -> {
            statusSensor.setIdentifier(s);
            //create step rules from here to make sure sensor is ready
            createStepRules();
        }));
    }

    @NonNull
    private Rule buildPowerRule(SwitchButtonEvent buttonEvent, boolean on) {
        Rule rule = new Rule();
        // Matches the given button event, paired with a DX condition on the switch's lastupdated.
        rule.addCondition(new ClipCondition("/sensors/" + switchId + "/state/buttonevent", ClipConditionOperator.EQ, buttonEvent.getValue() + ""));
        rule.addCondition(new ClipCondition("/sensors/" + switchId + "/state/lastupdated", ClipConditionOperator.DX, null));
        // Used both for the off rule (false) and as the base of every step rule (true), which then
        // add their own conditions and actions; all of them share this name.
        rule.addAction(new ClipAction("/groups/" + groupId + "/action", "PUT", "{\"on\": " + on + "}"));
        rule.setRecycle(true);
        rule.setName("Turn Off Dimmer");
        return rule;
    }

    private void createBrightUpRule() {
        // Short presses use ±30 and held presses ±63; the down rules mirror the up rules with
        // negative values.
        brightUpRule = buildDimmerRule(30, "Bri High Dimmer", SwitchButtonEvent.DIMMER_BRIGHTNESS_UP_INITIAL_PRESS);
        api.createRule(brightUpRule, createTextCallback(s -> {
            brightUpRule.setIdentifier(s);
        }));
    }

    private void createBrightUpLongRule() {
        brightUpLongRule = buildDimmerRule(63, "Bri High Long Dimmer", SwitchButtonEvent.DIMMER_BRIGHTNESS_UP_STILL_PRESSED);
        api.createRule(brightUpLongRule, createTextCallback(s -> {
            brightUpLongRule.setIdentifier(s);
        }));
    }

    private void createBrightDownRule() {
        brightDownRule = buildDimmerRule(-30, "Bri Low Dimmer", SwitchButtonEvent.DIMMER_BRIGHTNESS_DOWN_INITIAL_PRESS);
        api.createRule(brightDownRule, createTextCallback(s -> {
            brightDownRule.setIdentifier(s);
        }));
    }

    private void createBrightDownLongRule() {
        brightDownLongRule = buildDimmerRule(-63, "Bri Low Long Dimmer", SwitchButtonEvent.DIMMER_BRIGHTNESS_DOWN_STILL_PRESSED);
        api.createRule(brightDownLongRule, createTextCallback(s -> {
            brightDownLongRule.setIdentifier(s);
        }));
    }

    @NonNull
    private Rule buildDimmerRule(int intensity, String name, SwitchButtonEvent buttonEvent) {
        Rule rule = new Rule();
        rule.addCondition(new ClipCondition("/sensors/" + switchId + "/state/buttonevent", ClipConditionOperator.EQ, buttonEvent.getValue() + ""));
        rule.addCondition(new ClipCondition("/sensors/" + switchId + "/state/lastupdated", ClipConditionOperator.DX, null));
        // Each press changes group brightness by the given increment, with a transition time of 9.
        rule.addAction(new ClipAction("/groups/" + groupId + "/action", "PUT", "{\"transitiontime\": 9,\"bri_inc\": " + intensity + "}"));
        rule.setName(name);
        rule.setRecycle(true);
        return rule;
    }

}
