/* Stand-in for the bridge SDK's Device (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainObject;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.DeviceInfo;

public interface Device extends DomainObject {
    String getName();

    DeviceState getState();

    DeviceInfo getInfo();

    DeviceSoftwareUpdate getDeviceSoftwareUpdate();

    DeviceConfiguration getConfiguration();

    void updateState(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb);

    void updateState(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb, boolean sendDeltasOnly);

    void updateState(DeviceState state, BridgeResponseCallback cb);

    void updateState(DeviceState state, BridgeResponseCallback cb, boolean sendDeltasOnly);

    void updateState(DeviceState state);

    void updateState(DeviceState state, boolean sendDeltasOnly);

    void updateConfiguration(DeviceConfiguration config, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb);

    void updateConfiguration(DeviceConfiguration config, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb, boolean sendDeltasOnly);

    void updateConfiguration(DeviceConfiguration config, BridgeResponseCallback cb);

    void updateConfiguration(DeviceConfiguration config, BridgeResponseCallback cb, boolean sendDeltasOnly);

    void updateConfiguration(DeviceConfiguration config);

    void updateConfiguration(DeviceConfiguration config, boolean sendDeltasOnly);

    boolean isOfType(DomainType type);

    boolean isOfType(int type);

    void setIdentifier(String identifier);

    int getDomainType();

    void setBridge(Bridge bridge);

    void fetch(BridgeResponseCallback callback);

    void fetch(BridgeConnectionType allowedConnectionType, BridgeResponseCallback callback);

    void syncNative();
}
