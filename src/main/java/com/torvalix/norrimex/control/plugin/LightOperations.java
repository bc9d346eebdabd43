/*
 * Handles a plugin request for one light. executeLightCommand resolves the light by the request's
 * data identifier from the bridge resource store, and dispatchLightCommand then blinks it,
 * recolors it, or marks the command unknown. All helpers fill the same Response, which already
 * carries the caller's request code before the lookup.
 */
package com.torvalix.norrimex.control.plugin;

import android.os.Parcelable;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.models.ColorModel;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.hue.scene.Light;

public class LightOperations {
    public static Response<Parcelable> executeLightCommand(Request<Parcelable> request) {
        Response<Parcelable> response = new Response<>();
        response.setRequestCode(request.requestCode);
        String lightId = request.dataIdentifier;

        BridgeDataManager bridgeStore = BridgeConnectionManager.getInstance().getResourceStore();
        Light light = bridgeStore.getLight(lightId);

        // An unknown light id gets response code 2 and a message.
        if (light == null) {
            response.setSuccess(false);
            response.setResponseCode(2);
            response.setData(new GenericModel("Light does not exist"));
        } else {
            dispatchLightCommand(request, light, response);
        }

        return response;
    }

    private static void dispatchLightCommand(Request<Parcelable> request, Light light, Response<Parcelable> response) {
        // Commands other than blink and set-color fall to the default branch, which sets the
        // unknown-request code and a message.
        switch (request.command) {
            case PluginConstants.LIGHT_OP_COMMAND_LIGHT_BLINK:
                blinkLight(light, response);
                break;
            case PluginConstants.LIGHT_OP_SET_COLOR:
                // A null payload passes this cast but fails in setLightColor when its fields are
                // read.
                ColorModel modelColor = (ColorModel) request.data;
                setLightColor(modelColor, light, response);
                break;
            default:
                unknownLightCommand(response);
                break;
        }
    }

    private static void unknownLightCommand(Response<Parcelable> response) {
        response.setSuccess(false)
                .setResponseCode(PluginConstants.UNKNOWN_REQUEST)
                .setData(new GenericModel("Unknown Light operation Request, Contact Developer"));
    }

    private static void blinkLight(Light light, Response<Parcelable> response) {
        // Success is set before blink runs and is not tied to any result from the light.
        response.setSuccess(true);
        light.blink();
    }

    private static void setLightColor(ColorModel modelColor, Light light, Response<Parcelable> response) {
        // The four ColorModel channels are copied as they are; no range check happens here, so
        // whatever values arrive go straight to setRgb2.
        int red = modelColor.r;
        int green = modelColor.g;
        int blue = modelColor.b;
        int brightness = modelColor.bri;

        light.setRgb2(red, green, blue, brightness, true);
        response.setSuccess(true);
    }
}
