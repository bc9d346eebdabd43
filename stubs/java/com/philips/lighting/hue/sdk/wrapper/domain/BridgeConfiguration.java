/* Stand-in for the bridge SDK's BridgeConfiguration (read from the bridge's /config) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.PortalConnectionState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.timepattern.TimePattern;
import com.philips.lighting.hue.sdk.wrapper.internal.Json;

import org.json.JSONObject;

public class BridgeConfiguration {
    private String name;
    private String modelId;
    private String swVersion;
    private String uniqueId;
    private BridgeNetworkConfiguration network;
    private BridgePortalConfiguration portal;
    private BridgeTimeConfiguration time;
    private BridgeVersion version;
    private SystemSoftwareUpdate softwareUpdate;

    public BridgeConfiguration() {
    }

    public BridgeConfiguration(JSONObject c) {
        name = c.optString("name", null);
        modelId = c.optString("modelid", null);
        swVersion = c.optString("swversion", null);
        uniqueId = c.optString("bridgeid", null);
        network = new BridgeNetworkConfiguration(c.optString("ipaddress", null), c.optString("mac", null), c.optString("netmask", null),
                c.optString("gateway", null), Json.bool(c, "dhcp"), Json.integer(c, "zigbeechannel"));
        portal = new BridgePortalConfiguration(Json.bool(c, "portalservices"),
                "connected".equals(c.optString("portalconnection")) ? PortalConnectionState.CONNECTED : PortalConnectionState.DISCONNECTED);
        time = new BridgeTimeConfiguration(c.optString("timezone", null), TimePattern.parse(c.optString("localtime", null)));
        version = new BridgeVersion(c.optString("apiversion", null), c.optString("datastoreversion", null));
        JSONObject update = c.optJSONObject("swupdate2");
        softwareUpdate = new SystemSoftwareUpdate(swVersion, update == null ? null : update.optString("state", null));
    }

    public JSONObject toClip() {
        return Json.object("name", name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelIdentifier() {
        return modelId;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getUniqueIdentifier() {
        return uniqueId;
    }

    public BridgeNetworkConfiguration getNetworkConfiguration() {
        return network;
    }

    public BridgePortalConfiguration getPortalConfiguration() {
        return portal;
    }

    public BridgeTimeConfiguration getTimeConfiguration() {
        return time;
    }

    public BridgeVersion getVersion() {
        return version;
    }

    public SystemSoftwareUpdate getSystemSoftwareUpdate() {
        return softwareUpdate;
    }
}
