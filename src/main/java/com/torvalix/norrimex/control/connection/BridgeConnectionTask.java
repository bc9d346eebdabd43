package com.torvalix.norrimex.control.connection;

import android.content.Context;

import com.torvalix.bridge.setup.ConnectionCallbackTask;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.factory.NavigationManager;

/**
 * Connection task that tracks when the bridge is not connected and opens the connection screen on cancel
 */
public abstract class BridgeConnectionTask<T> extends ConnectionCallbackTask{


    private String ipAddress;

    public BridgeConnectionTask(Context context, String ipAddress) {
        super(context);

        this.ipAddress = ipAddress;
    }

    private void reportScreen(){
        // The connection screen receives the simple name of the concrete subclass.
        NavigationManager.openConnectionActivity(context, getClass().getSimpleName());
    }

    @Override
    public void onDeferred() {
        reportScreen();
    }

    @Override
    protected void onNotConnected(){
        // Reports the IP address given at construction as waiting for a connection.
        SystemTracker.trackBridgeConnectionWaiting(ipAddress);
    }
}
