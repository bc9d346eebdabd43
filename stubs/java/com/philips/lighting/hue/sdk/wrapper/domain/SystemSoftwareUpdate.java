/* Stand-in for the bridge SDK's SystemSoftwareUpdate (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceSoftwareUpdate;
import com.philips.lighting.hue.sdk.wrapper.domain.device.SoftwareUpdates;

public class SystemSoftwareUpdate {
    private final String version;
    private final DeviceSoftwareUpdate bridgeSoftwareUpdate;

    public SystemSoftwareUpdate(String version, String state) {
        this.version = version;
        this.bridgeSoftwareUpdate = SoftwareUpdates.create(state, null);
    }

    public String getVersion() {
        return version;
    }

    public DeviceSoftwareUpdate getBridgeSoftwareUpdate() {
        return bridgeSoftwareUpdate;
    }
}
