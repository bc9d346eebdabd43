/* Part of the bridge SDK stand-in: runs a bridge's search for new lights and sensors and reports what it finds. */
package com.philips.lighting.hue.sdk.wrapper.internal;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.connection.FoundDevicesCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainObject;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceSearch {
    private static final String[] KINDS = {"/lights", "/sensors"};

    private final Bridge bridge;
    private final BridgeConnectionType allowed;
    private final JSONObject body;
    private final FoundDevicesCallback callback;
    private final Set<String> reported = new HashSet<>();

    public DeviceSearch(Bridge bridge, BridgeConnectionType allowed, JSONObject body, FoundDevicesCallback callback) {
        this.bridge = bridge;
        this.allowed = allowed;
        this.body = body;
        this.callback = callback;
    }

    public void start() {
        Sdk.post(new Runnable() {
            @Override
            public void run() {
                List<HueError> errors = new ArrayList<>();
                BridgeConnection connection = bridge.getConnection(allowed);
                for (int i = 0; connection != null && i < KINDS.length; i++) {
                    Sdk.read(connection.send("POST", KINDS[i], i == 0 ? body : null), new ArrayList<ClipResponse>(), errors);
                }
                if (connection == null) {
                    errors.add(new HueError(0, "", "no connection available"));
                }
                if (errors.isEmpty()) {
                    poll();
                } else {
                    callback.onDeviceSearchFinished(bridge, errors);
                }
            }
        });
    }

    /** Once a second: reports devices the bridge newly found, until the bridge's scan is over. */
    private void poll() {
        BridgeConnection connection = bridge.getConnection(allowed);
        boolean active = false;
        List<String> found = new ArrayList<>();
        for (int i = 0; connection != null && i < KINDS.length; i++) {
            Object answer = connection.send("GET", KINDS[i] + "/new", null);
            JSONObject scan = answer instanceof JSONObject ? (JSONObject) answer : new JSONObject();
            active |= "active".equals(scan.optString("lastscan"));
            for (String id : Json.keys(scan)) {
                if (!"lastscan".equals(id) && reported.add(KINDS[i] + "/" + id)) {
                    found.add(KINDS[i] + "/" + id);
                }
            }
        }
        if (!found.isEmpty()) {
            connection.getHeartbeatManager().beat(BridgeStateCacheType.FULL_CONFIG, false);
            List<Device> devices = new ArrayList<>();
            for (String path : found) {
                DomainObject device = bridge.getBridgeState().find(path);
                if (device instanceof Device) {
                    devices.add((Device) device);
                }
            }
            callback.onDevicesFound(bridge, devices, new ArrayList<HueError>());
        }
        if (active) {
            Sdk.schedule(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, 1000);
        } else {
            List<HueError> errors = new ArrayList<>();
            if (connection == null) {
                errors.add(new HueError(0, "", "connection lost during the search"));
            }
            callback.onDeviceSearchFinished(bridge, errors);
        }
    }
}
