/*
 * Holds the settings of one animated light scene for a group (speed, effect, shuffle, brightness
 * cap, play duration, fade time and type) and converts it to and from a JSON string. Every setter
 * returns this, so calls can be chained. AnimatedSceneManager calls validate before it stores and
 * runs a scene. AnimatedSceneExplainDialog reads isCrossfader to choose its texts.
 */
package com.torvalix.norrimex.pro.scene;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimatedScene {
	private String groupId;
	private int sceneId;
	private SceneSpeed speed;
	private SceneEffect effect;
	/**
	 * On by default, but fromJson sets it to false when the key is absent, so a parsed scene can
	 * differ from a constructed one.
	 */
	private boolean forceShuffle = true;
	private boolean oneColorOneTime = false;
	private int maxBrightnessPercentage = 100;
	private int playDurationInMinutes = -1;
	/**
	 * Defaults to 1; the value 2 makes isCrossfader return true.
	 */
	private int type = 1;
	private int fadeTimeSeconds;

	public AnimatedScene() {
	}

	/**
	 * Only the four required values are set here; the others keep their field defaults: shuffle
	 * on, one color off, brightness 100, duration -1, type 1, fade 0.
	 */
	public AnimatedScene(String groupId, int sceneId, SceneSpeed speed, SceneEffect effect) {
		this.groupId = groupId;
		this.sceneId = sceneId;
		this.speed = speed;
		this.effect = effect;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getSceneId() {
		return sceneId;
	}

	public SceneSpeed getSpeed() {
		return speed;
	}

	public SceneEffect getEffect() {
		return effect;
	}

	public AnimatedScene setGroupId(String groupId) {
		this.groupId = groupId;
		return this;
	}

	public AnimatedScene setSceneId(int sceneId) {
		this.sceneId = sceneId;
		return this;
	}

	public AnimatedScene setSpeed(SceneSpeed speed) {
		this.speed = speed;
		return this;
	}

	public AnimatedScene setEffect(SceneEffect effect) {
		this.effect = effect;
		return this;
	}

	public int getPlayDurationInMinutes() {
		return playDurationInMinutes;
	}

	public AnimatedScene setPlayDurationInMinutes(int playDurationInMinutes) {
		this.playDurationInMinutes = playDurationInMinutes;
		return this;
	}

	public boolean isForceShuffle() {
		return forceShuffle;
	}

	public AnimatedScene setForceShuffle(boolean forceShuffle) {
		this.forceShuffle = forceShuffle;
		return this;
	}

	/**
	 * No getter exists for type; callers read it through isCrossfader or toJson.
	 */
	public AnimatedScene setType(int type) {
		this.type = type;
		return this;
	}

	public int getFadeTimeSeconds() {
		return fadeTimeSeconds;
	}

	public AnimatedScene setFadeTimeSeconds(int fadeTimeSeconds) {
		this.fadeTimeSeconds = fadeTimeSeconds;
		return this;
	}

	@Override
	public String toString() {
		return "AnimatedScene{" +
				"groupId='" + groupId + '\'' +
				", sceneId=" + sceneId +
				", speed=" + speed +
				", effect=" + effect +
				", forceShuffle=" + forceShuffle +
				", oneColorOneTime=" + oneColorOneTime +
				", maxBrightnessPercentage=" + maxBrightnessPercentage +
				", playDurationInMinutes=" + playDurationInMinutes +
				", type=" + type +
				", fadeTimeSeconds=" + fadeTimeSeconds +
				'}';
	}

	public int getMaxBrightnessPercentage() {
		return maxBrightnessPercentage;
	}

	public AnimatedScene setMaxBrightnessPercentage(int maxBrightnessPercentage) {
		this.maxBrightnessPercentage = maxBrightnessPercentage;
		return this;
	}

	/**
	 * Speed and effect are stored as enum ordinals, so reordering the constants of SceneSpeed or
	 * SceneEffect changes what stored JSON means. fadeTimeSeconds is written under the key
	 * fade_time_minutes, and fromJson reads it back from that same key.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("gId", groupId)
					.put("sId", sceneId)
					.put("speed", speed.ordinal())
					.put("effect", effect.ordinal())
					.put("shuffle", forceShuffle)
					.put("one_color", oneColorOneTime)
					.put("max_bri", maxBrightnessPercentage)
					.put("play_duration", playDurationInMinutes)
					.put("fade_time_minutes", fadeTimeSeconds)
					.put("type", type);
		} catch (JSONException e) {
			// On a put failure the keys added so far are still returned as the JSON text.
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Returns null when the text isn't JSON or when gId, sId, speed or effect is missing. Optional
	 * keys fall back to: shuffle false (the field default is true), one_color false, max_bri 100,
	 * play_duration -1, fade_time_minutes 0, type 1.
	 */
	public static AnimatedScene fromJson(String json) {
		AnimatedScene scene = null;
		try {
			JSONObject sceneObject = new JSONObject(json);
			String grpId = sceneObject.getString("gId");
			int sId = sceneObject.getInt("sId");
			SceneSpeed speed = SceneSpeed.fromIndex(sceneObject.getInt("speed"));
			SceneEffect effect = SceneEffect.fromIndex(sceneObject.getInt("effect"));

			// All four required values are read before construction, so a missing one throws first
			// and leaves scene null instead of returning a half-filled object.
			scene = new AnimatedScene(grpId, sId, speed, effect);
			scene.setForceShuffle(sceneObject.optBoolean("shuffle"));
			scene.setOneColorOneTime(sceneObject.optBoolean("one_color"));
			scene.setMaxBrightnessPercentage(sceneObject.optInt("max_bri", 100));
			scene.setPlayDurationInMinutes(sceneObject.optInt("play_duration", -1));
			scene.setFadeTimeSeconds(sceneObject.optInt("fade_time_minutes"));
			scene.setType(sceneObject.optInt("type", 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scene;
	}

	public boolean isOneColorOneTime() {
		return oneColorOneTime;
	}

	public AnimatedScene setOneColorOneTime(boolean oneColorOneTime) {
		this.oneColorOneTime = oneColorOneTime;
		return this;
	}

	/**
	 * Checks run in the order group id, effect, speed, and the first null one throws. An unset
	 * sceneId is not checked because an int cannot be null.
	 */
	public void validate() {
		if (getGroupId() == null) {
			throw new RuntimeException("GroupId not present");
		}

		if (getEffect() == null) {
			throw new RuntimeException("Effect not present");
		}

		if (getSpeed() == null) {
			throw new RuntimeException("Speed not present");
		}
	}

	/**
	 * Example: a scene parsed from JSON with no type key gets type 1 and returns false here.
	 */
	public boolean isCrossfader() {
		return type == 2;
	}
}
