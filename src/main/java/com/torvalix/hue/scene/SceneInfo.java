/*
 * Wraps a bridge scene so callers can read its fields, turn its stored light states into
 * LightSetting objects, push settings to lights, and recall or delete the scene through the scene
 * interaction object. Nullable wrapper fields read as false or zero.
 */
package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.DoublePair;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.SceneInteractionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SceneInfo {
    /**
     * Creating this constant runs the field initialiser below, so the bridge connection singleton
     * is reached when the class is first initialised.
     */
    public static final SceneInfo EMPTY = new SceneInfo(null);
    Scene scene;
    /**
     * Fetched once per instance when it is built; recall and delete use this reference rather than
     * a fresh lookup.
     */
    SceneInteractionManager sceneStore = BridgeConnectionManager.getInstance().getSceneInteraction();

    public SceneInfo(Scene scene){
        this.scene = scene;
    }

    public String getName() { return scene.getName(); }

    public boolean applyLightStates(List<LightSetting> lightSettings, BridgeOperationCallback callback
            , int transitionTime) {
        return applyLightStates(lightSettings, callback, transitionTime, true);
    }

    /**
     * Each setting must carry a non-null Light, which receives the setting together with the
     * transition time given here. The method returns true in every case. The groups_updated
     * broadcast is sent once, after all lights, and only when logEvent is set; the three-argument
     * form always sets it.
     */
    public boolean applyLightStates(List<LightSetting> lightSettings, BridgeOperationCallback callback
            , int transitionTime, boolean logEvent) {
        for (LightSetting lightSetting : lightSettings) {
            lightSetting.getLight().applyState(lightSetting, transitionTime);
        }
        if(logEvent) {
            EventLogger.sendBroadcast("groups_updated", "MScene");
        }
        return true;
    }

    public Date getLastUpdated() { return scene.getLastUpdated(); }

    public boolean isLocked() { return scene.getLocked() != null ? scene.getLocked().booleanValue()
            : false; }

    public boolean isRecycle() { return scene.getRecycle() != null ? scene.getRecycle()
            .booleanValue()
            : false; }

    public int getVersion() { return scene.getVersion() != null ? scene.getVersion().intValue() : 0; }

    /**
     * Produces one setting per scene light that has a state; lights without a state are left out.
     * A null CT or brightness becomes 0 and a missing xy becomes x = y = 0, and the LightSetting
     * constructor derives rgb from those xy and brightness values. A scene with no light list
     * gives an empty list.
     */
    public List<LightSetting> getLightSettings() {
        List<LightSetting> lightSettings;
        if (scene.getLights() != null) {
            BridgeConnectionManager.getInstance().getResourceStore();
            lightSettings = new ArrayList<LightSetting>();
            for(LightPoint lightPoint : scene.getLights()) {
                LightState lightState = lightPoint.getLightState();
                if (lightState != null) {
                    DoublePair xyValue = lightState.getXY();
                    lightSettings.add(
                            new LightSetting(lightPoint.getIdentifier(),
                                    toIntOrZero(lightState.getCT()),
                                    toIntOrZero(lightState.getBrightness()),
                                    xyValue == null ? 0 : xyValue.getValue1(),
                                    xyValue == null ? 0 : xyValue.getValue2()));
                }
            }
        } else {
            lightSettings = new ArrayList<LightSetting>();
        }
        return lightSettings;
    }

    private int toIntOrZero(Integer value) { return value != null ? value.intValue() : 0; }

    public int getTransitionTime() {
        return scene.getTransitionTime() != null ? scene.getTransitionTime().intValue() : 0;
    }

    public String getId() {
        return scene.getIdentifier();
    }

    public void recall() {
        sceneStore.recallScene(scene);
    }

    public void delete() {
        sceneStore.deleteScene(scene);
    }
}
