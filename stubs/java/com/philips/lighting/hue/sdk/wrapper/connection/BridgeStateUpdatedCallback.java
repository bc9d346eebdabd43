/* Stand-in for the bridge SDK's BridgeStateUpdatedCallback (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;

public abstract class BridgeStateUpdatedCallback {
    public abstract void onBridgeStateUpdated(Bridge bridge, BridgeStateUpdatedEvent event);
}
