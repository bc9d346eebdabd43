/*
 * Sends write requests to the connected bridge: renaming it, deleting a device and deleting a
 * resource. Each method checks the connection first and returns false without sending anything
 * when not connected. True only means the request was issued; the outcome reaches the caller's
 * callback through wrapCallback from BridgeRequest.
 */
package com.torvalix.bridge2;

import com.philips.lighting.hue.sdk.wrapper.domain.BridgeConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.BridgeResource;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;

public class BridgeInteractionManager extends BridgeRequest {
    public BridgeInteractionManager(BridgeConnectionListener connectionListener, BridgeStateListener stateListener) {
        super(connectionListener, stateListener);
    }

    @Override
    protected String getTag() {
        return "BridgeInteractionManager";
    }

    public boolean updateName(String name, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            // Only the name is set on this new configuration object.
            BridgeConfiguration config = new BridgeConfiguration();
            config.setName(name);
            // Only the rename passes a connection type; the deletes below do not.
            bridgeManager.getBridge().updateConfiguration(config, getConnectionType(), wrapCallback(callback));
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteDevice2(Device device, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            // Runs on the bridge held by bridgeManager at call time.
            bridgeManager.getBridge().deleteDevice(device, wrapCallback(callback));
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteBridgeResource(BridgeResource resource, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            bridgeManager.getBridge().deleteResource(resource, wrapCallback(callback));
            return true;
        }
        return false;
    }
}
