/*
 * Static helpers that wrap schedule operations in Android Messages and hand them to a shared
 * CommunicationManager. init must run before deleteSchedule, because request uses the stored
 * manager.
 */
package com.norrimex.plugincore.communicate;

import android.os.Message;

import com.norrimex.plugincore.models.Request;

public class ScheduleOperationsUtil {

    private static final String TAG = "LightOperationsUtil";
    /**
     * Holds null until init stores the manager.
     */
    private static CommunicationManager communicationManager;

    static void init(CommunicationManager communicationManager){
        ScheduleOperationsUtil.communicationManager = communicationManager;
    }

    /*
        schedule utils !!!
     */

    public static void deleteSchedule(String scheduleId){
        request(scheduleId, 1);
    }

    private static void request(String id, int operation){

        Message request = Message.obtain();
        // A Message with what 13 carries a Request holding the operation code and the id under the
        // "data" key; deleteSchedule sends operation 1.
        request.what = 13;

        Request data = new Request<>();
        data.command = operation;
        data.dataIdentifier = id;

        request.getData().putParcelable("data", data);

        communicationManager.request(request);
    }
}
