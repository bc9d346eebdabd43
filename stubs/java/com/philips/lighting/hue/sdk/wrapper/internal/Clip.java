/* Part of the bridge SDK stand-in: turns the bridge's JSON into lights and sensors and light states into JSON. */
package com.philips.lighting.hue.sdk.wrapper.internal;

import com.philips.lighting.hue.sdk.wrapper.domain.clip.Alert;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ColorMode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.DoublePair;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.Effect;
import com.philips.lighting.hue.sdk.wrapper.domain.device.SoftwareUpdates;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightConfiguration;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightType;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.Sensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.SensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.DaylightSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.HumiditySensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.LightLevelSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.environment.TemperatureSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic.GenericFlagSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.generic.GenericStatusSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.GeofenceSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.presence.PresenceSensor;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.OpenCloseSensorState;
import com.philips.lighting.hue.sdk.wrapper.domain.device.sensor.switches.Switch;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.LightInfo;
import com.philips.lighting.hue.sdk.wrapper.knowledgebase.ManufacturerInfo;
import com.philips.lighting.hue.sdk.wrapper.utilities.NativeTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Clip {
    private static final String[] LIGHT_TYPES = {"", "On/Off plug-in unit", "Dimmable light", "Color temperature light", "Color light", "Extended color light"};
    /** The state each light ("session/id") had in the bridge's last report, to tell what a new report changes. */
    private static final Map<String, LightState> REPORTED = new ConcurrentHashMap<>();

    private Clip() {
    }

    /**
     * Builds the light the bridge describes, or brings the cached one up to date. The cached state object stays and takes
     * only the fields that the bridge reports changed since its last report, so what the app has set there and not yet sent stays.
     */
    public static LightPoint light(long session, LightPoint cached, String id, JSONObject clip) {
        String model = Json.string(clip, "modelid");
        String sw = Json.string(clip, "swversion");
        int type = LightType.UNKNOWN.getValue();
        for (int i = 1; i < LIGHT_TYPES.length; i++) {
            if (LIGHT_TYPES[i].equalsIgnoreCase(clip.optString("type"))) type = i;
        }
        LightPoint light = cached != null ? cached
                : Sdk.create(LightPoint.class, new Class<?>[]{long.class, byte[].class, int.class}, session, NativeTools.StringToBytes(id), type);
        Sdk.set(light, LightPoint.class, "lightType", LightType.fromValue(type));
        LightState state = lightState(clip.optJSONObject("state"), model, sw);
        LightState last = state == null ? null : REPORTED.put(session + "/" + id, lightState(clip.optJSONObject("state"), model, sw));
        if (light.getLightState() == null) {
            Sdk.set(light, LightPoint.class, "state", state);
        } else {
            Sdk.copy(LightState.class, state, last, light.getLightState());
        }
        Sdk.set(light, LightPoint.class, "config", Sdk.create(LightConfiguration.class, new Class<?>[]{byte[].class, byte[].class, byte[].class,
                byte[].class, byte[].class, byte[].class}, bytes(clip, "name"), bytes(clip, "modelid"), bytes(clip, "swversion"),
                bytes(clip, "manufacturername"), bytes(clip, "uniqueid"), bytes(clip, "luminaireuniqueid")));
        List<String> features = new ArrayList<>();
        for (int i = 1; i <= type; i++) {
            features.add(LIGHT_TYPES[i]);
        }
        Sdk.set(light, LightPoint.class, "info", new LightInfo(Json.string(clip, "productname"), Json.string(clip, "name"),
                new ManufacturerInfo(Json.string(clip, "manufacturername")), features));
        JSONObject update = clip.optJSONObject("swupdate");
        Sdk.set(light, LightPoint.class, "deviceSoftwareUpdate", update == null ? null
                : SoftwareUpdates.create(Json.string(update, "state"), Json.date(update, "lastinstall")));
        return light;
    }

    private static byte[] bytes(JSONObject clip, String key) {
        return NativeTools.StringToBytes(Json.string(clip, key));
    }

    /** A light state as the bridge reports it (null for no state). */
    public static LightState lightState(JSONObject s, String model, String sw) {
        if (s == null) {
            return null;
        }
        JSONArray xy = s.optJSONArray("xy");
        LightState state = new LightState(Json.bool(s, "on"), Json.integer(s, "transitiontime"), alert(s.optString("alert", null)),
                Json.integer(s, "bri"), effect(s.optString("effect", null)), Json.integer(s, "hue"), Json.integer(s, "sat"),
                Json.integer(s, "ct"), xy == null ? null : new DoublePair(xy.optDouble(0), xy.optDouble(1)), null, null, null, null, null);
        String mode = s.optString("colormode");
        Sdk.set(state, LightState.class, "colormode", "hs".equals(mode) ? ColorMode.HUE_SATURATION : "xy".equals(mode) ? ColorMode.XY
                : "ct".equals(mode) ? ColorMode.COLOR_TEMPERATURE : null);
        Sdk.set(state, LightState.class, "reachable", Json.bool(s, "reachable"));
        Sdk.set(state, LightState.class, "light_model", NativeTools.StringToBytes(model));
        Sdk.set(state, LightState.class, "light_swversion", NativeTools.StringToBytes(sw));
        return state;
    }

    private static Alert alert(String value) {
        return value == null ? null : "select".equals(value) ? Alert.SELECT : "lselect".equals(value) ? Alert.LSELECT
                : "none".equals(value) ? Alert.NONE : Alert.UNKNOWN;
    }

    private static Effect effect(String value) {
        return value == null ? null : "colorloop".equals(value) ? Effect.COLORLOOP : Effect.NONE;
    }

    /** The body that sets the state; with the bridge's current state given, only what differs from it. */
    public static JSONObject lightState(LightState s, JSONObject current) {
        JSONObject body = new JSONObject();
        try {
            body.putOpt("on", s.isOn());
            body.putOpt("bri", s.getBrightness());
            if (s.getColormode() == ColorMode.XY && s.getXY() != null) {
                body.put("xy", new JSONArray().put(s.getXY().getValue1()).put(s.getXY().getValue2()));
            } else if (s.getColormode() == ColorMode.COLOR_TEMPERATURE) {
                body.putOpt("ct", s.getCT());
            } else {
                body.putOpt("hue", s.getHue());
                body.putOpt("sat", s.getSaturation());
            }
            if (s.getAlert() != null && s.getAlert() != Alert.UNKNOWN) {
                body.put("alert", s.getAlert().name().toLowerCase(Locale.US));
            }
            if (s.getEffect() != null && s.getEffect() != Effect.NO_VALUE) {
                body.put("effect", s.getEffect().name().toLowerCase(Locale.US));
            }
            if (current != null) {
                for (String key : Json.keys(new JSONObject(body.toString()))) {
                    if (String.valueOf(body.opt(key)).equals(String.valueOf(current.opt(key)))) {
                        body.remove(key);
                    }
                }
            }
            if (body.length() > 0) {
                body.putOpt("transitiontime", s.getTransitionTime());
            }
            body.putOpt("bri_inc", s.getBrightnessIncrement());
            body.putOpt("hue_inc", s.getHueIncrement());
            body.putOpt("sat_inc", s.getSaturationIncrement());
            body.putOpt("ct_inc", s.getCTIncrement());
            if (s.getXYIncrement() != null) {
                body.put("xy_inc", new JSONArray().put(s.getXYIncrement().getValue1()).put(s.getXYIncrement().getValue2()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    /** A new sensor of the kind the bridge's type names. */
    public static Sensor sensor(String type) {
        String t = type == null ? "" : type;
        if (t.endsWith("Switch")) return new Switch();
        if (t.endsWith("Presence")) return new PresenceSensor();
        if (t.endsWith("LightLevel")) return new LightLevelSensor();
        if (t.endsWith("Temperature")) return new TemperatureSensor();
        if (t.endsWith("GenericStatus")) return new GenericStatusSensor();
        SensorState state = t.endsWith("GenericFlag") ? new GenericFlagSensorState() : t.equals("Geofence") ? new GeofenceSensorState()
                : t.equals("Daylight") ? new DaylightSensorState() : t.endsWith("OpenClose") ? new OpenCloseSensorState()
                : t.endsWith("Humidity") ? new HumiditySensorState() : new SensorState();
        Sensor sensor = new Sensor();
        sensor.setSensorState(state);
        return sensor;
    }
}
