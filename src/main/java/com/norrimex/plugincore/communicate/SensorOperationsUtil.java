/*
 * Static helpers that wrap sensor operations in Android Messages and pass them to a shared
 * CommunicationManager. init must run first, because request uses the stored manager.
 */
package com.norrimex.plugincore.communicate;

import android.os.Message;

import com.norrimex.plugincore.models.Request;

public class SensorOperationsUtil{

    private static final String TAG = "LightOperationsUtil";
    private static CommunicationManager communicationManager;

    static void init(CommunicationManager communicationManager){
        SensorOperationsUtil.communicationManager = communicationManager;
    }

    /*
        sensor utils !!!
     */

    public static void delete(String identifier){
        request(identifier, 1);
    }

    private static void request(String id, int operation){

        Message request = Message.obtain();
        // what 15 marks this Message; the Request carries operation code 1 from delete and the
        // identifier, stored under the "data" key.
        request.what = 15;

        Request data = new Request<>();
        data.command = operation;
        data.dataIdentifier = id;

        request.getData().putParcelable("data", data);

        communicationManager.request(request);
    }
}
