/* Stand-in for the bridge SDK's NativeTools (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.utilities;

import java.nio.charset.StandardCharsets;

public final class NativeTools {
    private NativeTools() {
    }

    public static byte[] StringToBytes(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    public static String BytesToString(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }
}
