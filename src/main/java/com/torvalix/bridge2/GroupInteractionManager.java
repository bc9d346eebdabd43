/*
 * Sends group changes to the bridge: applying a light state, removing a light, updating, saving,
 * creating and deleting groups. Each method checks the connection first and, when disconnected,
 * returns false without calling the callback; otherwise it returns true once the request is
 * issued. Before issuing a request most methods call stateStore.syncAfterLightAndGroupCallback,
 * while applyGroupState does so only when sync is true and also sets the broadcast flag for
 * "group_state_updated".
 */
package com.torvalix.bridge2;

import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;
import com.torvalix.common.manager.EventLogger;

public class GroupInteractionManager extends BridgeRequest {

    /**
     * Kept here as well as passed to super because these methods call
     * syncAfterLightAndGroupCallback and setBroadcast on it.
     */
    private BridgeStateListener stateStore;

    public GroupInteractionManager(BridgeConnectionListener bridgeManager, BridgeStateListener stateStore) {
        super(bridgeManager, stateStore);
        this.stateStore = stateStore;
    }

    /**
     * sync and broadcast act independently, so sync=false with broadcast=true skips the sync call
     * but still sets the broadcast. Both are set before group.apply so they are in place before
     * the request goes out.
     */
    public boolean applyGroupState(final Group group, LightState lightState, final BridgeOperationCallback callback, boolean sync, boolean broadcast) {
        if (bridgeManager.isConnected()) {
            if (sync) {
                stateStore.syncAfterLightAndGroupCallback();
            }
            stateStore.setBroadcast(broadcast, "group_state_updated");
            group.apply(lightState, getConnectionType(), wrapCallback(callback));
            return true;
        } else {
            return false;
        }
    }

    public boolean removeLightFromGroup(final Group group, String light, final BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            // The light id is removed from the local Group first, and updateResource then sends
            // the changed group. When disconnected, the check comes first, so the local group is
            // left unchanged.
            group.removeLightId(light);
            stateStore.syncAfterLightAndGroupCallback();
            bridgeManager.getBridge().updateResource(group, getConnectionType(), wrapCallback(callback));
            return true;
        } else {
            return false;
        }
    }

    public boolean updateGroup(Group group, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            stateStore.syncAfterLightAndGroupCallback();
            bridgeManager.getBridge().updateResource(group, getConnectionType(), wrapCallback(callback));
            return true;
        }
        return false;
    }

    /**
     * Does the same as updateGroup: it syncs and then sends updateResource.
     */
    public boolean saveGroup(final Group group, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            stateStore.syncAfterLightAndGroupCallback();
            bridgeManager.getBridge().updateResource(group, getConnectionType(), wrapCallback(callback));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getTag() {
        return "GroupInteractionManager";
    }

    public boolean createGroup(Group group, final BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            stateStore.syncAfterLightAndGroupCallback();
            bridgeManager.getBridge().createResource(group, getConnectionType(), wrapCallback(callback));
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteGroup(Group group, final BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            stateStore.syncAfterLightAndGroupCallback();
            // The event is broadcast before the delete request is sent, so it fires whether or not
            // the deletion later succeeds.
            EventLogger.sendBroadcast("group_deleted", "GroupInteractionManager");
            bridgeManager.getBridge().deleteResource(group, getConnectionType(), wrapCallback(callback));
            return true;
        } else {
            return false;
        }
    }
}
