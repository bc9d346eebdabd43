/*
 * Sends light commands to the remote service and reports failed ones. Each command becomes a
 * Request holding the light identifier, a command number and an optional payload. It is sent as a
 * type 7 message through the CommunicationManager given by init, and the manager routes type 7
 * replies back to readLightOperationResponse.
 */
package com.norrimex.plugincore.communicate;

import android.os.Message;
import android.os.Parcelable;

import com.norrimex.plugincore.models.ColorModel;
import com.norrimex.plugincore.models.GenericModel;
import com.norrimex.plugincore.models.Request;
import com.norrimex.plugincore.models.Response;
import com.torvalix.common.Logger;

/**
 * Everything responsible for opertions on lights in Hue Hello
 */
public class LightOperationsUtil {
    private static final String TAG = "LightOperationsUtil";
    private static CommunicationManager communicationManager;

    static void init(CommunicationManager communicationManager) {
        LightOperationsUtil.communicationManager = communicationManager;
    }
    /**
     * Runs on the manager's reply thread. A success is only logged. On failure the payload is read
     * as a GenericModel and its message is shown as a toast.
     */
    static void readLightOperationResponse(Response<?> response) {
        if(response.isSuccess()) {
            Logger.info(TAG, "Success respons for request "+response.getRequestCode());
        } else {
            communicationManager.showToast(response.<GenericModel>getData());
        }
    }

    public static void sendBlinkCommand(String identifier) {
        sendLightOperation(identifier, 1, null);
    }

    public static void sendColorCommand(String identifier, int r, int g, int b, int bri) {
        ColorModel colorModel = new ColorModel();
        colorModel.r = r;
        colorModel.g = g;
        colorModel.b = b;
        colorModel.bri = bri;
        sendLightOperation(identifier, 3, colorModel);
    }

    /**
     * Command 1 blinks with a null payload; command 3 sets the colour from a ColorModel.
     */
    private static void sendLightOperation(String identifier, int subType ,Parcelable data) {
        Message msg = Message.obtain();
        // light operation request
        msg.what = 7;
        Request request = new Request();
        request.dataIdentifier = identifier;
        request.data = data;
        request.command = subType;
        msg.getData().putParcelable("data", request);
        communicationManager.request(msg);
    }
}
