/*
 * Loads remote config in a task handed to AppContext.scheduler. The task applies the XML defaults
 * and settings, starts a fetch, and on completion activates the fetched values, which
 * RemoteConfigValues then reads. Exceptions in either step are printed and logged, never rethrown.
 */
package com.torvalix.norrimex.remoteconfig;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SystemTracker;

public class RemoteConfigFetcher {

    public static void fetchRemoteConfig() {

        AppContext.scheduler.execute(() -> {

            try {

                FirebaseRemoteConfigSettings settings
                        = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
                FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
                instance.setDefaults(R.xml.remote_config_defaults);
                instance.setConfigSettings(settings);

                // Developer mode is off, so the cache expiration is 3600 seconds, and a fetch
                // within an hour of the last one is served from the cache.
                instance.fetch(settings.isDeveloperModeEnabled() ? 0 : 3600).addOnCompleteListener(fetchCompleteListener());
            } catch (Exception e) {
                e.printStackTrace();

                AnalyticsTracker.getInstance().logException(e);

            }
        });
    }

    @NonNull
    private static OnCompleteListener fetchCompleteListener() {
        return task -> {
            try {

                Logger.log("RemoteConfig", "task is success: " + task.isSuccessful());
                if (task.isSuccessful()) {

                    SystemTracker.trackDevStat("remote_config_fetch_success");
                    // Only a successful fetch is activated. On failure, the previously active or
                    // default values stay in use.
                    FirebaseRemoteConfig.getInstance().activateFetched();

                } else {

                    SystemTracker.trackDevStat("remote_config_fetch_failed");
                }
            } catch (Exception e) {

                e.printStackTrace();
                AnalyticsTracker.getInstance().logException(e);

            }
        };
    }
}
