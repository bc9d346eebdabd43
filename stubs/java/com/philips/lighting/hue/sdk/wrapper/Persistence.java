/* Stand-in for the bridge SDK's Persistence (keeps the user name and portal token of each bridge in a file under the storage location) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Persistence {
    private static File file;
    private static String deviceName;

    private Persistence() {
    }

    public static synchronized void setStorageLocation(String path, String deviceName) {
        Persistence.file = new File(path, "huesdk-bridges.json");
        Persistence.deviceName = deviceName;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static synchronized String get(String key) {
        return key == null ? null : read().optString(key, null);
    }

    public static synchronized void put(String key, String value) {
        if (file == null || key == null) return;
        try {
            JSONObject users = read();
            users.put(key, value);
            Files.write(file.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            HueLog.e("Persistence", "cannot store: " + e);
        }
    }

    private static JSONObject read() {
        try {
            if (file != null && file.exists()) {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (JSONException | IOException e) {
            HueLog.e("Persistence", "cannot read: " + e);
        }
        return new JSONObject();
    }
}
