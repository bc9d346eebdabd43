/* Stand-in for the bridge SDK's internals: builds DeviceSoftwareUpdate values from the bridge's swupdate state (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.device;

import java.util.Date;

public final class SoftwareUpdates {
    private SoftwareUpdates() {
    }

    public static DeviceSoftwareUpdate create(String state, Date lastInstall) {
        DeviceSoftwareUpdate update = new DeviceSoftwareUpdate();
        update.updateState = state == null ? null
                : "noupdates".equals(state) ? DeviceSoftwareUpdateState.NO_UPDATE
                : "transferring".equals(state) ? DeviceSoftwareUpdateState.DOWNLOADING
                : "readytoinstall".equals(state) ? DeviceSoftwareUpdateState.READY_TO_INSTALL
                : "installing".equals(state) ? DeviceSoftwareUpdateState.INSTALLING : DeviceSoftwareUpdateState.UNKNOWN;
        update.lastInstall = lastInstall;
        return update;
    }
}
