/*
 * Turns the bridge's live resource store into the flat, parcelable models of the plugin core so
 * they can be returned to plugin callers. Each get*List method reads one collection through the
 * BridgeConnectionManager singleton, maps every entry with a matching map* helper into a fresh
 * model, and wraps the results in that list type. The summary methods build a resource count, a
 * bridge description and a heartbeat. List builders that format dates create their own
 * SimpleDateFormat per call, since that class is not thread-safe, and share it across their loop.
 * Mapping failures are handled per list, as noted at each builder.
 */
package com.torvalix.norrimex.control.plugin;

import com.norrimex.plugincore.models.BridgeModel;
import com.norrimex.plugincore.models.GroupModeList;
import com.norrimex.plugincore.models.GroupModel;
import com.norrimex.plugincore.models.HeartbeatModel;
import com.norrimex.plugincore.models.LightModel;
import com.norrimex.plugincore.models.LightModelList;
import com.norrimex.plugincore.models.ResourceLinkModel;
import com.norrimex.plugincore.models.ResourceLinkModelList;
import com.norrimex.plugincore.models.ResourcesModel;
import com.norrimex.plugincore.models.RuleModel;
import com.norrimex.plugincore.models.RuleModelList;
import com.norrimex.plugincore.models.SceneLightModel;
import com.norrimex.plugincore.models.SceneModel;
import com.norrimex.plugincore.models.SceneModelList;
import com.norrimex.plugincore.models.ScheduleModel;
import com.norrimex.plugincore.models.ScheduleModelList;
import com.norrimex.plugincore.models.SensorModel;
import com.norrimex.plugincore.models.SensorModelList;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeNetworkConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgePortalConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeTimeConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeVersion;
import com.philips.lighting.hue.sdk.wrapper.domain.SystemSoftwareUpdate;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.PortalConnectionState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceSoftwareUpdate;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.AbsoluteTimePattern;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.DeviceInfo;
import com.torvalix.common.BaseApplication;
import com.torvalix.common.manager.Connectivity;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.hue.scene.BridgeWrapper;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.hue.scene.ResourceLinkInfo;
import com.torvalix.hue.scene.RuleInfo;
import com.torvalix.hue.scene.SceneInfo;
import com.torvalix.hue.scene.ScheduleInfo;
import com.torvalix.hue.scene.SensorInfo;
import com.torvalix.norrimex.control.pro.PaymentManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModelMapper {
    /**
     * Lights are counted from getVisibleLights, matching what getLightModelList returns; scenes
     * come from getSceneCount instead of a list size.
     */
    public static ResourcesModel getResourcesModel() {
        BridgeConnectionManager connManager = BridgeConnectionManager.getInstance();
        BridgeDataManager storeManager = connManager.getResourceStore();

        ResourcesModel resourcesModel = new ResourcesModel();
        resourcesModel.setBridgeIP(connManager.getBridgeSession().getIpAddress2());
        resourcesModel.setBridgeName(connManager.getBridgeSession().getName());
        resourcesModel.setGroupCount(storeManager.getLightGroups().size());
        resourcesModel.setLightCount(storeManager.getVisibleLights().size());
        resourcesModel.setResourceLinkCount(storeManager.getResourceLinks().size());
        resourcesModel.setRulesCount(storeManager.getRules().size());
        resourcesModel.setSceneCount(storeManager.getSceneCount());
        resourcesModel.setScheduleCount(storeManager.getSchedules().size());
        resourcesModel.setSensorCount(storeManager.getSensors().size());

        return resourcesModel;
    }

    /**
     * Starts from the session's name and address and then layers in whatever bridge configuration
     * blocks are present; any block that is null leaves its fields at the model's defaults.
     */
    public static BridgeModel getBridgeModel() {
        BridgeModel model = new BridgeModel();
        BridgeWrapper wrapper = BridgeConnectionManager.getInstance().getBridgeSession();
        BridgeConfiguration config = wrapper.getBridge().getBridgeConfiguration();

        model.name = wrapper.getName();
        // This address is provisional: when a network configuration exists, its address overwrites
        // this one below.
        model.ip = wrapper.getIpAddress2();

        // Without a configuration, only name and ip are filled.
        if (config != null) {
            model.modelId = config.getModelIdentifier();
            model.bridgeId = config.getUniqueIdentifier();

            BridgeTimeConfiguration timeConfig = config.getTimeConfiguration();
            if (timeConfig != null) {
                model.timezone = timeConfig.getTimeZone();
                AbsoluteTimePattern atp = timeConfig.getLocalTime();
                // A missing local time shows as "NA" rather than staying unset.
                model.time = (atp == null ? "NA" : atp.toString());
            }

            SystemSoftwareUpdate update = config.getSystemSoftwareUpdate();
            // Version fields are only filled when a system software update object exists; with no
            // update, apiVersion and dataStoreVersion stay unset rather than "NA".
            if (update != null) {
                update.getVersion();
                // The software version string comes from the configuration itself, while the API
                // and data store versions come from BridgeVersion.
                BridgeVersion bridgeVersion = config.getVersion();
                model.swVersion = config.getSwVersion();

                DeviceSoftwareUpdate swUpdate = update.getBridgeSoftwareUpdate();
                // Two-level fallback: no bridge update or no update state both give an empty
                // string; otherwise the field holds the state's enum name.
                model.swUpdateState = (swUpdate == null ? "" : (swUpdate.getUpdateState() == null ? "" : swUpdate.getUpdateState().name()));
                model.apiVersion = (bridgeVersion == null ? "NA" : bridgeVersion.getCLIPVersion());
                model.dataStoreVersion = (bridgeVersion == null ? "NA" : bridgeVersion.getDatastoreVersion());
            }

            BridgeNetworkConfiguration networkConfig = config.getNetworkConfiguration();
            if (networkConfig != null) {
                model.ip = networkConfig.getIpAddress();
                model.mac = networkConfig.getMac();
                model.netmask = networkConfig.getNetmask();
                model.gateway = networkConfig.getGateway();
                // The Zigbee channel is turned into text by string concatenation.
                model.zigbee = "" + networkConfig.getZigbeeChannel();
                // Proxy fields are fixed values, not read from the configuration.
                model.proxyAddress = "NA";
                model.proxyPort = 0;
            }

            BridgePortalConfiguration portalConfig = config.getPortalConfiguration();
            if (portalConfig != null) {
                PortalConnectionState portalConnection = portalConfig.getPortalConnection();
                // portalConnection is the enum name, or empty when no connection state is
                // reported.
                model.portalConnection = portalConnection == null ? "" : portalConnection.name();
                // A null Boolean is mapped to false instead of being unboxed, which would throw.
                model.portalServices = (portalConfig.getPortalServices() == null ? false : portalConfig.getPortalServices());
                // DHCP comes from the network configuration but is only written inside the portal
                // block, so it stays unset when the portal configuration is missing.
                model.dhcp = (networkConfig == null || networkConfig.getDhcp() == null ? false : networkConfig.getDhcp());
            }
        }

        return model;
    }

    public static HeartbeatModel getHeartbeatModel() {
        HeartbeatModel model = new HeartbeatModel();
        BaseApplication.getAppContext();

        model.version = 2;
        model.subversion = 1;
        // Connection state is read live from the connection manager each time a heartbeat is
        // built.
        model.isConnected = BridgeConnectionManager.getInstance().isConnected();
        model.isProUser = PaymentManager.startSetup().createSkuDetailsListener();
        model.theme = Connectivity.getCurrentThemeName();

        return model;
    }

    /**
     * The store's group list is iterated without a null check. A mapping exception is printed and
     * the half-filled model is still added, so the result has one entry per group.
     */
    public static GroupModeList getGroupModeList() {
        BridgeDataManager storeManager = BridgeConnectionManager.getInstance().getResourceStore();
        List<LightGroup> actualGroups = storeManager.getLightGroups();
        ArrayList<GroupModel> planetaryGroups = new ArrayList<>();

        for (LightGroup actualGroup : actualGroups) {
            GroupModel currentModel = new GroupModel();

            try {
                mapGroup(currentModel, actualGroup);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            planetaryGroups.add(currentModel);
        }

        return new GroupModeList(planetaryGroups);
    }

    /**
     * Any null along these chains, such as a group without a room type, throws; getGroupModeList
     * catches it after the earlier fields are already set.
     */
    public static void mapGroup(GroupModel currentModel, LightGroup actualGroup) {
        currentModel.name = actualGroup.getName();
        currentModel.onCount = actualGroup.countLightsOn();
        currentModel.icon = actualGroup.getRoomType().getName();
        currentModel.id = actualGroup.getId();
        // lightIds holds the list's toString text rather than a structured list, and numOfLights
        // holds its size.
        currentModel.lightIds = actualGroup.getLightIds().toString();
        currentModel.numOfLights = actualGroup.getLightIds().size();
        currentModel.numOfScenes = 0;
        currentModel.recycle = actualGroup.isRecyclable();
        currentModel.type = actualGroup.getGroupTypeName();
    }

    /**
     * Follows the same per-item pattern as groups: there is no null check on the visible-light
     * list, and each failed mapping still adds a partly filled model.
     */
    public static LightModelList getLightModelList() {
        BridgeDataManager storeManager = BridgeConnectionManager.getInstance().getResourceStore();
        List<Light> actualLights = storeManager.getVisibleLights();
        ArrayList<LightModel> planetaryLights = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (Light actualLight : actualLights) {
            LightModel currentModel = new LightModel();

            try {
                mapLight(currentModel, actualLight, sdf);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            planetaryLights.add(currentModel);
        }

        return new LightModelList(planetaryLights);
    }

    public static void mapLight(LightModel currentModel, Light actualLight, DateFormat format) {
        currentModel.name = actualLight.getName();
        currentModel.uniqueId = actualLight.getId();
        currentModel.isOn = actualLight.isSwitchedOn();
        currentModel.isReachable = actualLight.isReachable();
        currentModel.bri = actualLight.getBrightness();
        currentModel.ct = actualLight.getColorTemperature2();

        int[] colors = actualLight.getColorRgb();
        // Formats the first three entries as two-digit lowercase hex, so {255, 128, 0} gives
        // "#ff8000"; an array shorter than three throws, which the caller catches.
        currentModel.rgb = String.format("#%02x%02x%02x", colors[0], colors[1], colors[2]);

        LightState state = actualLight.buildState();
        // colorMode stays unset when no state can be built, and becomes empty when the mode itself
        // is null.
        if (state != null) {
            currentModel.colorMode = state.getColormode() == null ? "" : state.getColormode().name();
        }

        LightConfiguration config = actualLight.getPoint().getLightConfiguration();
        // Type, model id and software version are only read when a light configuration exists.
        if (config != null) {
            // type is the light type's enum name, or empty when the type is null; modelId also
            // falls back to an empty string, but swVersion is copied without a fallback.
            currentModel.type = actualLight.getPoint().getLightType() == null ? "" : actualLight.getPoint().getLightType().name();
            currentModel.modelId = config.getModelIdentifier() == null ? "" : config.getModelIdentifier();
            currentModel.swVersion = config.getSwVersion();
        }

        DeviceInfo dInfo = actualLight.getPoint().getInfo();
        // Product details are only filled when device info exists; manufacturer and capabilities
        // fall back to empty strings.
        if (dInfo != null) {
            currentModel.productName = dInfo.getProductName();
            currentModel.friendlyName = dInfo.getFriendlyName();
            currentModel.manufacturer = dInfo.getManufacturer() == null ? "" : dInfo.getManufacturer().getManufacturer();
            // capabilities is the toString text of the supported feature collection.
            currentModel.capabilities = dInfo.getSupportedFeatures() == null ? "" : dInfo.getSupportedFeatures().toString();
        }

        DeviceSoftwareUpdate swUpdate = actualLight.getPoint().getDeviceSoftwareUpdate();
        // swUpdateState and swLastInstall are left unset when the device has no update record.
        if (swUpdate != null) {
            currentModel.swUpdateState = swUpdate.getUpdateState() == null ? "" : swUpdate.getUpdateState().name();
            // The last-install time uses the caller's formatter, "yyyy-MM-dd HH:mm:ss" in
            // getLightModelList.
            currentModel.swLastInstall = swUpdate.getLastInstall() == null ? "" : format.format(swUpdate.getLastInstall());
        }
    }

    /**
     * A null scene list gives an empty SceneModelList instead of null; each scene's mapping
     * failure is printed and its partial model kept.
     */
    public static SceneModelList getSceneModelList() {
        BridgeDataManager storeManager = BridgeConnectionManager.getInstance().getResourceStore();
        SceneModelList sceneModelList;
        List<SceneInfo> actualScenes = storeManager.getScenes();

        if (actualScenes == null) {
            sceneModelList = new SceneModelList(new ArrayList<>());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ArrayList<SceneModel> sceneModels = new ArrayList<>();

            for (SceneInfo actualScene : actualScenes) {
                SceneModel currentModel = new SceneModel();

                try {
                    mapScene(actualScene, currentModel, sdf);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                sceneModels.add(currentModel);
            }

            sceneModelList = new SceneModelList(sceneModels);
        }


        return sceneModelList;
    }

    private static void mapScene(SceneInfo actualScene, SceneModel currentModel, DateFormat format) {
        // A null id is replaced by "N.A", unlike the other lists, which copy ids as they are.
        currentModel.identifier = actualScene.getId() == null ? "N.A" : actualScene.getId();
        currentModel.name = actualScene.getName();
        Date tempDate = actualScene.getLastUpdated();
        // Without a last-updated date, the field stays unset.
        if (tempDate != null) {
            currentModel.lastUpdated = format.format(tempDate);
        }
        currentModel.locked = actualScene.isLocked();
        currentModel.recycle = actualScene.isRecycle();
        currentModel.version = actualScene.getVersion();
        currentModel.transitionTime = actualScene.getTransitionTime();

        List<LightSetting> actualLights = actualScene.getLightSettings();
        // lightModels is always a new list, so a scene with no light settings maps to an empty
        // list, never null; a null settings list throws at isEmpty and is caught by
        // getSceneModelList.
        currentModel.lightModels = new ArrayList<>();

        if (!actualLights.isEmpty()) {

            for (LightSetting actualLight : actualLights) {
                SceneLightModel currentLightModel = new SceneLightModel();
                // Each light setting becomes its own SceneLightModel, in the order of the
                // settings.
                ModelMapper.mapSceneLight(actualLight, currentLightModel);

                currentModel.lightModels.add(currentLightModel);
            }
        }
    }

    private static void mapSceneLight(LightSetting actualLight, SceneLightModel sceneLightModel) {
        sceneLightModel.bri = actualLight.getBrightness();
        sceneLightModel.ct = actualLight.getColorTemp();
        sceneLightModel.id = actualLight.getLightId();
        sceneLightModel.isOn = actualLight.isOn();

        // Expects at least three entries, read as red, green and blue in that order.
        int[] rgb = actualLight.getRgb();
        sceneLightModel.r = rgb[0];
        sceneLightModel.g = rgb[1];
        sceneLightModel.b = rgb[2];
    }

    /**
     * Mirrors getSceneModelList: null gives an empty list, and each failing schedule still
     * contributes its partial model.
     */
    public static ScheduleModelList getScheduleModelList() {
        BridgeDataManager storeManager = BridgeConnectionManager.getInstance().getResourceStore();
        ScheduleModelList planetaryList;
        List<ScheduleInfo> actualSchedules = storeManager.getSchedules();

        if (actualSchedules == null) {
            planetaryList = new ScheduleModelList(new ArrayList<>());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ArrayList<ScheduleModel> planetaryModels = new ArrayList<>();

            for (ScheduleInfo actualSchedule : actualSchedules) {
                ScheduleModel currentPlanetaryModel = new ScheduleModel();

                try {
                    mapSchedule(currentPlanetaryModel, actualSchedule, sdf);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                planetaryModels.add(currentPlanetaryModel);
            }

            planetaryList = new ScheduleModelList(planetaryModels);
        }

        return planetaryList;
    }

    private static void mapSchedule(ScheduleModel currentPlanetaryModel, ScheduleInfo actualSchedule, DateFormat sdf) {
        currentPlanetaryModel.name = actualSchedule.getName();
        currentPlanetaryModel.id = actualSchedule.getId();
        currentPlanetaryModel.description = actualSchedule.getDescription();
        currentPlanetaryModel.autoDelete = actualSchedule.isAutoDelete();

        Date tempDate = actualSchedule.getCreationTime();
        // createdTime and time are only written for non-null dates, so missing dates stay unset in
        // the model.
        if (tempDate != null) {
            currentPlanetaryModel.createdTime = sdf.format(tempDate);
        }

        // timePatternType takes getUtcTimeType, while time below uses the local start date.
        currentPlanetaryModel.timePatternType = actualSchedule.getUtcTimeType();
        currentPlanetaryModel.recycle = actualSchedule.isRecycle();

        currentPlanetaryModel.status = actualSchedule.getStatus();

        tempDate = actualSchedule.getLocalStartDate();
        if (tempDate != null) {
            currentPlanetaryModel.time = sdf.format(tempDate);
        }
    }

    /**
     * Sensors follow the same rule: null gives an empty list, and each mapping failure keeps its
     * partial model.
     */
    public static SensorModelList getSensorModelList() {
        List<SensorInfo> actualSensors = BridgeConnectionManager.getInstance().getResourceStore().getSensors();
        SensorModelList sensorModels;

        if (actualSensors != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ArrayList<SensorModel> tempModels = new ArrayList<>();

            for (SensorInfo sensor : actualSensors) {
                SensorModel model = new SensorModel();
                try {
                    mapSensor(model, sensor, sdf);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                tempModels.add(model);
            }

            sensorModels = new SensorModelList(tempModels);
        } else {
            sensorModels = new SensorModelList(new ArrayList<>());
        }


        return sensorModels;
    }

    private static void mapSensor(SensorModel model, SensorInfo sensor, DateFormat sdf) {
        model.identifier = sensor.getId();
        model.isOn = sensor.isOn();
        model.isReachable = sensor.isReachable();

        Date tempDate = sensor.getLastUpdated2();
        // lastUpdated is formatted with the shared formatter and left unset when the date is null.
        if (tempDate != null) {
            model.lastUpdated = sdf.format(tempDate);
        }

        model.manuName = sensor.getManufacturerName2();
        model.modelId = sensor.getModelId();
        model.name = sensor.getName();
        model.recycle = sensor.isRecycle();
        model.status = sensor.getStateText();
        // swVerison receives the update state text, and below, parentId and parenName receive the
        // label and the note.
        model.swVerison = sensor.getUpdateStateText();
        model.type = sensor.getSensorType();
        model.uniqueId = sensor.getUniqueId();
        model.parentId = sensor.getLabel();
        model.parenName = sensor.getNote();
    }

    /**
     * Unlike the list builders above, rules are mapped without a try/catch, so one exception from
     * mapRule aborts the whole call instead of keeping a partial model.
     */
    public static RuleModelList getRuleModelList() {
        BridgeDataManager storeManager = BridgeConnectionManager.getInstance().getResourceStore();
        List<RuleInfo> ruleInfos = storeManager.getRules();
        RuleModelList ruleModelList;

        if (ruleInfos != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ArrayList<RuleModel> tempList = new ArrayList<>();

            for (RuleInfo ruleInfo : ruleInfos) {
                RuleModel model = new RuleModel();
                mapRule(model, ruleInfo, sdf);
                tempList.add(model);
            }

            ruleModelList = new RuleModelList(tempList);
        } else {
            ruleModelList = new RuleModelList(new ArrayList<>());
        }

        return ruleModelList;
    }

    private static void mapRule(RuleModel model, RuleInfo actual, DateFormat sdf) {
        model.name = actual.getName();
        model.actionsCount = actual.getActionCount();
        model.actions = actual.getActionsText();
        model.conditionsCount = actual.getConditionCount();
        model.conditions = actual.getConditionsText();
        model.owner = actual.getOwner();
        model.status = actual.getStatus();
        model.recycle = actual.isRecycle();
        model.identifier = actual.getId();
        Date tempDate = actual.getLastTriggered();
        // lastTriggered and created stay unset when the rule has no such date.
        if (tempDate != null) {
            model.lastTriggered = sdf.format(tempDate);
        }

        model.triggeredCount = actual.getTimesTriggered();

        tempDate = actual.getCreated();
        if (tempDate != null) {
            model.created = sdf.format(tempDate);
        }
    }

    /**
     * Resource links also have no per-item catch, and their mapping uses no dates, so no formatter
     * is created.
     */
    public static ResourceLinkModelList getResourceLinkModelList() {
        BridgeDataManager storeManager = BridgeConnectionManager.getInstance().getResourceStore();
        List<ResourceLinkInfo> links = storeManager.getResourceLinks();
        ResourceLinkModelList linkModelList;

        if (links != null) {
            ArrayList<ResourceLinkModel> tempList = new ArrayList<>();

            for (ResourceLinkInfo link : links) {
                ResourceLinkModel model = new ResourceLinkModel();
                mapResourceLink(model, link);
                tempList.add(model);
            }

            linkModelList = new ResourceLinkModelList(tempList);
        } else {
            linkModelList = new ResourceLinkModelList(new ArrayList<>());
        }

        return linkModelList;
    }

    private static void mapResourceLink(ResourceLinkModel model, ResourceLinkInfo actual) {
        model.identifier = actual.getId();
        model.name = actual.getName();
        model.classId = actual.getClassId();
        model.description = actual.getDescription();
        model.owner = actual.getOwner();
        model.recycle = actual.isRecycle();
        model.type = actual.getResourceLinkType();
        model.linkCount = actual.getLinkCount();
        model.links = actual.getLinksText();
    }
}
