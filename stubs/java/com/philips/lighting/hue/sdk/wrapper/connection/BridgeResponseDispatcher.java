/* Stand-in for the bridge SDK's BridgeResponseDispatcher (delivers results on the SDK's callback thread) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.HueError;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ClipResponse;
import com.philips.lighting.hue.sdk.wrapper.internal.Sdk;

import java.util.ArrayList;
import java.util.List;

public final class BridgeResponseDispatcher {
    private BridgeResponseDispatcher() {
    }

    public static void dispatch(BridgeResponseCallback callback, Bridge bridge, ReturnCode returnCode) {
        dispatch(callback, bridge, returnCode, new ArrayList<ClipResponse>(), new ArrayList<HueError>());
    }

    public static void dispatch(final BridgeResponseCallback callback, final Bridge bridge, final ReturnCode returnCode,
            final List<ClipResponse> responses, final List<HueError> errors) {
        if (callback != null) {
            Sdk.post(new Runnable() {
                @Override
                public void run() {
                    callback.handleCallback(bridge, returnCode, responses, errors);
                }
            });
        }
    }
}
