/* Stand-in for the bridge SDK's BridgeDiscoveryResult (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.discovery;

public class BridgeDiscoveryResult {
    private final String uniqueId;
    private final String ip;

    public BridgeDiscoveryResult(String uniqueId, String ip) {
        this.uniqueId = uniqueId;
        this.ip = ip;
    }

    public String getUniqueID() {
        return uniqueId;
    }

    public String getIP() {
        return ip;
    }

    @Override
    public String toString() {
        return uniqueId + "@" + ip;
    }
}
