/*
 * Models a light point made of several light sources and exposes it as a compound device. Child
 * sources are kept in a list created on first add, and lookups work on a fresh copy of that list,
 * filtered by domain type or identifier. The aggregate light state is read from the first source.
 * State and configuration updates are checked in Java, then handed to native methods as integer
 * connection type and update mode codes. All updateStateFast overloads funnel into one
 * four-argument form, which fills in defaults on a pooled worker.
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
import java.util.List;

public class MultiSourceLuminaire extends LightPoint implements CompoundDevice {
    private static final String TAG = MultiSourceLuminaire.class.getSimpleName();

    /**
     * Exposed only through getGroup; nothing here assigns it, so it stays null unless set outside
     * this code.
     */
    private Group group = null;

    /**
     * Mode used by the three-argument updateState; when null, getUpdateModeAsInt falls back to
     * STREAMING.
     */
    private CompoundLightUpdateMode updateMode;

    /**
     * Stays null until the first addLightSource call; getDevices and getLightState treat null the
     * same as empty.
     */
    private List<LightSource> lightSources = null;

    /**
     * Returned by isComplete and included in equals and hashCode; nothing here changes it from
     * false.
     */
    private boolean complete = false;

    /**
     * Private, so instances can't be built from outside; the long goes to the superclass, then the
     * byte array overwrites the inherited identifier field.
     */
    private MultiSourceLuminaire(long identifier, byte[] mac_address) {
        super(identifier);
        this.identifier = mac_address;
    }

    @Override
    protected void setLightType(int lightType) {
        super.setLightType(lightType);
    }

    /**
     * Creates the list lazily and appends without checking for duplicates, so adding the same
     * source twice lists it twice.
     */
    private void addLightSource(LightSource lightSource) {
        if (lightSources == null) {
            lightSources = new ArrayList<LightSource>();
        }
        lightSources.add(lightSource);
    }

    @Override
    public List<Device> getDevices() {
        // Builds a new list on every call, so callers can change it without touching lightSources,
        // though the elements are the same objects; with no sources it returns an empty list.
        List<Device> devices = new ArrayList<Device>();
        if (lightSources != null) {
            for (Device device : lightSources) {
                devices.add(device);
            }
        }
        return devices;
    }

    @Override
    public List<Device> getDevices(DomainType type) {
        // Matches through isOfType, which can accept broader types, while getDevice below demands
        // an exact getType match.
        List<Device> result = new ArrayList<>();
        for (Device device : getDevices()) {
            if (device.isOfType(type)) {
                result.add(device);
            }
        }
        return result;
    }

    @Override
    public native void syncNative();

    @Override
    public Device getDevice(DomainType type, String identifier) {
        // Returning early on null keeps the identifier.equals calls below from throwing.
        if (identifier == null) {
            return null;
        }
        for (Device device : getDevices()) {
            // For devices of exactly this type, either the plain identifier or the configuration's
            // unique identifier can match; the first match in list order wins.
            if (device.getType() == type) {
                if (identifier.equals(device.getIdentifier())) {
                    return device;
                }
                if (device.getConfiguration() != null && identifier.equals(device.getConfiguration().getUniqueIdentifier())) {
                    return device;
                }
            }
        }
        return null;
    }

    @Override
    public DeviceState getState() {
        // Delegates to getLightState, so the compound state is whatever the first light source
        // reports.
        return getLightState();
    }

    @Override
    public LightState getLightState() {
        // Only index 0 is read; for example, with sources [A, B] the result is A's state, and with
        // no sources it is null.
        return lightSources != null && lightSources.size() > 0 ? lightSources.get(0).getLightState() : null;
    }

    public CompoundLightUpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(CompoundLightUpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    private void setUpdateModeFromInt(int updateMode) {
        this.updateMode = CompoundLightUpdateMode.fromValue(updateMode);
    }

    protected int getUpdateModeAsInt() {
        // Maps a missing mode to STREAMING's integer code, which differs from the UNICAST default
        // used by updateStateFast.
        return updateMode != null ? updateMode.getValue() : CompoundLightUpdateMode.STREAMING.getValue();
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public void updateState(DeviceState state, BridgeConnectionType bridgeConnectionType, BridgeResponseCallback callback) {
        // A null connection type is reported to the callback as NOT_ALLOWED and no native call is
        // made; unlike the four-argument overload, the state is not checked here.
        if (bridgeConnectionType == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else {
            updateStateNative(state, bridgeConnectionType.getValue(), callback, getUpdateModeAsInt());
        }
    }

    private native void updateStateNative(DeviceState state, int bridgeConnectionType, BridgeResponseCallback callback,
                                          int updateMode);

    /**
     * Updates the state of the light point.
     *
     * @param result                   The DeviceState holding the definition of the new state.
     * @param bridgeConnectionType     The type of connection the request should be executed on. Null is not allowed.
     * @param callback                 Callback when done.
     * @param compoundLightUpdateMode  Behavior of the command to the bridge, {@link CompoundLightUpdateMode} for
     *                                 details on each mode.
     */
    public void updateState(DeviceState result, BridgeConnectionType bridgeConnectionType,
                            BridgeResponseCallback callback, CompoundLightUpdateMode compoundLightUpdateMode) {
        // Checks run in this order and the first failure wins; for example, a null connection type
        // with a null state reports NOT_ALLOWED, not NULL_PARAMETER.
        if (bridgeConnectionType == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else if (compoundLightUpdateMode == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else if (result == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NULL_PARAMETER);
        } else if (!LightState.class.isAssignableFrom(result.getClass())) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.WRONG_PARAMETER);
        } else {
            updateStateNative(result, bridgeConnectionType.getValue(), callback, compoundLightUpdateMode.getValue());
        }
    }

    /**
     * Updates the state of the LightPoint on the {@link BridgeConnectionType#LOCAL_REMOTE} connection type.
     *
     * @param result               The DeviceState holding the definition of the new state.
     * @param callback             Callback when done.
     */
    @Override
    public void updateStateFast(final DeviceState result, final BridgeResponseCallback callback) {
        // Passing null for the connection type and mode makes the worker use LOCAL_REMOTE and
        // UNICAST, ignoring the stored updateMode.
        updateStateFast(result, null, callback, null);
    }

    /**
     * Updates the state of the LightPoint.
     *
     * @param result               The DeviceState holding the definition of the new state.
     */
    @Override
    public void updateStateFast(final DeviceState result) {
        updateStateFast(result, null, null, null);
    }

    /**
     * Updates the state of the LightPoint.
     *
     * @param result                   The DeviceState holding the definition of the new state.
     * @param compoundLightUpdateMode  Behavior of the command to the bridge, {@link CompoundLightUpdateMode} for
     *                                 details on each mode.
     */
    public void updateStateFast(final DeviceState result, final CompoundLightUpdateMode compoundLightUpdateMode) {
        updateStateFast(result, null, null, compoundLightUpdateMode);
    }

    /**
     * Updates the state of the LightPoint.
     *
     * @param result                   The DeviceState holding the definition of the new state.
     * @param callback                 Callback when done.
     * @param compoundLightUpdateMode  Behavior of the command to the bridge, {@link CompoundLightUpdateMode} for
     *                                 details on each mode.
     */
    public void updateStateFast(final DeviceState result,
                            final BridgeResponseCallback callback,
                            final CompoundLightUpdateMode compoundLightUpdateMode) {
        updateStateFast(result, null, callback, compoundLightUpdateMode);
    }

    /**
     * Updates the state of the LightPoint.
     *
     * @param result                   The DeviceState holding the definition of the new state.
     * @param callback                 Callback when done.
     * @param allowedConnectionType    The type of connection to allow this command on. If null the default
     *                                 LOCAL_REMOTE will be used.
     * @param compoundLightUpdateMode  Behavior of the command to the bridge, {@link CompoundLightUpdateMode} for
     *                                 details on each mode.
     */
    public void updateStateFast(final DeviceState result, final BridgeConnectionType allowedConnectionType,
                                final BridgeResponseCallback callback,
                                final CompoundLightUpdateMode compoundLightUpdateMode) {
        // All work, including the null check and its callback, runs later on the pool, so this
        // method returns before any result or error is reported.
        submitToPool(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    HueLog.e(TAG, "Error in updateStateFast: state was null");
                    BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NULL_PARAMETER);
                } else {
                    int intConnType;
                    if (allowedConnectionType == null) {
                        // The warning is logged on every call that omits the connection type,
                        // which all the shorter overloads do.
                        HueLog.w(TAG, "updateStateFast: allowedConnectionType was null, using default LOCAL_REMOTE");
                        intConnType = BridgeConnectionType.LOCAL_REMOTE.getValue();
                    } else {
                        intConnType = allowedConnectionType.getValue();
                    }

                    // Defaults to UNICAST regardless of the stored updateMode field; only an
                    // explicit mode overrides it.
                    int intUpdateMode = CompoundLightUpdateMode.UNICAST.getValue();
                    if (compoundLightUpdateMode != null) {
                        intUpdateMode = compoundLightUpdateMode.getValue();
                    }

                    updateStateNative(result, intConnType, callback, intUpdateMode);
                }
            }
        });
    }

    @Override
    public void updateConfiguration(DeviceConfiguration configuration, BridgeConnectionType bridgeConnectionType, BridgeResponseCallback callback) {
        // Validation mirrors updateState: connection type first, then null, then type; the
        // configuration must be a LightConfiguration or subclass.
        if (bridgeConnectionType == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else if (configuration == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NULL_PARAMETER);
        } else if (!LightConfiguration.class.isAssignableFrom(configuration.getClass())) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.WRONG_PARAMETER);
        } else {
            updateConfigurationNative(configuration, bridgeConnectionType.getValue(), callback);
        }
    }

    private native void updateConfigurationNative(DeviceConfiguration configuration, int bridgeConnectionType, BridgeResponseCallback callback);

    @Override
    public DomainType getType() {
        return DomainType.MULTI_SOURCE_LUMINAIRE;
    }

    @Override
    public boolean isOfType(DomainType type) {
        // The comparison with getType() already covers MULTI_SOURCE_LUMINAIRE; the class also
        // matches COMPOUND_DEVICE and whatever types LightPoint accepts.
        return type == getType() || type == DomainType.MULTI_SOURCE_LUMINAIRE || type == DomainType.COMPOUND_DEVICE
                || super.isOfType(type);
    }

    @Override
    public boolean isOfType(int value) {
        // Converts the integer code with DomainType.fromValue and reuses the enum-based check.
        return isOfType(DomainType.fromValue(value));
    }

    @Override
    public void fetch(BridgeResponseCallback callback) {
        // Both fetch overloads report NOT_SUPPORTED through the callback and make no request.
        BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_SUPPORTED);
    }
    @Override
    public void fetch(BridgeConnectionType bridgeConnectionType, BridgeResponseCallback callback) {
        BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_SUPPORTED);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Mixes in the same fields that equals compares; 1231 and 1237 are the values
        // Boolean.hashCode gives for true and false.
        int result = super.hashCode();
        result = prime * result + (complete ? 1231 : 1237);
        result = prime * result + ((group == null) ? 0 : group.hashCode());
        result = prime * result + ((lightSources == null) ? 0 : lightSources.hashCode());
        result = prime * result + ((updateMode != null) ? updateMode.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // An exact class match is required after the superclass check, so a subclass instance
        // never equals this one.
        if (getClass() != obj.getClass())
            return false;
        MultiSourceLuminaire other = (MultiSourceLuminaire) obj;
        if (complete != other.complete)
            return false;
        if (group == null) {
            if (other.group != null)
                return false;
        } else if (!group.equals(other.group))
            return false;
        if (lightSources == null) {
            if (other.lightSources != null)
                return false;
        } else if (!lightSources.equals(other.lightSources))
            return false;
        // Enum constants are compared by reference, which agrees with the hashCode term for
        // updateMode.
        if (updateMode != other.updateMode)
            return false;
        return true;
    }
}
