/* Stand-in for the bridge SDK's BridgeState (the SDK's cache of what the bridge holds, filled by heartbeats) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.CompoundSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.BridgeResource;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Schedule;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.rule.Rule;
import com.philips.lighting.hue.sdk.wrapper.internal.Clip;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BridgeState {
    /** The parts of the bridge's full state, in the order they are read (links last: they point at the others). */
    public static final String[] KINDS = {"config", "lights", "groups", "sensors", "scenes", "rules", "schedules", "resourcelinks"};

    private final Bridge bridge;
    private final Map<String, String> lastSeen = new HashMap<>();
    private JSONObject lights = new JSONObject();
    private BridgeConfiguration configuration;
    private Map<String, LightPoint> lightPoints = new LinkedHashMap<>();
    private Map<String, Sensor> sensors = new LinkedHashMap<>();
    private List<Sensor> groupedSensors = new ArrayList<>();
    private final Map<String, Map<String, BridgeResource>> resources = new HashMap<>();

    BridgeState(Bridge bridge) {
        this.bridge = bridge;
    }

    public synchronized BridgeConfiguration getBridgeConfiguration() {
        return configuration;
    }

    /** Lights first, then the sensors (a device's sensors grouped into one compound sensor). */
    public synchronized List<Device> getDevices() {
        List<Device> devices = new ArrayList<Device>(lightPoints.values());
        devices.addAll(groupedSensors);
        return devices;
    }

    public synchronized List<LightPoint> getLights() {
        return new ArrayList<>(lightPoints.values());
    }

    public synchronized List<Sensor> getSensors() {
        return new ArrayList<>(groupedSensors);
    }

    public List<Group> getGroups() {
        return list("groups");
    }

    public List<Scene> getScenes() {
        return list("scenes");
    }

    public List<Rule> getRules() {
        return list("rules");
    }

    public List<Schedule> getSchedules() {
        return list("schedules");
    }

    public List<ResourceLink> getResourceLinks() {
        return list("resourcelinks");
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> List<T> list(String kind) {
        Map<String, BridgeResource> map = resources.get(kind);
        return map == null ? new ArrayList<T>() : new ArrayList<>((java.util.Collection<T>) map.values());
    }

    /** What the bridge last reported for a light's state, to send only what changes. */
    public synchronized JSONObject getReportedLightState(String id) {
        JSONObject light = lights.optJSONObject(id);
        return light == null ? null : light.optJSONObject("state");
    }

    /** The cached object at a bridge address such as "/sensors/3". */
    public synchronized DomainObject find(String path) {
        String[] parts = path.split("/");
        if (parts.length < 3) {
            return null;
        }
        if ("lights".equals(parts[1])) {
            return lightPoints.get(parts[2]);
        } else if ("sensors".equals(parts[1])) {
            return sensors.get(parts[2]);
        }
        Map<String, BridgeResource> map = resources.get(parts[1]);
        return map == null ? null : map.get(parts[2]);
    }

    /** Takes over one part of the bridge's full state; tells whether it differs from what was cached. */
    public synchronized boolean update(String kind, JSONObject full) {
        JSONObject part = full.optJSONObject(kind);
        if (part == null) {
            return false;
        }
        JSONObject compared = Json.parse(part.toString());
        if ("config".equals(kind)) {
            compared.remove("UTC");
            compared.remove("localtime");
            compared.remove("whitelist");
        }
        boolean changed = !compared.toString().equals(lastSeen.put(kind, compared.toString()));
        if ("config".equals(kind)) {
            configuration = new BridgeConfiguration(part);
        } else if ("lights".equals(kind)) {
            lights = part;
            Map<String, LightPoint> next = new LinkedHashMap<>();
            for (String id : Json.keys(part)) {
                next.put(id, Clip.light(bridge.getSessionKey(), lightPoints.get(id), id, part.optJSONObject(id)));
            }
            lightPoints = next;
        } else if ("sensors".equals(kind)) {
            readSensors(part);
        } else {
            Map<String, BridgeResource> old = resources.get(kind);
            Map<String, BridgeResource> next = new LinkedHashMap<>();
            for (String id : Json.keys(part)) {
                BridgeResource resource = old == null ? null : old.get(id);
                if (resource == null) {
                    resource = "groups".equals(kind) ? new Group() : "scenes".equals(kind) ? new Scene() : "rules".equals(kind) ? new Rule()
                            : "schedules".equals(kind) ? new Schedule() : new ResourceLink();
                    resource.setIdentifier(id);
                    resource.setBridge(bridge);
                }
                resource.fromClip(part.optJSONObject(id), this);
                next.put(id, resource);
            }
            resources.put(kind, next);
        }
        return changed;
    }

    private void readSensors(JSONObject part) {
        Map<String, Sensor> next = new LinkedHashMap<>();
        Map<String, List<Sensor>> byDevice = new LinkedHashMap<>();
        for (String id : Json.keys(part)) {
            JSONObject clip = part.optJSONObject(id);
            Sensor sensor = sensors.get(id);
            if (sensor == null || !clip.optString("type").equals(sensor.getSensorType())) {
                sensor = Clip.sensor(clip.optString("type"));
                sensor.setIdentifier(id);
                sensor.setBridge(bridge);
            }
            sensor.fromClip(clip);
            next.put(id, sensor);
            String unique = clip.optString("uniqueid");
            String device = unique.contains("-") ? unique.substring(0, unique.indexOf('-')) : "sensor " + id;
            if (!byDevice.containsKey(device)) {
                byDevice.put(device, new ArrayList<Sensor>());
            }
            byDevice.get(device).add(sensor);
        }
        Map<String, Sensor> compounds = new HashMap<>();
        for (Sensor each : groupedSensors) {
            compounds.put(each.getIdentifier(), each);
        }
        List<Sensor> grouped = new ArrayList<>();
        for (Map.Entry<String, List<Sensor>> device : byDevice.entrySet()) {
            List<Sensor> parts = device.getValue();
            Sensor compound = compounds.get(device.getKey());
            if (parts.size() == 1) {
                grouped.add(parts.get(0));
            } else if (compound instanceof CompoundSensor && ((CompoundSensor) compound).getDevices().equals(new ArrayList<Device>(parts))) {
                grouped.add(compound);
            } else {
                CompoundSensor created = new CompoundSensor(device.getKey(), parts);
                created.setBridge(bridge);
                grouped.add(created);
            }
        }
        sensors = next;
        groupedSensors = grouped;
    }
}
