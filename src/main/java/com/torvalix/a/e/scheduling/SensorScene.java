/*
 * Bundles one motion sensor's presence and light-level wrappers and an optional temperature
 * sensor. It also holds the scheduling settings (day, night and off actions, the daily window, the
 * group-off flag) and the bridge resource link that groups the rules made for them. Most reads and
 * writes delegate to the two wrappers. schedule hands the scene to a new RuleScheduler, which
 * removes the old link through unlinkBridge and records the new one with setBridgeLink. getDarkId
 * and getPresenceId both return the presence sensor's id, while getLightId returns the light-level
 * sensor's.
 */
package com.torvalix.a.e.scheduling;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.CompoundSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.TemperatureSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.PresenceSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.bridge2.MotionSensorInteractionManager;

import java.util.List;

public class SensorScene {
    private final PresenceSensorWrapper presenceWrapper;

    private final LightLevelSensorWrapper lightWrapper;
    private TemperatureSensor temperatureSensor;
    private List<ScheduledAction> dayActions;
    private List<ScheduledAction> nightActions;
    private List<ScheduledAction> offActions;
    private CompoundSensor compoundSensor;
    /**
     * True by default, so the rules RuleScheduler builds fire only while no light in the group is
     * on, unless this is cleared.
     */
    private boolean groupOff = true;
    private DayPeriod timeWindow;
    /**
     * Set by RuleScheduler once the bridge confirms the link. restore reads its class id and
     * description.
     */
    private ResourceLink bridgeLink;

    public SensorScene(CompoundSensor sensor,
                       PresenceSensorWrapper presenceWrapper,
                       LightLevelSensorWrapper lightLevelWrapper) {
        this.compoundSensor = sensor;
        this.presenceWrapper = presenceWrapper;
        this.lightWrapper = lightLevelWrapper;
    }

    /**
     * Both sensors must be on. A missing configuration counts as off.
     */
    public boolean areSensorsEnabled() {
        return presenceWrapper.isOn() && lightWrapper.isOn();
    }

    public String getPresenceName() {
        return presenceWrapper.getName();
    }

    public int getLightThreshold() {
        return lightWrapper.getThresholdDark2();
    }

    public boolean isPresent() {
        return presenceWrapper.isPresent();
    }

    /**
     * With &&, the light sensor is disabled only if the presence call returns true, and the
     * wrappers' setOn returns true whenever it completes.
     */
    public boolean disableSensors() {
        return presenceWrapper.disable() && lightWrapper.disable();
    }

    /**
     * Enables both sensors and returns true, by the same && chain as disableSensors.
     */
    public boolean enableSensors() {
        return presenceWrapper.enable() && lightWrapper.enable();
    }

    public void setBridgeLink(ResourceLink link) {
        bridgeLink = link;
    }

    public boolean delete(BridgeOperationCallback callback) {
        MotionSensorInteractionManager bridge = BridgeConnectionManager.getInstance().getMotionSensorInteraction();
        // The current rule link is removed before the sensor is deleted.
        unlinkBridge();
        // Returns deleteDevice2's result. The link deletion above is not awaited.
        return bridge.deleteDevice2(presenceWrapper.getSensor(), callback);
    }

    public ResourceLink getBridgeLink() {
        return bridgeLink;
    }

    /**
     * The delete is sent without waiting for it, and the field keeps the link object.
     */
    public void unlinkBridge() {
        if (bridgeLink != null) {
            BridgeConnectionManager.getInstance().getMotionSensorInteraction().deleteResource2(bridgeLink, BridgeRequest.NO_OP_CALLBACK);
        }
    }

    public String getPresenceId() {
        return presenceWrapper.getUniqueId();
    }

    public void setTemperatureSensor(TemperatureSensor temperatureSensor) {
        this.temperatureSensor = temperatureSensor;
    }

    public boolean renamePresence(String name, BridgeOperationCallback callback) {
        return presenceWrapper.rename(name, callback);
    }

    /**
     * The raw reading is divided by 100, so 2150 gives 21.5. With no sensor or no state this
     * returns 0.
     */
    public float getTemperatureCelsius() {
        return temperatureSensor == null || temperatureSensor.getState() == null ? 0 :
                (float) intOrZero(temperatureSensor.getState().getTemperature()) / 100f;
    }

    private int intOrZero(Integer x) {
        return x == null ? 0 : x;
    }

    /**
     * Returns the presence sensor's id, the same as getPresenceId. RuleScheduler uses it for the
     * presence conditions.
     */
    public String getDarkId() {
        return presenceWrapper.getUniqueId();
    }

    public String getLightId() {
        return lightWrapper.getUniqueId();
    }

    public DayPeriod getTimeWindow() {
        return timeWindow;
    }

    /**
     * The setters return this, so the settings can be chained.
     */
    public SensorScene setTimeWindow(DayPeriod timeWindow) {
        this.timeWindow = timeWindow;
        return this;
    }

    public List<ScheduledAction> getDayActions() {
        return dayActions;
    }

    public SensorScene setDayActions(List<ScheduledAction> dayActions) {
        this.dayActions = dayActions;
        return this;
    }

    public List<ScheduledAction> getNightActions() {
        return nightActions;
    }

    public SensorScene setNightActions(List<ScheduledAction> nightActions) {
        this.nightActions = nightActions;
        return this;
    }

    public List<ScheduledAction> getOffActions() {
        return offActions;
    }

    public SensorScene setOffActions(List<ScheduledAction> offActions) {
        this.offActions = offActions;
        return this;
    }

    public boolean isGroupOff() {
        return groupOff;
    }

    public SensorScene setGroupOff(boolean groupOff) {
        this.groupOff = groupOff;
        return this;
    }

    /**
     * A new scheduler per call; runs for the same scene are kept apart by RuleScheduler locking on
     * this object.
     */
    public void schedule(BridgeOperationCallback callback) {
        new RuleScheduler().schedule(this, callback);
    }

    public PresenceSensor getPresenceSensor() {
        return presenceWrapper.getSensor();
    }

    public int getLightLevel() {
        return lightWrapper.getLightLevel2();
    }

    public int getSensitivity() {
        return presenceWrapper.getSensitivity2();
    }

    public void enableUserTest() {
        presenceWrapper.enableUserTest();
    }

    public void disableUserTest() {
        presenceWrapper.disableUserTest();
    }

    /**
     * Also updates the cached sensitivity, so getSensitivity reflects it at once.
     */
    public void setSensitivity(int sensitivity) {
        presenceWrapper.setSensitivity2(sensitivity);
    }

    public boolean isDark() {
        return lightWrapper.isDark();
    }

    public void setThresholdDark(int thresholdDark) {
        lightWrapper.setThresholdDark(thresholdDark);
    }
}
