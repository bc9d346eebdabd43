/* Stand-in for the bridge SDK's ClipAction (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain.clip;

public class ClipAction {
    private final String address;
    private final String method;
    private final String body;

    public ClipAction(String address, String method, String body) {
        this.address = address;
        this.method = method;
        this.body = body;
    }

    public String getAddress() {
        return address;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public ClipActionType getActionType() {
        String[] parts = address == null ? new String[0] : address.split("/");
        String kind = parts.length > 1 ? parts[1] : "";
        switch (kind) {
            case "lights": return ClipActionType.LIGHT;
            case "groups": return ClipActionType.GROUP;
            case "scenes": return ClipActionType.SCENE;
            case "sensors": return ClipActionType.SENSOR;
            case "schedules": return ClipActionType.SCHEDULE;
            case "rules": return ClipActionType.RULE;
            case "config": return ClipActionType.CONFIG;
            default: return ClipActionType.UNKNOWN;
        }
    }
}
