package com.torvalix.norrimex.pro.scene;

import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.torvalix.common.app.EventLogger;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.connection.ConnectionForegroundService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide registry of running animated scenes, at most one per group, each driven by its own
 * AnimatedSceneWorker. It holds the wake lock and notification text while any scene runs.
 */
public class AnimatedSceneManager {
	private static AnimatedSceneManager instance;
	private Context context;

	/**
	 * Both maps index the same scenes, and runners is keyed by scene id. removeScene keeps all
	 * three in step.
	 */
	private Map<String, AnimatedScene> scenesByGroup = new HashMap<>();
	private Map<Integer, AnimatedScene> scenesById = new HashMap<>();
	private Map<Integer, AnimatedSceneWorker> runners = new HashMap<>();
	/**
	 * Held weakly so the manager does not keep the service alive.
	 */
	private WeakReference<ConnectionForegroundService> serviceRef;
	private PowerManager.WakeLock wakeLock;

	@UiThread
	public static AnimatedSceneManager getInstance(Context context) {
		if (instance == null) {
			// Keeps only the application context, never the calling activity.
			instance = new AnimatedSceneManager(context.getApplicationContext());
		}
		return instance;
	}

	public static AnimatedSceneManager getExistingInstance() {
		return instance;
	}

	private AnimatedSceneManager(Context context) {
		this.context = context;
	}

	@Nullable
	public AnimatedScene getSceneById(int id) {
		return scenesById.get(id);
	}

	@Nullable
	public AnimatedScene getSceneByGroup(String groupId) {
		return scenesByGroup.get(groupId);
	}

	/**
	 * Stops any other scene running on the group of this {@link AnimatedScene} and starts
	 * a worker for it
	 */
	public void startScene(AnimatedScene scene) {
		// Stops quietly, because this method broadcasts on its own once the new scene starts.
		stopGroupOf(scene.getGroupId(), false);

		LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(scene.getGroupId());

		// An unknown group starts nothing, but the group's previous scene has already been
		// stopped.
		if (group != null) {
			scene.validate();
			scenesByGroup.put(group.getId(), scene);
			scenesById.put(scene.getSceneId(), scene);

			startRunner(scene);

			showNotificationText(R.string.playing_animated_scene);
			broadcastToggled();
			acquireWakeLock();
		}
	}

	/**
	 * These static checks dereference instance, so getInstance must have run first.
	 */
	public static boolean isGroupAnimating(String groupId) {
		return instance.scenesByGroup.containsKey(groupId);
	}

	public static boolean isSceneAnimating(int sceneId) {
		return instance.scenesById.containsKey(sceneId);
	}

	public void stopGroup(String groupId) {
		stopGroupOf(groupId, true);
	}

	private void stopGroupOf(String groupId, boolean notify) {
		AnimatedScene scene = scenesByGroup.get(groupId);
		if (scene != null) {
			removeScene(scene.getSceneId(), notify);
		}
	}

	private void showNotificationText(int stringId) {
		// Falls back to the service's static instance when no service was set or the weak
		// reference has been cleared.
		if (serviceRef == null) {
			updateNotification(stringId, ConnectionForegroundService.getInstance());
		} else {
			ConnectionForegroundService service = serviceRef.get();
			if (service == null) {
				updateNotification(stringId, ConnectionForegroundService.getInstance());
			} else {
				updateNotification(stringId, service);
			}
		}
	}

	private void updateNotification(int stringId, ConnectionForegroundService service) {
		try {
			if (service != null) {
				// stringId 0 means nothing is playing, and the notification gets empty text.
				boolean running = stringId != 0;
				service.updateNotification(running, running ? context.getString(stringId) : "");
			}
		} catch (Exception e) {
			AnalyticsTracker.getInstance().logException(e);
		}
	}

	private void startRunner(AnimatedScene scene) {
		AnimatedSceneWorker worker = new AnimatedSceneWorker(scene);
		runners.put(scene.getSceneId(), worker);

		worker.start();
	}

	@UiThread
	public void stopScene(int sceneId) {
		removeScene(sceneId, true);
	}

	private void removeScene(int sceneId, boolean notify) {
		AnimatedScene scene = scenesById.remove(sceneId);
		if (scene != null) {
			scenesByGroup.remove(scene.getGroupId());
		}

		// Runs whenever no group is left, even if sceneId was never registered.
		if (scenesByGroup.size() == 0) {
			showNotificationText(0);
			releaseWakeLock();
		}

		AnimatedSceneWorker worker = runners.remove(sceneId);
		if (worker != null) {
			worker.stop();

			// Broadcasts only when a worker existed, so stopping an unknown id is silent.
			if (notify) {
				broadcastToggled();
			}
		}
	}

	private void acquireWakeLock() {
		try {
			// One wake lock covers all scenes. It is acquired once, without a timeout, and
			// released only when the last scene stops.
			if (wakeLock == null) {
				PowerManager powerManager = (PowerManager) context.getSystemService(
						Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Hue Hello Animator Wake Lock");
				wakeLock.acquire();
			}
		} catch (Exception e) {
			AnalyticsTracker.getInstance().logException(e);
			SystemTracker.trackDevStat("exceptiom_wake_lock");
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void broadcastToggled() {
		EventLogger.log("app_scene_animate_toggled", "AnimatedSceneManager");
	}

	public void setService(ConnectionForegroundService service) {
		serviceRef = new WeakReference<>(service);
	}

	public void stopAll() {
		// Iterates over a copy because removeScene changes scenesById. One broadcast follows at
		// the end instead of one per scene.
		Iterator<Integer> iterator = new ArrayList<>(scenesById.keySet()).iterator();
		while(iterator.hasNext()) {
			Integer next = iterator.next();
			removeScene(next, false);
		}

		broadcastToggled();
	}
}
