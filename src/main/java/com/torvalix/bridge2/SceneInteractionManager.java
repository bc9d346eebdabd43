/*
 * Sends scene deletes and recalls to the connected bridge and returns false without sending
 * anything when there is no connection. Recall goes through a private helper whose callback logs
 * the result, triggers a full state sync and deletes the scene afterwards when asked to. The
 * public recall never asks for deletion.
 */
package com.torvalix.bridge2;

import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;
import com.torvalix.common.Logger;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;

import java.util.Map;

/**
 * <p>
 * Scene Interaction
 * </p>
 */
public class SceneInteractionManager extends BridgeRequest {

    public SceneInteractionManager(BridgeConnectionListener bridgeConnectionListener, BridgeStateListener stateNotifier) {
        super(bridgeConnectionListener, stateNotifier);
    }

    @Override
    protected String getTag() {
        return "SceneInteractionManager";
    }



    public boolean deleteScene(Scene scene) {
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            // The outcome goes to a no-op callback, so the return value says only whether the
            // request was sent.
            bridgeManager.getBridge().deleteResource(scene, getConnectionType(), wrapCallback(NO_OP_CALLBACK));
        }
        return connected;
    }

    public boolean recallScene(Scene scene) {
        return recallSceneInternal(scene, false);
    }

    /**
     * deleteAfter is read only once the recall callback runs, so any deletion is sent after the
     * recall result arrives.
     */
    private boolean recallSceneInternal(final Scene scene, final boolean deleteAfter) {
        boolean connected = bridgeManager.isConnected();
        if(connected) {
            scene.recall(wrapCallback(new BridgeOperationCallback() {
                @Override
                public void onResult(boolean success, int responseCode, Map<String, String> errorDescription) {
                    Logger.debug(getTag(), "Scene Recall status " + success + " scene id " + scene.getIdentifier());
                    // The sync runs whether the recall succeeded or failed.
                    syncFullState();
                    if (deleteAfter) {
                        deleteScene(scene);
                    }
                }

                @Override
                public void onUiResult(boolean success, int responseCode, Map<String, String> errorDescription) {

                }

                @Override
                public void onComplete() {
                    BridgeCallbackHelper.notifyComplete(this);
                }
            }));
        }
        return connected;
    }

}
