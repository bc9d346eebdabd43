/*
 * Models a compound light made of several LightPoint members and forwards state and configuration
 * changes for the whole group to native methods. Members are appended through addLightPoint and
 * read back as Device lists filtered by type or identifier, while the compound's own state is
 * taken from its first member. Each update overload checks its arguments and reports rejected
 * input through BridgeResponseDispatcher with a ReturnCode; otherwise it calls updateStateNative
 * with integer connection and update-mode values. The updateMode field supplies the mode when a
 * caller gives none, and updateStateFast runs the same path on a pool task with its own defaults.
 */
package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.HueLog;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseDispatcher;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.device.CompoundDevice;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LightSource extends LightPoint implements CompoundDevice {

    private static final String TAG = LightSource.class.getSimpleName();
    /**
     * Stays null until the first addLightPoint call, so getLights can return null while getDevices
     * returns an empty list.
     */
    private List<LightPoint>    lights = null;
    private boolean             complete = false;
    /**
     * Null means unset; getUpdateModeAsInt then reports STREAMING.
     */
    private CompoundLightUpdateMode updateMode = null;

    private byte[]              mslIdentifier = null;
    private Group               group = null;

    /**
     * Hands rcPtr to the LightPoint constructor before filling the inherited identifier and the
     * mslIdentifier bytes; both arrays are stored by reference, so later changes to them by the
     * caller show here.
     */
    private LightSource(long rcPtr, byte[] identifier, byte[] mslIdentifier) {
        super(rcPtr);
        this.identifier = identifier;
        this.mslIdentifier = mslIdentifier;
    }

    /**
     * Creates the list lazily, keeps insertion order and accepts duplicates, so the same point
     * added twice is listed twice.
     */
    private void addLightPoint(LightPoint lightpoint) {
        if (lights == null) {
            lights = new ArrayList<LightPoint>();
        }
        lights.add(lightpoint);
    }

    /**
     * Builds a new list on each call, so callers can change it without touching lights; members
     * keep the order in which they were added.
     */
    public List<Device> getDevices() {
        List<Device> deviceList = new ArrayList<Device>();
        if (lights != null) {
            Iterator<LightPoint> light_i = lights.iterator();
            while (light_i.hasNext()) {
                deviceList.add((Device) light_i.next());
            }
        }
        return deviceList;
    }

    /**
     * Filters with isOfType rather than by comparing getType, so a member matches any type its own
     * isOfType accepts, including broader ones.
     */
    public List<Device> getDevices(DomainType type) {
        List<Device> deviceList = new ArrayList<Device>();
        Iterator<Device> devices_i = getDevices().iterator();
        while (devices_i.hasNext()) {
            Device device = devices_i.next();
            if (device.isOfType(type)) {
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    /**
     * Returns the first member whose getType equals type exactly and whose identifier, or
     * configuration unique identifier, equals deviceIdentifier. For example, with two members of
     * that type with ids "1" and "2", asking for "2" returns the second. A null identifier, an
     * empty member list or no match gives null.
     */
    public Device getDevice(DomainType type, String deviceIdentifier) {
        Device result = null;
        if (deviceIdentifier != null) {
            Iterator<Device> devices_i = getDevices().iterator();
            while (devices_i.hasNext()) {
                Device device = devices_i.next();
                if (device.getType() == type
                    && (deviceIdentifier.equals(device.getIdentifier()) || (device.getConfiguration() != null && deviceIdentifier
                            .equals(device.getConfiguration().getUniqueIdentifier())))) {
                    result = device;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public DeviceState getState() {
        return getLightState();
    }

    /**
     * Uses the state of the first added member as the state of the whole compound; with no members
     * it returns null, and getState returns the same value.
     */
    public LightState getLightState() {
        return (lights != null && lights.size() > 0) ? lights.get(0).getLightState() : null;
    }

    public CompoundLightUpdateMode getUpdateMode() {return updateMode;}
    public void setUpdateMode(CompoundLightUpdateMode updateMode) {this.updateMode = updateMode;}

    // Only used from the native side.
    private void setUpdateModeFromInt(int updateMode) {
        this.updateMode = CompoundLightUpdateMode.fromValue(updateMode);
    }

    /**
     * Converts the mode to the integer form that updateStateNative takes.
     */
    protected int getUpdateModeAsInt() {
        // If no update mode is set --> default to STREAMING
        return updateMode != null ? updateMode.getValue() : CompoundLightUpdateMode.STREAMING.getValue();
    }

    public List<LightPoint> getLights() {
        return lights;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    public Group getGroup() {return group;}

    public void updateState(DeviceState state, int connectionType,
            BridgeResponseCallback bridgeResponseCallback) {
        // The connection type is passed through without checks, and the update mode comes from the
        // field, STREAMING when it is unset.
        updateStateNative(state, connectionType, bridgeResponseCallback, getUpdateModeAsInt());
    }

    /**
     * Rejects only a null connection type, with NOT_ALLOWED; the state goes on unchecked and the
     * mode comes from the field.
     */
    @Override
    public void updateState(DeviceState state, BridgeConnectionType connectionType,
            BridgeResponseCallback bridgeResponseCallback) {

        if (connectionType == null) {
            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NOT_ALLOWED);
        } else {
            updateStateNative(state, connectionType.getValue(), bridgeResponseCallback, getUpdateModeAsInt());
        }
    }

    /**
     * A null mode is rejected with NOT_ALLOWED instead of falling back to the field; the
     * connection type and state go through unchecked.
     */
    public void updateState(DeviceState state, int connectionType,
            BridgeResponseCallback bridgeResponseCallback, CompoundLightUpdateMode updateMode) {
        if (updateMode == null) {
            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NOT_ALLOWED);
        } else {
            updateStateNative(state, connectionType, bridgeResponseCallback, updateMode.getValue());
        }
    }

    /**
     * Checks in a fixed order, so with several bad arguments the callback sees only the first
     * failure. A null connection type or mode gives NOT_ALLOWED before a null state gives
     * NULL_PARAMETER, and a state that is not a LightState or subclass gives WRONG_PARAMETER.
     */
    public void updateState(DeviceState state, BridgeConnectionType connectionType,
            BridgeResponseCallback bridgeResponseCallback, CompoundLightUpdateMode updateMode) {

        if (connectionType == null) {

            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NOT_ALLOWED);

        } else if (updateMode == null) {

            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NOT_ALLOWED);

        } else if (state == null) {

            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NULL_PARAMETER);

        } else if (!LightState.class.isAssignableFrom(state.getClass())) {

            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.WRONG_PARAMETER);

        } else {

            updateStateNative(state, connectionType.getValue(), bridgeResponseCallback, updateMode.getValue());

        }
    }

    /**
     * Runs the checks and the native call inside a task handed to submitToPool, so it returns at
     * once and a null state is reported to the callback from that task. Its defaults differ from
     * updateState: a missing connection type becomes LOCAL_REMOTE and a missing mode becomes
     * UNICAST, not the field value or STREAMING.
     */
    public void updateStateFast(final DeviceState state,
            final BridgeConnectionType allowedConnectionType,
            final BridgeResponseCallback callback,
            final CompoundLightUpdateMode updateMode) {

        submitToPool(new Runnable() {

            @Override
            public void run() {

                if (state == null) {
                    HueLog.e(TAG, "Error in updateStateFast: state was null");
                    BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NULL_PARAMETER);
                } else {
                    // If no allowed connection type is set --> default to allow local and remote
                    int connectionType = allowedConnectionType != null ? allowedConnectionType.getValue() :
                        BridgeConnectionType.LOCAL_REMOTE.getValue();

                    if (allowedConnectionType == null) {
                        HueLog.w(TAG, "updateStateFast: allowedConnectionType was null, using default LOCAL_REMOTE");
                    }

                    // If no update mode is set --> default to UNICAST
                    int updateModeValue = updateMode != null ? updateMode.getValue() :
                        CompoundLightUpdateMode.UNICAST.getValue();

                    updateStateNative(state, connectionType, callback, updateModeValue);
                }
            }
        });
    }

    /**
     * This overload and the ones below pass null for what they omit, so they take the LOCAL_REMOTE
     * and UNICAST defaults of the four-argument form.
     */
    public void updateStateFast(DeviceState state, BridgeResponseCallback bridgeResponseCallback, CompoundLightUpdateMode updateMode) {
        updateStateFast(state, null, bridgeResponseCallback, updateMode);
    }

    @Override
    public void updateStateFast(DeviceState state, BridgeResponseCallback bridgeResponseCallback) {
        updateStateFast(state, null, bridgeResponseCallback, null);
    }

    public void updateStateFast(DeviceState state, CompoundLightUpdateMode updateMode) {
        updateStateFast(state, null, null, updateMode);
    }

    @Override
    public void updateStateFast(DeviceState state) {
        updateStateFast(state, null, null, null);
    }

    /**
     * Checks in the same order as the four-argument updateState: the connection type first, then a
     * null configuration, then whether the configuration is a LightConfiguration or subclass.
     */
    @Override
    public void updateConfiguration(DeviceConfiguration configuration, BridgeConnectionType connectionType,
            BridgeResponseCallback bridgeResponseCallback) {
        if (connectionType == null) {
            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NOT_ALLOWED);
        } else if (configuration == null) {
            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NULL_PARAMETER);
        } else if (!LightConfiguration.class.isAssignableFrom(configuration.getClass())) {
            BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.WRONG_PARAMETER);
        } else {
            updateConfigurationNative(configuration, connectionType.getValue(), bridgeResponseCallback);
        }
    }

    @Override
    public DomainType getType() {
        return DomainType.LIGHT_SOURCE;
    }

    /**
     * Accepts its own LIGHT_SOURCE type, COMPOUND_DEVICE, and any type the LightPoint check
     * accepts.
     */
    @Override
    public boolean isOfType(DomainType type) {
        return (type == getType() || type == DomainType.COMPOUND_DEVICE || super.isOfType(type));
    }

    /**
     * Maps the integer through DomainType.fromValue and reuses the DomainType overload.
     */
    @Override
    public boolean isOfType(int type) {
        return this.isOfType(DomainType.fromValue(type));
    }

    /**
     * @hide
     */
    @Override
    public void fetch(BridgeResponseCallback bridgeResponseCallback) {

        // Reports NOT_SUPPORTED through the callback without any native call; the overload taking
        // a connection type below does the same.
        BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NOT_SUPPORTED);
    }

    /**
     * @hide
     */
    @Override
    public void fetch(BridgeConnectionType connectionType, BridgeResponseCallback bridgeResponseCallback) {

        BridgeResponseDispatcher.dispatch(bridgeResponseCallback, null, ReturnCode.NOT_SUPPORTED);
    }

    /**
     * @hide
     */
    @Override
    public native void syncNative();

    private native void updateConfigurationNative(DeviceConfiguration configuration, int connectionType,
            BridgeResponseCallback bridgeResponseCallback);

    private native void updateStateNative(DeviceState state, int connectionType,
            BridgeResponseCallback bridgeResponseCallback, int updateMode);

    /**
     * Mixes the LightPoint hash with the fields that equals compares, hashing mslIdentifier by
     * content so equal bytes in distinct arrays give equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (this.complete ? 1231 : 1237);
        result = prime * result + ((this.group == null) ? 0 : this.group.hashCode());
        result = prime * result + ((this.lights == null) ? 0 : this.lights.hashCode());
        result = prime * result + Arrays.hashCode(this.mslIdentifier);
        result = prime * result + (updateMode != null ? updateMode.hashCode() : 0);
        return result;
    }

    /**
     * Lets LightPoint compare the inherited fields first, then requires the exact same class. The
     * member lists are compared element by element in order, so the same points added in another
     * order make two sources unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        LightSource other = (LightSource) obj;
        if (this.complete != other.complete) return false;
        if (this.group == null) {
            if (other.group != null) return false;
        } else if (!this.group.equals(other.group)) return false;
        if (this.lights == null) {
            if (other.lights != null) return false;
        } else if (!this.lights.equals(other.lights)) return false;
        if (!Arrays.equals(this.mslIdentifier, other.mslIdentifier)) return false;
        if (this.updateMode != other.updateMode) return false;
        return true;
    }
}
