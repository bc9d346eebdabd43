/* Stand-in for the bridge SDK's ResourceLink (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainObject;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ResourceLink extends BridgeResource {
    private String description;
    private Integer classId;
    private String owner;
    private Boolean recycle;
    private ResourceLinkType resourceLinkType;
    private List<DomainObject> links = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getClassId() {
        return classId;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public String getOwner() {
        return owner;
    }

    public Boolean getRecycle() {
        return recycle;
    }

    public ResourceLinkType getResourceLinkType() {
        return resourceLinkType;
    }

    public void setResourceLinkType(ResourceLinkType resourceLinkType) {
        this.resourceLinkType = resourceLinkType;
    }

    public List<DomainObject> getLinks() {
        return links;
    }

    public void addLink(DomainObject link) {
        links.add(link);
    }

    @Override
    public DomainType getType() {
        return DomainType.RESOURCE_LINK;
    }

    @Override
    public String getClipPath() {
        return "/resourcelinks";
    }

    @Override
    public void fromClip(JSONObject clip, BridgeState state) {
        name = Json.string(clip, "name");
        description = Json.string(clip, "description");
        classId = Json.integer(clip, "classid");
        owner = Json.string(clip, "owner");
        recycle = Json.bool(clip, "recycle");
        resourceLinkType = "Link".equals(clip.optString("type")) ? ResourceLinkType.LINK : ResourceLinkType.UNKNOWN;
        links = new ArrayList<>();
        for (String path : Json.strings(clip.optJSONArray("links"))) {
            DomainObject link = state.find(path);
            if (link != null) {
                links.add(link);
            }
        }
    }

    @Override
    public JSONObject toClip() {
        JSONArray paths = new JSONArray();
        for (DomainObject link : links) {
            paths.put(Sdk.path(link));
        }
        return Json.object("name", name, "description", description, "classid", classId, "recycle", recycle,
                "type", resourceLinkType == ResourceLinkType.LINK ? "Link" : null, "links", paths);
    }
}
