/* Stand-in for the bridge SDK's CompoundDevice (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;

import java.util.List;

public interface CompoundDevice extends Device {
    List<Device> getDevices();

    List<Device> getDevices(DomainType type);

    Device getDevice(DomainType type, String identifier);

    boolean isComplete();
}
