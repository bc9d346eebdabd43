/* Stand-in for the bridge SDK's HeartbeatManager (reads the bridge's state into the cache, once on request or every interval) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

public class HeartbeatManager {
    /** Milliseconds between full heartbeats while connected (setting norrimex.sdk.heartbeat.ms; 0 turns it off). */
    private static final long INTERVAL = Long.getLong("norrimex.sdk.heartbeat.ms", 10000);
    private static final List<String> EVENT_KINDS = Arrays.asList("config", "lights", "sensors", "scenes", "rules", "schedules", "resourcelinks");
    private static final BridgeStateUpdatedEvent[] KIND_EVENTS = {BridgeStateUpdatedEvent.BRIDGE_CONFIG,
            BridgeStateUpdatedEvent.LIGHTS_AND_GROUPS, BridgeStateUpdatedEvent.SENSORS_AND_SWITCHES, BridgeStateUpdatedEvent.SCENES,
            BridgeStateUpdatedEvent.RULES, BridgeStateUpdatedEvent.SCHEDULES_AND_TIMERS, BridgeStateUpdatedEvent.RESOURCE_LINKS};

    private final BridgeConnection connection;
    private ScheduledFuture<?> periodic;

    HeartbeatManager(BridgeConnection connection) {
        this.connection = connection;
    }

    public void performOneHeartbeat(final BridgeStateCacheType type) {
        Sdk.post(new Runnable() {
            @Override
            public void run() {
                beat(type, true);
            }
        });
    }

    /**
     * Runs on the SDK thread. A requested heartbeat always reports its own event; the periodic one
     * reports only the parts that changed.
     */
    public void beat(BridgeStateCacheType type, boolean requested) {
        if (!connection.isAuthenticated()) {
            return;
        }
        Object full = connection.fullState();
        connection.reachable(full != null);
        if (full == null) {
            return;
        } else if (!(full instanceof JSONObject)) {
            connection.unauthorized();
            return;
        }
        Set<BridgeStateUpdatedEvent> events = new LinkedHashSet<>();
        for (String kind : BridgeState.KINDS) {
            if (covers(type, kind) && connection.getBridge().getBridgeState().update(kind, (JSONObject) full)) {
                events.add(KIND_EVENTS[EVENT_KINDS.indexOf("groups".equals(kind) ? "lights" : kind)]);
            }
        }
        if (requested) {
            events.clear();
            events.add(BridgeStateUpdatedEvent.valueOf(type.name()));
        }
        for (BridgeStateUpdatedEvent event : events) {
            connection.getBridge().notifyStateUpdated(event);
        }
    }

    private static boolean covers(BridgeStateCacheType type, String kind) {
        switch (type) {
            case FULL_CONFIG: return true;
            case LIGHTS_AND_GROUPS: return "lights".equals(kind) || "groups".equals(kind);
            case SENSORS_AND_SWITCHES: return "sensors".equals(kind);
            case BRIDGE_CONFIG: return "config".equals(kind);
            case SCHEDULES_AND_TIMERS: return "schedules".equals(kind);
            case RESOURCE_LINKS: return "resourcelinks".equals(kind);
            default: return type.name().toLowerCase().equals(kind);
        }
    }

    void start() {
        stop();
        if (INTERVAL > 0) {
            periodic = Sdk.schedule(new Runnable() {
                @Override
                public void run() {
                    beat(BridgeStateCacheType.FULL_CONFIG, false);
                    if (periodic != null) {
                        start();
                    }
                }
            }, INTERVAL);
        }
    }

    void stop() {
        if (periodic != null) {
            periodic.cancel(false);
            periodic = null;
        }
    }
}
