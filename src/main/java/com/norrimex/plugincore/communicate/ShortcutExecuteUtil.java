/*
 * Sends one execute-shortcut request. The identifier goes into a GenericModel, that model goes
 * under the "data" key of a Message with what 21, and the Message goes to the CommunicationManager
 * stored by init.
 */
package com.norrimex.plugincore.communicate;

import android.os.Message;

import com.norrimex.plugincore.models.GenericModel;

public class ShortcutExecuteUtil {

    private static CommunicationManager communicationManager;

    static void init(CommunicationManager communicationManager){
        ShortcutExecuteUtil.communicationManager = communicationManager;
    }

    /*
        Executes a given shortcut.
     */

    public static void executeShortcut(String shortcutIdentifier){

        Message request = Message.obtain();
        request.what = 21;

        // The identifier travels as the GenericModel's message string, not inside a Request.
        GenericModel data = new GenericModel(shortcutIdentifier);
        request.getData().putParcelable("data", data);

        communicationManager.request(request);
    }
}
