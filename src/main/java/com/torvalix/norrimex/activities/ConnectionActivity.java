/*
 * Shows a connection screen while no bridge is connected and leaves for the main activity once one
 * is. Each onStart does one of three things: it goes straight to the main activity, asks
 * BridgeConnectionManager to reconnect to a stored bridge shadow, or starts a new search. The
 * manager then reports progress through local broadcasts. onBroadcastReceived maps each broadcast
 * to one content fragment (discover, multi-bridge list, pushlink or bridge not found) placed into
 * R.id.content. The shared fragment field remembers which fragment is showing. The gradient
 * background animates only between onResume and onPause.
 */
package com.torvalix.norrimex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.BridgeShadow;
import com.torvalix.common.manager.AppContext;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.connection.DiscoverBridgeFragment;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.views.GradientView;

import java.util.ArrayList;

/**
 * Shown when Hue has not been connected yet
 */

public class ConnectionActivity extends com.torvalix.common.FragmentHolderActivity {
    /**
     * Counts pushlink timeout broadcasts received by this instance; nothing in this class resets
     * it.
     */
    private int pushlinkTimeoutCount;
    /**
     * Singleton whose state flags decide every screen choice below and which is asked to start a
     * search or a reconnect.
     */
    BridgeConnectionManager bridgeConnection = BridgeConnectionManager.getInstance();
    private GradientView gradientView;

    public ConnectionActivity() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_bridge);
        // bindViews must run here, before onResume uses gradientView.
        bindViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //loads the fragment matching the current connection state
        switch (getFragmentIndex()) {
            case 1: showDiscoverFragment(); break;
            case 2: showBridgeNotFound(); break;
            case 3: showPushlinkFragment(); break;
        }
    }

    @Override
    protected int getFragmentIndex() {
        // Checks run in order: connected, then failed, then pushlinking, so a failure wins over
        // pushlinking when both flags are set. When connected, it starts the main activity and
        // fades out, yet still returns 1 to the caller.
        if (bridgeConnection.isConnected()) {
            NavigationManager.openMainActivity(this, "Connection Activity getDefaultFragmentId");
            finishWithFade();
        } else if (bridgeConnection.isConnectFailed()) {
            return 2;
        } else if (bridgeConnection.isPushlinking()) {
            return 3;
        }
        return 1;
    }

    @Override
    protected boolean isFullScreenNoActionBar() {
        // Forces the full-screen, no-action-bar layout for this screen.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen starts a new reconnect or search
        // unless already connected.
        setupFragment();
    }

    @Override
    protected void registerLocalBroadcast(String... actions) {
        // Ignores the actions passed in and registers this fixed list of bridge search and
        // connection broadcasts instead.
        super.registerLocalBroadcast(new String[] {"bridge_searching_started", "bridge_ip_found",
                "bridge_searching_timeout", "bridge_searching_timeout_10", "bridge_connection_pushlink",
                "bridge_connection_pushlink_timeout", "bridge_connection_trying",
                "bridge_connection_success", "bridge_full_config",
                "bridge_connection_lost", "bridge_connection_failed", "remote_connection_failed", "local_connection_failed",
                "bridge_searching_multi_bridge"});
    }



    private void setupFragment() {
        /**
         * Main connection logic
         */
        if (bridgeConnection.isConnected()) {
            NavigationManager.openMainActivity(this, "ConnectionActivity initConnectionState");
            finishWithFade();
        } else if (bridgeConnection.hasBridgeShadow()){
            // With a bridge shadow present, only tryReconnect is called; a search starts only when
            // there is no shadow.
            bridgeConnection.tryReconnect();
        } else {
            bridgeConnection.startSearch();
        }
    }





    private void bindViews() {
        gradientView = (GradientView) findViewById(R.id.gradientView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation runs only while resumed; onPause stops it.
        gradientView.startCycling(50);
    }

    @Override
    public void onPause() {
        super.onPause();
        gradientView.stopCycling();
    }

    @Override
    protected void onBroadcastReceived(String action, final Bundle extras) {
        // The superclass handles the action first; the switch then picks the screen for it.
        super.onBroadcastReceived(action, extras);
        switch (action) {
            case "bridge_connection_success":
            case "bridge_full_config":
                finishAfterConnect();
                break;

            case "bridge_searching_started":
                onBridgeSearchStarted();
                break;

            case "bridge_searching_multi_bridge":
                // extras must hold an ArrayList of BridgeShadow under "multi_bridge"; it is
                // forwarded to the multi-bridge fragment under "bridge_shadows".
                showMultiBridgeFragment((ArrayList<BridgeShadow>) extras.getSerializable("multi_bridge"));
                break;

            case "bridge_searching_timeout":
            case "bridge_connection_lost":
            case "bridge_connection_failed":
                showBridgeNotFound();
                break;

            case "bridge_connection_pushlink":
                showPushlinkFragment();
                break;

            case "bridge_connection_pushlink_timeout":
                // Whatever the count, the bridge-not-found screen is shown.
                pushlinkTimeoutCount++;
                if (pushlinkTimeoutCount < 3) {
                    showBridgeNotFound();
                } else {
                    showBridgeNotFound();
                }
                break;

            case "bridge_connection_trying":
                onBridgeConnectionTrying();
                break;

            case "local_connection_failed":
                // A failed local connection still ends this screen if a remote connection is
                // already up.
                if (bridgeConnection.isRemoteConnected()) {
                    finishAfterConnect();
                }
                break;
            case "remote_connection_failed":
                // A failed remote connection ends this screen when the manager reports
                // authentication.
                if (bridgeConnection.isAuthenticated()) {
                    finishAfterConnect();
                }
                break;

            default:
        }
    }

    private void finishAfterConnect() {
        // When another activity is on top, it only finishes, without opening the main activity.
        if (isActivityOnTop()) {
            NavigationManager.openMainActivity(this, "ConnectionActivity broadcast");
            finishWithFade();
        } else {
            finish();
        }
    }

    private void showMultiBridgeFragment(final ArrayList<BridgeShadow> bridgeShadows) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bridge_shadows", bridgeShadows);
        // Stores the replaced fragment in the shared field, which showDiscoverFragment checks
        // before replacing.
        fragment = replaceFragment(R.id.content, AppContext.fragmentFactory.create(11, this, bundle), "multibridge_fragment", false, true);
    }

    private void showPushlinkFragment() {
        fragment = replaceFragment(R.id.content, AppContext.fragmentFactory.create(3, this, null), "pushlink_fragment", false, true);
    }

    private void onBridgeConnectionTrying() {
        // Connection attempts and search starts both lead to the same discover screen.
        showDiscoverFragment();
    }

    private void onBridgeSearchStarted() {
        showDiscoverFragment();
    }

    private void showDiscoverFragment() {
        // Skips the replace when a DiscoverBridgeFragment already shows, so repeated
        // search-started or trying broadcasts don't recreate it.
        if (!(fragment instanceof DiscoverBridgeFragment)) {
            fragment = replaceFragment(R.id.content, AppContext.fragmentFactory.create(1, this, null), "discover_bridge", false, true);
        }
    }

    private void showBridgeNotFound() {
        // Replaces content only while getState() is below 5; otherwise the current fragment stays.
        if (getState() < 5) {
            fragment = replaceFragment(R.id.content, AppContext.fragmentFactory.create(2, this, null), "bridge_not_found", false, true);
        }
    }
}
