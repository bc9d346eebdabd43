/* Stand-in for the bridge SDK's DomainObject (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

public interface DomainObject {
    String getIdentifier();

    DomainType getType();
}
