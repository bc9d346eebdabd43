/* Stand-in for the bridge SDK's BridgePortalConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.PortalConnectionState;

public class BridgePortalConfiguration {
    private final Boolean portalServices;
    private final PortalConnectionState portalConnection;

    public BridgePortalConfiguration(Boolean portalServices, PortalConnectionState portalConnection) {
        this.portalServices = portalServices;
        this.portalConnection = portalConnection;
    }

    public Boolean getPortalServices() {
        return portalServices;
    }

    public PortalConnectionState getPortalConnection() {
        return portalConnection;
    }
}
