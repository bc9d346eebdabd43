package com.torvalix.norrimex.control.connection;

import android.content.Context;

import com.torvalix.bridge.setup.ConnectionCallbackTask;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.factory.NavigationManager;

/**
 * Connection task that tracks when the bridge is not connected and opens the connection screen on cancel
 */
public abstract class BridgeConnectionTask<T> extends ConnectionCallbackTask{


    private String tag;

    public BridgeConnectionTask(Context context, String tag) {
        super(context);

        this.tag = tag;
    }

    private void openConnectionScreen(){
        // The connection screen receives the simple name of the concrete subclass.
        NavigationManager.openConnectionActivity(context, getClass().getSimpleName());
    }

    @Override
    public void onDeferred() {
        openConnectionScreen();
    }

    @Override
    protected void onNotConnected(){
        // Reports the tag given at construction as waiting for a connection.
        SystemTracker.trackBridgeConnectionWaiting(tag);
    }
}
