/*
 * Caches the bridge's lights, groups, switches and motion-sensor pairs in lists and id maps,
 * rebuilt from bridge state on loadBridge and on sync callbacks, and serves them through
 * BridgeDataProvider. Lights must be rebuilt before groups, because groups resolve member ids
 * through lightsById, and groups before sensors, because switches resolve their owner group by id.
 * Scenes, rules, schedules, resource links and sensor details are delegated to a LazyDataManager,
 * told to invalidate on the matching sync. Group display order comes from a JSON map of group id
 * to position kept in SharedPrefManager.
 */
package com.torvalix.bridge2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainObject;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightSource;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.MultiSourceLuminaire;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.CompoundSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorSubType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.LightLevelSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.TemperatureSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.PresenceSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.Switch;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.GroupType;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.torvalix.a.e.scheduling.LightLevelSensorWrapper;
import com.torvalix.a.e.scheduling.PresenceSensorWrapper;
import com.torvalix.a.e.scheduling.SensorScene;
import com.torvalix.bridge.BridgeDataProvider;
import com.torvalix.bridge.BridgeStateSyncListener;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.ResourceLinkInfo;
import com.torvalix.hue.scene.RuleInfo;
import com.torvalix.hue.scene.SceneInfo;
import com.torvalix.hue.scene.ScheduleInfo;
import com.torvalix.hue.scene.SensorInfo;
import com.torvalix.hue.scene.SwitchWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeDataManager implements BridgeStateSyncListener, BridgeDataProvider {

    /**
     * Set only by loadBridge and passed to every lazy query; null until then.
     */
    private Bridge bridge;
    private List<Device> devices;
    /**
     * Holds every light, including children of sources and luminaires; cleared and refilled in
     * place, so the list returned by getAllLights stays current.
     */
    private List<Light> lightList = new ArrayList<>();
    /**
     * Top-level light points only, in device order, also refilled in place.
     */
    private List<Light> visibleLights = new ArrayList<>();
    private List<Group> groups;
    /**
     * Replaced by a new sorted list on each group rebuild; null until the first sync.
     */
    private List<LightGroup> lightGroups;
    private List<SensorScene> sensorPairs = new ArrayList<>();
    /**
     * Keyed by the presence sensor's id.
     */
    private Map<String, SensorScene> sensorPairsById = new HashMap<>();
    private List<SwitchWrapper> switches = new ArrayList<>();
    private Map<String, Light> lightsById = new HashMap<>();
    private Map<String, LightGroup> groupsById = new HashMap<>();
    private LightGroup allLightsGroup;
    /**
     * Maps group id to saved position; groups absent from it sort after saved ones.
     */
    private JSONObject orderConfig;
    private LazyDataManager query;
    private Map<String, SwitchWrapper> switchesById = new HashMap<>();

    public BridgeDataManager() {
        query = new LazyDataManager();
        loadOrderConfig();
    }

    /**
     * Order matters: lights, then groups that reference them, then switches that reference groups;
     * clearAll then drops everything the lazy manager cached for an earlier bridge.
     */
    public void loadBridge(Bridge bridge) {
        this.bridge = bridge;
        loadDevicesAndGroups(bridge);
        rebuildSensors(bridge);
        query.clearAll();
    }

    /**
     * An empty or unparseable saved value leaves an empty map, so every group gets the default
     * position and groups sort by name alone.
     */
    private void loadOrderConfig() {
        String hueGroupOrdering = SharedPrefManager.getInstance().getHueGroupOrdering();
        if (TextUtils.isEmpty(hueGroupOrdering)) {
            orderConfig = new JSONObject();
        } else {
            try {
                orderConfig = new JSONObject(hueGroupOrdering);
            } catch (JSONException e) {
                e.printStackTrace();
                orderConfig = new JSONObject();
            }
        }
    }

    @Override
    public void onLightsAndGroupsSynced(Bridge connectedBridge) {
        loadDevicesAndGroups(connectedBridge);
    }

    /**
     * Rebuilds switches against the groups from the last group rebuild, since groups are not
     * reloaded here.
     */
    @Override
    public void onSensorsSynced(Bridge connectedBridge) {
        rebuildSensors(connectedBridge);
        query.invalidateSensors(connectedBridge);
    }

    @Override
    public void onResourceLinksSynced(Bridge connectedBridge) {
        query.invalidateResourceLinks(connectedBridge);
    }

    @Override
    public void onRulesSynced(Bridge connectedBridge) {
        query.invalidateRules(connectedBridge);
    }

    @Override
    public void onScenesSynced(Bridge connectedBridge) {
        query.touchBridge(connectedBridge);
    }

    @Override
    public void onSchedulesSynced(Bridge connectedBridge) {
        query.invalidateSchedules(connectedBridge);
    }

    /**
     * Devices go first because rebuildGroups looks up member lights in lightsById.
     */
    private void loadDevicesAndGroups(Bridge bridge) {
        setDevices(bridge, bridge.getBridgeState().getDevices());
        setGroups(bridge.getBridgeState().getGroups());
        EventLogger.sendBroadcast("hue_system_data_sync", "BridgeDataManager");
    }

    private void setGroups(List<Group> groups) {
        this.groups = groups;
        rebuildGroups();
    }

    /**
     * Keeps only room, light-group and unknown group types. The group with isAllLightsGroup
     * becomes allLightsGroup and stays out of the sorted list, but every kept group, including it, is
     * reachable by id. allLightsGroup is not reset, so an earlier value survives a sync that has no
     * such group.
     */
    private void rebuildGroups() {
        groupsById.clear();
        // A new list each time, so lists returned earlier by getLightGroups keep the old groups.
        List<LightGroup> groups = new ArrayList<>(this.groups.size());
        for (Group each : this.groups) {
            if (each.getGroupType() == GroupType.ROOM ||
                    each.getGroupType() == GroupType.UNKNOWN ||
                    each.getGroupType() == GroupType.LIGHT_GROUP) {
                LightGroup group = new LightGroup(each, findLightsByIds(each.getLightIds()));
                Logger.debug("BridgeDataManager", group.toString());
                groupsById.put(group.getId(), group);
                if (group.isAllLightsGroup()) {
                    allLightsGroup = group;
                } else {
                    groups.add(group);
                }
            } else {
                Logger.debug("BridgeDataManager", "group type we reject is " + each.getGroupType() + " name is " + each.getName());
            }
        }

        lightGroups = groups;
        Collections.sort(lightGroups, groupComparator());
        EventLogger.sendBroadcast("groups_updated", "BridgeDataManager");
    }

    // Orders groups by their saved position, then by name.
    private Comparator<? super LightGroup> groupComparator() {
        return new Comparator<LightGroup>() {
            @Override
            public int compare(LightGroup left, LightGroup right) {
                // A null on either side compares equal rather than throwing.
                if (left == null || right == null) return 0;
                int leftOrder = getGroupOrder(left.getId());
                int rightOrder = getGroupOrder(right.getId());
                // Example: with saved {"3":0,"1":1}, group 3 sorts before group 1; two unsaved
                // groups both get 999 and are ordered by name, after the saved ones.
                if (leftOrder == rightOrder) {
                    return left.getName().compareTo(right.getName());
                } else {
                    return leftOrder < rightOrder ? -1 : 1;
                }
            }
        };
    }

    private int getGroupOrder(String id) {
        // A missing id yields 999.
        return orderConfig.optInt(id, 999);
    }

    private Comparator<? super Light> lightComparator() {
        return new Comparator<Light>() {
            @Override
            public int compare(Light sl, Light sr) {
                // Plain name order; a null on either side compares equal.
                return sl != null && sr != null ? sl.getName().compareTo(sr.getName()) : 0;
            }
        };
    }

    private List<Light> findLightsByIds(List<String> ids) {
        // Null ids give an empty list; unknown ids are logged and skipped, so a group can hold
        // fewer lights than ids.
        List<Light> lights = ids != null ? new ArrayList<Light>(ids.size()) : new ArrayList<Light>(0);
        if (ids != null) {
            for (String identifier : ids) {
                Light light = lightsById.get(identifier);
                if (light != null) {
                    lights.add(light);
                } else {
                    Logger.warn("BridgeDataManager","No LIght found by id " + identifier);
                }
            }
        }
        return lights;
    }

    public boolean setDevices(Bridge bridge, List<Device> devices) {
        this.devices = devices;
        rebuildLights(devices);
        return true;
    }

    /**
     * Each LightPoint becomes a visible light; children of sources and luminaires go only into
     * lightList and lightsById. Example: a top-level point that is also a LightSource with two
     * points yields one visible light and three entries in lightList. Only lightList is sorted.
     */
    private void rebuildLights(List<Device> devices) {
        List<Light> lights = new ArrayList<>(devices.size());
        lightsById.clear();
        lightList.clear();
        visibleLights.clear();
        for (Device each : devices) {
            if (each instanceof LightPoint) {
                Light light = createLight((LightPoint) each);
                visibleLights.add(light);
                Logger.debug("BridgeDataManager","Light added "+light.getId());
                if (each instanceof LightSource) {
                    addLightsFromSource((LightSource) each);
                }

                if (each instanceof MultiSourceLuminaire) {
                    addLightsFromLuminaire((MultiSourceLuminaire) each);
                }

            } else {
                Logger.info("BridgeDataManager", "Non light Device found in Bridge , skipping it " + each.toString());
            }
        }

        Collections.sort(lightList, lightComparator());
        EventLogger.sendBroadcast("lights_updated", "BridgeDataManager");
    }

    private void addLightsFromLuminaire(MultiSourceLuminaire multiSourceLuminaire) {
        // Recurses into nested luminaires; non-light children are skipped.
        List<Device> children = multiSourceLuminaire.getDevices();
        if (children != null) {
            for (Device child : children) {
                if (child instanceof LightSource) {
                    addLightsFromSource((LightSource) child);
                } else if (child instanceof MultiSourceLuminaire) {
                    addLightsFromLuminaire((MultiSourceLuminaire) child);
                } else {
                    Logger.info("BridgeDataManager", "Device found in MultiSourceLuminaire , skipping it " + child.toString());
                }
            }
        }
    }

    private void addLightsFromSource(LightSource each) {
        if (each.getLights() != null) {
            for (LightPoint point : each.getLights()) {
                createLight(point);
            }
        }
    }

    @NonNull
    private Light createLight(LightPoint each) {
        Light light = new Light(each);
        lightList.add(light);
        // A repeated id overwrites the map entry while lightList keeps both lights.
        lightsById.put(light.getId(), light);
        return light;
    }

    /**
     * Only Switch and CompoundSensor entries are kept; other sensors are ignored here and
     * reachable only through the lazy queries.
     */
    private void rebuildSensors(Bridge bridge) {
        switches.clear();
        switchesById.clear();
        sensorPairs.clear();
        sensorPairsById.clear();
        for (Sensor each : bridge.getBridgeState().getSensors()) {
            if (each instanceof Switch) {
                addSwitch(bridge, each);
            } else if (each instanceof CompoundSensor) {
                addSensorPair(bridge, (CompoundSensor) each);
            }
        }
        EventLogger.sendBroadcast("hue_sensor_switches_sync", "BridgeDataManager");
    }

    private void addSensorPair(Bridge bridge, CompoundSensor each) {
        List<Device> devices = each.getDevices();

        TemperatureSensor temperatureSensor = null;
        PresenceSensor presenceSensor = null;
        LightLevelSensor lightLevelSensor = null;
        if (devices != null) {
            for (Device device : devices) {
                if (device instanceof LightLevelSensor) {
                    lightLevelSensor = (LightLevelSensor) device;
                } else if (device instanceof PresenceSensor) {
                    presenceSensor = (PresenceSensor) device;
                } else if (device instanceof TemperatureSensor) {
                    temperatureSensor = (TemperatureSensor) device;
                }
            }
        }

        // A pair needs both a light-level and a presence sensor; the temperature sensor is
        // optional and may stay null.
        if (lightLevelSensor == null || presenceSensor == null) {
            return;
        }

        SensorScene sensorScene = new SensorScene(each, new PresenceSensorWrapper(presenceSensor), new LightLevelSensorWrapper(lightLevelSensor));
        sensorScene.setBridgeLink(findSensorResourceLink(bridge, sensorScene.getPresenceId()));
        sensorScene.setTemperatureSensor(temperatureSensor);
        sensorPairs.add(sensorScene);
        // A repeated presence id overwrites the map entry while the list keeps both pairs.
        sensorPairsById.put(sensorScene.getPresenceId(), sensorScene);
    }

    private void addSwitch(Bridge bridge, Sensor each) {
        // Only ZLL-subtype switches are kept.
        if (each.getSensorSubType() == SensorSubType.ZLL) {
            ResourceLink link = findResourceLink(bridge, each.getIdentifier());
            String groupIdentifier = findGroupIdentifier(link);
            // With no link, or no group in the link, the identifier is empty and the switch has no
            // owner.
            LightGroup group = TextUtils.isEmpty(groupIdentifier) ? null : getGroup(groupIdentifier);
            SwitchWrapper switchWrapper = new SwitchWrapper((Switch) each, link).setOwner(group);
            switches.add(switchWrapper);
            switchesById.put(switchWrapper.getIdentifier(), switchWrapper);
        }
    }

    /**
     * Returns the first resource link that contains a sensor with this identifier, or null when
     * none does.
     */
    private ResourceLink findResourceLink(Bridge bridge, String sensorIdentifer) {
        for (ResourceLink each : bridge.getBridgeState().getResourceLinks()) {
            List<DomainObject> links = each.getLinks();
            if (links == null) continue;
            for (DomainObject device : links) {
                if (device instanceof Sensor) {
                    if (sensorIdentifer.equals(((Sensor) device).getIdentifier())) {
                        return each;
                    }
                }
            }
        }
        return null;

    }

    /**
     * Same search as findResourceLink, used with a pair's presence sensor id.
     */
    private ResourceLink findSensorResourceLink(Bridge bridge, String sensorIdentifer) {
        for (ResourceLink each : bridge.getBridgeState().getResourceLinks()) {
            List<DomainObject> links = each.getLinks();
            if (links == null) continue;
            for (DomainObject device : links) {
                if (device instanceof Sensor) {
                    if (sensorIdentifer.equals(((Sensor) device).getIdentifier())) {
                        return each;
                    }
                }
            }
        }
        return null;

    }

    /**
     * Returns the first group's identifier in the link, or an empty string, never null.
     */
    private String findGroupIdentifier(ResourceLink link) {
        if (link == null) return "";
        List<DomainObject> links = link.getLinks();
        if (links == null) return "";
        for (DomainObject each : links) {
            if (each instanceof Group) return ((Group) each).getIdentifier();
        }
        return "";
    }


    @Override
    public List<Light> getVisibleLights() {
        return visibleLights;
    }

    @Override
    public List<Light> getAllLights() {
        return lightList;
    }

    public List<Device> getDevices() {
        return devices;
    }

    @Override
    public List<LightGroup> getLightGroups() {
        // Replaces a null with an empty list so callers never get null before the first sync.
        if (lightGroups == null) {
            lightGroups = new ArrayList<>();
        }
        return lightGroups;
    }

    @Override
    @Nullable
    public LightGroup getAllLightsGroup() {
        return allLightsGroup;
    }

    @Override
    @Nullable
    public Light getLight(String key) {
        return lightsById.get(key);
    }

    @Nullable
    public ScheduleInfo getSchedule(String key) {
        return query.findScheduleById(key, bridge);
    }

    @Nullable
    public SensorInfo getSensor(String identifier) {
        return query.findSensorById(identifier, bridge);
    }

    @Nullable
    public RuleInfo getRuleInfo(String key) {
        return query.findRuleById(key, bridge);
    }

    @Nullable
    public ResourceLinkInfo getResourceLink(String key) {
        return query.findResourceLinkById(key, bridge);
    }

    @Override
    @Nullable
    public LightGroup getGroup(String id) {
        return groupsById.get(id);
    }

    @Override
    @NonNull
    public List<Light> getLightsInGroup(String key) {
        LightGroup group = getGroup(key);
        // An unknown key gives a fresh empty list; otherwise the group's own list.
        return group != null ? group.getLights() : new ArrayList<Light>();
    }

    @Override
    @NonNull
    public List<SwitchWrapper> getSwitches() {
        return switches;
    }

    @Override
    @Nullable
    public SwitchWrapper getSwitch(String id) {
        if (id != null) {
            return switchesById.get(id);
        }
        return null;
    }


    public List<SensorScene> getSensorPairs() {
        return sensorPairs;
    }

    public SensorScene getSensorPair(String identifier) {
        return sensorPairsById.get(identifier);
    }

    /**
     * Saves positions 0..n-1 from the live group list as it stands, including changes made through
     * the list getLightGroups returned. Example: [group 5, group 2] becomes {"5":0,"2":1}. The
     * all-lights group is not in that list and is not saved. If building the map throws, neither
     * memory nor preferences change.
     */
    public void saveOrderConfig() {
        try {
            JSONObject orderConfig = new JSONObject();
            List<LightGroup> groups = getLightGroups();
            for (int i = 0; i < groups.size(); i++) {
                orderConfig.put(groups.get(i).getId(), i);
            }
            this.orderConfig = orderConfig;
            SharedPrefManager.getInstance().setHueGroupOrdering(this.orderConfig.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These queries go through the lazy manager with the bridge set by loadBridge.
     */
    public List<ResourceLinkInfo> getResourceLinks() {
        return query.getResourceLinks2(bridge);
    }

    public List<RuleInfo> getRules() {
        return query.getRules2(bridge);
    }

    public List<SceneInfo> getScenes() {
        return query.getScenes2(bridge);
    }

    public int getSceneCount() {
        return query.countScenes(bridge);
    }

    /**
     * Unlike the other queries, passes no bridge.
     */
    public SceneInfo getScene(String key) {
        return query.findSceneById(key);
    }

    public List<ScheduleInfo> getSchedules() {
        return query.getSchedules2(bridge);
    }

    public List<SensorInfo> getSensors() {
        return query.getSensors2(bridge);
    }
}
