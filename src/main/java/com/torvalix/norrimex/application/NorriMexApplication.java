/*
 * Application entry point that wires app-wide singletons, receivers and the lifecycle listener.
 * The Hue library is initialized when the class loads. onCreate attaches prefs and Hue before the
 * base setup, then restores the bridge shadow, enables the boot receiver and starts background
 * loads. initComponents builds the bridge manager, trackers, scene and alarm managers, and
 * registers receivers. The app itself is the LifecycleTracker listener, so a return to the
 * foreground triggers a connection check and a remote config fetch.
 */
package com.torvalix.norrimex.application;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.torvalix.common.BaseApplication;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.core.LifecycleTracker;
import com.torvalix.hue.HueInitializer;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene2.BridgePersistUtil;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.connectivity.WifiReceiver;
import com.torvalix.norrimex.remoteconfig.RemoteConfigFetcher;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.AlarmDataManager;
import com.torvalix.norrimex.factory.FragmentFactory;
import com.torvalix.norrimex.factory.SceneManager;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;
import com.torvalix.norrimex.pro.schedule.BootCompletionListener;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutRefreshTask;

public class NorriMexApplication extends BaseApplication implements LifecycleTracker.Listener {

    static {
        // Runs once at class load, before any instance or onCreate.
        HueInitializer.initialize();
    }

    /**
     * Assigned in initComponents. onCreate and onAppForeground both dereference it.
     */
    private BridgeConnectionManager bridgeManager;

    @Override
    public void onCreate() {
        // SharedPrefManager must exist before anything calls SharedPrefManager.getInstance(),
        // including AlarmDataManager and ConnectionChecker.
        SharedPrefManager.init(this);
        HueInitializer.attach(this);

        super.onCreate();

        // Relies on initComponents having already assigned bridgeManager. If it is still null,
        // this line throws.
        bridgeManager.setBridgeShadow(BridgePersistUtil.loadBridge());
        enableBootListener();
        initServices();
    }

    private void enableBootListener() {
        ComponentName receiver = new ComponentName(this, BootCompletionListener.class);
        PackageManager pm = getPackageManager();

        // Enables the boot receiver component at runtime. DONT_KILL_APP keeps the running process
        // alive while the component state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Each call only queues background work. loadDataAsync calls AlarmDataManager.getInstance(),
     * so AlarmDataManager.init must already have run.
     */
    private void initServices() {
        SceneManager.reloadScenesAsync();
        AlarmDataManager.loadDataAsync("app");
        AppContext.scheduler.execute(new ShortcutRefreshTask());
    }

    @Override
    protected com.torvalix.common.fragment.FragmentFactory createFragmentFactory() {
        return new FragmentFactory();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        AnalyticsTracker.init(getAppContext());
        PaymentManager.getInstance(getAppContext());
        AnimatedSceneManager.getInstance(getAppContext());

        // The same tracker instance is passed to the bridge manager and stored as
        // AppContext.devStatLogger.
        SystemTracker systemTracker = new SystemTracker();

        bridgeManager = BridgeConnectionManager.init(getAppContext(), systemTracker);

        // Passing this makes the app receive onAppForeground and onAppBackground.
        AppContext.appLifecycle = new LifecycleTracker(this);

        SceneManager.create(getAppContext());
        AlarmDataManager.init(this);

        // Bridge and app events arrive through the local broadcast receiver. Connectivity changes
        // go to a WifiReceiver registered on the context.
        SystemEventsReceiver.registerReceiver2(getAppContext());
        registerReceiver(new WifiReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        AppContext.devStatLogger = systemTracker;
    }

    @Override
    public void onAppForeground() {
        Logger.log("NorriMexApplication", "App Foreground");

        // The connection check runs before the remote config fetch on every return to the
        // foreground.
        ConnectionChecker.checkConnection(bridgeManager);

        RemoteConfigFetcher.fetchRemoteConfig();
    }

    @Override
    public void onAppBackground() {
        Logger.log("NorriMexApplication", "App Background");
    }
}
