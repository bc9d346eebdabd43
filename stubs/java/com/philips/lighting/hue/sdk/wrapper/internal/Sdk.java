/* Part of the bridge SDK stand-in: the SDK's own thread, bridge sessions and the request path to a bridge. */
package com.philips.lighting.hue.sdk.wrapper.internal;

import com.philips.lighting.hue.sdk.wrapper.HueLog;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainObject;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.BridgeResource;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Schedule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class Sdk {
    public interface Apply {
        void apply(JSONObject clip);
    }

    /** A request body made on the SDK thread when the request runs, after the requests queued before it. */
    public interface Body {
        JSONObject make();
    }

    private static final ScheduledExecutorService THREAD = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HueSDK");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Map<Long, Bridge> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_SESSION = new AtomicLong(1);

    private Sdk() {
    }

    /** Runs the work on the SDK's thread, where all bridge traffic and callbacks happen. */
    public static void post(Runnable work) {
        schedule(work, 0);
    }

    public static ScheduledFuture<?> schedule(final Runnable work, long delayMillis) {
        return THREAD.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    HueLog.e("HueSDK", "callback failed: " + android.util.Log.getStackTraceString(e));
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static long register(Bridge bridge) {
        long key = NEXT_SESSION.getAndIncrement();
        SESSIONS.put(key, bridge);
        return key;
    }

    public static Bridge bridge(long sessionKey) {
        return SESSIONS.get(sessionKey);
    }

    /**
     * Sends the operations (triples of method, path, body; a null path is skipped) over the first
     * usable connection, refreshes the cache part they touch and then answers the callback.
     */
    public static void request(final Bridge bridge, final BridgeConnectionType allowed, final BridgeResponseCallback callback,
            final BridgeStateCacheType refresh, final Object... operations) {
        post(new Runnable() {
            @Override
            public void run() {
                List<ClipResponse> responses = new ArrayList<>();
                List<HueError> errors = new ArrayList<>();
                BridgeConnection connection = bridge == null || allowed == null ? null : bridge.getConnection(allowed);
                ReturnCode code = connection == null ? (allowed == null ? ReturnCode.NOT_ALLOWED : ReturnCode.NO_CONNECTION_AVAILABLE) : ReturnCode.SUCCESS;
                for (int i = 0; connection != null && i + 2 < operations.length; i += 3) {
                    if (operations[i + 1] != null) {
                        Object body = operations[i + 2] instanceof Body ? ((Body) operations[i + 2]).make() : operations[i + 2];
                        Object answer = connection.send((String) operations[i], (String) operations[i + 1], (JSONObject) body);
                        if (answer == null) {
                            code = ReturnCode.NO_CONNECTION_AVAILABLE;
                            break;
                        }
                        read(answer, responses, errors);
                    }
                }
                if (code == ReturnCode.SUCCESS && !errors.isEmpty()) {
                    code = ReturnCode.ERROR;
                }
                if (!responses.isEmpty() && refresh != null) {
                    connection.getHeartbeatManager().beat(refresh, true);
                }
                if (callback != null) {
                    callback.handleCallback(bridge, code, responses, errors);
                }
            }
        });
    }

    /** Reads one resource from the bridge and hands it to the object it belongs to. */
    public static void fetch(final Bridge bridge, final BridgeConnectionType allowed, final String path, final Apply target,
            final BridgeResponseCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                List<ClipResponse> responses = new ArrayList<>();
                List<HueError> errors = new ArrayList<>();
                BridgeConnection connection = bridge == null || allowed == null ? null : bridge.getConnection(allowed);
                Object answer = connection == null ? null : connection.send("GET", path, null);
                ReturnCode code = answer == null ? ReturnCode.NO_CONNECTION_AVAILABLE : ReturnCode.SUCCESS;
                if (answer instanceof JSONObject) {
                    target.apply((JSONObject) answer);
                } else if (answer != null) {
                    read(answer, responses, errors);
                    code = ReturnCode.ERROR;
                }
                if (callback != null) {
                    callback.handleCallback(bridge, code, responses, errors);
                }
            }
        });
    }

    public static void heartbeat(final Bridge bridge, final BridgeStateCacheType type) {
        post(new Runnable() {
            @Override
            public void run() {
                BridgeConnection connection = bridge == null ? null : bridge.getConnection(BridgeConnectionType.LOCAL_REMOTE);
                if (connection != null) {
                    connection.getHeartbeatManager().beat(type, true);
                }
            }
        });
    }

    /** Splits the bridge's answer list into successes and errors. */
    public static void read(Object answer, List<ClipResponse> responses, List<HueError> errors) {
        JSONArray list = answer instanceof JSONArray ? (JSONArray) answer : new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            JSONObject success = item == null ? null : item.optJSONObject("success");
            JSONObject error = item == null ? null : item.optJSONObject("error");
            if (item != null && success == null && item.opt("success") != null) {
                responses.add(new ClipResponse("success", item.opt("success")));
            }
            for (String key : Json.keys(success)) {
                responses.add(new ClipResponse(key, success.opt(key)));
            }
            if (error != null) {
                errors.add(new HueError(error.optInt("type"), error.optString("address"), error.optString("description")));
            }
        }
    }

    /** The bridge address of a resource or device, e.g. "/sensors/3". */
    public static String path(DomainObject object) {
        String kind = object instanceof BridgeResource ? ((BridgeResource) object).getClipPath()
                : object instanceof Sensor ? "/sensors" : "/lights";
        return kind + "/" + object.getIdentifier();
    }

    public static BridgeStateCacheType cacheType(DomainObject object) {
        return object instanceof Group ? BridgeStateCacheType.LIGHTS_AND_GROUPS
                : object instanceof Scene ? BridgeStateCacheType.SCENES
                : object instanceof Schedule ? BridgeStateCacheType.SCHEDULES_AND_TIMERS
                : object instanceof ResourceLink ? BridgeStateCacheType.RESOURCE_LINKS
                : object instanceof BridgeResource ? BridgeStateCacheType.RULES
                : object instanceof Sensor ? BridgeStateCacheType.SENSORS_AND_SWITCHES : BridgeStateCacheType.LIGHTS_AND_GROUPS;
    }

    /** Sets a field that the SDK's native core fills in the real library. */
    public static void set(Object target, Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the instance fields declared by the class from one object into another: those that differ from since (all without it). */
    public static <T> void copy(Class<T> type, T from, T since, T to) {
        try {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (since == null || !Objects.deepEquals(field.get(from), field.get(since))) field.set(to, field.get(from));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a constructor that in the real library only the native core reaches. */
    public static <T> T create(Class<T> type, Class<?>[] parameters, Object... arguments) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(parameters);
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
