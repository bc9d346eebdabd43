/*
 * Models one light scene: a list of per-light settings, a gradient built from their colours, and
 * the steps that push those settings to a bridge group. matchLightStates pairs a group's lights
 * with settings. The applyTo methods send the result through SceneInfo.EMPTY and record in a
 * static map which scene each group last received; isAppliedTo and clearApplied read and clear
 * that map. Scenes round-trip through toJson and fromJson, and copy builds a new instance with its
 * own list of copied settings for editing.
 */
package com.torvalix.norrimex.control.group.scene;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.common.Logger;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.LightSetting;
import com.torvalix.hue.scene.SceneInfo;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.factory.SceneManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene2 {
    /**
     * Shared by every instance and held only in memory. It maps a group id to the id of the scene
     * last applied to that group successfully.
     */
    private static Map<String, Integer> sceneStates = new HashMap<>();
    private String name;
    private int[] colors;
    private List<LightSetting> lightStates;
    private Shader shader;
    private int id;
    private String groupId = "";
    private GradientDrawable drawable;
    private int iconRes;
    /**
     * Settings keyed by light id, filled in initState. Settings with an empty light id are left
     * out and can only be matched by position.
     */
    private Map<String, LightSetting> lightStatesById = new HashMap<>();
    /**
     * A percentage in steps of ten. setBrightness sets it, and applyToGroup resets it to 100.
     */
    private int brightness = 100;
    /**
     * How many settings matchLightStates cycles through. It starts at the list size, and
     * setLightCount never raises it above that size.
     */
    private int lightCount;
    private boolean custom = false;
    private boolean shuffle = false;

    public Scene2(int id, String name, List<LightSetting> lightStates, int iconRes) {
        this.name = name;
        this.id = id;
        this.lightStates = lightStates;
        this.iconRes = iconRes;
        // initState reads lightStates, so the list must be assigned first; a null list throws
        // here.
        initState();
        this.lightCount = lightStates.size();
    }

    /**
     * The copy has its own list built from each LightSetting.copy(), so reordering it leaves this
     * scene's order alone. custom, shuffle, lightCount, groupId and brightness are carried over.
     */
    public Scene2 copy() {
        Scene2 copy = new Scene2(id, name, copyLightStates(), iconRes);
        copy.custom = this.custom;
        copy.shuffle = this.shuffle;
        copy.lightCount = this.lightCount;
        copy.groupId = this.groupId;
        copy.brightness = this.brightness;
        return copy;
    }

    @NonNull
    private ArrayList<LightSetting> copyLightStates() {
        ArrayList<LightSetting> copy = new ArrayList<>(lightStates.size());
        for (LightSetting state : lightStates) {
            copy.add(state.copy());
        }
        return copy;
    }

    /**
     * Converts each setting's rgb triple to a packed colour, in list order, then indexes the
     * settings by light id. A later setting with the same id replaces an earlier one.
     */
    private void initState() {
        colors = new int[lightStates.size()];
        for (int i = 0; i < lightStates.size(); i++) {
            int[] rgb = lightStates.get(i).getRgb();
            colors[i] = Color.rgb(rgb[0], rgb[1], rgb[2]);
        }
        padColors();
        for (LightSetting state : lightStates) {
            if (!TextUtils.isEmpty(state.getLightId())) {
                lightStatesById.put(state.getLightId(), state);
            }
        }
    }

    /**
     * Gradients need at least two colours. An empty list becomes white-to-white, and a single
     * colour is paired with white; for example, one red light gives {red, white}.
     */
    private void padColors() {
        if (colors.length == 0) {
            colors = new int[]{Color.rgb(255, 255, 255), Color.rgb(255, 255, 255)};
        } else if (colors.length == 1) {
            colors = new int[]{colors[0], Color.rgb(255, 255, 255)};
        }
    }

    /**
     * Builds one new setting per light. With shuffle on, light i takes setting i % lightCount.
     * Otherwise a setting saved for that light id wins, and the position is the fallback. Example:
     * 3 settings and 5 unmatched lights give settings 0, 1, 2, 0, 1. A lightCount of 0 returns an
     * empty list, which also avoids a modulo by zero.
     */
    public List<LightSetting> matchLightStates(List<Light> lightIds) {
        List<LightSetting> lightSettings = new ArrayList<>();
        if (lightCount == 0) return lightSettings;
        for (int i = 0; i < lightIds.size(); i++) {
            String lightId = lightIds.get(i).getId();
            final LightSetting state;
            if (shuffle)
                state = lightStates.get(i % lightCount);
            else
                state = lightStatesById.containsKey(lightId) ? lightStatesById.get(lightId) : lightStates.get(i % lightCount);
            Logger.debug("scenetag", " light states used " + i % lightCount);
            lightSettings.add(new LightSetting(lightId, lightIds.get(i), state));
        }
        return lightSettings;
    }

    public Scene2 setLightCount(int lightCount) {
        // Capped at the list size so i % lightCount stays below it. For example, 5 on a 3-setting
        // scene becomes 3.
        this.lightCount = Math.min(lightCount, lightStates.size());
        return this;
    }

    public LightSetting getLightState(int i) {
        // Wraps around, so any non-negative index works. An empty list makes the modulo throw
        // ArithmeticException.
        return lightStates.get(i % lightStates.size());
    }

    public int[] getColors() {
        return colors;
    }

    public String getName() {
        return name;
    }

    public Scene2 setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public Shader getShader() {
        // Built lazily from colors on first use, then cached for later calls.
        return shader == null ? createShader() : shader;
    }

    private Shader createShader() {
        // Centre at (500, 200) and radius 200, in pixels. REPEAT tiles the colour rings beyond
        // that radius.
        shader = new RadialGradient(500f, 200f, 200, colors, null, Shader.TileMode.REPEAT);
        return shader;
    }

    public Drawable getDrawable() {
        return drawable == null ? createDrawable() : drawable;
    }

    public int getIconRes() {
        return iconRes;
    }

    @NonNull
    public GradientDrawable createDrawable() {
        drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getColors());
        return drawable;
    }


    public int getId() {
        return id;
    }

    public void applyToScene(Context context, LightGroup scene, BridgeOperationCallback callback, int transitionTime, boolean updateLightState, int brightness) {
        List<LightSetting> lightSettings = matchLightStates(scene.getLights());
        // Rounds down to a multiple of ten (57 becomes 50), then scales each matched setting: a
        // setting at 200 becomes 200 * 50 / 100 = 100. The parameter shadows the field, so the
        // scene's own brightness field is not changed here.
        brightness = (brightness / 10) * 10;
        for (LightSetting lightSetting : lightSettings) {
            lightSetting.setBrightness(lightSetting.getBrightness() * brightness / 100);
        }
        boolean lightStateSet = SceneInfo.EMPTY.applyLightStates(lightSettings, callback, transitionTime, updateLightState);
        // Only a successful send is recorded under the group id. A failure shows a toast and keeps
        // the previous record.
        if (lightStateSet) sceneStates.put(scene.getId(), getId());
        else Toaster.showToast(context, R.string.some_error);
    }

    public void applyToScene(Context context, LightGroup scene, BridgeOperationCallback callback, int transitionTime) {
        // Full brightness, with updateLightState on.
        applyToScene(context, scene, callback, transitionTime, true, 100);
    }

    public void applyToScene(Context context, LightGroup scene, BridgeOperationCallback callback) {
        this.applyToScene(context, scene, callback, 0);
    }

    /**
     * Sends the settings at their stored brightness without scaling, and on success resets the
     * field to 100 to match. An empty groupId skips the record.
     */
    public void applyToGroup(Context context, String groupId, List<Light> lights, BridgeOperationCallback callback, int transitionTime) {
        List<LightSetting> lightSettings = matchLightStates(lights);
        boolean lightStateSet = SceneInfo.EMPTY.applyLightStates(lightSettings, callback, transitionTime);
        if (lightStateSet) {
            brightness = 100;
            if (!TextUtils.isEmpty(groupId)) sceneStates.put(groupId, getId());
        } else Toaster.showToast(context, R.string.some_error);
    }

    public static boolean isAppliedTo(LightGroup scene, int sceneId) {
        // True only when the group has a record and that record equals sceneId. A group with no
        // record returns false before any null is unboxed.
        return sceneStates.containsKey(scene.getId()) && sceneId == sceneStates.get(scene.getId());
    }

    public static void clearApplied(LightGroup group) {
        sceneStates.remove(group.getId());
    }

    /**
     * These three methods reorder lightStates in place. colors, the cached shader and
     * lightStatesById keep what the constructor built.
     */
    public void shuffle() {
        Collections.shuffle(lightStates);
    }

    public void swapLightStatePairs() {
        AndroidVersions.swapPairs(lightStates);
    }

    public void rotateLightStates(int steps) {
        AndroidVersions.rotateList(lightStates, steps);
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness, List<Light> lights) {
        setBrightness(brightness, lights, true);
    }

    public void setBrightness(int brightness, List<Light> lights, boolean animated) {
        // Rounds the same way as applyToScene. When the rounded value equals the current one, no
        // light is updated, so 53 after 50 does nothing. Otherwise light i gets its cycled
        // setting's brightness scaled by the new percentage.
        brightness = (brightness / 10) * 10;
        if (this.brightness != brightness) {
            this.brightness = brightness;
            for (int i = 0; i < lights.size(); i++) {
                lights.get(i).applyBrightness(lightStates.get(i % lightStates.size()).getBrightness() * brightness / 100, animated);
            }
        }
    }

    /**
     * Writes id, name, settings, groupId and isCustom. iconRes, shuffle, lightCount and brightness
     * are not stored, so fromJson gives them their defaults.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("lightstates", lightStatesToJson());
            json.put("groupId", groupId);
            json.put("isCustom", custom);
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
        }
        return json.toString();
    }

    private JSONArray lightStatesToJson() {
        JSONArray jsonArray = new JSONArray();
        for (LightSetting lightSetting : lightStates) {
            jsonArray.put(lightSetting.toJson());
        }
        return jsonArray;
    }

    public Scene2 setId(int id) {
        this.id = id;
        return this;
    }

    public boolean isCustom() {
        return custom;
    }

    public Scene2 setCustom(boolean custom) {
        this.custom = custom;
        return this;
    }

    public String getGroupId() {
        return groupId == null ? "" : groupId;
    }

    public boolean isPreset() {
        return !custom;
    }

    public Scene2 setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        return this;
    }

    /**
     * A missing id, name, lightstates or groupId, or any other failure, falls back to scene 0 from
     * SceneManager. iconRes is set to 0, so SceneCardBinder draws the gradient shader for a
     * restored scene.
     */
    public static Scene2 fromJson(String json) {
        Scene2 scene;
        try {
            JSONObject sceneJson = new JSONObject(json);
            int id = sceneJson.getInt("id");
            String name = sceneJson.getString("name");
            List<LightSetting> lightStates = parseLightStates(sceneJson.getJSONArray("lightstates"));
            String groupId = sceneJson.getString("groupId");
            boolean isCustom = sceneJson.optBoolean("isCustom", false);
            sceneJson.optBoolean("isShuffle", true);

            scene = new Scene2(id, name, lightStates, 0);
            scene.groupId = groupId;
            scene.custom = isCustom;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.getInstance().logException(e);
            scene = SceneManager.getInstance().getScene(0);
        }
        return scene;
    }

    /**
     * Reads only the id. Returns -1 when the key is absent or the text is not a JSON object.
     */
    public static int parseId(String json) {
        int id = -1;
        try {
            id = new JSONObject(json).optInt("id", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reads each entry as a string and parses it with LightSetting.fromJson, mirroring
     * lightStatesToJson, which stores each setting's toJson() result.
     */
    private static List<LightSetting> parseLightStates(JSONArray jsonArray) throws JSONException {
        List<LightSetting> lightSettings = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            lightSettings.add(LightSetting.fromJson(jsonArray.getString(i)));
        }
        return lightSettings;
    }
}
