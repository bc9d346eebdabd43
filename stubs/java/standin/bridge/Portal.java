/* Stand-in for the bridge maker's remote portal: a sign-in service whose login page address is on this machine
 * (setting norrimex.portal.url); its sign-in gives a code, the code a token, the token reaches the stand-in bridge. */
package standin.bridge;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Portal {
    private static final String LOGIN = System.getProperty("norrimex.portal.url", "http://127.0.0.1:8085/oauth2/auth");

    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    private static final Map<String, String> users = new HashMap<>();

    private Portal() {
    }

    public static String loginUrl(String clientId, String appId, String deviceId, String deviceName, String callbackUrl) {
        return LOGIN + "?clientid=" + encode(clientId) + "&appid=" + encode(appId) + "&deviceid=" + encode(deviceId)
                + "&devicename=" + encode(deviceName) + "&state=" + encode(deviceId) + "&response_type=code&redirect_uri=" + encode(callbackUrl);
    }

    /** The user signs in on the login page: answers the redirect the page sends the browser to, with a one-time code. */
    public static synchronized String signIn(String loginUrl) {
        Map<String, String> query = new HashMap<>();
        for (String pair : loginUrl.substring(loginUrl.indexOf('?') + 1).split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? decode(parts[1]) : "");
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, query.get("clientid"));
        return query.get("redirect_uri") + "?code=" + code + "&state=" + encode(query.get("state"));
    }

    /** Exchanges a code (once) for an access token; null if the code is unknown or was issued to another client. */
    public static synchronized String token(String code, String clientId, String clientSecret) {
        String issuedTo = codes.remove(code);
        if (issuedTo == null || !issuedTo.equals(clientId)) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public static synchronized boolean isValid(String token) {
        return tokens.contains(token);
    }

    public static synchronized void revoke(String token) {
        tokens.remove(token);
    }

    /** The account's bridge with that id, if the token is valid and the bridge uses the portal's services. */
    public static synchronized BridgeDevice bridge(String token, String bridgeId) {
        BridgeDevice device = isValid(token) && bridgeId != null ? BridgeDevice.withId(bridgeId) : null;
        return device != null && device.hasPortalServices() ? device : null;
    }

    /** The user name under which the portal forwards this token's requests to the bridge. */
    public static synchronized String user(String token, String bridgeId, String deviceType) {
        String key = token + "@" + bridgeId;
        if (!users.containsKey(key)) {
            users.put(key, BridgeDevice.withId(bridgeId).addUser(deviceType));
        }
        return users.get(key);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
