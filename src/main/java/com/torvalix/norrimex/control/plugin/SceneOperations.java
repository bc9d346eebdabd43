/*
 * Carries out plugin scene requests against the bridge's resource store. handleRequest looks up
 * the scene by the request's data identifier and returns a failure message when it is missing.
 * Otherwise it dispatches on the command to recall, delete or an unknown-operation failure, and
 * every return path carries the request code set first. applySceneToGroup pairs a SceneManager
 * scene with a store group and applies it, only logging when either lookup fails.
 */
package com.torvalix.norrimex.control.plugin;

import android.os.Parcelable;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.NorriMexSceneModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.SceneInfo;
import com.torvalix.bridge.setup.LightIconMapper;
import com.torvalix.common.Logger;
import com.torvalix.norrimex.application.NorriMexApplication;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.factory.SceneManager;

public class SceneOperations {

    public static Response<Parcelable> handleRequest(Request<Parcelable> request) {
        Response<Parcelable> response = new Response<>();
        response.setRequestCode(request.requestCode);
        final String dataIdentifier = request.dataIdentifier;
        // A null result rejects every command before the switch runs, so an unknown command for a
        // missing scene reports "Scene does not exist" rather than UNKNOWN_REQUEST.
        SceneInfo info = BridgeConnectionManager.getInstance().getResourceStore().getScene(dataIdentifier);
        //Validate data
        if (info == null) {
            response.setSuccess(false);
            response.setData(new GenericModel("Scene does not exist"));
            Logger.warn("SceneOperationsUtil", "Scene Recall requested but scene is null for "
                    + dataIdentifier);
            return response;
        }
        switch (request.command) {
            case PluginConstants.SCENE_OP_RECALL:
                recallScene(response, info);
                break;
            case PluginConstants.SCENE_OP_DELETE:
                deleteScene(response, info);
                break;
            default:
                failUnknownOperation(response);
                break;
        }

        return response;
    }

    /**
     * Success is set before delete is called, so the response reports true whatever delete does
     * afterwards, unless it throws; recallScene works the same way.
     */
    private static void deleteScene(Response<Parcelable> response, SceneInfo info) {
        response.setSuccess(true);
        info.delete();
    }

    private static void recallScene(Response<Parcelable> response, SceneInfo info) {
        response.setSuccess(true);
        info.recall();
    }

    private static void failUnknownOperation(Response<Parcelable> response) {
        response.setSuccess(false).setResponseCode(PluginConstants.UNKNOWN_REQUEST).setData(new GenericModel("Unknown Scene operation Request, Contact Developer"));
    }

    public static void applySceneToGroup(NorriMexSceneModel data) {
        Scene2 scene = SceneManager.getInstance().getScene(data.id);
        if (scene == null) {
            Logger.warn("SceneOperationsUtil", "Scene Shadow is null for id " + data.id);
        } else {
            LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(data.groupId);
            if (group == null) {
                Logger.warn("SceneOperationsUtil", "Group is null for id " + data.groupId);
            } else {
                // Transition time arrives in seconds and is converted with secondsToDeciseconds
                // before it reaches the scene; no completion is observed because the callback is
                // BridgeRequest.NO_OP_CALLBACK.
                scene.applyToScene(NorriMexApplication.getAppContext(), group, BridgeRequest.NO_OP_CALLBACK
                        , LightIconMapper.secondsToDeciseconds(data.transitionTimeSeconds));
            }
        }

    }
}
