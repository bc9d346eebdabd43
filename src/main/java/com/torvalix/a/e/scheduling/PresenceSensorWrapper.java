/*
 * Wraps a Hue SDK presence sensor. Reads of the on flag, the presence flag and the sensitivity
 * fall back to false or 0 when the configuration, state or value is null. Each write sends a new,
 * empty configuration that carries only the changed field and the sensor's identifier. Renaming
 * goes through the connection manager's motion-sensor interaction. The cached configuration name
 * is updated only when the bridge reports success, and this happens before the caller's callback
 * runs.
 */
package com.torvalix.a.e.scheduling;

import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.PresenceSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.PresenceSensorConfiguration;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;

import java.util.Map;

public class PresenceSensorWrapper {

    private PresenceSensor sensor;

    public PresenceSensorWrapper(PresenceSensor sensor) {
        this.sensor = sensor;
    }


    private boolean boolOrFalse(Boolean x) {
        return x == null ? false : x;

    }

    public boolean isOn() {
        return sensor.getConfiguration() == null ? false : boolOrFalse(sensor.getConfiguration().getOn());
    }

    public String getName() {
        return sensor.getName();
    }

    public boolean isPresent() {
        return sensor.getState() == null ? false : boolOrFalse(sensor.getState().getPresence());
    }

    public boolean enable() {
        return setOn(true);
    }

    public boolean disable() {
        return setOn(false);
    }

    /**
     * Unlike the light-level wrapper, this starts from an empty configuration, so the update
     * carries only the on flag and the identifier. It returns true regardless of the update.
     */
    private boolean setOn(boolean on) {
        PresenceSensorConfiguration configuration = new PresenceSensorConfiguration();
        configuration.setOn(on);
        configuration.setUniqueIdentifier(sensor.getIdentifier());
        sensor.updateConfiguration(configuration);
        return true;
    }

    public String getUniqueId() {
        return sensor.getIdentifier();
    }

    public PresenceSensor getSensor() {
        return sensor;
    }

    /**
     * The return value is whatever renameSensor returns. The rename's outcome arrives later
     * through the wrapping callback.
     */
    public boolean rename(final String name, final BridgeOperationCallback callback) {
        return BridgeConnectionManager.getInstance().getMotionSensorInteraction().renameSensor(sensor, name, new BridgeOperationCallback() {

            @Override
            public void onResult(boolean success, int bridgeErrorMessageId, Map<String, String> metadata) {
                if (success) {
                    // This keeps the cached name in step with the bridge without re-reading the
                    // sensor. On failure it is skipped, so the old name stays.
                    sensor.getConfiguration().setName(name);
                }
                callback.onResult(success, bridgeErrorMessageId, metadata);
            }

            @Override
            public void onUiResult(boolean success, int bridgeErrorMessageId, Map<String, String> metadata) {
                callback.onUiResult(success, bridgeErrorMessageId, metadata);
            }


            @Override
            public void onComplete() {
                // Completion is reported to the helper for this wrapping callback. The caller's
                // own onComplete is not invoked from here.
                BridgeCallbackHelper.notifyComplete(this);
            }
        });
    }

    public int getSensitivity2() {
        return sensor.getConfiguration() == null ? 0 : intOrZero(sensor.getConfiguration().getSensitivity());
    }

    private int intOrZero(Integer x) {
        return x == null ? 0 : x;
    }

    public void enableUserTest() {
        setUserTest(true);
    }

    /**
     * Like setOn, this sends only the usertest flag and the identifier.
     */
    private void setUserTest(boolean userTest) {
        PresenceSensorConfiguration configuration = new PresenceSensorConfiguration();
        configuration.setUsertest(userTest);
        configuration.setUniqueIdentifier(sensor.getIdentifier());
        sensor.updateConfiguration(configuration);
    }

    public void disableUserTest() {
        setUserTest(false);
    }

    /**
     * Besides sending the update, this writes the value into the cached configuration, so
     * getSensitivity2 returns the new value at once without waiting for the sensor to be re-read.
     */
    public void setSensitivity2(int sensitivity) {
        PresenceSensorConfiguration configuration = new PresenceSensorConfiguration();
        configuration.setSensitivity(sensitivity);
        configuration.setUniqueIdentifier(sensor.getIdentifier());
        sensor.updateConfiguration(configuration);
        sensor.getConfiguration().setSensitivity(sensitivity);
    }
}
