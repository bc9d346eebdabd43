/*
 * Sends local broadcasts through the shared AppContext.localBroadcast, either as a bare action, as
 * a caller-supplied intent, or as an intent carrying a bundle of serializable values. It also
 * unregisters receivers while ignoring failures. Every send method logs at debug level first and
 * needs AppContext.localBroadcast to be set.
 */
package com.torvalix.common.manager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.torvalix.common.BaseActivity;
import com.torvalix.common.Logger;

import java.io.Serializable;

public class EventLogger {


    public static void sendBroadcast(String command, String receiver) {
        Logger.debug("UtilityManager", "broadcast sending " + command + " from " + receiver);
        // The receiver argument is used only in the log message; the intent is not addressed to
        // it.
        Intent intent = new Intent(command);
        AppContext.localBroadcast.sendBroadcast(intent);
    }

    public static void sendBroadcast(String command, Intent intent, String receiver) {
        Logger.debug("UtilityManager", "broadcast sending " + command + " from " + receiver);
        intent.setAction(command);
        AppContext.localBroadcast.sendBroadcast(intent);
    }

    /**
     * key and values are paired by index. values must be at least as long as key, or the loop
     * throws ArrayIndexOutOfBoundsException. Any extra values are ignored.
     */
    public static void sendBundledBroadcast(String COMMAND, String[] key, Serializable[] values) {
        Logger.debug("UtilityManager", "broadcast sending " + COMMAND);
        Bundle extras = new Bundle();
        Intent intent = new Intent(COMMAND);
        for (int i = 0; i < key.length; i++) {
            extras.putSerializable(key[i], values[i]);
        }
        // Receivers find the pairs inside a nested Bundle under the extra "data", not as top-level
        // extras.
        intent.putExtra("data", extras);
        AppContext.localBroadcast.sendBroadcast(intent);
    }

    /**
     * Looks up the LocalBroadcastManager from the activity instead of using
     * AppContext.localBroadcast. Any exception, such as unregistering a receiver that was never
     * registered, is printed and swallowed.
     */
    public static void unregisterReceiver2(BaseActivity activity, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
