/* Stand-in for the bridge SDK's HueError (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.domain;

public class HueError {
    private final int code;
    private final String address;
    private final String description;

    public HueError(int code, String address, String description) {
        this.code = code;
        this.address = address;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "HueError " + code + " " + address + ": " + description;
    }
}
