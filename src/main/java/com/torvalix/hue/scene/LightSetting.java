package com.torvalix.hue.scene;

import com.philips.lighting.hue.sdk.wrapper.utilities.HueColor;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LightSetting {
    private String lightId;
    private int brightness;
    private int colorTemp;
    private double x;
    private double y;
    private boolean on = true;  //default on
    private int[] rgb;
    private int transitionTime;
    private Light light;

    /**
     * Builds a setting from xy colour. The rgb values are derived from x, y and brightness through
     * HueColor, so they follow whatever brightness is passed here.
     */
    public LightSetting(String lightId, int colorTemp, int brightness, double x, double y) {
        HueColor hueColor = new HueColor(new HueColor.XY(x, y), brightness, "", "");
        rgb = new int[]{hueColor.getRGB().r, hueColor.getRGB().g, hueColor.getRGB().b};
        setState(lightId, colorTemp, brightness, x, y);
    }

    /**
     * Builds a setting from rgb. Colour temperature and x/y are derived from the rgb through
     * HueColor, and the caller's array is kept as the rgb field.
     */
    public LightSetting(String lightId, int brightness, int[] rgb) {
        this.rgb = rgb;
        HueColor hueColor = new HueColor(new HueColor.RGB(rgb[0], rgb[1], rgb[2]), "", "");
        applyColor(lightId, brightness, hueColor);
    }

    /**
     * Copy constructor that swaps in a new light id and light object. The rgb array is the source's own
     * array, so later writes into it show in both settings.
     */
    public LightSetting(String newLightId, Light newLight, LightSetting lightSetting) {
        rgb = lightSetting.getRgb();
        light = newLight;
        on = lightSetting.isOn();
        transitionTime = lightSetting.getTransitionTime();
        setState(newLightId, lightSetting.getColorTemp(), lightSetting.getBrightness(), lightSetting.getX(), lightSetting.getY());
    }

    /**
     * Keeps the same light id and light object. The rgb array stays shared with this setting.
     */
    public LightSetting copy() { return new LightSetting(getLightId(), getLight(), this); }

    /**
     * Stores rgb first and then sets id, colour temperature, brightness and xy from the same
     * HueColor, so all colour fields describe one colour.
     */
    private void applyColor(String lightId, int bri, HueColor hueColor){
        HueColor.RGB rgbColor = hueColor.getRGB();
        rgb = new int[]{rgbColor.r, rgbColor.g, rgbColor.b};
        setState(lightId, hueColor.getCTMired(), bri, hueColor.getXY().x, hueColor.getXY().y);
    }

    private void setState(String lightId, int colorTemp, int bri, double x, double y) {
        this.lightId = lightId;
        this.brightness = bri;
        this.colorTemp = colorTemp;
        this.x = x;
        this.y = y;
    }

    public String getLightId() {
        return lightId;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getColorTemp() {
        return colorTemp;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int[] getRgb() {
        return rgb;
    }

    public Light getLight() { return light; }

    public boolean isOn() { return on; }

    public LightSetting setBrightness(int brightness) {
        this.brightness = brightness;
        return this;
    }

    public LightSetting setOn(boolean on) {
        this.on = on;
        return this;
    }

    public int getTransitionTime() {
        return transitionTime;
    }

    public LightSetting setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
        return this;
    }

    public String toString() { return toJson(); }

    /**
     * Only id, ct, bri, x, y, isOn and transitionTime are written. rgb and light are not written,
     * so a round trip through fromJson recomputes rgb from x, y and bri and leaves light null.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lightId", this.lightId);
            obj.put("ct", this.colorTemp);
            obj.put("bri", this.brightness);
            obj.put("x", this.x);
            obj.put("y", this.y);
            obj.put("isOn", this.on);
            obj.put("transitionTime", this.transitionTime);
        } catch (JSONException e) { e.printStackTrace(); }
        return obj.toString();
    }

    /**
     * ct, bri, x, y and isOn are required. lightId defaults to "" and transitionTime to 0. On any
     * JSONException, including malformed text, this returns a white setting with brightness 255
     * and rgb 255,255,255, so it never returns null.
     */
    public static LightSetting fromJson(String json) {
        LightSetting lightSetting = null;
        try {
            JSONObject obj = new JSONObject(json);
            String lightId = obj.optString("lightId", "");
            int ct = obj.getInt("ct");
            int bri = obj.getInt("bri");
            double x = obj.getDouble("x");
            double y = obj.getDouble("y");
            lightSetting = new LightSetting(lightId, ct, bri, x, y)
                    .setOn(obj.getBoolean("isOn"));
            lightSetting.transitionTime = obj.optInt("transitionTime", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            lightSetting = new LightSetting("", 255, new int[]{255, 255, 255});
        }
        return lightSetting;
    }

    /**
     * Equality compares brightness, colour temperature, transition time, x, y and rgb contents.
     * lightId, on and light are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LightSetting that = (LightSetting) o;

        if (brightness != that.brightness) return false;
        if (colorTemp != that.colorTemp) return false;
        if (transitionTime != that.transitionTime) return false;
        if (Double.compare(that.x, x) != 0) return false;
        if (Double.compare(that.y, y) != 0) return false;
        return Arrays.equals(rgb, that.rgb);

    }
}
