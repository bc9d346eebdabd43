/* Stand-in for the bridge SDK's LocalBridgeConnection (reaches the bridge at its address on this network; pushlinks when no user is known) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.Persistence;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.bridge.BridgeDevice;

public class LocalBridgeConnection extends BridgeConnection {
    /** How long (1 s per try) the connection waits for the link button before giving up. */
    private static final int PUSHLINK_TRIES = 60;

    private final LocalBridgeConnectionOptions options;

    public LocalBridgeConnection(LocalBridgeConnectionOptions options) {
        this.options = options;
    }

    @Override
    public LocalBridgeConnectionOptions getConnectionOptions() {
        return options;
    }

    @Override
    public BridgeConnectionType getConnectionType() {
        return BridgeConnectionType.LOCAL;
    }

    @Override
    protected BridgeDevice device() {
        return BridgeDevice.at(options.getConnectionIp());
    }

    @Override
    protected String user() {
        return options.getUserName();
    }

    @Override
    protected void open(int current) {
        BridgeDevice device = device();
        Object config = device == null ? null : device.handle(null, "GET", "/config", null);
        String id = config instanceof JSONObject ? ((JSONObject) config).optString("bridgeid") : null;
        if (id == null || (bridge.getIdentifier() != null && !bridge.getIdentifier().equalsIgnoreCase(id))) {
            event(ConnectionEvent.COULD_NOT_CONNECT);
            return;
        }
        if (bridge.getIdentifier() == null) {
            bridge.setIdentifier(id);
        }
        if (options.getUserName() == null) {
            options.setUserName(Persistence.get("user:" + id));
        }
        Object full = options.getUserName() == null ? null : fullState();
        if (full instanceof JSONObject) {
            established((JSONObject) full, false);
        } else {
            options.setUserName(null);
            pushlink(current, id, 1);
        }
    }

    private void pushlink(final int current, final String id, final int tries) {
        if (current != attempt) {
            return;
        }
        BridgeDevice device = device();
        Object answer = device == null ? null : device.handle(null, "POST", "", Json.object("devicetype", bridge.getDeviceType()));
        List<HueError> errors = new ArrayList<>();
        List<ClipResponse> responses = new ArrayList<>();
        Sdk.read(answer, responses, errors);
        if (answer == null) {
            event(ConnectionEvent.COULD_NOT_CONNECT);
        } else if (!responses.isEmpty()) {
            options.setUserName(responses.get(0).getStringValue());
            Persistence.put("user:" + id, options.getUserName());
            Object full = fullState();
            if (full instanceof JSONObject) {
                established((JSONObject) full, true);
            }
        } else if (!errors.isEmpty() && errors.get(0).getCode() == 101) {
            event(ConnectionEvent.LINK_BUTTON_NOT_PRESSED);
            if (tries < PUSHLINK_TRIES) {
                Sdk.schedule(new Runnable() {
                    @Override
                    public void run() {
                        pushlink(current, id, tries + 1);
                    }
                }, 1000);
            } else {
                event(ConnectionEvent.NOT_AUTHENTICATED);
            }
        } else {
            event(ConnectionEvent.NOT_AUTHENTICATED);
        }
    }
}
