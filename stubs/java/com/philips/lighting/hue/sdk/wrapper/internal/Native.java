/* Part of the bridge SDK stand-in: the Java side that libhuesdk (stubs/native/huesdk.c) forwards the lights' native methods to. */
package com.philips.lighting.hue.sdk.wrapper.internal;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.device.CompoundDevice;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Native {
    private Native() {
    }

    public static void sync(LightPoint light) {
        Sdk.heartbeat(Sdk.bridge(light.getSessionKey()), BridgeStateCacheType.LIGHTS_AND_GROUPS);
    }

    public static void fetch(final LightPoint light, int connectionType, BridgeResponseCallback callback) {
        Sdk.fetch(Sdk.bridge(light.getSessionKey()), BridgeConnectionType.fromValue(connectionType), "/lights/" + light.getIdentifier(),
                new Sdk.Apply() {
                    @Override
                    public void apply(JSONObject clip) {
                        Clip.light(light.getSessionKey(), light, light.getIdentifier(), clip);
                    }
                }, callback);
    }

    /**
     * Sends the state as it is now; with sendDeltasOnly only what differs from the cache when the request runs
     * (each earlier successful request has refreshed it by then).
     */
    public static void updateState(final LightPoint light, DeviceState state, int connectionType, BridgeResponseCallback callback,
            final boolean sendDeltasOnly) {
        final Bridge bridge = Sdk.bridge(light.getSessionKey());
        final LightState sent = ((LightState) state).clone();
        Sdk.request(bridge, BridgeConnectionType.fromValue(connectionType), callback, BridgeStateCacheType.LIGHTS_AND_GROUPS,
                "PUT", "/lights/" + light.getIdentifier() + "/state", new Sdk.Body() {
                    @Override
                    public JSONObject make() {
                        return Clip.lightState(sent, sendDeltasOnly && bridge != null
                                ? bridge.getBridgeState().getReportedLightState(light.getIdentifier()) : null);
                    }
                });
    }

    public static void updateConfiguration(LightPoint light, DeviceConfiguration configuration, int connectionType, BridgeResponseCallback callback,
            boolean sendDeltasOnly) {
        Sdk.request(Sdk.bridge(light.getSessionKey()), BridgeConnectionType.fromValue(connectionType), callback,
                BridgeStateCacheType.LIGHTS_AND_GROUPS, "PUT", "/lights/" + light.getIdentifier(), Json.object("name", configuration.getName()));
    }

    /** A light source or luminaire: the state goes to each of its lights. */
    public static void updateCompoundState(LightPoint compound, DeviceState state, int connectionType, BridgeResponseCallback callback, int updateMode) {
        List<Object> operations = new ArrayList<>();
        for (Device device : ((CompoundDevice) compound).getDevices()) {
            operations.add("PUT");
            operations.add("/lights/" + device.getIdentifier() + "/state");
            operations.add(Clip.lightState((LightState) state, null));
        }
        Sdk.request(Sdk.bridge(compound.getSessionKey()), BridgeConnectionType.fromValue(connectionType), callback,
                BridgeStateCacheType.LIGHTS_AND_GROUPS, operations.toArray());
    }

    public static void updateCompoundConfiguration(LightPoint compound, DeviceConfiguration configuration, int connectionType,
            BridgeResponseCallback callback) {
        updateConfiguration(compound, configuration, connectionType, callback, false);
    }
}
