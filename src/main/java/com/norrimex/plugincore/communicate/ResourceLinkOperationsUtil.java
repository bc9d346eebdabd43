/*
 * Deletes resource links on the remote service through the CommunicationManager given by init. It
 * sends a Request with the link identifier as a type 19 message. On a reply, the manager acts only
 * on failure, by broadcasting a failure action.
 */
package com.norrimex.plugincore.communicate;

import android.os.Message;

import com.norrimex.plugincore.models.Request;

/**
 * Everything responsible for resource link operations.
 */
public class ResourceLinkOperationsUtil {
    private static final String TAG = "LightOperationsUtil";
    private static CommunicationManager communicationManager;

    static void init(CommunicationManager communicationManager) {
        ResourceLinkOperationsUtil.communicationManager = communicationManager;
    }

    public static void delete(String identifier) {
        request(identifier, 1);
    }

    /**
     * Sent as type 19 with command 1 to delete.
     */
    private static void request(String identifier, int requestType) {
        Message msg = Message.obtain();
        // resource link operation request
        msg.what = 19;
        Request request = new Request();
        request.command = requestType;
        request.dataIdentifier = identifier;

        // The Request goes under the "data" key, the same key the manager reads replies from.
        msg.getData().putParcelable("data", request);
        communicationManager.request(msg);
    }
}
