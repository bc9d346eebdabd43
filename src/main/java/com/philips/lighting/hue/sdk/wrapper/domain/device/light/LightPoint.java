package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.HueLog;
import com.philips.lighting.hue.sdk.wrapper.SessionObject;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseDispatcher;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceSoftwareUpdate;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.DeviceInfo;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.LightInfo;
import com.philips.lighting.hue.sdk.wrapper.utilities.NativeTools;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Represents a physical <code>LightPoint</code> device.
 */
public class LightPoint extends SessionObject implements Device {

    /**
     * Class name, used for logging.
     */
    private static final String TAG = LightPoint.class.getSimpleName();

    /**
     * Shared by every LightPoint: one fixed pool of 24 threads serves all updateStateFast calls.
     */
    protected static int threadpoolSize = 24;
    /**
     * Fixed-pool threads are non-daemon and stay alive until the pool is shut down.
     */
    protected static ExecutorService executorService = Executors.newFixedThreadPool(threadpoolSize);

    /**
     * Although called on an instance, this replaces the static pool for every LightPoint. The size
     * must be at least 1, or newFixedThreadPool throws IllegalArgumentException; by then the old
     * pool is already shut down and the static size already changed.
     */
    public void setThreadPoolSize(int threadpoolSize) {
        // shutdownNow interrupts tasks that are already running and returns only those still
        // queued. The running ones are not resubmitted below.
        synchronized (LightPoint.class) {
            List<Runnable> list = executorService.shutdownNow();
            LightPoint.threadpoolSize = threadpoolSize;
            executorService = Executors.newFixedThreadPool(LightPoint.threadpoolSize);
            // Queued work moves to the new pool, so pending fast updates are kept rather than dropped.
            for (Runnable runnable : list) {
                executorService.submit(runnable);
            }
        }
    }

    /**
     * The deviceIdentifier uniquely identifies the <code>LightPoint</code>
     * device.
     */
    protected byte[] identifier = null;

    /**
     * The deviceIdentifier of the lightSources associated with this
     * <code>LightPoint</code>.
     */
    protected byte[] lsIdentifier = null;

    /**
     * The deviceIdentifier of the mainLightSource associated with this
     * <code>LightPoint</code>.
     */
    protected byte[] mslIdentifier = null;

    /**
     * The LightType of the <code>LightPoint</code> device.
     */
    protected LightType lightType = null;

    /**
     * The <code>LightInfo</code> of the <code>LightPoint</code> device.
     */
    private LightInfo info = null;

    /**
     * The <code>LightState</code> of the <code>LightPoint</code> device.
     */
    private LightState state = null;

    /**
     * The <code>LightConfiguration</code> of the <code>LightPoint</code> device.
     */
    protected LightConfiguration config = null;

    /**
     * The <code>DeviceSoftwareUpdate</code> of the <code>LightPoint</code>
     * device.
     */
    protected DeviceSoftwareUpdate deviceSoftwareUpdate = null;

    /**
     * <p>
     * Constructor to create the <code>LightPoint</code> object.
     * 
     * @param sessionKey
     *            the sessionKey used for referencing c++ core objects
     */
    protected LightPoint(long sessionKey) {
        // The session key ties this object to the native core objects, and every native call below
        // relies on it.
        super(sessionKey);
    }

    /**
     * <p>
     * Constructor to create the <code>LightPoint</code> object with the given light type.
     * 
     * @param sessionKey
     *            the sessionKey used for referencing c++ core objects
     * @param identifier
     *            the identifier of the <code>LightPoint</code> device
     * @param type
     *            the type of light (LightType enum)
     */
    private LightPoint(long sessionKey, byte[] identifier, int type) {
        // The int type goes through LightType.fromValue. With this constructor, lsIdentifier and
        // mslIdentifier stay null.
        this(sessionKey);
        this.identifier = identifier;
        this.lightType = LightType.fromValue(type);
    }

    /**
     * <p>
     * Constructor to create the <code>LightPoint</code> object.
     * 
     * @param sessionKey
     *            the sessionKey
     * @param identifier
     *            the identifier for the lightsource
     * @param state
     *            the state (LightState) to initialize the light with
     */
    public LightPoint(long sessionKey, String identifier, LightState state) {
        // No light type or configuration is set here, so getLightType and getName return null
        // until they are assigned.
        this(sessionKey);
        this.identifier = NativeTools.StringToBytes(identifier);
        this.state = state;
    }

    /**
     * <p>
     * Constructor to create the <code>LightPoint</code> object.
     * 
     * @param sessionKey
     *            the sessionKey used for referencing c++ core objects
     * @param identifier
     *            the identifier of the <code>LightPoint</code> device
     * @param type
     *            The type of <code>LightPoint</code> device
     * @param lsIdentifier
     *            the identifier of the associated lightSources
     * @param mslIdentifier
     *            the identifier of the associated mainLightSource
     */
    private LightPoint(long sessionKey, byte[] identifier, int type, byte[] lsIdentifier, byte[] mslIdentifier) {
        this(sessionKey);
        this.identifier = identifier;
        this.lightType = LightType.fromValue(type);
        this.lsIdentifier = lsIdentifier;
        this.mslIdentifier = mslIdentifier;
    }

    /**
     * @return Returns the deviceIdentifier of the <code>LightPoint</code> device. This should be a unique identifier.
     */
    @Override
    public String getIdentifier() {
        return NativeTools.BytesToString(identifier);
    }

    /**
     * @return Returns the name of the <code>LightPoint</code> device. This is used for convenience, its value always
     *         equals to getLightConfiguration().getName(), or null if there is no configuration.
     */
    @Override
    public String getName() {
        // Returns null when no configuration is attached, not an empty string.
        return config != null ? config.getName() : null;
    }

    /**
     * @return Returns the <code>LightState</code> of the <code>LightPoint</code> device. Initially it might not be
     *         set, so it may return null. Note: To be able to set values on the actual light, use
     *         <code>LightPoint.updateState(<LightState>)</code>.
     */
    @Override
    public DeviceState getState() {
        return state;
    }

    /**
     * @return Returns the <code>LightInfo</code> of a <code>LightPoint</code> device
     */
    @Override
    public DeviceInfo getInfo() {
        return info;
    }

    /**
     * @return Returns the <code>DeviceSoftwareUpdate</code> of a
     *         <code>LightPoint</code> device
     */
    @Override
    public DeviceSoftwareUpdate getDeviceSoftwareUpdate() {
        return deviceSoftwareUpdate;
    }

    /**
     * @return Returns the <code>LightState</code> of the <code>LightPoint</code> device.
     */
    public LightState getLightState() {
        return state;
    }

    /**
     * @return Returns the <code>LightConfiguration</code> of the <code>LightPoint</code> device. It may be
     *         <code>null</code>.
     */
    @Override
    public DeviceConfiguration getConfiguration() {
        return config;
    }

    /**
     * @return Returns the <code>LightConfiguration</code> of the <code>LightPoint</code> device. It may be
     *         <code>null</code>.
     */
    public LightConfiguration getLightConfiguration() {
        return config;
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * 
     * @param state
     *            the <code>LightState</code>
     * @param allowedConnectionType
     *            the allowed connection type for this request, a null value is not allowed
     * @param cb
     *            the callback that is notified about the success or failure of this request
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateState(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb) {
        updateState(state, allowedConnectionType, cb, false);
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * 
     * @param state
     *            the <code>LightState</code>
     * @param allowedConnectionType
     *            the allowed connection type for this request, a null value is not allowed
     * @param cb
     *            the callback that is notified about the success or failure of this request
     * @param sendDeltasOnly
     *            whether to send only the deltas between this state and the current one, or to send the full state
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateState(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        // Checks run in this order and report through the callback instead of throwing. A null
        // connection type wins over a null state, so both null gives NOT_ALLOWED.
        if (allowedConnectionType == null) {
            BridgeResponseDispatcher.dispatch(cb, null, ReturnCode.NOT_ALLOWED);
        } else if (state == null) {
            BridgeResponseDispatcher.dispatch(cb, null, ReturnCode.NULL_PARAMETER);
        } else if ( !LightState.class.isAssignableFrom(state.getClass()) ) {
            BridgeResponseDispatcher.dispatch(cb, null, ReturnCode.WRONG_PARAMETER);
        } else {
            // The connection type reaches native code as its integer value.
            updateStateNative(state, allowedConnectionType.getValue(), cb, sendDeltasOnly);
        }
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>. The
     * updates will use to local Wi-Fi connection, if available.
     * 
     * @param state
     *            the <code>LightState</code>
     * @param cb
     *            the callback that is notified about the success or failure of this request
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateState(DeviceState state, BridgeResponseCallback cb) {
        // The shorter overloads fill in LOCAL_REMOTE and, where absent, a null callback and
        // sendDeltasOnly false.
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, cb);
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>. The
     * updates will use to local Wi-Fi connection, if available.
     * 
     * @param state
     *            the <code>LightState</code>
     * @param cb
     *            the callback that is notified about the success or failure of this request
     * @param sendDeltasOnly
     *            whether to send only the deltas between this state and the current one, or to send the full state
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateState(DeviceState state, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, cb, sendDeltasOnly);
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * Parameter {@link BridgeConnectionType.LOCAL_REMOTE} is used for specifying that local and remote connection can be
     * used. Parameter null is used for the callback and the application will not be notified about the success or
     * failure of this operation.
     *
     * @param state
     *            the <code>LightState</code>
     *
     * @see {@link BridgeConnectionType}
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateState(DeviceState state) {
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, null);
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * Parameter {@link BridgeConnectionType.LOCAL_REMOTE} is used for specifying that local and remote connection can be
     * used. Parameter null is used for the callback and the application will not be notified about the success or
     * failure of this operation.
     *
     * @param state
     *            the <code>LightState</code>
     * @param sendDeltasOnly
     *            whether to send only the deltas between this state and the current one, or to send the full state
     *
     * @see {@link BridgeConnectionType}
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateState(DeviceState state, boolean sendDeltasOnly) {
        updateState(state, BridgeConnectionType.LOCAL_REMOTE, null, sendDeltasOnly);
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>. The
     * request is submitted to a thread pool.
     * 
     * @param state
     *            the <code>LightState</code>
     * @param allowedConnectionType
     *            the allowed connection type for this request, a null value means LOCAL_REMOTE
     * @param cb
     *            the callback that is notified about the success or failure of this request
     *
     * @see {@link BridgeResponseCallback}
     */
    public void updateStateFast(DeviceState state, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb) {
        updateStateFast(state, allowedConnectionType, cb, false);
    }

    /**
     * <p>
     * Updates the <code>LightState</code> of the <code>LightPoint</code> device on the <code>Bridge</code>. The
     * request is submitted to a thread pool.
     * 
     * @param state
     *            the <code>LightState</code>
     * @param allowedConnectionType
     *            the allowed connection type for this request, a null value means LOCAL_REMOTE
     * @param cb
     *            the callback that is notified about the success or failure of this request
     * @param sendDeltasOnly
     *            whether to send only the deltas between this state and the current one, or to send the full state
     *
     * @see {@link BridgeResponseCallback}
     */
    public void updateStateFast(final DeviceState state, final BridgeConnectionType allowedConnectionType, final BridgeResponseCallback cb, final boolean sendDeltasOnly) {
        // All checks run on the pool thread. Even a null state is therefore reported
        // asynchronously, after this method has returned.
        Runnable work = new Runnable() {

            @Override
            public void run() {
                if (state == null) {
                    HueLog.e(TAG, "Error in updateStateFast: state was null");
                    BridgeResponseDispatcher.dispatch(cb, null, ReturnCode.NULL_PARAMETER);
                } else {
                    int allowedConnectionTypeValue;
                    // Unlike updateState, a null connection type is replaced by LOCAL_REMOTE
                    // rather than rejected with NOT_ALLOWED.
                    if (allowedConnectionType == null) {
                        HueLog.w(TAG, "updateStateFast: allowedConnectionType was null, using default LOCAL_REMOTE");
                        allowedConnectionTypeValue = BridgeConnectionType.LOCAL_REMOTE.getValue();
                    } else {
                        allowedConnectionTypeValue = allowedConnectionType.getValue();
                    }

                    // This path does not check that state is a LightState; it goes to native code
                    // as given.
                    updateStateNative(state, allowedConnectionTypeValue, cb, sendDeltasOnly);
                }
            }
        };
        // The returned Future is dropped, so the caller never sees an exception thrown inside run.
        // With several threads, two fast updates for the same light may reach native code in
        // either order.
        submitToPool(work);
    }

    /**
     * Submits under the lock that setThreadPoolSize holds while it replaces the pool, so work is
     * never handed to a pool that was already shut down.
     */
    protected static void submitToPool(Runnable work) {
        synchronized (LightPoint.class) {
            executorService.submit(work);
        }
    }

    /**
     * These shorter overloads pass a null connection type, which becomes LOCAL_REMOTE on the pool
     * thread.
     */
    public void updateStateFast(DeviceState state, BridgeResponseCallback cb) {
        updateStateFast(state, null, cb);
    }

    public void updateStateFast(DeviceState state, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        updateStateFast(state, null, cb, sendDeltasOnly);
    }

    public void updateStateFast(DeviceState state) {
        updateStateFast(state, null, null);
    }

    public void updateStateFast(DeviceState state, boolean sendDeltasOnly) {
        updateStateFast(state, null, null, sendDeltasOnly);
    }

    /**
     * <p>
     * Updates the <code>LightConfiguration</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * 
     * @param config
     *            the <code>LightConfiguration</code>
     * @param allowedConnectionType
     *            the allowed connection type for this request, a null value is not allowed
     * @param cb
     *            the callback that is notified about the success or failure of this request
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb) {
        updateConfiguration(config, allowedConnectionType, cb, false);
    }

    /**
     * <p>
     * Updates the <code>LightConfiguration</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * 
     * @param config
     *            the <code>LightConfiguration</code>
     * @param allowedConnectionType
     *            the allowed connection type for this request, a null value is not allowed
     * @param cb
     *            the callback that is notified about the success or failure of this request
     * @param sendDeltasOnly
     *            whether to send only the deltas between this config and the current one, or to send the full config
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeConnectionType allowedConnectionType, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        // Same order of checks as updateState: NOT_ALLOWED first, then NULL_PARAMETER, then
        // WRONG_PARAMETER for types that are not a LightConfiguration.
        if (allowedConnectionType == null) {
            BridgeResponseDispatcher.dispatch(cb, null, ReturnCode.NOT_ALLOWED);
        } else if (config == null) {
            BridgeResponseDispatcher.dispatch(cb, null, ReturnCode.NULL_PARAMETER);
        } else if ( !LightConfiguration.class.isAssignableFrom(config.getClass()) ) {
            BridgeResponseDispatcher.dispatch(cb, null, ReturnCode.WRONG_PARAMETER);
        } else {
            updateConfigurationNative(config, allowedConnectionType.getValue(), cb, sendDeltasOnly);
        }
    }

    /**
     * <p>
     * Updates the <code>LightConfiguration</code> of the <code>LightPoint</code> device on the <code>Bridge</code>. The
     * updates will use to local Wi-Fi connection, if available.
     * 
     * @param config
     *            the <code>LightConfiguration</code>
     * @param cb
     *            the callback that is notified about the success or failure of this request
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeResponseCallback cb) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, cb);
    }

    /**
     * <p>
     * Updates the <code>LightConfiguration</code> of the <code>LightPoint</code> device on the <code>Bridge</code>. The
     * updates will use to local Wi-Fi connection, if available.
     * 
     * @param config
     *            the <code>LightConfiguration</code>
     * @param cb
     *            the callback that is notified about the success or failure of this request
     * @param sendDeltasOnly
     *            whether to send only the deltas between this config and the current one, or to send the full config
     *
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateConfiguration(DeviceConfiguration config, BridgeResponseCallback cb, boolean sendDeltasOnly) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, cb, sendDeltasOnly);
    }

    /**
     * <p>
     * Updates the <code>LightConfiguration</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * Parameter {@link BridgeConnectionType.LOCAL_REMOTE} is used for specifying that local and remote connection can be
     * used. Parameter null is used for the callback and the application will not be notified about the success or
     * failure of this operation.
     * 
     * @param config
     *            the <code>LightConfiguration</code>
     * 
     * @see {@link BridgeConnectionType}
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateConfiguration(DeviceConfiguration config) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, null);
    }

    /**
     * <p>
     * Updates the <code>LightConfiguration</code> of the <code>LightPoint</code> device on the <code>Bridge</code>.
     * Parameter {@link BridgeConnectionType.LOCAL_REMOTE} is used for specifying that local and remote connection can be
     * used. Parameter null is used for the callback and the application will not be notified about the success or
     * failure of this operation.
     *
     * @param sendDeltasOnly
     *            whether to send only the deltas between this config and the current one, or to send the full config
     * @param config
     *            the <code>LightConfiguration</code>
     *
     * @see {@link BridgeConnectionType}
     * @see {@link BridgeResponseCallback}
     */
    @Override
    public void updateConfiguration(DeviceConfiguration config, boolean sendDeltasOnly) {
        updateConfiguration(config, BridgeConnectionType.LOCAL_REMOTE, null, sendDeltasOnly);
    }

    /**
     * @return Returns true if the specified domain type equals this type, or if it is the base type or the device type.
     */
    @Override
    public boolean isOfType(DomainType type) {
        // getType can be overridden, so a subclass with its own type still answers true for
        // LIGHT_POINT and DEVICE.
        if (type == getType() || type == DomainType.LIGHT_POINT || type == DomainType.DEVICE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return Returns true if the specified domain type equals this type, or if it is the base type or the device type.
     */
    @Override
    public boolean isOfType(int type) {
        // The raw value is converted through DomainType.fromValue before comparing.
        return isOfType(DomainType.fromValue(type));
    }

    /**
     * @return The lightType of the <code>LightPoint</code>
     */
    public LightType getLightType() {
        return lightType;
    }

    /**
     * @param type
     *            of the <code>LightPoint</code>
     */
    protected void setLightType(int type) {
        this.lightType = LightType.fromValue(type);
    }

    /**
     * @param identifier
     *            of the <code>LightPoint</code>
     */
    @Override
    public void setIdentifier(String identifier) {
        this.identifier = NativeTools.StringToBytes(identifier);
    }

    /**
     * @return Returns the domain type value
     */
    @Override
    public int getDomainType() {
        // Follows getType, so a subclass overriding getType changes this value too.
        return getType().getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DomainType getType() {
        return DomainType.LIGHT_POINT;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // info and deviceSoftwareUpdate are left out, matching equals. Changing state or config
        // changes the hash, so a LightPoint must not be mutated while used as a hash key.
        int result = super.hashCode();
        result = prime * result + ((config == null) ? 0 : config.hashCode());
        result = prime * result + Arrays.hashCode(identifier);
        result = prime * result + ((lightType == null) ? 0 : lightType.hashCode());
        result = prime * result + Arrays.hashCode(lsIdentifier);
        result = prime * result + Arrays.hashCode(mslIdentifier);
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else {
            // The session part is checked first through super.equals. getClass then rejects
            // subclasses, so a LightPoint never equals an instance of a subclass.
            if (!super.equals(object)) {
                result = false;
            } else if (getClass() != object.getClass()) {
                result = false;
            } else {
                LightPoint other = (LightPoint) object;
                // Configurations compare by their own equals, which means by the byte content of
                // all six fields.
                if (config == null) {
                    if (other.config != null) {
                        return false;
                    }
                } else if (!config.equals(other.config)) {
                    return false;
                }
                if (!Arrays.equals(identifier, other.identifier)) {
                    result = false;
                } else if (lightType != other.lightType) {
                    result = false;
                } else if (!Arrays.equals(lsIdentifier, other.lsIdentifier)) {
                    result = false;
                } else if (!Arrays.equals(mslIdentifier, other.mslIdentifier)) {
                    result = false;
                } else if (state == null) {
                    if (other.state != null) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else if (!state.equals(other.state)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Takes over the session key of the given bridge.
     * 
     * @param bridge
     */
    @Override
    public void setBridge(Bridge bridge) {
        // Only the session key is taken over. The bridge must be a SessionObject or the cast
        // throws ClassCastException, and later native calls then go through that bridge's session.
        setSessionKey(((SessionObject) bridge).getSessionKey());
    }

    /**
     * This method fetches the state and configuration of the <code>LightPoint</code> device from the
     * <code>Bridge</code>.
     *
     * @param callback
     *            the callback that is notified about the success or failure of this request
     */
    @Override
    public void fetch(BridgeResponseCallback callback) {
        // Allows both local and remote connections.
        fetch(BridgeConnectionType.LOCAL_REMOTE, callback);
    }

    @Override
    public void fetch(BridgeConnectionType allowedConnectionType, BridgeResponseCallback callback) {
        // A null connection type is reported as NOT_ALLOWED through the callback and nothing is
        // fetched.
        if (allowedConnectionType == null) {
            BridgeResponseDispatcher.dispatch(callback, null, ReturnCode.NOT_ALLOWED);
        } else {
            fetchNative(allowedConnectionType.getValue(), callback);
        }
    }

    /**
     * Manually triggers a sync. This method should not be used directly by the consuming application.
     */
    @Override
    public native void syncNative();

    /**
     * connectionType is the integer from BridgeConnectionType.getValue.
     */
    private native void fetchNative(int connectionType, BridgeResponseCallback callback);

    private native void updateConfigurationNative(DeviceConfiguration configuration, int connectionType,
            BridgeResponseCallback callback, boolean sendDeltasOnly);

    /**
     * sendDeltasOnly chooses between sending only the changes against the current state and
     * sending the full state.
     */
    private native void updateStateNative(DeviceState state, int connectionType, BridgeResponseCallback callback, boolean sendDeltasOnly);

}
