/* Stand-in for the bridge SDK's BridgeDiscoveryCallback (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.discovery;

import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;

import java.util.List;

public abstract class BridgeDiscoveryCallback {
    public abstract void onFinished(List<BridgeDiscoveryResult> results, ReturnCode returnCode);
}
