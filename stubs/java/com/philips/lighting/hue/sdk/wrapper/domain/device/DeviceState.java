/* Stand-in for the bridge SDK's DeviceState (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;

public interface DeviceState {
    DomainType getType();
}
