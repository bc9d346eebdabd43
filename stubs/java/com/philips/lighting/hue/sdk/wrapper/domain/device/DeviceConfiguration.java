/* Stand-in for the bridge SDK's DeviceConfiguration (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;

public interface DeviceConfiguration {
    String getName();

    void setName(String name);

    String getModelIdentifier();

    String getSwVersion();

    String getManufacturerName();

    String getUniqueIdentifier();

    DomainType getType();
}
