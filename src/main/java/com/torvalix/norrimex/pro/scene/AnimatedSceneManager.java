/*
 * Process-wide singleton that runs at most one AnimatedScene per light group, each driven by its
 * own AnimatedSceneWorker. startScene replaces the group's current scene, starts a worker, updates
 * the foreground service notification, broadcasts a toggle and takes a partial wake lock.
 * removeScene stops the worker and, once no group is left, clears the notification and releases
 * the lock. getInstance(Context) must run before getExistingInstance or the static
 * isGroupAnimating and isSceneAnimating are used.
 */
package com.torvalix.norrimex.pro.scene;

import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.torvalix.common.manager.EventLogger;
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

public class AnimatedSceneManager {
	/**
	 * Created once by getInstance and never cleared.
	 */
	private static AnimatedSceneManager instance;
	private Context context;

	/**
	 * Both maps are keyed by group id; removeScene keeps them in step.
	 */
	private Map<String, AnimatedScene> scenesByGroup = new HashMap<>();
	private Map<String, AnimatedSceneWorker> runners = new HashMap<>();
	/**
	 * Held weakly so the manager does not keep the service alive; when it is unset or cleared,
	 * showNotificationText falls back to ConnectionForegroundService.getInstance().
	 */
	private WeakReference<ConnectionForegroundService> serviceRef;
	/**
	 * A single lock covers all groups; it is taken by the first started scene and released when
	 * scenesByGroup becomes empty.
	 */
	private PowerManager.WakeLock wakeLock;

	@UiThread
	public static AnimatedSceneManager getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so the singleton does not hold on to an activity.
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

	/**
	 * The same scene may run on several groups; the first one found is returned.
	 */
	@Nullable
	public AnimatedScene getSceneById(int id) {
		String groupId = findGroupOf(id);
		return groupId != null ? scenesByGroup.get(groupId) : null;
	}

	@Nullable
	private String findGroupOf(int sceneId) {
		// Linear scan over a HashMap, so when several groups run the same scene id, which group
		// wins is not defined.
		for (Map.Entry<String, AnimatedScene> entry : scenesByGroup.entrySet()) {
			if (entry.getValue().getSceneId() == sceneId) {
				return entry.getKey();
			}
		}
		return null;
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
		// notify is false here because startScene sends its own broadcast after the new scene
		// starts.
		stopGroupOf(scene.getGroupId(), false);

		LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(scene.getGroupId());

		// For an unknown group nothing happens: the old scene is already stopped, and the new one
		// is neither validated nor stored.
		if (group != null) {
			// Throws RuntimeException before the scene is stored, so an invalid scene leaves no
			// entry and no worker.
			scene.validate();
			scenesByGroup.put(group.getId(), scene);

			startRunner(group.getId(), scene);

			showNotificationText(R.string.playing_animated_scene);
			broadcastToggled();
			acquireWakeLock();
		}
	}

	public static boolean isGroupAnimating(String groupId) {
		return instance.scenesByGroup.containsKey(groupId);
	}

	public static boolean isSceneAnimating(int sceneId) {
		return instance.findGroupOf(sceneId) != null;
	}

	public void stopGroup(String groupId) {
		stopGroupOf(groupId, true);
	}

	private void stopGroupOf(String groupId, boolean notify) {
		if (scenesByGroup.containsKey(groupId)) {
			removeScene(groupId, notify);
		}
	}

	/**
	 * Prefers the service registered through setService while it is still alive, and otherwise
	 * uses the service's static instance.
	 */
	private void showNotificationText(int stringId) {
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
				// A stringId of 0 means nothing is playing, and the notification gets empty text.
				boolean running = stringId != 0;
				service.updateNotification(running, running ? context.getString(stringId) : "");
			}
		} catch (Exception e) {
			AnalyticsTracker.getInstance().logException(e);
		}
	}

	private void startRunner(String groupId, AnimatedScene scene) {
		AnimatedSceneWorker worker = new AnimatedSceneWorker(scene);
		runners.put(groupId, worker);

		worker.start();
	}

	@UiThread
	public void stopScene(int sceneId) {
		// For an unknown scene id, findGroupOf returns null; the HashMap accepts null as a key and
		// misses it, so no worker stops and no broadcast is sent.
		removeScene(findGroupOf(sceneId), true);
	}

	private void removeScene(String groupId, boolean notify) {
		scenesByGroup.remove(groupId);

		// Runs whenever no group is left, even if the scene was never registered.
		if (scenesByGroup.size() == 0) {
			showNotificationText(0);
			releaseWakeLock();
		}

		// The broadcast depends on a worker actually being removed, not on the scene map entry.
		AnimatedSceneWorker worker = runners.remove(groupId);
		if (worker != null) {
			worker.stop();

			if (notify) {
				broadcastToggled();
			}
		}
	}

	private void acquireWakeLock() {
		try {
			// Acquired only when no lock is held, so starting a second group does not stack
			// acquisitions. acquire() without a timeout holds the lock until release.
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
			// Cleared so the next startScene creates and acquires a fresh lock.
			wakeLock = null;
		}
	}

	private void broadcastToggled() {
		EventLogger.sendBroadcast("app_scene_animate_toggled", "AnimatedSceneManager");
	}

	public void setService(ConnectionForegroundService service) {
		serviceRef = new WeakReference<>(service);
	}

	public void stopAll() {
		// Iterates over a copy because removeScene changes scenesByGroup. One broadcast follows at
		// the end instead of one per scene.
		Iterator<String> iterator = new ArrayList<>(scenesByGroup.keySet()).iterator();
		while(iterator.hasNext()) {
			String next = iterator.next();
			removeScene(next, false);
		}

		// Sent even when no scene was running.
		broadcastToggled();
	}
}
