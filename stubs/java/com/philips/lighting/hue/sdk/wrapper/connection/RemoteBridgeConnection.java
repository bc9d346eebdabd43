/* Stand-in for the bridge SDK's RemoteBridgeConnection (reaches the bridge through the remote portal after the user signed in there) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.connection;

import com.philips.lighting.hue.sdk.wrapper.Persistence;

import org.json.JSONObject;

import standin.bridge.BridgeDevice;
import standin.bridge.Portal;

public class RemoteBridgeConnection extends BridgeConnection {
    private final RemoteBridgeConnectionOptions options;
    private String code;
    private String token;
    private String user;

    public RemoteBridgeConnection(RemoteBridgeConnectionOptions options) {
        this.options = options;
        this.token = Persistence.get(tokenKey());
    }

    private String tokenKey() {
        return "portal:" + options.getBridgeId() + ":" + options.getDeviceId();
    }

    @Override
    public RemoteBridgeConnectionOptions getConnectionOptions() {
        return options;
    }

    @Override
    public BridgeConnectionType getConnectionType() {
        return BridgeConnectionType.REMOTE;
    }

    /** The portal's sign-in page for this app and device; it redirects to the callback URL with a code. */
    public String getLoginURL() {
        return Portal.loginUrl(options.getClientId(), options.getAppId(), options.getDeviceId(), options.getDeviceName(),
                options.getCallbackUrl());
    }

    /** Takes the code from the portal's redirect (the whole redirect URL or the bare code). */
    public void setAuthorizationUrl(String url) {
        int start = url.indexOf("code=");
        code = start < 0 ? url : url.substring(start + 5).split("&")[0];
    }

    public void invalidateAuthorization() {
        Portal.revoke(token);
        token = null;
        user = null;
        Persistence.put(tokenKey(), null);
    }

    @Override
    protected BridgeDevice device() {
        return token == null ? null : Portal.bridge(token, options.getBridgeId());
    }

    @Override
    protected String user() {
        return user;
    }

    @Override
    protected void open(int current) {
        if (code != null) {
            token = Portal.token(code, options.getClientId(), options.getClientSecret());
            code = null;
            Persistence.put(tokenKey(), token);
            if (token == null) {
                event(ConnectionEvent.TOKEN_UNKNOWN);
                return;
            }
        }
        if (token == null) {
            event(ConnectionEvent.LOGIN_REQUIRED);
        } else if (!Portal.isValid(token)) {
            event(ConnectionEvent.TOKEN_EXPIRED);
        } else if (device() == null) {
            event(ConnectionEvent.NO_BRIDGE_FOR_PORTAL_ACCOUNT);
        } else {
            user = Portal.user(token, options.getBridgeId(), bridge.getDeviceType());
            Object full = fullState();
            if (full instanceof JSONObject) {
                established((JSONObject) full, false);
            } else {
                event(ConnectionEvent.COULD_NOT_CONNECT);
            }
        }
    }
}
