/* Stand-in for the bridge SDK's SessionObject (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper;

public class SessionObject {
    private long sessionKey;

    public SessionObject(long sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(long sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public int hashCode() {
        return (int) (sessionKey ^ (sessionKey >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        return this == object || (object instanceof SessionObject && ((SessionObject) object).sessionKey == sessionKey);
    }
}
