/* Stand-in for the bridge SDK's Group (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.internal.Clip;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Group extends BridgeResource {
    private static final String[] TYPES = {"", "LightGroup", "Room", "Luminaire", "LightSource", "Entertainment", "Zone"};

    private GroupType groupType;
    private List<String> lightIds = new ArrayList<>();
    private String modelId;
    private Boolean recycle;
    private String roomClass;
    private LightState action;

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public List<String> getLightIds() {
        return lightIds;
    }

    public void addLight(LightPoint light) {
        if (!lightIds.contains(light.getIdentifier())) {
            lightIds.add(light.getIdentifier());
        }
    }

    public void removeLight(LightPoint light) {
        removeLightId(light.getIdentifier());
    }

    public void removeLightId(String lightId) {
        lightIds.remove(lightId);
    }

    public String getModelId() {
        return modelId;
    }

    public Boolean getRecycle() {
        return recycle;
    }

    public LightState getAction() {
        return action;
    }

    /** Sends the state to every light of the group at once (the bridge's group action). */
    public void apply(LightState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback callback) {
        Sdk.request(bridge, allowedConnectionType, callback, BridgeStateCacheType.LIGHTS_AND_GROUPS,
                "PUT", "/groups/" + identifier + "/action", Clip.lightState(state, null));
    }

    @Override
    public DomainType getType() {
        return DomainType.GROUP;
    }

    @Override
    public String getClipPath() {
        return "/groups";
    }

    @Override
    public void fromClip(JSONObject clip, BridgeState state) {
        name = Json.string(clip, "name");
        String type = clip.optString("type");
        groupType = GroupType.UNKNOWN;
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) groupType = GroupType.fromValue(i);
        }
        lightIds = Json.strings(clip.optJSONArray("lights"));
        modelId = Json.string(clip, "modelid");
        recycle = Json.bool(clip, "recycle");
        roomClass = Json.string(clip, "class");
        action = Clip.lightState(clip.optJSONObject("action"), null, null);
    }

    @Override
    public JSONObject toClip() {
        String type = groupType == null || groupType == GroupType.UNKNOWN ? null : TYPES[groupType.getValue()];
        return Json.object("name", name, "lights", new JSONArray(lightIds), "type", type,
                "class", groupType == GroupType.ROOM && roomClass == null ? "Other" : roomClass, "recycle", recycle);
    }
}
