package com.torvalix.hue.scene2;

import android.text.TextUtils;

import com.philips.lighting.hue.sdk.wrapper.connection.BridgeConnectionType;
import com.philips.lighting.hue.sdk.wrapper.connection.LocalBridgeConnectionOptions;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.torvalix.common.Logger;
import com.torvalix.bridge2.SharedPrefManager;
import com.torvalix.hue.scene.BridgeShadow;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgePersistUtil {

    /**
     * Writing an empty string makes loadBridge treat the slot as unset and return null.
     */
    public static void clearBridge() {
        SharedPrefManager.getInstance().setBridgeShadow("");
    }

    /**
     * Stores a bridge's identity and local connection details as one JSON string in shared
     * preferences and reads it back as a BridgeShadow. saveBridge returns loadBridge's result, so
     * the caller gets what was actually stored, not the bridge that was passed in.
     */
    public static BridgeShadow saveBridge(Bridge bridge) {

        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("id", bridge.getIdentifier());
            jsonobject.put("name", bridge.getName());
            jsonobject.put("model", bridge.getBridgeConfiguration().getModelIdentifier());

            // ip and user are written only when a local connection exists; otherwise loadBridge
            // fills them with empty strings.
            if (bridge.getBridgeConnection(BridgeConnectionType.LOCAL) != null) {
                jsonobject.put("ip", ((LocalBridgeConnectionOptions) bridge.getBridgeConnection(BridgeConnectionType.LOCAL).getConnectionOptions()).getConnectionIp());
                jsonobject.put("user", ((LocalBridgeConnectionOptions) bridge.getBridgeConnection(BridgeConnectionType.LOCAL).getConnectionOptions()).getUserName());
            }

            SharedPrefManager.getInstance().setBridgeShadow(jsonobject.toString());
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }

        return loadBridge();
    }

    public static BridgeShadow loadBridge() {
        BridgeShadow bridgeShadow = null;

        try {
            JSONObject jsonobject;
            String jsonString = SharedPrefManager.getInstance().getBridgeShadow();
            // An empty or unset preference skips parsing and returns null.
            if (!TextUtils.isEmpty(jsonString)) {
                jsonobject = new JSONObject(jsonString);
                Logger.debug("BridgePersistUtil", "bridge shadow from persist " + jsonobject.toString());
                // Any missing key becomes an empty string rather than failing.
                bridgeShadow = new BridgeShadow(jsonobject.optString("id", ""), jsonobject.optString("name", ""), jsonobject.optString("model", ""), jsonobject.optString("ip", ""), jsonobject.optString("user", ""));
            }

        } catch (JSONException e) {
            // Malformed stored JSON is logged and yields null.
            e.printStackTrace();
        }

        return bridgeShadow;
    }

}
