/*
 * Handles a tap on a widget item by reading the slot index from the "widget_position" extra and
 * running that slot's shortcut through WidgetItemPresenter.onTap. When the bridge is not
 * connected, it hands a WidgetConnectTask to the connection manager so the shortcut runs on
 * connect and a connecting toast is shown. If connectOrRun returns false, it opens the connection
 * screen instead.
 */
package com.torvalix.norrimex.pro.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.control.connection.BridgeConnectionTask;
import com.torvalix.norrimex.factory.NavigationManager;

public class WidgetBroadcastReceiever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ShortcutTracker.trackWidgetOpened();
		// The extra comes from the per-item fill-in intent set in
		// WidgetItemPresenter.attachListeners; -1 is used if it is missing.
		int pos = intent.getIntExtra("widget_position", -1);
		if (BridgeConnectionManager.getInstance().isConnected()) {
			runWidgetShortcut(context, pos);
		} else {
			ShortcutTracker.trackUserClickedNotConnected("widget");
			if (BridgeConnectionManager.getInstance().connectOrRun(new WidgetConnectTask(context, pos))) {
				Toaster.showToast(context, R.string.connecting);
			} else {
				NavigationManager.openConnectionActivity(context, getClass().getSimpleName());
			}
		}
	}

	private void runWidgetShortcut(Context context, int pos) {
		new WidgetItemPresenter(context, null, pos).onTap();
	}

	/**
	 * Keeps the tapped slot index until the connection succeeds, then runs the same path as the
	 * already-connected case.
	 */
	private class WidgetConnectTask extends BridgeConnectionTask<Void> {
		private int position;

		public WidgetConnectTask(Context context, int position) {
			super(context, "widget");
			this.position = position;
		}

		@Override
		public Void onConnected() {
			return runShortcut();
		}

		public Void runShortcut() {
			runWidgetShortcut(context, position);
			return null;
		}
	}
}
