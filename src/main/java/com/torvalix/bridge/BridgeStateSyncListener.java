/*
 * Receives one notification per category of bridge state that finished syncing.
 * BridgeStateListener calls these, and BridgeDataManager rebuilds or invalidates its caches in
 * response.
 */
package com.torvalix.bridge;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;

public interface BridgeStateSyncListener {
    void onLightsAndGroupsSynced(Bridge connectedBridge);

    void onSensorsSynced(Bridge connectedBridge);

    void onResourceLinksSynced(Bridge connectedBridge);

    void onRulesSynced(Bridge connectedBridge);

    void onScenesSynced(Bridge connectedBridge);

    void onSchedulesSynced(Bridge connectedBridge);
}
