/* Stand-in for the bridge SDK's Scene (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.internal.Clip;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Scene extends BridgeResource {
    private List<String> lightIds = new ArrayList<>();
    private JSONObject lightStates;
    private String owner;
    private String groupId;
    private Boolean locked;
    private Boolean recycle;
    private Integer version;
    private Date lastUpdated;

    /** The scene's lights, each with the state the scene gives it once the scene has been fetched. */
    public List<LightPoint> getLights() {
        List<LightPoint> lights = new ArrayList<>();
        long session = bridge == null ? 0 : bridge.getSessionKey();
        for (String id : lightIds) {
            JSONObject state = lightStates == null ? null : lightStates.optJSONObject(id);
            lights.add(new LightPoint(session, id, state == null ? null : Clip.lightState(state, null, null)));
        }
        return lights;
    }

    public Integer getTransitionTime() {
        JSONObject first = lightStates == null || lightIds.isEmpty() ? null : lightStates.optJSONObject(lightIds.get(0));
        return Json.integer(first, "transitiontime");
    }

    public Boolean getLocked() {
        return locked;
    }

    public Boolean getRecycle() {
        return recycle;
    }

    public Integer getVersion() {
        return version;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getOwner() {
        return owner;
    }

    /** Recalls the scene on all of its lights. */
    public void recall(BridgeResponseCallback callback) {
        Sdk.request(bridge, BridgeConnectionType.LOCAL_REMOTE, callback, BridgeStateCacheType.LIGHTS_AND_GROUPS,
                "PUT", "/groups/" + (groupId == null ? "0" : groupId) + "/action", Json.object("scene", identifier));
    }

    /** Reads the scene with its light states from the bridge. */
    public void fetch(BridgeConnectionType allowedConnectionType, BridgeResponseCallback callback) {
        Sdk.fetch(bridge, allowedConnectionType, "/scenes/" + identifier, new Sdk.Apply() {
            @Override
            public void apply(JSONObject clip) {
                fromClip(clip, null);
            }
        }, callback);
    }

    @Override
    public DomainType getType() {
        return DomainType.SCENE;
    }

    @Override
    public String getClipPath() {
        return "/scenes";
    }

    @Override
    public void fromClip(JSONObject clip, BridgeState state) {
        name = Json.string(clip, "name");
        lightIds = Json.strings(clip.optJSONArray("lights"));
        if (clip.has("lightstates")) {
            lightStates = clip.optJSONObject("lightstates");
        }
        owner = Json.string(clip, "owner");
        groupId = Json.string(clip, "group");
        locked = Json.bool(clip, "locked");
        recycle = Json.bool(clip, "recycle");
        version = Json.integer(clip, "version");
        lastUpdated = Json.date(clip, "lastupdated");
    }

    @Override
    public JSONObject toClip() {
        return Json.object("name", name, "lights", new JSONArray(lightIds), "recycle", recycle, "lightstates", lightStates);
    }
}
