/*
 * Splash screen that waits briefly for a bridge connection, then routes to the main activity or to
 * the connection screen. It first logs where the app was opened from. If BridgeConnectionManager
 * is already connected, it leaves at once. Otherwise it posts a delayed check on the gradient view
 * and pulses the bulb image every two seconds in the meantime. The delayed check and the bulb loop
 * both run through gradientView.postDelayed.
 */
package com.torvalix.norrimex.activities;

import android.content.Context;
import android.os.Bundle;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.views.GradientView;

/**
 * Launched when app is launched
 */

public class LauncherActivity extends BaseHueActivity {

    private GradientView gradientView;

    public LauncherActivity() {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //apply launcher theme
        getTheme().applyStyle(R.style.LauncherStyle, true);

        // Logs the "from" intent extra; nothing is logged when it is absent or empty.
        SystemTracker.trackAppOpenFrom(getIntent().getStringExtra("from"));

        makeFullScreenNoActionBar();
        requestFlagsHideNavigationView();
        setContentView(R.layout.activity_launcher);
        bindViews();
        startConnectionWait();
    }

    private void bindViews() {
        gradientView = (GradientView) findViewById(R.id.gradientView);

    }

    @Override
    protected void registerLocalBroadcast(String... actions) {
        // Keeps the caller's actions and adds search timeout and connection failure.
        super.registerLocalBroadcast(actions);
        super.registerLocalBroadcast(new String[]{
                "bridge_searching_timeout", "bridge_connection_failed"});
    }

    private void startConnectionWait() {
        final BridgeConnectionManager manager = BridgeConnectionManager.getInstance();
        if (manager.isConnected()) { //flow moves to other activity
            NavigationManager.openMainActivity(this, "Launcher Already connected");
            finishWithFade();
        } else {
            //finish when the wait time passes
            long delay = manager.hasBridgeShadow() ? 1000 : 5000;
            // The delay is 1000 ms when a bridge shadow exists and 5000 ms otherwise. The runnable
            // reads isConnected again when it runs, so a connection made during the wait goes to
            // the main activity.
            gradientView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Navigates only if getState() is still below 5 when the delay ends.
                    if (getState() < 5) {
                        if (manager.isConnected()) {
                            NavigationManager.openMainActivity(LauncherActivity.this, "Launcher connected within wait");
                        } else {
                            NavigationManager.openConnectionActivity((Context) LauncherActivity.this, "Launcher");
                        }
                        finishWithFade();
                    }
                }
            }, delay);

            //animates the bulb now and then every 2 seconds while the activity is on top
            scheduleBulbAnimation();
        }
    }

    private void scheduleBulbAnimation() {
        // The first pulse is immediate; later ones follow every 2000 ms.
        animateBulb();
        gradientView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop ends once the activity is not on top, because the runnable is then not
                // posted again.
                if (isActivityOnTop()) {
                    animateBulb();
                    gradientView.postDelayed(this, 2000);
                }
            }
        }, 2000);
    }

    public void animateBulb() {
        Toaster.pulseView(findViewById(R.id.bulb_image), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cycling runs only while resumed and is stopped in onPause.
        gradientView.startCycling(20);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gradientView.stopCycling();
    }

}
