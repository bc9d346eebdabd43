/*
 * Runs one animated scene on a bridge light group in its own thread. The thread saves the group's
 * JSON, works on a copy of the chosen Scene2, then loops: apply one effect step, sleep for an
 * interval set by speed and fade settings. Stopping comes from stop, which sets a volatile flag
 * and interrupts the thread; from the remote-only check; from the group vanishing; or from any
 * exception. When the play time passes, the manager is asked to stop the group. After the loop the
 * saved JSON is reapplied to the group, or, if none was saved, the scene is shuffled onto it.
 */
package com.torvalix.norrimex.pro.scene;

import android.text.TextUtils;

import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.bridge2.BridgeRequest;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.bridge.setup.LightIconMapper;
import com.torvalix.common.Logger;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.application.NorriMexApplication;
import com.torvalix.norrimex.control.group.scene.Scene2;
import com.torvalix.norrimex.factory.SceneManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnimatedSceneWorker {

	/**
	 * All scenes, filled only for crossfader configs; playCrossfade reshuffles it and picks the
	 * first one on each step.
	 */
	List<Scene2> sceneList;
	/**
	 * Alternated by blink and fade steps to switch between dimmed and scene brightness.
	 */
	private boolean toggleState;
	private Thread animatorThread;
	private AnimatedScene sceneConfig;
	/**
	 * Volatile because stop writes it from the caller's thread while the animator thread reads it
	 * on every pass.
	 */
	private volatile boolean stopRequested;
	/**
	 * Flipped between 0 and 1 on each wink step to pick which parity of light index is dimmed.
	 */
	private int patternPhase;
	/**
	 * Steps since the last forced shuffle, compared against the random cycleLength in
	 * shouldChangeCycle.
	 */
	private int cycleCount = 0;
	private int cycleLength;
	private int maxBrightness;
	/**
	 * Group state captured before animating, reapplied when the loop ends.
	 */
	private String groupSnapshotJson;
	/**
	 * Working copy mutated by the effects, so the stored scene is left unchanged.
	 */
	private Scene2 currentScene;
	private long endTime;
	private long startTime;

	public AnimatedSceneWorker(AnimatedScene sceneConfig) {
		this.sceneConfig = sceneConfig;
		// Read once here; the animation uses this value even if the config changes later.
		this.maxBrightness = sceneConfig.getMaxBrightnessPercentage();
	}

	public void start() {

		Logger.log("AnimatedSceneWorker", "start called for " + sceneConfig.toString());

		animatorThread = new Thread(sceneConfig.getGroupId() + " Animator") {
			@Override
			public void run() {
				BridgeDataManager dataManager = BridgeConnectionManager.getInstance().getResourceStore();
				LightGroup currentGroup = dataManager.getGroup(sceneConfig.getGroupId());
				if (currentGroup != null) {
					groupSnapshotJson = currentGroup.toJson();

					if (sceneConfig.isCrossfader()) {
						sceneList = new ArrayList<>(SceneManager.getInstance().getScenes());
					}

					// A copy, so shuffling, rotating and swapping do not touch the scene held by
					// SceneManager.
					currentScene = SceneManager.getInstance().getScene(sceneConfig.getSceneId()).copy();
					if (sceneConfig.isOneColorOneTime()) {
						// In one-color mode the copy is reduced to a single light state.
						currentScene.setLightCount(1);
					}
					currentScene.setShuffle(true);
					startTime = System.currentTimeMillis();
					endTime = startTime + getDurationMillis();
					// Applies a shuffled state straight away, so the lights change before the
					// first sleep.
					applySceneToGroup();
					cycleLength = computeCycleLength();
					cycleCount = 0;
					BridgeConnectionManager connectionManager = BridgeConnectionManager.getInstance();
					while (!stopRequested) {
						try {
							if (System.currentTimeMillis() >= endTime) {
								SceneEvents.animatedSceneCustomDuration();
								AnimatedSceneManager.getExistingInstance().stopGroup(currentGroup.getId());
							} else if (connectionManager.isRemoteOnly()) {
								Logger.log("AnimatedSceneWorker",
										"breaking animated scene because of remote");
								AnimatedSceneManager.getExistingInstance().stopGroup(currentGroup.getId());
								SceneEvents.animSceneStoppedOutOfHome();
								break;
							} else {
								// Fetched again on each pass so edits to the group or its deletion
								// are seen.
								currentGroup = dataManager.getGroup(sceneConfig.getGroupId());
								if (currentGroup == null) {
									Logger.log("AnimatedSceneWorker",
											"Group is deleted in between, stopping self");
									reportMissingGroup();
									break;
								} else {
									Logger.log("AnimatedSceneWorker",
											"playing with transition time " + getTransitionTime());
									// Incremented before the check, so a forced shuffle replaces
									// the normal step once cycleLength steps have passed.
									cycleCount++;
									if (shouldChangeCycle(currentGroup)) {
										playShuffle(currentGroup);
									} else {
										playStep(currentGroup);
									}
								}

								Logger.log("AnimatedSceneWorker", "sleeping");
								sleep(getTransitionMillis(sceneConfig.getEffect()));
							}
						} catch (InterruptedException e) {
							break;
						} catch (Exception e) {
							AnalyticsTracker.getInstance().logException(e);
							break;
						}
					}

					// Records the scene name, or "custom", together with elapsed time, speed and
					// effect.
					SceneEvents.animatedScene(currentScene.isCustom() ? "custom" : currentScene.getName(), System.currentTimeMillis() -
							startTime, sceneConfig.getSpeed().name(), sceneConfig.getEffect().name());

					restoreGroup();

					Logger.log("AnimatedSceneWorker", "stopped for " + sceneConfig.toString());
				} else {
					reportMissingGroup();
				}
			}
		};
		animatorThread.start();
	}

	private void reportMissingGroup() {
		SystemTracker.trackDevStat("group_null_anim_scene");
	}

	/**
	 * Any non-positive result, including the -1 unset value, falls back to 86400000 ms. Example:
	 * 15 minutes gives 15 * 60 * 1000 = 900000 ms.
	 */
	private long getDurationMillis() {
		long playDuration = 0;

		if (sceneConfig.getPlayDurationInMinutes() != -1) {
			int minutes = sceneConfig.getPlayDurationInMinutes();
			playDuration = minutes * 60 * 1000;
		}
		return playDuration <= 0 ? 86400000L : playDuration;
	}

	private void playStep(LightGroup currentGroup) throws InterruptedException {

		switch (sceneConfig.getEffect()) {

			case SHUFFLE:
				playShuffle(currentGroup);
				break;
			case LEFT_RIGHT_JUMPER:
				playLeftRightJumper(currentGroup);
				break;
			case MOVING_LIGHT:
				playMovingLight(currentGroup);
				break;
			case FADEIN_FADEOUT:
				playFadeInOut(currentGroup);
				break;
			case BLINK:
				playBlink(currentGroup);
				break;
			case WINK:
				playWink(currentGroup);
				break;
			case CROSSFADE:
				playCrossfade(currentGroup);
				break;
		}

	}

	private void playCrossfade(LightGroup currentGroup) {
		Collections.shuffle(sceneList);
		currentScene = sceneList.get(0).copy();
		currentScene.setShuffle(true);
		Logger.log("AnimatedSceneWorker", "Playing crossfade in group " + currentGroup.getId() + " , setting scene " + currentScene.getName());
		applyScene(currentGroup);
	}

	/**
	 * Two toggles 600 ms apart, so toggleState ends where it started. From false: true dims every
	 * light to brightness 1, then false restores the scaled scene brightness.
	 */
	private void playBlink(LightGroup currentGroup) throws InterruptedException {
		toggleState = !toggleState;
		setLights(currentGroup, toggleState);

		Thread.sleep(600);
		toggleState = !toggleState;
		setLights(currentGroup, toggleState);
	}

	/**
	 * true means dimmed to brightness 1, false means the scene brightness scaled by maxBrightness.
	 */
	private void setLights(LightGroup currentGroup, boolean on) {
		List<Light> lights = currentGroup.getLights();
		for (int i = 0; i < lights.size(); i++) {
			Light light = lights.get(i);
			if (on) {
				light.withBrightnessTransition(1,1,false);
			} else {
				// Integer scaling: a scene brightness of 200 at 50% gives 200 * 50 / 100 = 100.
				light.withBrightnessTransition( currentScene.getLightState(i).getBrightness() * maxBrightness / 100,1,false);
			}
		}
	}

	/**
	 * Alternates halves: on the first call the phase becomes 1, so odd indices dim to 1 and even
	 * ones take the scaled scene brightness; the next call swaps them.
	 */
	private void playWink(LightGroup currentGroup) {
		List<Light> lights = currentGroup.getLights();
		patternPhase = patternPhase == 0 ? 1 : 0;
		for (int i = 0; i < lights.size(); i++) {
			Light light = lights.get(i);
			if ((i % 2) == patternPhase) {
				light.withBrightnessTransition(1,1, false);
			} else {
				light.withBrightnessTransition( currentScene.getLightState(i).getBrightness() * maxBrightness / 100,1, false);
			}
		}
	}

	/**
	 * Only when forceShuffle is on. The counter is reset and a new random length drawn each time a
	 * shuffle is forced.
	 */
	private boolean shouldChangeCycle(LightGroup currentGroup) {
		boolean change = false;
		if (sceneConfig.isForceShuffle() && cycleCount >= cycleLength) {
			cycleCount = 0;
			cycleLength = computeCycleLength();
			change = true;
		}
		return change;
	}

	/**
	 * Ranges from base to 2 * base - 1, because Math.random is below 1; MEDIUM gives 8 to 15,
	 * speeds not listed use base 5.
	 */
	private int computeCycleLength() {
		final int base;
		switch (sceneConfig.getSpeed()) {
			case VERY_SLOW:
				base = 4;
				break;
			case SLOW:
				base = 6;
				break;
			case MEDIUM:
				base = 8;
				break;
			case FAST:
				base = 10;
				break;
			case VERY_FAST:
				base = 14;
				break;
			default:
				base = 5;
				break;
		}
		//randomize between length and 2 length
		return base + (int) (Math.random() * base);
	}

	/**
	 * Skipped when the group no longer exists in the store.
	 */
	private void restoreGroupSnapshot() {
		LightGroup group = BridgeConnectionManager.getInstance().getResourceStore().getGroup(sceneConfig.getGroupId());
		if (group != null) {
			group.applyJson(groupSnapshotJson);
		}
	}

	private void applySceneToGroup() {

		LightGroup currentGroup = BridgeConnectionManager.getInstance().getResourceStore().getGroup(sceneConfig.getGroupId());
		if (currentGroup != null) {
			playShuffle(currentGroup);
		}

	}

	/**
	 * Swaps light states in pairs, then applies them; each call moves the colors back or forth.
	 */
	private void playLeftRightJumper(LightGroup currentGroup) {
		currentScene.swapLightStatePairs();
		applyScene(currentGroup);
	}

	/**
	 * Shifts light states by one position per step, so colors travel along the group.
	 */
	private void playMovingLight(LightGroup currentGroup) {
		currentScene.rotateLightStates(1);
		applyScene(currentGroup);
	}

	/**
	 * Fades between brightness 1 and the scaled scene brightness over getTransitionTime,
	 * alternating direction each step.
	 */
	private void playFadeInOut(LightGroup currentGroup) {
		toggleState = !toggleState;
		List<Light> lights = currentGroup.getLights();
		for (int i = 0; i < currentGroup.getLightCount(); i++) {
			Light light = lights.get(i);
			light.withBrightnessTransition(toggleState ? 1 : currentScene.getLightState(i).getBrightness() * maxBrightness / 100,getTransitionTime(), false);
		}
	}

	private void playShuffle(LightGroup currentGroup) {
		currentScene.shuffle();
		applyScene(currentGroup);
	}

	private void applyScene(LightGroup currentGroup) {
		currentScene.applyToScene(NorriMexApplication.getAppContext(), currentGroup, BridgeRequest.NO_OP_CALLBACK, getTransitionTime(),
				false, maxBrightness);
	}

	/**
	 * Crossfader configs add the fade time to the speed interval; MEDIUM with 3 fade seconds
	 * sleeps 5000 + 3000 = 8000 ms.
	 */
	private long getTransitionMillis(SceneEffect effect) {
		long transitionMills = getDefaultTransitionMillis();

		return sceneConfig.isCrossfader() ? transitionMills + 1000 * sceneConfig.getFadeTimeSeconds() : transitionMills;
	}

	/**
	 * MEDIUM and any speed not listed keep 5000 ms.
	 */
	private long getDefaultTransitionMillis() {
		long transitionMills = 5000;
		switch (sceneConfig.getSpeed()) {
			case VERY_SLOW:
				transitionMills = 15000;
				break;
			case SLOW:
				transitionMills = 10000;
				break;
			case MEDIUM:
				break;
			case FAST:
				transitionMills = 1600;
				break;
			case VERY_FAST:
				transitionMills = 600;
				break;
		}
		return transitionMills;
	}

	/**
	 * Returned in deciseconds, the unit passed to light transitions; MEDIUM's 30 is 3 seconds.
	 * Crossfader configs convert the fade seconds instead of using speed.
	 */
	private int getTransitionTime() {
		int transitionTime;
		if (sceneConfig.isCrossfader()) {
			transitionTime = LightIconMapper.secondsToDeciseconds(sceneConfig.getFadeTimeSeconds());
		} else {
			switch (sceneConfig.getSpeed()) {
				case VERY_SLOW:
					transitionTime = 100;
					break;
				case SLOW:
					transitionTime = 60;
					break;
				case MEDIUM:
					transitionTime = 30;//3 seconds
					break;
				case FAST:
					transitionTime = 12;
					break;
				default:
					transitionTime = 4; //0.4 seconds
					break;
			}
		}
		return transitionTime;
	}

	/**
	 * The flag is set before the interrupt, so the loop exits whether the thread is sleeping or
	 * mid-step. Clearing the thread means a second stop only sets the flag.
	 */
	public void stop() {
		Logger.log("AnimatedSceneWorker", "stop called for " + sceneConfig.toString());
		stopRequested = true;
		if (animatorThread != null) {
			animatorThread.interrupt();
			animatorThread = null;
		}
	}

	/**
	 * With no saved JSON, the group gets a fresh shuffled scene state instead.
	 */
	private void restoreGroup() {
		if (!TextUtils.isEmpty(this.groupSnapshotJson)) {
			restoreGroupSnapshot();
		} else {
			applySceneToGroup();
		}
	}
}
