/*
 * Keeps a screen in step with the bridge connection state held by the BridgeConnectionManager
 * singleton. It registers for the bridge broadcasts in onCreate and checks the state again on
 * every onStart. Each received broadcast goes through one handler, whether the screen is in the
 * foreground or the background. A live connection hides the progress dialog, an attempt in
 * progress schedules a delayed progress dialog, and any other state sends the user to the
 * connection screen. Subclasses react through the empty hooks onBridgeConnected and
 * onConnectionSwitched.
 */
package com.torvalix.norrimex.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.factory.NavigationManager;

public class ConnectionAwareActivity extends BaseHueActivity {
    /**
     * Every check in this class reads the live state of this shared instance at the moment of the
     * call.
     */
    BridgeConnectionManager connection = BridgeConnectionManager.getInstance();

    @Override protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBridgeBroadcasts();
    }

    @Override
    protected void onStart () {
        super.onStart();
        checkConnectionState();
    }

    /**
     * The connected case is tested first, so if both flags were set only the dialog is hidden.
     * With neither flag set, the activity leaves for the connection screen and finishes.
     */
    private void checkConnectionState (){
        if (connection.isConnected()) {
            hideConnectingProgress();
        } else if (connection.isTryingConnect()) {
            scheduleConnectingProgress();
        } else {
            exitToConnection();
        }
    }

    private void scheduleConnectingProgress (){

        // The one-second delay lets a connection that completes quickly skip the dialog entirely;
        // the task re-checks the state when it fires.
        AppContext.mainHandler.postDelayed(showProgressTask, 1000);
    }

    protected void hideConnectingProgress (){
        hideProgressDialog();
    }

    protected void showConnectingProgress () {
        showProgressDialog(R.string.connecting);
    }

    // shows the progress only if the connection attempt is still running after the delay
    private Runnable showProgressTask = new Runnable() {
        @Override public void run () {
            // The isActivityOnTop check keeps a screen that moved to the background from raising
            // the dialog.
            if (connection.isTryingConnect() && isActivityOnTop()) {
                showConnectingProgress();
            }
        }
    };


    protected void onBridgeConnected () {

    }

    /**
     * These names must match the case labels in handleConnectionBroadcast. "light_search_started"
     * is registered but has no case there, so it only reaches the base handling.
     */
    private void registerBridgeBroadcasts () {

        registerLocalBroadcast(
                "bridge_connection_trying",
                "bridge_searching_started",
                "bridge_searching_failed",
                "bridge_connection_lost",
                "bridge_connection_failed",
                "light_search_started",
                "bridge_connection_success",
                "bridge_connection_resumed",
                "connection_switched",
                "remote_login_needed"
        );
    }

    /**
     * Runs the base handling first, then handleConnectionBroadcast, which also runs for
     * broadcasts received in the background.
     */
    @Override
    protected void onBroadcastReceived (String action, Bundle bundle) {
        super.onBroadcastReceived(action, bundle);
        handleConnectionBroadcast(action);
    }

    private void handleConnectionBroadcast (String action){

        switch (action) {
            case "bridge_searching_failed":
            case "bridge_connection_failed":
            case "bridge_connection_lost":
                // When on top, the screen jumps to the connection screen. When in the background,
                // it only finishes itself and logs that the connection screen was not opened.
                if (isActivityOnTop()) {
                    hideConnectingProgress();
                    exitToConnection();
                } else {
                    finish();
                    Logger.info("ConnectionAwareActivity", "Could not start connection activity as main is not on top. :: Bridge No Connection");
                }
                break;
            case "bridge_searching_started":
            case "bridge_connection_trying":
                // Background screens skip scheduling; onStart runs checkConnectionState when they
                // come back.
                if (isActivityOnTop()) {
                    scheduleConnectingProgress();
                }
                break;
            case "bridge_connection_resumed":
            case "bridge_connection_success":
                if (isActivityOnTop()) {
                    hideConnectingProgress();
                }
                // Called even when the screen is not on top, so subclasses can checkConnectionState data.
                onBridgeConnected();
                break;
            case "connection_switched":
                onConnectionSwitched();
                break;
            case "remote_login_needed":
                // Opens the remote login interceptor only while unauthenticated and on top, so
                // screens in the background ignore this action.
                promptRemoteLogin();

        }
    }

    private void promptRemoteLogin (){

        if(!connection.isAuthenticated() && isActivityOnTop()){
            NavigationManager.openRemoteConnectionInterceptor(this);
        }
    }

    protected void onConnectionSwitched(){

    }

    /**
     * Background receipt uses the same handler, so a lost or failed connection finishes even
     * screens the user cannot see.
     */
    @Override protected void onBroadcastReceivedWhenActivityisBackground (String action, Bundle bundle) {
        super.onBroadcastReceivedWhenActivityisBackground(action, bundle);
        handleConnectionBroadcast(action);
    }

    @Override protected void onStop () {
        super.onStop();
    }
}
