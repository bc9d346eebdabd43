/* Stand-in for the bridge SDK's Bridge (a bridge with its connections, its state cache and its create/update/delete/search requests) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.SessionObject;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnection;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateUpdatedCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateUpdatedEvent;
import com.philips.lighting.hue.sdk.wrapper.connection.FoundDevicesCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.device.CompoundDevice;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.CompoundSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.BridgeResource;
import com.philips.lighting.hue.sdk.wrapper.internal.DeviceSearch;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bridge extends SessionObject {
    private String identifier;
    private final String appName;
    private final String deviceName;
    private final BridgeState state = new BridgeState(this);
    private final List<BridgeConnection> connections = new CopyOnWriteArrayList<>();
    private final List<BridgeStateUpdatedCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private BridgeConnectionCallback connectionCallback;

    public Bridge(String identifier, String appName, String deviceName) {
        super(0);
        setSessionKey(Sdk.register(this));
        this.identifier = identifier;
        this.appName = appName;
        this.deviceName = deviceName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /** The "app#device" name under which the bridge whitelists this app. */
    public String getDeviceType() {
        return appName + "#" + deviceName;
    }

    public String getName() {
        BridgeConfiguration configuration = state.getBridgeConfiguration();
        return configuration == null ? null : configuration.getName();
    }

    /** Renames the bridge in the cache; the bridge itself is renamed through updateConfiguration. */
    public void setName(String name) {
        if (state.getBridgeConfiguration() != null) {
            state.getBridgeConfiguration().setName(name);
        }
    }

    public BridgeConfiguration getBridgeConfiguration() {
        return state.getBridgeConfiguration();
    }

    public BridgeState getBridgeState() {
        return state;
    }

    public void connect() {
        for (BridgeConnection connection : connections) {
            connection.connect();
        }
    }

    public void disconnect() {
        for (BridgeConnection connection : connections) {
            connection.disconnect();
        }
    }

    public List<BridgeConnection> getBridgeConnections() {
        return new ArrayList<>(connections);
    }

    public BridgeConnection getBridgeConnection(BridgeConnectionType type) {
        for (BridgeConnection connection : connections) {
            if (connection.getConnectionType() == type) {
                return connection;
            }
        }
        return null;
    }

    public void addBridgeConnection(BridgeConnection connection) {
        connection.setBridge(this);
        connections.add(connection);
    }

    public void removeBridgeConnection(BridgeConnection connection) {
        connections.remove(connection);
    }

    public void setBridgeConnectionCallback(BridgeConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public BridgeConnectionCallback getBridgeConnectionCallback() {
        return connectionCallback;
    }

    public void addBridgeStateUpdatedCallback(BridgeStateUpdatedCallback callback) {
        if (callback != null) {
            stateCallbacks.add(callback);
        }
    }

    /** Tells every state callback (on the SDK thread) that part of the cache changed. */
    public void notifyStateUpdated(BridgeStateUpdatedEvent event) {
        for (BridgeStateUpdatedCallback callback : stateCallbacks) {
            callback.onBridgeStateUpdated(this, event);
        }
    }

    /** The first connected and authenticated connection that the allowed type permits, in its order. */
    public BridgeConnection getConnection(BridgeConnectionType allowed) {
        BridgeConnection local = getBridgeConnection(BridgeConnectionType.LOCAL);
        BridgeConnection remote = getBridgeConnection(BridgeConnectionType.REMOTE);
        BridgeConnection[] order = allowed == BridgeConnectionType.LOCAL ? new BridgeConnection[]{local}
                : allowed == BridgeConnectionType.REMOTE ? new BridgeConnection[]{remote}
                : allowed == BridgeConnectionType.REMOTE_LOCAL ? new BridgeConnection[]{remote, local} : new BridgeConnection[]{local, remote};
        for (BridgeConnection connection : order) {
            if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                return connection;
            }
        }
        return null;
    }

    public void createResource(BridgeResource resource, BridgeConnectionType allowed, BridgeResponseCallback callback) {
        Sdk.request(this, allowed, callback, Sdk.cacheType(resource), "POST", resource.getClipPath(), resource.toClip());
    }

    public void updateResource(BridgeResource resource, BridgeConnectionType allowed, BridgeResponseCallback callback) {
        Sdk.request(this, allowed, callback, Sdk.cacheType(resource), "PUT", Sdk.path(resource), resource.toClip());
    }

    public void deleteResource(BridgeResource resource, BridgeResponseCallback callback) {
        deleteResource(resource, BridgeConnectionType.LOCAL_REMOTE, callback);
    }

    public void deleteResource(BridgeResource resource, BridgeConnectionType allowed, BridgeResponseCallback callback) {
        Sdk.request(this, allowed, callback, Sdk.cacheType(resource), "DELETE", Sdk.path(resource), null);
    }

    /** Creates a sensor (e.g. a CLIP status sensor) on the bridge. */
    public void createDevice(Device device, BridgeConnectionType allowed, BridgeResponseCallback callback) {
        Sdk.request(this, allowed, callback, BridgeStateCacheType.SENSORS_AND_SWITCHES, "POST", "/sensors",
                device instanceof Sensor ? ((Sensor) device).toClip() : null);
    }

    public void deleteDevice(Device device, BridgeResponseCallback callback) {
        deleteDevice(device, BridgeConnectionType.LOCAL_REMOTE, callback);
    }

    /** Removes the device from the bridge; a compound device goes with all of its parts. */
    public void deleteDevice(Device device, BridgeConnectionType allowed, BridgeResponseCallback callback) {
        List<Object> operations = new ArrayList<>();
        List<Device> parts = device instanceof CompoundSensor ? ((CompoundDevice) device).getDevices() : new ArrayList<Device>();
        if (parts.isEmpty()) {
            parts.add(device);
        }
        for (Device part : parts) {
            operations.add("DELETE");
            operations.add(Sdk.path(part));
            operations.add(null);
        }
        Sdk.request(this, allowed, callback, Sdk.cacheType(device), operations.toArray());
    }

    public void updateConfiguration(BridgeConfiguration configuration, BridgeConnectionType allowed, BridgeResponseCallback callback) {
        Sdk.request(this, allowed, callback, BridgeStateCacheType.BRIDGE_CONFIG, "PUT", "/config", configuration.toClip());
    }

    public void findNewDevices(BridgeConnectionType allowed, FoundDevicesCallback callback) {
        findNewDevices(null, allowed, callback);
    }

    /** Starts the bridge's search for new lights and sensors; serial numbers are searched for as well. */
    public void findNewDevices(List<String> serials, BridgeConnectionType allowed, FoundDevicesCallback callback) {
        new DeviceSearch(this, allowed, serials == null ? null : Json.object("deviceid", new JSONArray(serials)), callback).start();
    }

    @Override
    public String toString() {
        return "Bridge " + identifier + " (" + getName() + ")";
    }
}
