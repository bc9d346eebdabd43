/*
 * Screen that hosts an AnimatedSceneViewController for the scene id and group passed in the
 * launching intent. It binds to ConnectionForegroundService and, once connected, hands the service
 * to the shared AnimatedSceneManager and refreshes the view. The view is also refreshed whenever
 * the manager broadcasts that a scene started or stopped. The service is unbound in onDestroy.
 */
package com.torvalix.norrimex.pro.scene;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.torvalix.common.Logger;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.activities.ConnectionAwareActivity;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.control.connection.ConnectionForegroundService;

public class AnimatedSceneCreatorActivity extends ConnectionAwareActivity {
	private AnimatedSceneManager manager;
	private AnimatedSceneViewController sceneView;
	private ServiceConnection connection2;
	private boolean serviceBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
		// This only fetches the singleton; manager stays null unless
		// AnimatedSceneManager.getInstance(Context) ran earlier in the process.
		manager = AnimatedSceneManager.getExistingInstance();

		// With no scene_id extra, 0 is passed to the view controller.
		int sceneId = getIntent().getIntExtra("scene_id", 0);
		sceneView = new AnimatedSceneViewController(this, sceneId, getGroupFromIntent());

		setContentView(sceneView.getView());
		// The empty state shows until onServiceConnected calls refresh.
		sceneView.showEmptyState();

		// connection2 is assigned inside the call so that unbindConnection can later unbind the
		// same object. BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(new Intent(this, ConnectionForegroundService.class),
				connection2 = createServiceConnection(),
				Service.BIND_AUTO_CREATE);
	}

	@Override
	protected void registerLocalBroadcast(String... ids) {
		super.registerLocalBroadcast(ids);
		// The toggle action is added to whatever ids the caller passes, so this screen always
		// receives it.
		super.registerLocalBroadcast("app_scene_animate_toggled");
	}

	@Override
	protected void onBroadcastReceived(String action, Bundle data) {
		super.onBroadcastReceived(action, data);
		switch (action) {
			// AnimatedSceneManager sends this action when scenes start or stop.
			case "app_scene_animate_toggled":
				if (sceneView != null) {
					sceneView.refresh();
				}
				break;

			default:
				break;
		}
	}

	private LightGroup getGroupFromIntent() {
		String groupId = getIntent().getStringExtra("group_id");
		// A missing or empty group_id yields a null group, which the view controller receives as
		// is.
		return !TextUtils.isEmpty(groupId) ? BridgeConnectionManager.getInstance().getResourceStore().getGroup(groupId) : null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindConnection();
	}

	private void unbindConnection() {
		try {
			// The connection is unbound whenever bindService was called. Any exception from
			// unbinding is logged so onDestroy cannot crash.
			if (connection2 != null) {
				unbindService(connection2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsTracker.getInstance().logException(e);
		}
	}

	private ServiceConnection createServiceConnection() {
		return new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				serviceBound = true;
				// The connection can arrive after the activity is destroyed. In that case only the
				// bound flag is set and the view is not touched.
				if (!isDestroyed()) {
					Logger.log("AnimatedSceneCreatorActivity", "service connected");
					// The cast requires the binder to be the service's LocalBinder, which holds
					// only for a service in the same process.
					ConnectionForegroundService service1 = ((ConnectionForegroundService.LocalBinder) service).getService();
					manager.setService(service1);
					sceneView.refresh();

					getGroupFromIntent();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				serviceBound = false;
			}
		};

	}
}
