/*
 * Runs the connection flow to the companion app and reports the outcome to the caller as an
 * activity result. Each onStart checks through PackageManager that the app is installed and new
 * enough, then shows LoadingFragment and asks CommunicationManager to connect; otherwise it swaps
 * in NotCompatibleFragment with the matching error. Progress then arrives as local broadcasts,
 * which switch the content area between loading, failure and incompatibility fragments. A
 * connected heartbeat ends the activity with RESULT_OK. A back press or an existing bridge
 * connection also finishes the activity, with RESULT_CANCELED or RESULT_OK.
 */
package com.norrimex.plugincore.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norrimex.plugincore.PluginConstants;
import com.norrimex.plugincore.R;
import com.norrimex.plugincore.communicate.CommunicationManager;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;

public class ConnectionActivity extends BaseActivity {

    public static final String TAG = "ConnectionActivity";
    private CommunicationManager manager;
    private LoadingDataViewController loading;
    /**
     * Wall-clock time of the latest connect attempt, read by returnSuccessAfter2Seconds to keep
     * the loading screen up long enough.
     */
    private long startTime;

    /**
     * With CLEAR_TOP, if an instance is already in the task, the activities above it are closed
     * instead of a second one being stacked; the caller gets the result under requestCode.
     */
    public static void startForResult(BaseActivity baseActivity, int requestCode) {
        Intent intent = new Intent(baseActivity, ConnectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log(TAG, "onCreate");
        manager = CommunicationManager.getInstance();
        super.onCreate(savedInstanceState);
        // A bridge connection made earlier skips the layout and finishes with RESULT_OK straight
        // away.
        if (manager.isConnectedToBridge()) {
            Logger.log(TAG, "Already connected");
            returnSuccess();
        } else {
            setContentView(R.layout.plugincore_activity_connection);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running the checks in onStart repeats them each time the activity becomes visible again,
        // for example after the user returns from installing or updating the app.
        handleConnect();
    }

    private void handleConnect() {
        if (isNorriMexInstalled()) {
            if (isNorriMexVersionSupported()) {
                connectToNorriMex();
            } else {
                EventLogger.sendBroadcast("norrimex_version_not_supported", TAG);
                showNorriMexUpdate();
            }
        } else {
            EventLogger.sendBroadcast("norrimex_not_installed", TAG);
            showNorriMexNotInstalled();
        }
    }

    @Override
    public void onBackPressed() {
        if (manager.isConnectedToBridge())
            returnSuccess();
        else {
            // Without a bridge connection, back finishes with RESULT_CANCELED and also puts
            // RESULT_CANCELED into the data extra.
            returnError(RESULT_CANCELED);
        }
    }

    @Override
    protected void registerLocalBroadcast(String... localBroadcastReceivers) {
        // The arguments passed in are ignored; these six actions are always registered instead.
        // plugincore_disconnected_norrimex has no case in onBroadcastReceived, so only the
        // superclass sees it.
        super.registerLocalBroadcast(
                "plugincore_heartbeat_model_loaded",
                "plugincore_disconnected_norrimex",
                "plugincore_connecting_w_bridge",
                "plugincore_connect_failed_w_bridge",
                "plugincore_connect_failed_w_norrimex",
                "plugincore_not_compatible"
        );
    }

    @Override
    protected void onBroadcastReceived(String action, Bundle bundle) {
        super.onBroadcastReceived(action, bundle);
        switch (action) {
            case "plugincore_heartbeat_model_loaded": {
                // The heartbeat model's isConnected flag decides between finishing with success
                // and showing the failure screen.
                if (manager.getHeartbeatModel().isConnected) {
                    Logger.log(TAG, "Connected after heartbeat");
                    returnSuccessAfter2Seconds();
                } else {
                    Logger.log(TAG, "Connect failed after heartbeat");
                    showConnectFailed();
                }
            }
            break;
            case "plugincore_connect_failed_w_bridge":
                EventLogger.sendBroadcast("con_fail_w_bridge", TAG);
                showConnectFailed();
                break;
            case "plugincore_not_compatible":
                EventLogger.sendBroadcast("plugin_not_compatible", TAG);
                showPluginNotCompatible();
                break;
            case "plugincore_connect_failed_w_norrimex":
                EventLogger.sendBroadcast("con_fail_w_norrimex", TAG);
                showConnectFailed();
                break;
            case "plugincore_connecting_w_bridge": {
                showLoading();
            }
            break;
        }
    }

    // Keeps the loading screen visible for at least two seconds before finishing
    private void returnSuccessAfter2Seconds() {
        // startTime is set in connectToNorriMex. If the heartbeat arrives 2500 ms after that, the
        // activity finishes at once. If it arrives after 800 ms, it finishes 2000 ms later.
        long currentTime = System.currentTimeMillis();
        if (currentTime - startTime > 2000)
            returnSuccess();
        else {
            findViewById(R.id.content).postDelayed(() -> {
                returnSuccess();
            }, 2000);
        }
    }

    private void returnSuccess() {
        Logger.log(TAG, "Sending Success RESULT OK");
        setResult(RESULT_OK);
        finish();
    }

    private void showPluginNotCompatible() {
        replaceFragment(R.id.content, NotCompatibleFragment.getInstance(NotCompatibleFragment.PLUGIN_MISMATCH), NotCompatibleFragment.class.getName());
    }


    private void showNorriMexUpdate() {
        replaceFragment(R.id.content, NotCompatibleFragment.getInstance(NotCompatibleFragment.NORRIMEX_NEEDS_UPDATE), NotCompatibleFragment.class.getName());
    }

    private void showConnectFailed() {
        replaceFragment(R.id.content, ConnectFailedFragment.getInstance(), ConnectFailedFragment.class.getName());
    }

    private void showNorriMexNotInstalled() {
        replaceFragment(R.id.content, NotCompatibleFragment.getInstance(NotCompatibleFragment.HUEHUELLO_NOT_INSTALLED), NotCompatibleFragment.class.getName());
    }

    private void showLoading() {
        replaceFragment(R.id.content, LoadingFragment.getInstance(), LoadingFragment.class.getName());
    }

    private void connectToNorriMex() {
        startTime = System.currentTimeMillis();
        // startTime is taken before connecting so the two-second minimum counts from when the
        // loading screen first appears.
        showLoading();
        manager.connectToNorriMex(this);
    }

    private boolean isNorriMexVersionSupported() {
        PackageInfo norriMex = getNorriMex();
        // A missing package yields null and fails this check; for example versionCode 64 leads to
        // the update screen, while 65 or higher goes on to connect.
        return norriMex != null && norriMex.versionCode >= 65;

    }

    private void returnError(int resultcode) {
        // The activity result is always RESULT_CANCELED; the code passed in travels only as the
        // integer extra named data.
        setResult(RESULT_CANCELED, new Intent().putExtra("data", resultcode));
        Logger.log(TAG, "Sending ERROR RESULT Cancelled");
        finish();
    }

    private boolean isNorriMexInstalled() {
        PackageInfo norriMex = getNorriMex();
        return norriMex != null;
    }

    private PackageInfo getNorriMex() {
        PackageInfo packageInfo;
        PackageManager packageManager = getPackageManager();
        try {
            // Flags 0 requests only basic package info, which includes versionCode;
            // NameNotFoundException turns into null, which both checks above read as not installed
            // or not supported.
            packageInfo = packageManager.getPackageInfo(PluginConstants.getNorriMexPkg(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo;
    }

}
