/* Stand-in for the bridge SDK's HueColor: converts between RGB, CIE xy with brightness and colour temperature (mired) (vendor jar not available): written from the app's calls. */
package com.philips.lighting.hue.sdk.wrapper.utilities;

public class HueColor {
    public static class RGB {
        public int r;
        public int g;
        public int b;

        public RGB(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    public static class XY {
        public double x;
        public double y;

        public XY(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private final XY xy;
    private final double brightness;
    private final String model;
    private final String swVersion;

    public HueColor(RGB rgb, String model, String swVersion) {
        double r = linear(rgb.r / 255.0), g = linear(rgb.g / 255.0), b = linear(rgb.b / 255.0);
        double x = r * 0.664511 + g * 0.154324 + b * 0.162028;
        double y = r * 0.283881 + g * 0.668433 + b * 0.047685;
        double z = r * 0.000088 + g * 0.072310 + b * 0.986039;
        double sum = x + y + z;
        this.xy = sum == 0 ? new XY(0.3127, 0.3290) : new XY(x / sum, y / sum);
        this.brightness = Math.min(1.0, y);
        this.model = model;
        this.swVersion = swVersion;
    }

    public HueColor(XY xy, double brightness, String model, String swVersion) {
        this.xy = new XY(xy.x, xy.y);
        this.brightness = brightness;
        this.model = model;
        this.swVersion = swVersion;
    }

    public HueColor(int ctMired, double brightness, String model, String swVersion) {
        double t = 1000000.0 / Math.max(153, Math.min(500, ctMired));
        double x = t <= 4000
                ? -0.2661239e9 / (t * t * t) - 0.2343589e6 / (t * t) + 0.8776956e3 / t + 0.179910
                : -3.0258469e9 / (t * t * t) + 2.1070379e6 / (t * t) + 0.2226347e3 / t + 0.240390;
        double y = t <= 2222
                ? -1.1063814 * x * x * x - 1.34811020 * x * x + 2.18555832 * x - 0.20219683
                : t <= 4000
                ? -0.9549476 * x * x * x - 1.37418593 * x * x + 2.09137015 * x - 0.16748867
                : 3.0817580 * x * x * x - 5.87338670 * x * x + 3.75112997 * x - 0.37001483;
        this.xy = new XY(x, y);
        this.brightness = brightness;
        this.model = model;
        this.swVersion = swVersion;
    }

    public XY getXY() {
        return xy;
    }

    public double getBrightness() {
        return brightness;
    }

    public String getModel() {
        return model;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public RGB getRGB() {
        double bri = Math.max(0, Math.min(1, brightness));
        double yy = bri;
        double xx = xy.y == 0 ? 0 : yy / xy.y * xy.x;
        double zz = xy.y == 0 ? 0 : yy / xy.y * (1 - xy.x - xy.y);
        double r = xx * 1.656492 - yy * 0.354851 - zz * 0.255038;
        double g = -xx * 0.707196 + yy * 1.655397 + zz * 0.036152;
        double b = xx * 0.051713 - yy * 0.121364 + zz * 1.011530;
        double max = Math.max(r, Math.max(g, b));
        if (max > 1) {
            r /= max;
            g /= max;
            b /= max;
        }
        return new RGB(channel(r), channel(g), channel(b));
    }

    public int getCTMired() {
        double n = (xy.x - 0.3320) / (0.1858 - xy.y);
        double kelvin = 449 * n * n * n + 3525 * n * n + 6823.3 * n + 5520.33;
        return (int) Math.max(153, Math.min(500, Math.round(1000000.0 / kelvin)));
    }

    private static double linear(double c) {
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }

    private static int channel(double c) {
        c = Math.max(0, c);
        c = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
        return (int) Math.round(Math.max(0, Math.min(1, c)) * 255);
    }
}
