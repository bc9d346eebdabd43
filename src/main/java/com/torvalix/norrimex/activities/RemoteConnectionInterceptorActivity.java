/*
 * Manages the remote ("out of home") bridge connection: it shows the login state, starts login or
 * logout, and completes login when a redirect arrives as an ACTION_VIEW intent whose URI carries a
 * code. onCreate binds the views, paints the current state, then handles the launching intent;
 * onNewIntent handles later redirects. A new redirect is passed to connectRemoteTo on the
 * BridgeConnectionManager singleton. The outcome arrives as one of six local broadcasts, which
 * change the heading and buttons. pendingUri remembers the last redirect, so receiving the same
 * one again leaves for the connection screen instead of starting a second login.
 */
package com.torvalix.norrimex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torvalix.common.DialogHelper;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.SettingsEvents;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class RemoteConnectionInterceptorActivity extends BaseHueActivity implements View.OnClickListener {
    private Button loginButton;
    private Button bridgeSearchButton;
    private TextView headingView;
    private View preferenceLayout;
    private View outOfHomeIndicator;
    private CheckBox preferenceCheckBox;
    /**
     * Set in onCreate before initViews; every later state query in this class goes through it.
     */
    private BridgeConnectionManager remoteConnection;
    /**
     * Full URI string of the last redirect sent to connectRemoteTo; null until the first one
     * arrives, and held only in memory.
     */
    private String pendingUri;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        remoteConnection = BridgeConnectionManager.getInstance();
        setContentView(R.layout.settings_out_of_home_connection);
        // Views must be bound before updateLoginState and handleIntent write to them.
        initViews();
        updateLoginState();
        handleIntent(getIntent());
    }

    @Override protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent (Intent intent) {
        String action = intent.getAction();
        // Only ACTION_VIEW intents are treated as login redirects; a plain launch just shows the
        // current state.
        if (Intent.ACTION_VIEW.equals(action)) {
            SettingsEvents.outOfHomeCallback();
            handleAuthRedirect(intent);
        }
    }

    @Override
    protected void registerLocalBroadcast (String... filters) {
        // The filters argument is ignored: this screen always registers exactly these six remote
        // actions.
        super.registerLocalBroadcast(
                "remote_connection_success",
                "remote_connection_failed",
                "remote_login_needed",
                "remote_no_bridge_to_account",
                "remote_no_bridge_shadow",
                "remote_quota_exceeded"
        );
    }

    /**
     * There are three outcomes when a code is present. A URI equal to pendingUri leaves for the
     * connection screen. If remote is already connected, it also leaves. Otherwise it hides the
     * login button, shows a wait message, stores the URI and starts the remote connect. Without a
     * code, for example a URI with no query at all, an unlinked account is disconnected and an
     * error login prompt is shown; a linked account leaves the screen unchanged.
     */
    private void handleAuthRedirect (Intent intent) {
        Uri data = intent.getData();

        // the remote login redirect carries an authorization code
        boolean authCodePresent = data != null && data.getQueryParameter("code") != null;
        if (authCodePresent) {
            // An equal URI was already handed to connectRemoteTo, so it is not sent a second time.
            boolean sameUri = data.toString().equals(pendingUri);
            if (sameUri) {
                SettingsEvents.outOfHomeSameCallbackReceived();
                exitToConnection();
            } else {
                boolean alreadyConnected = BridgeConnectionManager.getInstance().isRemoteConnected();
                if (alreadyConnected) {
                    SettingsEvents.outOfHomeCallbackAlreadyConnected();
                    exitToConnection();
                } else {
                    SettingsEvents.outOfHomeCallbackTryingLogin();
                    // Hidden while the login runs; showLoginPrompt or updateLoginState makes the
                    // button visible again once a result broadcast arrives.
                    loginButton.setVisibility(View.GONE);
                    headingView.setText(R.string.please_wait);
                    pendingUri = data.toString();
                    BridgeConnectionManager.getInstance().connectRemoteTo(data.toString());
                }
            }
        } else {
            SettingsEvents.outOfHomeLoginNoCode(remoteConnection.isRemoteAccountLinked());
            if (!remoteConnection.isRemoteAccountLinked()) {
                remoteConnection.disconnectRemote();
                showLoginPrompt(getString(R.string.out_of_home) + " - " + getString(R.string.some_error));
            }
        }
    }

    private void showLoginPrompt (String message) {
        headingView.setText(message);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login);
    }

    /**
     * Swaps the login button for a bridge-settings button, whose label is built from two strings,
     * for the case where the account has no bridge shadow.
     */
    private void showBridgeSearchPrompt (String message) {
        headingView.setText(message);
        loginButton.setVisibility(View.GONE);
        bridgeSearchButton.setText(getString(R.string.hue_bridge) + " " + getString(R.string.settings));
        bridgeSearchButton.setVisibility(View.VISIBLE);
    }

    private void initViews (){
        loginButton = (Button) findViewById(R.id.login_logout);
        bridgeSearchButton = (Button) findViewById(R.id.bridge_search);
        loginButton.setOnClickListener(this);
        bridgeSearchButton.setOnClickListener(this);
        headingView = (TextView) findViewById(R.id.heading);
        preferenceLayout = findViewById(R.id.preference_ll);
        outOfHomeIndicator = findViewById(R.id.out_of_home_indicator);
        preferenceCheckBox = (CheckBox) findViewById(R.id.preference_cb);
        boolean showIndicator = SharedPrefManager.getInstance().isShowOutOfHomeIndicator();
        // The listener is cleared before setChecked so that restoring the saved value neither logs
        // an analytics event nor rewrites the preference; the real listener is attached only
        // afterwards.
        preferenceCheckBox.setOnCheckedChangeListener(null);
        preferenceCheckBox.setChecked(showIndicator);
        showOutOfHomeIndicator(showIndicator);
        preferenceCheckBox.setOnCheckedChangeListener(createCheckedListener());
    }

    private CompoundButton.OnCheckedChangeListener createCheckedListener () {
        return (buttonView, isChecked)->{
            SettingsEvents.outOfHomeIndicatorPref(isChecked);
            SharedPrefManager.getInstance().setShowOutOfHomeIndicator(isChecked);
            showOutOfHomeIndicator(isChecked);
        };
    }

    /**
     * Visibility changes at once. After 100 ms the view animates to 0.6 alpha, and this runs even
     * when the view was just hidden.
     */
    private void showOutOfHomeIndicator (boolean show){
        outOfHomeIndicator.setVisibility(show?View.VISIBLE:View.GONE);
        outOfHomeIndicator.postDelayed(()->{
            outOfHomeIndicator.animate().alpha(0.6f);
        },100);
    }

    private void updateLoginState (){
        // Note the naming: "authenticated" holds whether the account is linked and "linked" holds
        // whether remote is connected. The button reads logout once the account is linked, and the
        // preference row shows only while connected.
        boolean authenticated = remoteConnection.isRemoteAccountLinked();
        boolean linked = remoteConnection.isRemoteConnected();
        updateHeading(authenticated, linked);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(authenticated ? R.string.logout : R.string.login);
        int visibility = linked ? View.VISIBLE : View.GONE;
        preferenceLayout.setVisibility(visibility);
    }

    private void updateHeading (boolean loggedIn, boolean connected){
        // Connected takes precedence, so a connected and logged-in account shows only the
        // "connected" suffix.
        if (connected) {
            headingView.setText(getString(R.string.out_of_home) + " - " + getString(R.string.connected));
        } else if (loggedIn) {
            headingView.setText(getString(R.string.out_of_home) + " - " + getString(R.string.logged_in));
        } else {
            headingView.setText(R.string.out_of_home);
        }
    }

    @Override
    public void onClick (View v){
        switch (v.getId()) {
            case R.id.login_logout:
                onLoginClick();
                break;
            case R.id.bridge_search:
                NavigationManager.openHueBridge(this);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived (String action, Bundle bundle) {

        // Remote results are handled here and never reach the base handler; any other action falls
        // through to super.
        switch (action){
            case "remote_connection_success":
                SettingsEvents.outOfHomeResult(true);
                handleConnectionSuccess();
                break;
            case "remote_connection_failed":
            // A login request is treated like a failed connection: the login button comes back
            // with the plain heading.
            case "remote_login_needed":
                SettingsEvents.outOfHomeResult(false);
                showLoginPrompt(getString(R.string.out_of_home));
                break;
            case "remote_no_bridge_to_account":
                SettingsEvents.outOfHomeResult(false);
                showLoginPrompt(getString(R.string.no_bridge_out_of_home));
                break;
            case "remote_no_bridge_shadow":
                // Logs whether a bridge shadow exists, then offers bridge settings instead of
                // login.
                SettingsEvents.outOfHomeOldBridge(remoteConnection.hasBridgeShadow());
                showBridgeSearchPrompt(getString(R.string.some_error));
                break;
            case "remote_quota_exceeded":
                SettingsEvents.outOfHomeQuotaExceeded();
                // Shows the quota dialog and also resets the screen underneath to a login prompt
                // that asks the user to try later.
                showQuotaError();
                showLoginPrompt(getString(R.string.try_later));
                break;
            default:
                super.onBroadcastReceived(action, bundle);
                break;
        }


    }

    private void showQuotaError (){
        // Both click handlers do nothing, so the dialog only informs the user and then closes.
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(
                1,
                getString(R.string.error),
                getString(R.string.remote_quota_description),
                getString(R.string.try_later),
                "",
                null,
                new DialogHelper.DialogClickListener() {
                    @Override public void onPositiveClick (int which, Object modeldata) {

                    }

                    @Override public void onNegativeClick (int which, Object modeldata) {

                    }
                }
        );

        DialogHelper.showAlertDialog(config, this);
    }

    private void handleConnectionSuccess (){
        // After a successful remote connect, an authenticated connection refreshes this screen in
        // place; otherwise the user is sent to the connection screen.
        if (remoteConnection.isAuthenticated()) {
            updateLoginState();
        } else {
            exitToConnection();
        }
    }

    /**
     * A linked account means the button acts as logout, behind a confirmation. Otherwise the login
     * page opens, tagged with the source "out_of_home_setting".
     */
    private void onLoginClick (){

        if (remoteConnection.isRemoteAccountLinked()) {
            confirmLogout();
        } else {
            NavigationManager.openRemoteLogin(this, "out_of_home_setting");
        }

    }

    private void confirmLogout (){

        DialogHelper.DialogConfig logoutDialog = new DialogHelper.DialogConfig(
                1,
                getString(R.string.warning),
                getString(R.string.remote_logout_description),
                getString(R.string.logout),
                getString(R.string.cancel),
                null,
                new DialogHelper.DialogClickListener() {
                    @Override public void onPositiveClick (int which, Object modeldata) {
                        // On confirm, the order is disconnect, then log out, then leave to the
                        // connection screen, which also finishes this activity. Cancel does
                        // nothing.
                        remoteConnection.disconnectRemote();
                        remoteConnection.logoutRemote();
                        exitToConnection();
                    }

                    @Override public void onNegativeClick (int which, Object modeldata) {

                    }
                }
        );

        DialogHelper.showAlertDialog(logoutDialog, this);
    }
}
