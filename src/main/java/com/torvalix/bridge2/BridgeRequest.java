/*
 * Base for request types that send changes to the bridge through the connection listener and turn
 * SDK responses into BridgeOperationCallback results. Each operation first checks isConnected,
 * picks a connection order from whether the local side is authenticated, and wraps the caller's
 * callback. Each response is logged, passed to the onFinished hook and then delivered twice: on
 * the SDK callback thread and later on the main thread. A NO_CONNECTION_AVAILABLE result is
 * reported as onConnectionFailed(null), which BridgeConnectionManager answers with tryReconnect.
 * Subclasses supply getTag and may override onFinished and getCacheType.
 */
package com.torvalix.bridge2;

import android.support.annotation.NonNull;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeResponseCallback;
import com.philips.lighting.hue.sdk.wrapper.connection.BridgeStateCacheType;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.domain.device.Device;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.BridgeResource;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.ResourceLink;
import com.torvalix.bridge.BridgeCallbackHelper;
import com.torvalix.bridge.BridgeConnectionListener;
import com.torvalix.bridge.BridgeOperationCallback;
import com.torvalix.bridge.listener.BridgeStateListener;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BridgeRequest {

    protected BridgeConnectionListener bridgeManager;
    protected final BridgeStateListener dispatcher;
    /**
     * Built once with no caller callback and shared by every request made without one, so those
     * responses are still logged and checked for lost connections.
     */
    protected BridgeResponseCallback defaultCallback;

    /**
     * Ignores all results; onComplete delegates to the shared helper.
     */
    public static final BridgeOperationCallback NO_OP_CALLBACK = new BridgeOperationCallback() {
        @Override
        public void onResult(boolean success, int returnCode, Map<String, String> statusReport) {

        }

        @Override
        public void onComplete() {
            BridgeCallbackHelper.notifyComplete(this);
        }

        @Override
        public void onUiResult(boolean success, int returnCode, Map<String, String> statusReport) {

        }
    };

    public BridgeRequest(BridgeConnectionListener bridgeManager, BridgeStateListener dispatcher) {
        this.bridgeManager = bridgeManager;
        this.dispatcher = dispatcher;
        this.defaultCallback = createCallback(null);
    }

    /**
     * onFinished runs before either callback, for every response, with or without a caller
     * callback.
     */
    protected void onResponse(Bridge bridge, ReturnCode returnCode, List<ClipResponse> clipResponses, List<HueError> errors, BridgeOperationCallback custumCallback) {
        Logger.info(getTag(), "BridgeResponseCallback , code " + returnCode + " clip response " + clipResponses + " ,, errors : " + errors);

        onFinished();

        if (custumCallback != null) {
            // The map is built once and shared by both calls; it is null when the SDK sent no clip
            // responses.
            Map<String, String> reportMap = toResultMap(clipResponses);
            // onResult runs on the thread of the SDK callback; onUiResult gets the same values
            // later via AppContext.mainHandler.
            custumCallback.onResult(returnCode == ReturnCode.SUCCESS, returnCode.getValue(), reportMap);
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    custumCallback.onUiResult(returnCode == ReturnCode.SUCCESS, returnCode.getValue(), reportMap);
                }
            });
        }

        // This is the path BridgeConnectionManager.onConnectionFailed treats as null, leading to a
        // full reconnect.
        if(returnCode == ReturnCode.NO_CONNECTION_AVAILABLE) {
            bridgeManager.onConnectionFailed(null);
        } else if (returnCode == ReturnCode.ERROR) {
        }
    }

    /**
     * Converts clip responses to a map of resource name to string value.
     *
     * @param clipResponses responses to modify resources
     * @return null if the list is null, else map(resource name, string value)
     */
    private Map<String, String> toResultMap(List<ClipResponse> clipResponses) {
        Map<String, String> reportMap = null;
        if (clipResponses != null) {
            reportMap = new HashMap<>(clipResponses.size());
            for (ClipResponse r : clipResponses) {
                // When two responses share a resource name, the later value overwrites the earlier
                // one.
                reportMap.put(r.getResourceName(), r.getStringValue());
            }
        }
        return reportMap;
    }

    protected void onFinished() {

    }

    /**
     * In-case callback is null, replaces it with default implementation.
     *
     * @param callback Waiting for response
     * @return not null
     */
    protected BridgeResponseCallback wrapCallback(final BridgeOperationCallback callback) {
        if (callback == null) {
            return defaultCallback;
        }
        return createCallback(callback);
    }

    /**
     * The returned SDK callback keeps the given callback, which may be null, and passes every
     * response to onResponse.
     */
    protected BridgeResponseCallback createCallback(final BridgeOperationCallback callback) {
        return new BridgeResponseCallback() {
            @Override
            public void handleCallback(Bridge bridge, ReturnCode returnCode, List<ClipResponse> list, List<HueError> errors) {
                onResponse(bridge, returnCode, list, errors, callback);
            }
        };
    }

    /**
     * Requests a heartbeat for the cache type given by {@link #getCacheType()}.
     */
    public void syncFullState() {
        // getCacheType is only called when connected, so its dispatcher side effect happens only
        // then.
        if (bridgeManager.isConnected()) {
            bridgeManager.requestHeartbeat(getCacheType());
        }
    }

    /**
     * Returns whether a full-config heartbeat was requested.
     */
    public boolean syncFullConfig() {
        if (bridgeManager.isConnected()) {
            bridgeManager.requestHeartbeat(BridgeStateCacheType.FULL_CONFIG);
            return true;
        }
        return false;
    }

    public void syncSchedules() {
        if (bridgeManager.isConnected()) {
            bridgeManager.requestHeartbeat(BridgeStateCacheType.SCHEDULES_AND_TIMERS);
        }
    }

    @NonNull
    protected BridgeStateCacheType getCacheType() {
        // Asks the dispatcher to sync after the light and group callback every time the cache type
        // is read.
        dispatcher.syncAfterLightAndGroupCallback();
        return BridgeStateCacheType.LIGHTS_AND_GROUPS;
    }

    @NonNull
    protected BridgeConnectionType getConnectionType() {
        // Uses LOCAL_REMOTE when the local side is initialized, otherwise REMOTE_LOCAL.
        return bridgeManager.isAuthenticated()
                ? BridgeConnectionType.LOCAL_REMOTE
                : BridgeConnectionType.REMOTE_LOCAL;
    }

    /**
     * Each delete method returns false without calling the callback when not connected; otherwise
     * it returns true once the request has been sent.
     */
    public boolean deleteResource2(ResourceLink link, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            bridgeManager.getBridge().deleteResource(link, getConnectionType(), wrapCallback(callback));
            return true;
        }
        return false;
    }

    public boolean deleteDevice2(Device device, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            bridgeManager.getBridge().deleteDevice(device, getConnectionType(), wrapCallback(callback));
            return true;
        }
        return false;
    }

    public boolean deleteBridgeResource(BridgeResource resource, BridgeOperationCallback callback) {
        if (bridgeManager.isConnected()) {
            bridgeManager.getBridge().deleteResource(resource, getConnectionType(), wrapCallback(callback));
            return true;
        }
        return false;
    }

    protected abstract String getTag();
}
