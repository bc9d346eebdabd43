package com.philips.lighting.hue.sdk.wrapper.domain.device;

import java.util.Date;

/**
 * Contains parameters regarding the software update state of a device.
 */
public class DeviceSoftwareUpdate {

    /**
     * The update state.
     */
    protected DeviceSoftwareUpdateState updateState;

    /**
     * The last install date.
     */
    protected Date lastInstall;

    /**
     * Both fields start null and this class has no setters, so only subclasses or this package can
     * fill them in.
     */
    protected DeviceSoftwareUpdate() {
        updateState = null;
        lastInstall = null;
    }

    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else if (object == null || getClass() != object.getClass()) {
            result = false;
        } else {
            DeviceSoftwareUpdate other = (DeviceSoftwareUpdate) object;
            // updateState is compared by reference, while lastInstall uses Date.equals. Two null
            // dates count as equal.
            if (updateState != other.updateState) {
                result = false;
            } else if (lastInstall != null) {
                result = lastInstall.equals(other.lastInstall);
            } else if (other.lastInstall != null) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from 0 means an object with both fields null hashes to 0.
        int result = 0;
        result = prime * result + ((updateState == null) ? 0 : updateState.hashCode());
        result = prime * result + ((lastInstall == null) ? 0 : lastInstall.hashCode());
        return result;
    }

    /**
     * Reports the state of the data in this DeviceSoftwareUpdate object. The state represents the 
     * current state of the device softwareUpdate related to the owner device.
     * @return DeviceSoftwareUpdateState instance that contains the state of the softwareUpdate.
     */
    public DeviceSoftwareUpdateState getUpdateState() {
        return updateState;
    }

    /**
     * Gets the last install date of the last system update.
     *
     * @return the last install date
     */
    public Date getLastInstall() {
        return lastInstall;
    }
}
