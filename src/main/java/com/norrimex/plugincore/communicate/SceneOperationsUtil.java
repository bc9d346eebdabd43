/*
 * Sends scene commands to the remote service through the CommunicationManager given by init.
 * Recall and delete share one path: a Request with command 1 or 2 and the scene identifier, sent
 * as type 9, whose replies the manager ignores. setNorriMexScene instead sends the scene model
 * itself as a type 20 message.
 */
package com.norrimex.plugincore.communicate;

import android.os.Message;

import com.norrimex.plugincore.models.NorriMexSceneModel;
import com.norrimex.plugincore.models.Request;

/**
 * Everything responsible for Scene operations
 */
public class SceneOperationsUtil {
    private static final String TAG = "LightOperationsUtil";
    private static CommunicationManager communicationManager;

    static void init(CommunicationManager communicationManager) {
        SceneOperationsUtil.communicationManager = communicationManager;
    }

    public static void recallScene(String identifier) {
        request(identifier, 1);
    }

    public static void deleteScene(String identifier) {
        request(identifier, 2);
    }

    private static void request(String identifier, int requestType) {
        Message msg = Message.obtain();
        // scene operation request
        msg.what = 9;
        Request request = new Request();
        request.command = requestType;
        request.dataIdentifier = identifier;

        msg.getData().putParcelable("data", request);
        communicationManager.request(msg);
    }

    /**
     * There is no Request wrapper here; the model goes directly under "data". A reply of type 20
     * would reach the manager's unknown-response handler.
     */
    public static void setNorriMexScene(NorriMexSceneModel sceneModel) {
        Message msg = Message.obtain();
        // create Hue Hello scene request
        msg.what = 20;
        msg.getData().putParcelable("data", sceneModel);

        communicationManager.request(msg);
    }
}
