/* Stand-in for the lighting bridge device: an in-memory bridge that holds the resources of a JSON file (the
 * bridge's own layout), answers the bridge's REST requests, applies what it is sent and has a link button. */
package standin.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class BridgeDevice {
    /** Settings: the resource file, the addresses of the first and second bridge, how many bridges answer, scan time. */
    private static final String FILE = System.getProperty("norrimex.bridge.file", "stubs/bridge.json");
    private static final String[] ADDRESSES = {System.getProperty("norrimex.bridge.address", "127.0.0.1"),
            System.getProperty("norrimex.bridge.address2", "127.0.0.2")};
    /**
     * Scans run on this clock, four seconds by default, and the devices they find are those the
     * file lists under "new", not ones found by a radio search as on the real bridge, so a test
     * gets results in seconds.
     */
    private static final long SEARCH_MS = Long.getLong("norrimex.bridge.search.ms", 4000);
    private static final long LINK_BUTTON_MS = 30000;
    private static final String[] KINDS = {"lights", "groups", "config", "schedules", "scenes", "rules", "sensors", "resourcelinks"};

    private static int count = Integer.getInteger("norrimex.bridge.count", 1);
    private static List<BridgeDevice> devices;

    private final String ip;
    private final JSONObject data;
    private final JSONObject pending;
    private final JSONObject scans = new JSONObject();
    private long linkButtonUntil;
    private boolean online = true;
    private int nextScene = 1;

    private BridgeDevice(String ip, int index) throws IOException, JSONException {
        this.ip = ip;
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(FILE)), StandardCharsets.UTF_8));
        pending = data.has("new") ? (JSONObject) data.remove("new") : new JSONObject();
        for (String kind : KINDS) {
            if (!data.has(kind)) data.put(kind, new JSONObject());
        }
        JSONObject config = data.getJSONObject("config");
        if (!config.has("whitelist")) config.put("whitelist", new JSONObject());
        config.put("ipaddress", ip);
        if (index > 0) {
            String id = config.optString("bridgeid", "001788FFFE000000");
            config.put("bridgeid", id.substring(0, id.length() - 1) + Integer.toHexString((Integer.parseInt(id.substring(id.length() - 1), 16) + index) % 16).toUpperCase(Locale.US));
            config.put("name", config.optString("name") + " " + (index + 1));
        }
        updateGroupStates();
    }

    /** All bridges on this machine, created from the file on first use. */
    public static synchronized List<BridgeDevice> all() {
        if (devices == null) {
            devices = new ArrayList<>();
            try {
                for (int i = 0; i < Math.min(count, ADDRESSES.length); i++) {
                    devices.add(new BridgeDevice(ADDRESSES[i], i));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("bridge file " + FILE + ": " + e, e);
            }
        }
        return devices;
    }

    /** Test call: how many bridges answer (0, 1 or 2); the bridges start again from the file. */
    public static synchronized void setBridgeCount(int bridges) {
        count = bridges;
        devices = null;
    }

    /** Presses the link button of every bridge: for 30 seconds a new app can be whitelisted. */
    public static synchronized void pressLinkButton() {
        for (BridgeDevice device : all()) {
            synchronized (device) {
                device.linkButtonUntil = System.currentTimeMillis() + LINK_BUTTON_MS;
            }
        }
    }

    public static synchronized List<BridgeDevice> discoverable() {
        List<BridgeDevice> found = new ArrayList<>();
        for (BridgeDevice device : all()) {
            if (device.online) found.add(device);
        }
        return found;
    }

    /** The bridge that answers at the address, or null. */
    public static synchronized BridgeDevice at(String ip) {
        for (BridgeDevice device : discoverable()) {
            if (device.ip.equals(ip)) return device;
        }
        return null;
    }

    public static synchronized BridgeDevice withId(String id) {
        for (BridgeDevice device : all()) {
            if (device.getId().equalsIgnoreCase(id)) return device;
        }
        return null;
    }

    /** Test call: the bridge stops (false) or starts again (true) answering on the network. */
    public synchronized void setOnline(boolean online) {
        this.online = online;
    }

    public String getIp() {
        return ip;
    }

    public synchronized String getId() {
        return config().optString("bridgeid");
    }

    public synchronized boolean hasPortalServices() {
        return config().optBoolean("portalservices");
    }

    /** Whitelists an app without the link button (used by the portal for the account's remote access). */
    public synchronized String addUser(String deviceType) {
        String name = UUID.randomUUID().toString().replace("-", "");
        put(config().optJSONObject("whitelist"), name, new JSONObject(java.util.Collections.singletonMap("name", deviceType)));
        return name;
    }

    private JSONObject config() {
        return data.optJSONObject("config");
    }

    /** One REST request, e.g. ("user", "PUT", "/lights/1/state", {"on":true}); answers as the bridge does. */
    public synchronized Object handle(String user, String method, String path, JSONObject body) {
        String[] p = path.isEmpty() ? new String[0] : path.substring(1).split("/");
        if (user == null) {
            if ("POST".equals(method) && p.length == 0) {
                return createUser(body);
            } else if ("GET".equals(method) && p.length == 1 && "config".equals(p[0])) {
                JSONObject c = config();
                return object("name", c.opt("name"), "bridgeid", c.opt("bridgeid"), "modelid", c.opt("modelid"),
                        "swversion", c.opt("swversion"), "apiversion", c.opt("apiversion"), "mac", c.opt("mac"));
            }
            return error(1, path, "unauthorized user");
        } else if (!config().optJSONObject("whitelist").has(user)) {
            return error(1, path, "unauthorized user");
        }
        put(config().optJSONObject("whitelist").optJSONObject(user), "last use date", now());
        put(config(), "UTC", now());
        put(config(), "localtime", time(TimeZone.getTimeZone(config().optString("timezone", "UTC"))));
        advanceScans();
        if ("GET".equals(method)) {
            Object found = p.length == 2 && "new".equals(p[1]) ? scanResult(p[0]) : find(p);
            return found == null ? error(3, path, "resource, " + path + ", not available") : copy(found);
        } else if (body == null && !"DELETE".equals(method) && !"POST".equals(method)) {
            return error(2, path, "body contains invalid json");
        } else if ("PUT".equals(method)) {
            return update(p, path, body);
        } else if ("POST".equals(method)) {
            return create(p, path, body, user);
        } else if ("DELETE".equals(method)) {
            return delete(p, path);
        }
        return error(4, path, "method, " + method + ", not available for resource, " + path);
    }

    private Object createUser(JSONObject body) {
        if (body == null || !body.has("devicetype")) {
            return error(6, "/", "parameter, devicetype, not available");
        } else if (System.currentTimeMillis() > linkButtonUntil) {
            return error(101, "", "link button not pressed");
        }
        return success(object("username", addUser(body.optString("devicetype"))));
    }

    private Object find(String[] p) {
        if (p.length == 2 && "groups".equals(p[0]) && "0".equals(p[1])) {
            JSONObject all = object("name", "Group 0", "type", "LightGroup", "lights", new JSONArray(keys(data.optJSONObject("lights"))));
            updateGroupState(all);
            return all;
        }
        Object node = data;
        for (String part : p) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
        }
        return node;
    }

    private Object update(String[] p, String path, JSONObject body) {
        Object target = find(p);
        JSONArray answer = new JSONArray();
        if (p.length == 3 && "lights".equals(p[0]) && "state".equals(p[2]) && target instanceof JSONObject) {
            setLightState(data.optJSONObject("lights").optJSONObject(p[1]), body, path, answer);
        } else if (p.length == 3 && "groups".equals(p[0]) && "action".equals(p[2]) && ("0".equals(p[1]) || data.optJSONObject("groups").has(p[1]))) {
            JSONArray lights = "0".equals(p[1]) ? new JSONArray(keys(data.optJSONObject("lights")))
                    : data.optJSONObject("groups").optJSONObject(p[1]).optJSONArray("lights");
            if (body.has("scene")) {
                return recall(body.optString("scene"), path);
            }
            for (int i = 0; lights != null && i < lights.length(); i++) {
                setLightState(data.optJSONObject("lights").optJSONObject(lights.optString(i)), body, path, new JSONArray());
            }
            for (String key : keys(body)) {
                answer.put(success(object(path + "/" + key, body.opt(key))).opt(0));
                if (target instanceof JSONObject) put((JSONObject) target, key, body.opt(key));
            }
        } else if (target instanceof JSONObject && p.length >= 1) {
            if (p.length == 3 && "state".equals(p[2])) {
                put((JSONObject) target, "lastupdated", now());
            }
            for (String key : keys(body)) {
                put((JSONObject) target, key, body.opt(key));
                answer.put(success(object(path + "/" + key, body.opt(key))).opt(0));
            }
        } else {
            return error(3, path, "resource, " + path + ", not available");
        }
        updateGroupStates();
        return answer;
    }

    private static final String[][] LIGHT_VALUES = {{"bri", "1", "254"}, {"hue", "0", "65535"}, {"sat", "0", "254"}, {"ct", "153", "500"}};

    /** Applies a state body to one light, as the light would: value ranges, increments and the colour mode. */
    private void setLightState(JSONObject light, JSONObject body, String path, JSONArray answer) {
        if (light == null) return;
        JSONObject state = light.optJSONObject("state");
        String type = light.optString("type").toLowerCase(Locale.US);
        boolean color = type.contains("color light");
        boolean ct = type.contains("temperature") || type.contains("extended");
        // This stub never checks the light's "on" state. The real bridge refuses to change bri,
        // hue, sat, xy or ct of a light that is off, answering error 201. Here those values are
        // applied whether the light is on or off.
        for (String key : keys(body)) {
            Object value = body.opt(key);
            String name = key.endsWith("_inc") ? key.substring(0, key.length() - 4) : key;
            boolean allowed = ("xy".equals(name) || "hue".equals(name) || "sat".equals(name) || "effect".equals(name)) ? color
                    : "ct".equals(name) ? ct : !"bri".equals(name) || !type.startsWith("on/off");
            if (!allowed) {
                answer.put(error(6, path + "/" + key, "parameter, " + key + ", not available").opt(0));
                continue;
            }
            for (String[] range : LIGHT_VALUES) {
                if (range[0].equals(name)) {
                    int v = key.endsWith("_inc") ? state.optInt(name) + ((Number) value).intValue() : ((Number) value).intValue();
                    value = Math.max(Integer.parseInt(range[1]), Math.min(Integer.parseInt(range[2]), v));
                }
            }
            if ("xy_inc".equals(key)) {
                JSONArray xy = state.optJSONArray("xy");
                JSONArray inc = (JSONArray) value;
                value = new JSONArray(java.util.Arrays.asList(xy.optDouble(0) + inc.optDouble(0), xy.optDouble(1) + inc.optDouble(1)));
            }
            // The stub answers transitiontime as a success but neither stores nor uses it, so
            // every value takes effect at once. A real light fades to the new value over that
            // time.
            if (!"transitiontime".equals(name)) {
                put(state, name, value);
            }
            if ("xy".equals(name) || "ct".equals(name)) {
                put(state, "colormode", name);
            } else if ("hue".equals(name) || "sat".equals(name)) {
                put(state, "colormode", "hs");
            }
            answer.put(success(object(path + "/" + name, value)).opt(0));
        }
    }

    private Object recall(String sceneId, String path) {
        JSONObject scene = data.optJSONObject("scenes").optJSONObject(sceneId);
        if (scene == null) {
            return error(7, path + "/scene", "invalid value, " + sceneId + ", for parameter, scene");
        }
        JSONObject states = scene.optJSONObject("lightstates");
        for (String light : keys(states)) {
            setLightState(data.optJSONObject("lights").optJSONObject(light), states.optJSONObject(light), path, new JSONArray());
        }
        updateGroupStates();
        return success(object(path + "/scene", sceneId));
    }

    private Object create(String[] p, String path, JSONObject body, String user) {
        JSONObject collection = p.length == 1 ? data.optJSONObject(p[0]) : null;
        if (collection == null || "config".equals(p[0])) {
            return error(3, path, "resource, " + path + ", not available");
        } else if ("lights".equals(p[0]) || ("sensors".equals(p[0]) && (body == null || !body.has("type")))) {
            put(scans, p[0], object("start", System.currentTimeMillis(), "lastscan", "active", "found", new JSONObject()));
            return success(object(path, "Searching for new devices"));
        } else if (body == null) {
            return error(2, path, "body contains invalid json");
        }
        JSONObject item = copy(body);
        String id = "scenes".equals(p[0]) ? String.format(Locale.US, "scn%012d", nextScene++) : nextId(collection);
        String created = now();
        if ("groups".equals(p[0])) {
            defaults(item, "type", "LightGroup", "action", object("on", false), "state", object("all_on", false, "any_on", false));
        } else if ("scenes".equals(p[0])) {
            JSONObject states = new JSONObject();
            JSONArray lights = item.optJSONArray("lights");
            for (int i = 0; lights != null && i < lights.length(); i++) {
                JSONObject light = data.optJSONObject("lights").optJSONObject(lights.optString(i));
                if (light != null) put(states, lights.optString(i), copy(light.optJSONObject("state")));
            }
            defaults(item, "owner", user, "recycle", false, "locked", false, "version", 2, "lightstates", states);
            put(item, "lastupdated", created);
        } else if ("rules".equals(p[0])) {
            defaults(item, "owner", user, "created", created, "lasttriggered", "none", "timestriggered", 0, "status", "enabled");
        } else if ("schedules".equals(p[0])) {
            defaults(item, "created", created, "status", "enabled", "time", item.opt("localtime"));
        } else if ("resourcelinks".equals(p[0])) {
            defaults(item, "owner", user, "type", "Link", "recycle", false);
        } else if ("sensors".equals(p[0])) {
            defaults(item, "state", new JSONObject(), "config", new JSONObject());
            defaults(item.optJSONObject("state"), "lastupdated", "none");
            defaults(item.optJSONObject("config"), "on", true, "reachable", true);
        }
        put(collection, id, item);
        updateGroupStates();
        return success(object("id", id));
    }

    private Object delete(String[] p, String path) {
        JSONObject collection = p.length == 2 ? data.optJSONObject(p[0]) : null;
        if (collection == null || !collection.has(p[1])) {
            return error(3, path, "resource, " + path + ", not available");
        }
        collection.remove(p[1]);
        if ("lights".equals(p[0])) {
            for (String kind : new String[]{"groups", "scenes"}) {
                for (String id : keys(data.optJSONObject(kind))) {
                    JSONObject item = data.optJSONObject(kind).optJSONObject(id);
                    JSONArray lights = item.optJSONArray("lights");
                    for (int i = lights == null ? -1 : lights.length() - 1; i >= 0; i--) {
                        if (p[1].equals(lights.optString(i))) lights.remove(i);
                    }
                    if (item.optJSONObject("lightstates") != null) item.optJSONObject("lightstates").remove(p[1]);
                }
            }
        }
        updateGroupStates();
        return new JSONArray().put(object("success", path + " deleted"));
    }

    /** Half-way through a scan the file's new devices of that kind join the bridge; at its end the scan is over. */
    private void advanceScans() {
        long time = System.currentTimeMillis();
        for (String kind : keys(scans)) {
            JSONObject scan = scans.optJSONObject(kind);
            if (!"active".equals(scan.optString("lastscan"))) continue;
            JSONObject waiting = pending.optJSONObject(kind);
            // Devices found half-way through a scan come from the file's "new" section, which is
            // used once per kind and then removed. After that, a second scan of the same kind
            // finds nothing until the bridges are rebuilt with setBridgeCount.
            if (time >= scan.optLong("start") + SEARCH_MS / 2 && waiting != null) {
                for (String key : keys(waiting)) {
                    JSONObject device = waiting.optJSONObject(key);
                    String id = data.optJSONObject(kind).has(key) ? nextId(data.optJSONObject(kind)) : key;
                    put(data.optJSONObject(kind), id, device);
                    put(scan.optJSONObject("found"), id, object("name", device.optString("name")));
                }
                pending.remove(kind);
            }
            if (time >= scan.optLong("start") + SEARCH_MS) {
                put(scan, "lastscan", now());
            }
        }
    }

    private Object scanResult(String kind) {
        JSONObject scan = scans.optJSONObject(kind);
        JSONObject result = scan == null ? new JSONObject() : copy(scan.optJSONObject("found"));
        put(result, "lastscan", scan == null ? "none" : scan.optString("lastscan"));
        return result;
    }

    private void updateGroupStates() {
        for (String id : keys(data.optJSONObject("groups"))) {
            updateGroupState(data.optJSONObject("groups").optJSONObject(id));
        }
    }

    private void updateGroupState(JSONObject group) {
        JSONObject lights = data.optJSONObject("lights");
        JSONArray members = group.optJSONArray("lights");
        boolean any = false;
        boolean all = members != null && members.length() > 0;
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject light = lights.optJSONObject(members.optString(i));
            boolean on = light != null && light.optJSONObject("state").optBoolean("on");
            any |= on;
            all &= on;
        }
        put(group, "state", object("all_on", all, "any_on", any));
    }

    private static String nextId(JSONObject collection) {
        int id = 1;
        while (collection.has(String.valueOf(id))) id++;
        return String.valueOf(id);
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    private static void defaults(JSONObject o, Object... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (!o.has((String) pairs[i])) put(o, (String) pairs[i], pairs[i + 1]);
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject object(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) put(o, (String) pairs[i], pairs[i + 1]);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T value) {
        try {
            return value instanceof JSONObject ? (T) new JSONObject(value.toString())
                    : value instanceof JSONArray ? (T) new JSONArray(value.toString()) : value;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray success(JSONObject value) {
        return new JSONArray().put(object("success", value));
    }

    private static JSONArray error(int type, String address, String description) {
        return new JSONArray().put(object("error", object("type", type, "address", address, "description", description)));
    }

    private static String now() {
        return time(TimeZone.getTimeZone("UTC"));
    }

    private static String time(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date());
    }
}
