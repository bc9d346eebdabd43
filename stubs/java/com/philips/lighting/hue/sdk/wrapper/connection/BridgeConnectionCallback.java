/* Stand-in for the bridge SDK's BridgeConnectionCallback (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.HueError;

import java.util.List;

public abstract class BridgeConnectionCallback {
    public abstract void onConnectionEvent(BridgeConnection connection, ConnectionEvent event);

    public abstract void onConnectionError(BridgeConnection connection, List<HueError> errors);
}
