/*
 * A Runnable base that, when run, asks the shared BridgeConnectionManager whether a bridge is
 * connected and calls onConnected or onNotConnected to match; run is final, so subclasses only
 * supply the branches.
 */
package com.torvalix.bridge.setup;

import android.content.Context;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.Logger;

/**
 * A task that runs onConnected when the bridge is connected and onNotConnected otherwise.
 */
public abstract class ConnectionCallbackTask<T> implements Runnable {

    protected final Context context;

    public ConnectionCallbackTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Logger.info("AfterConnectionRunnable", "Executing");
        if (BridgeConnectionManager.getInstance().isConnected()) {
            onConnected();
        } else {
            onNotConnected();
        }
    }

    /**
     * run discards the returned T.
     */
    public abstract T onConnected();

    protected abstract void onNotConnected();

    /**
     * run never calls this.
     */
    public abstract void onDeferred();
}
