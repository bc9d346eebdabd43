/* Stand-in for the bridge SDK's BridgeVersion (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

public class BridgeVersion {
    private final String clipVersion;
    private final String datastoreVersion;

    public BridgeVersion(String clipVersion, String datastoreVersion) {
        this.clipVersion = clipVersion;
        this.datastoreVersion = datastoreVersion;
    }

    public String getCLIPVersion() {
        return clipVersion;
    }

    public String getDatastoreVersion() {
        return datastoreVersion;
    }
}
