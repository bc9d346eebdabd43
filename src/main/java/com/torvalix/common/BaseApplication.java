package com.torvalix.common;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.torvalix.common.alarm.AlarmScheduler;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.ThemePrefs;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.util.StringFormatter;
import com.torvalix.common.fragment.DefaultFragmentFactory;
import com.torvalix.common.fragment.FragmentFactory;

/**
 * Base {@link Application} for any app, initialises components required to use library functionalities
 *
 */
public class BaseApplication extends Application {

	private static Context appContext;


	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because initComponents and getAppContext rely on it.
		appContext = this;
		ThemePrefs.init(this);
		initComponents();
		// Runs after initComponents so it sees the fields set there.
		AppContext.checkInitialised();
	}

	/**
	 * Initialize components required by the Application
	 */
	protected void initComponents() {
		// Overrides must call super: BaseActivity uses AppContext.localBroadcast, and
		// FragmentHolderActivity uses AppContext.fragmentFactory.
		StringFormatter.init(appContext);
		AndroidVersions.init(appContext);
		AppContext.localBroadcast = LocalBroadcastManager.getInstance(appContext);
		AppContext.appContext = appContext;
		AppContext.fragmentFactory = createFragmentFactory();
		AlarmScheduler.init(appContext);
	}

	/**
	 * Override this method to return {@link FragmentFactory} that will be used to create fragments from {@code which} that is passed from
	 * intents, default is a {@link DefaultFragmentFactory}
	 */
	protected FragmentFactory createFragmentFactory() {
		return new DefaultFragmentFactory();
	}

	public static Context getAppContext() {
		// Returns null until onCreate has run.
		return appContext;
	}

}
