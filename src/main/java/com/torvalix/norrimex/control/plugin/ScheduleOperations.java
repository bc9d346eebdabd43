/*
 * Handles plugin schedule requests. The schedule is looked up in the bridge resource store by the
 * request's data identifier, and a missing one yields a failure response. The only supported
 * command deletes it, and any other command gets an UNKNOWN_REQUEST failure. The request code is
 * copied into the response first, so every return path carries it.
 */
package com.torvalix.norrimex.control.plugin;

import android.os.Parcelable;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.hue.scene.ScheduleInfo;
import com.torvalix.common.Logger;

public class ScheduleOperations {

    public static Response<Parcelable> handleRequest(Request<Parcelable> request) {
        Response<Parcelable> response = new Response<>();
        response.setRequestCode(request.requestCode);
        final String dataIdentifier = request.dataIdentifier;
        ScheduleInfo info = BridgeConnectionManager.getInstance().getResourceStore().getSchedule(dataIdentifier);
        //Validate data
        if (info == null) {
            response.setSuccess(false);
            response.setData(new GenericModel("Schedule does not exist"));
            Logger.warn("Schedule", "Schedule operation requested but schedule is null for "
                    + dataIdentifier);
            return response;
        }
        switch (request.command) {
            case PluginConstants.SCHEDULE_OP_DELETE:
                deleteSchedule(response, info);
                break;
            default:
                failUnknownOperation(response);
                break;
        }

        return response;
    }

    private static void deleteSchedule(Response<Parcelable> response, ScheduleInfo info) {
        // Unlike the scene handler, success here is the boolean that delete returns, while the
        // bridge call's own result goes to NO_OP_CALLBACK and is not reported back.
        response.setSuccess(info.delete(BridgeRequest.NO_OP_CALLBACK));
    }

    private static void failUnknownOperation(Response<Parcelable> response) {
        response.setSuccess(false).setResponseCode(PluginConstants.UNKNOWN_REQUEST).setData(new GenericModel("Unknown Schedule operation Request, Contact Developer"));
    }
}
