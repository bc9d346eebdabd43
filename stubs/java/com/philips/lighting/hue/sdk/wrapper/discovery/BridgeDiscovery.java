/* Stand-in for the bridge SDK's BridgeDiscovery (finds the bridges that answer on this network) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.discovery;

import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import java.util.ArrayList;
import java.util.List;

import standin.bridge.BridgeDevice;

public class BridgeDiscovery {
    /** How long a search listens for bridges before it reports (setting norrimex.sdk.discovery.ms). */
    private static final long DURATION = Long.getLong("norrimex.sdk.discovery.ms", 1000);

    public void search(final BridgeDiscoveryCallback callback) {
        Sdk.schedule(new Runnable() {
            @Override
            public void run() {
                List<BridgeDiscoveryResult> results = new ArrayList<>();
                for (BridgeDevice device : BridgeDevice.discoverable()) {
                    results.add(new BridgeDiscoveryResult(device.getId(), device.getIp()));
                }
                callback.onFinished(results, ReturnCode.SUCCESS);
            }
        }, DURATION);
    }
}
