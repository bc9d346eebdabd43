/* Stand-in for the bridge SDK's BridgeResource (base of groups, scenes, schedules, rules and resource links) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.BridgeState;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainObject;

import org.json.JSONObject;

public abstract class BridgeResource implements DomainObject {
    protected String identifier;
    protected String name;
    protected Bridge bridge;

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    /** The bridge's collection for this kind, e.g. "/groups". */
    public abstract String getClipPath();

    /** Takes over what the bridge reports for this resource; links resolve through the cache. */
    public abstract void fromClip(JSONObject clip, BridgeState state);

    /** The body that creates or updates this resource on the bridge. */
    public abstract JSONObject toClip();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + identifier + " " + name;
    }
}
