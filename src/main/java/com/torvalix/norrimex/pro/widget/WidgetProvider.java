/*
 * Builds and refreshes the home-screen widgets. For each widget id it inflates a theme-specific
 * layout, then wires a broadcast template for grid items plus settings and open-app buttons. It
 * points the grid at WidgetRemoteViewService. onUpdate, onReceive with an ids extra, and
 * refreshAll all lead to pushWidgetViews, while notifyDataChanged only asks the grid adapters to
 * reload. onEnabled and onDisabled record widget presence in shared preferences.
 */
package com.torvalix.norrimex.pro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.torvalix.common.manager.Connectivity;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.LauncherActivity;
import com.torvalix.norrimex.activities.ShortcutsActivity;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.application.NorriMexApplication;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class WidgetProvider extends AppWidgetProvider {
	/**
	 * Extra keys of the custom refresh broadcast handled in onReceive.
	 */
	private static final String ids = "ids";
	private static final String data = "data";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Counts only the ids passed to this call.
		ShortcutTracker.trackWidgetCount(appWidgetIds.length);
		pushWidgetViews(appWidgetManager, appWidgetIds);
	}

	private static void pushWidgetViews(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Context context = NorriMexApplication.getAppContext();
		SharedPrefManager.getInstance();
		int len = appWidgetIds.length;
		for (int i = 0; i < len; i++) {
			// A new RemoteViews per widget on every push, so a theme change takes effect on the
			// next push.
			RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutForTheme());

			Intent clickIntent = new Intent(context, WidgetBroadcastReceiever.class);
			clickIntent.setAction("norrimex.widget.action");
			// Request codes 0, 1 and 2 keep the three PendingIntents separate, and
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code. This
			// click template is completed per item by the fill-in intent carrying the slot.
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setPendingIntentTemplate(R.id.content, pending);

			Intent settingsIntent = new Intent(context, ShortcutsActivity.class);
			pending = PendingIntent.getActivity(context, 1, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.settings, pending);

			Intent openAppIntent = new Intent(context, LauncherActivity.class);
			openAppIntent.putExtra("from", "widget");
			pending = PendingIntent.getActivity(context, 2, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.app_open, pending);

			Intent serviceIntent = new Intent(context, WidgetRemoteViewService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Grid rows come from WidgetRemoteViewService, one per shortcut slot.
			views.setRemoteAdapter(R.id.content, serviceIntent);
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}

	private static int getLayoutForTheme() {
		int layout;
		// Themes without a case of their own fall back to the dark grid layout.
		switch (Connectivity.getCurrentTheme()) {
			case R.style.ThemeGrey:
				layout = R.layout.app_widget_grid_gray;
				break;
			case R.style.ThemePink:
				layout = R.layout.app_widget_grid_pink;
				break;
			case R.style.ThemeIndigo:
				layout = R.layout.app_widget_grid_indigo;
				break;
			case R.style.ThemeTeal:
				layout = R.layout.app_widget_grid_teal;
				break;
			case R.style.ThemeBrown:
				layout = R.layout.app_widget_grid_brown;
				break;
			case R.style.ThemeCyan:
				layout = R.layout.app_widget_grid_cyan;
				break;
			default:
				layout = R.layout.app_widget_grid_dark;
				break;
		}
		return layout;
	}

	@Override
	public void onEnabled(Context context) {
		SharedPrefManager.getInstance().setWidgetPresent();
	}

	@Override
	public void onDisabled(Context context) {
		SharedPrefManager.getInstance().clearWidgetPresent();
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An int array under "ids" marks a custom refresh of just those widgets, and both branches
		// refresh them the same way. Any other intent goes to the framework's dispatch to
		// onUpdate, onEnabled and the rest.
		if (intent.hasExtra(ids)) {
			int[] newAppWidgetIds = intent.getExtras().getIntArray(ids);
			if (intent.hasExtra(data)) {
				intent.getExtras().getParcelable(data);
				updateWidgets(context, AppWidgetManager.getInstance(context), newAppWidgetIds);
			} else {
				updateWidgets(context, AppWidgetManager.getInstance(context), newAppWidgetIds);
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	public static void notifyDataChanged() {
		Context context = NorriMexApplication.getAppContext();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
		// Only makes each grid's factory reload its items; the outer layout, theme and button
		// intents stay as they were, which refreshAll rebuilds instead.
		manager.notifyAppWidgetViewDataChanged(widgetIds, R.id.content);
	}

	public static void refreshAll() {
		Context context = NorriMexApplication.getAppContext();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
		pushWidgetViews(manager, widgetIds);
	}
}
