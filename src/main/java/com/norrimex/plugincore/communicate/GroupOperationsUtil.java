/*
 * Sends group commands to the remote service through the CommunicationManager given by init. Each
 * public method wraps a command number, the group id and an optional payload in a Request and
 * sends it as a type 10 message. The manager receives type 10 replies and ignores them.
 */
package com.norrimex.plugincore.communicate;

import android.os.Message;
import android.os.Parcelable;

import com.norrimex.plugincore.models.ColorModel;
import com.norrimex.plugincore.models.Request;

/**
 * Everything responsible for operation performed on groups in Hue Hello
 */
public class GroupOperationsUtil {
    private static final String TAG = "LightOperationsUtil";
    private static CommunicationManager communicationManager;

    static void init(CommunicationManager communicationManager) {
        GroupOperationsUtil.communicationManager = communicationManager;
    }

    public static void deleteGroup(String id) {
        request(id, 1, null);
    }

    public static void sendColorCommand(String id, int r, int g, int b, int bri) {
        ColorModel colorModel = new ColorModel();
        colorModel.r = r;
        colorModel.g = g;
        colorModel.b = b;
        colorModel.bri = bri;
        request(id, 2, colorModel);
    }

    /**
     * Command 1 (delete) sends a null payload. Command 2 carries the ColorModel built from r, g, b
     * and bri.
     */
    private static void request(String identifier, int requestType, Parcelable data) {
        Message msg = Message.obtain();
        // group operation request
        msg.what = 10;
        Request request = new Request();
        request.command = requestType;
        request.data = data;
        request.dataIdentifier = identifier;

        msg.getData().putParcelable("data", request);
        communicationManager.request(msg);
    }
}
