/*
 * Handles a plugin request aimed at one light group. executeGroupCommand looks the group up in the
 * bridge resource store by the request's data identifier, then switches on the command to delete
 * the group, recolor it, or reject the command. Each helper writes its outcome into the single
 * Response built at the start, which always carries the request code back to the caller.
 */
package com.torvalix.norrimex.control.plugin;

import android.os.Parcelable;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.models.ColorModel;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.common.Logger;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.hue.scene.LightGroup;

public class GroupOperations {
    public static Response<Parcelable> executeGroupCommand(Request<Parcelable> request) {
        Response<Parcelable> response = new Response<>();
        response.setRequestCode(request.requestCode);

        final String groupID = request.dataIdentifier;
        LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(groupID);

        // A missing group yields success false and a message, but no response code is set, so the
        // caller sees whatever default Response holds.
        if (group == null) {
            response.setSuccess(false);
            response.setData(new GenericModel("Group does not exist"));
            Logger.log("GroupOperationsUtil", "Group operation requested but group is null for " + groupID);
        } else {
            switch (request.command) {
                case PluginConstants.GROUP_OP_DELETE:
                    deleteGroup(response, group);
                    break;
                case PluginConstants.GROUP_OP_SET_COLOR:
                    // The cast assumes the set-color payload is a ColorModel; any other Parcelable
                    // throws ClassCastException here.
                    ColorModel modelColor = (ColorModel) request.data;
                    setGroupColor(modelColor, group, response);
                    break;
                default:
                    unknownGroupCommand(response);
                    break;
            }
        }

        return response;
    }

    private static void deleteGroup(Response<Parcelable> response, LightGroup group) {
        // Success is reported as soon as the delete is issued; with the no-op callback, the
        // bridge's later result never reaches this response.
        response.setSuccess(true);
        group.delete(BridgeRequest.NO_OP_CALLBACK);
    }

    private static void setGroupColor(ColorModel modelColor, LightGroup group, Response<Parcelable> response) {
        int red = modelColor.r;
        int green = modelColor.g;
        int blue = modelColor.b;
        int brightness = modelColor.bri;

        group.setRgbAll(red, green, blue, brightness, true);
        response.setSuccess(true);
    }

    private static void unknownGroupCommand(Response<Parcelable> response) {
        response.setSuccess(false)
                .setResponseCode(PluginConstants.UNKNOWN_REQUEST)
                .setData(new GenericModel("Unknown Group operation Request, Contact Developer"));
    }
}
