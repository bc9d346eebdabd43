/*
 * Lookup contract for the bridge's lights, groups and switches, by identifier or as lists.
 * BridgeDataManager implements it from the bridge state it caches.
 */
package com.torvalix.bridge;

import com.torvalix.hue.scene.Light;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.SwitchWrapper;

import java.util.List;

public interface BridgeDataProvider {

    Light getLight(String identifier);

    /**
     * In BridgeDataManager, only top-level light points, not lights nested in sources or
     * luminaires.
     */
    List<Light> getVisibleLights();

    /**
     * Every light, including those inside light sources and luminaires, sorted by name.
     */
    List<Light> getAllLights();

    LightGroup getGroup(String identifier);

    List<LightGroup> getLightGroups();

    LightGroup getAllLightsGroup();

    List<Light> getLightsInGroup(String identifier);

    /**
     * BridgeDataManager looks this key up among switch identifiers.
     */
    SwitchWrapper getSwitch(String groupKey);

    List<SwitchWrapper> getSwitches();
}
