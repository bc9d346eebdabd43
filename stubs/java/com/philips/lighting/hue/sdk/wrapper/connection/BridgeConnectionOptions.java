/* Stand-in for the bridge SDK's BridgeConnectionOptions (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

public class BridgeConnectionOptions {
    private int requestTimeout = 8;

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int seconds) {
        this.requestTimeout = seconds;
    }
}
