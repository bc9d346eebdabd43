/* Stand-in for the bridge SDK's ClipResponse (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

public class ClipResponse {
    private final String resourceName;
    private final Object value;

    public ClipResponse(String resourceName, Object value) {
        this.resourceName = resourceName;
        this.value = value;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return resourceName + "=" + value;
    }
}
