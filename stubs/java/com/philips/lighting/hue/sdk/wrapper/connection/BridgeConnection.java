/* Stand-in for the bridge SDK's BridgeConnection (a connection to a bridge: connect, pushlink, events, requests, heartbeat) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import org.json.JSONException;
import org.json.JSONObject;

import standin.bridge.BridgeDevice;

public abstract class BridgeConnection {
    protected Bridge bridge;
    protected volatile boolean connected;
    protected volatile boolean authenticated;
    /** Raised by every connect and disconnect, so that a pending pushlink loop of an older try stops. */
    protected volatile int attempt;
    private BridgeConnectionCallback callback;
    private final HeartbeatManager heartbeatManager = new HeartbeatManager(this);

    public Bridge getBridge() {
        return bridge;
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public abstract BridgeConnectionOptions getConnectionOptions();

    public abstract BridgeConnectionType getConnectionType();

    /** The bridge device this connection reaches now, or null if it reaches none. */
    protected abstract BridgeDevice device();

    /** The whitelisted user name the requests go out under. */
    protected abstract String user();

    /** Runs on the SDK thread: reaches the bridge and authenticates. */
    protected abstract void open(int attempt);

    public void setBridgeConnectionCallback(BridgeConnectionCallback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public HeartbeatManager getHeartbeatManager() {
        return heartbeatManager;
    }

    public void connect() {
        final int current = ++attempt;
        Sdk.post(new Runnable() {
            @Override
            public void run() {
                if (current == attempt && connected) {
                    event(ConnectionEvent.CONNECTED);
                } else if (current == attempt) {
                    open(current);
                }
            }
        });
    }

    public void disconnect() {
        attempt++;
        Sdk.post(new Runnable() {
            @Override
            public void run() {
                heartbeatManager.stop();
                if (connected || authenticated) {
                    connected = false;
                    authenticated = false;
                    event(ConnectionEvent.DISCONNECTED);
                }
            }
        });
    }

    /** Sends one request to the bridge; null when the bridge cannot be reached. */
    public Object send(String method, String path, JSONObject body) {
        BridgeDevice device = device();
        return device == null ? null : device.handle(user(), method, path, body);
    }

    /** The bridge's full state with its all-lights group 0, which the bridge lists only on its own; null if unreachable. */
    public Object fullState() {
        Object full = send("GET", "", null);
        Object all = full instanceof JSONObject ? send("GET", "/groups/0", null) : null;
        if (all instanceof JSONObject) {
            try {
                ((JSONObject) full).getJSONObject("groups").put("0", all);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return full;
    }

    /** Fills the cache from the bridge's full state, then reports the connection and the initialized cache. */
    protected void established(JSONObject full, boolean pushlinked) {
        for (String kind : BridgeState.KINDS) {
            bridge.getBridgeState().update(kind, full);
        }
        authenticated = true;
        connected = true;
        if (pushlinked) {
            event(ConnectionEvent.AUTHENTICATED);
        }
        event(ConnectionEvent.CONNECTED);
        bridge.notifyStateUpdated(BridgeStateUpdatedEvent.INITIALIZED);
        heartbeatManager.start();
    }

    /** Called by the heartbeat when the bridge stops or starts answering again. */
    void reachable(boolean reachable) {
        if (connected != reachable) {
            connected = reachable;
            event(reachable ? ConnectionEvent.CONNECTION_RESTORED : ConnectionEvent.CONNECTION_LOST);
        }
    }

    void unauthorized() {
        heartbeatManager.stop();
        connected = false;
        authenticated = false;
        event(ConnectionEvent.NOT_AUTHENTICATED);
    }

    protected void event(ConnectionEvent event) {
        BridgeConnectionCallback target = callback != null ? callback : bridge == null ? null : bridge.getBridgeConnectionCallback();
        if (target != null) {
            target.onConnectionEvent(this, event);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " to " + (bridge == null ? null : bridge.getIdentifier())
                + (connected ? " connected" : " not connected") + (authenticated ? ", authenticated" : "");
    }
}
