/* Stand-in for the bridge SDK's BridgeConnectionProvider (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;

public final class BridgeConnectionProvider {
    private BridgeConnectionProvider() {
    }

    /** A connection of the kind the options describe, not yet added to the bridge. */
    public static BridgeConnection getBridgeConnection(BridgeConnectionOptions options, Bridge bridge) {
        BridgeConnection connection = options instanceof RemoteBridgeConnectionOptions
                ? new RemoteBridgeConnection((RemoteBridgeConnectionOptions) options)
                : new LocalBridgeConnection((LocalBridgeConnectionOptions) options);
        connection.setBridge(bridge);
        return connection;
    }
}
