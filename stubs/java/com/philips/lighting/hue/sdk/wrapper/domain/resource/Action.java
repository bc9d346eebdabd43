/* Stand-in for the bridge SDK's Action (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.resource;

import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;

public interface Action {
    DomainType getType();
}
