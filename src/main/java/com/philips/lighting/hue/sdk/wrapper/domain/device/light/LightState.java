/*
 * Holds an optional set of light attributes, read from a light or built up by a caller as the
 * target of an update, with null meaning the attribute is not part of the state. Setters return
 * this so calls can be chained, and the colour setters also drop the cached HueColor and switch
 * colormode to the space they write. getColor turns whichever attributes are present into a
 * HueColor, and clone, equals and hashCode work over the stored fields.
 */
package com.philips.lighting.hue.sdk.wrapper.domain.device.light;

import com.philips.lighting.hue.sdk.wrapper.HueLog;
import com.philips.lighting.hue.sdk.wrapper.domain.DomainType;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.Alert;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.ColorMode;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.DoublePair;
import com.philips.lighting.hue.sdk.wrapper.domain.clip.Effect;
import com.philips.lighting.hue.sdk.wrapper.domain.device.DeviceState;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Action;
import com.philips.lighting.hue.sdk.wrapper.utilities.HueColor;
import com.philips.lighting.hue.sdk.wrapper.utilities.NativeTools;

public class LightState implements DeviceState, Action {

    //@formatter:off

    /**
     *
     * <b>Contains the current or destination state of a LightPoint.</b><br>
     * <br>
     * Brightness -> [0..255]<br>
     * <br>
     *
     */

    //@formatter:on

    static final HueColor.RGB DefaultRGBColor = new HueColor.RGB(201, 207, 191);
    /**
     * getColor returns this when the light is off or only hue and saturation are set, and the
     * colour above when nothing else applies.
     */
    static final HueColor.RGB LightOffRGBColor = new HueColor.RGB(0, 0, 0);
    /**
     * The boxed types let null mean "absent", which stays distinct from zero or false.
     */
    private Boolean         on               = null;
    private Integer         transitiontime   = null;
    private Alert           alert            = null;
    private Integer         brightness       = null;
    private Integer         brightnessIncrement  = null; // target +/-
    private Effect             effect           = null;
    private Integer         hue              = null;
    private Integer         hueIncrement     = null; // target +/-
    private Integer         saturation       = null;
    private Integer         saturationIncrement = null; // target +/-
    private Integer            ct              = null;
    private Integer         ctIncrement      = null; // target +/-
    private DoublePair         xy               = null;
    private DoublePair         xyIncrement      = null; // target +/-
    private ColorMode       colormode        = null;
    /**
     * Set only by setXYWithColor. The hue, saturation and XY setters clear it, as does setCT with
     * a non-null value. When present, getColor returns it unchanged instead of a value computed
     * from xy.
     */
    private HueColor        color            = null;
    private Boolean         reachable        = null;
    /**
     * Model and software version bytes, turned into strings in getColor and passed into each
     * HueColor it creates.
     */
    private byte[]          light_model      = null;
    private byte[]          light_swversion  = null;

    public LightState() {

    }

    /**
     * @hide
     * Not for public use
     */
    public LightState(Boolean on, Integer transitiontime, Alert alert, Integer brightness, Effect effect, Integer hue, Integer saturation, Integer ct,
            DoublePair xy, Integer brightnessIncrement, Integer hueIncrement, Integer saturationIncrement, Integer ctIncrement, DoublePair xyIncrement) {
        // Copies the arguments as given and derives no colormode from them, so a state built here
        // has a null colormode until a colour setter runs; color and reachable also stay null.
        this.on = on;
        this.transitiontime = transitiontime;
        this.alert = alert;
        this.brightness = brightness;
        this.effect = effect;
        this.hue = hue;
        this.saturation = saturation;
        this.ct = ct;
        this.xy = xy;
        this.brightnessIncrement = brightnessIncrement;
        this.hueIncrement = hueIncrement;
        this.saturationIncrement = saturationIncrement;
        this.ctIncrement = ctIncrement;
        this.xyIncrement = xyIncrement;
    }

    public Boolean isOn() {
        return on;
    }

    public LightState setOn(Boolean on) {
        this.on = on;
        return this;
    }

    public Integer getTransitionTime() {
        return transitiontime;
    }

    public LightState setTransitionTime(Integer transitiontime) {
        this.transitiontime = transitiontime;
        return this;
    }

    public Alert getAlert() {
        return alert;
    }

    public LightState setAlert(Alert alert) {
        this.alert = alert;
        return this;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public LightState setBrightness(Integer brightness) {
        this.brightness = brightness;
        return this;
    }

    public Effect getEffect() {
        return effect;
    }

    public LightState setEffect(Effect effect) {
        this.effect = effect;
        return this;
    }

    public Integer getHue() {
        return hue;
    }

    /**
     * Switches the mode even when hue is null, unlike setCT.
     */
    public LightState setHue(Integer hue) {
        this.hue = hue;
        this.color = null;
        colormode = ColorMode.HUE_SATURATION;
        return this;
    }

    public Integer getSaturation() {
        return saturation;
    }

    public LightState setSaturation(Integer saturation) {
        this.saturation = saturation;
        this.color = null;
        colormode = ColorMode.HUE_SATURATION;
        return this;
    }

    public Integer getCT() {
        return ct;
    }

    public LightState setCT(Integer ct) {
        this.ct = ct;

        // Only a non-null value switches the mode to COLOR_TEMPERATURE and drops the cached color;
        // clearing ct with null leaves the previous mode in place.
        if (this.ct != null) {
            this.color = null;
            colormode = ColorMode.COLOR_TEMPERATURE;
        }
        return this;
    }

    public DoublePair getXY() {
        return xy;
    }

    /**
     * Changes only xy, the mode and the cached color; hue, saturation and ct keep their values,
     * whereas setXYWithColor clears hue and ct.
     */
    public LightState setXY(DoublePair xy) {
        this.xy = xy;

        this.color = null;
        colormode = ColorMode.XY;

        return this;
    }

    public LightState setXY(double x, double y) {
        return this.setXY(new DoublePair(x, y));
    }

    /**
     * @hide
     */
    public Boolean isReachable() {
        return reachable;
    }

    /**
     * Reflects the last colour setter called, or the value copied by clone; it is null on a fresh
     * state.
     */
    public ColorMode getColormode() {
        return colormode;
    }

    public Integer getBrightnessIncrement() {
        return brightnessIncrement;
    }

    /**
     * Increments are stored apart from the absolute values, and none of the increment setters
     * touch colormode or color.
     */
    public LightState setBrightnessIncrement(Integer increment) {
        this.brightnessIncrement = increment;
        return this;
    }

    public Integer getHueIncrement() {
        return hueIncrement;
    }

    public LightState setHueIncrement(Integer increment) {
        this.hueIncrement = increment;
        return this;
    }

    public Integer getSaturationIncrement() {
        return saturationIncrement;
    }

    public LightState setSaturationIncrement(Integer increment) {
        this.saturationIncrement = increment;
        return this;
    }

    public Integer getCTIncrement() {
        return ctIncrement;
    }

    public LightState setCTIncrement(Integer increment) {
        this.ctIncrement = increment;
        return this;
    }

    public DoublePair getXYIncrement() {
        return xyIncrement;
    }

    public LightState setXYIncrement(DoublePair increment) {
        this.xyIncrement = increment;
        return this;
    }

    public LightState setXYIncrement(double valuex, double valuey) {
        this.xyIncrement = new DoublePair(valuex, valuey);
        return this;
    }

    /**
     * 
     * Returns color represented in RGB colorspace. Also contains brightness
     * point.
     * <p>
     * This color is calculated based on the attributes present in the
     * LightState object:
     * <ul>
     * <li>OFF: <i>is there a global on / off?</i>
     * <li>XY/BRI: <i>can be converted from/into the XYB color space</i>
     * <li>CT: <i>can be converted from/into the XYB color space</i>
     * <li>HUE/SAT/BRI: <i>cannot be converted, default black will be returned</i>
     * </ul>
     * <p>
     * Default colors which cannot be calculated:
     * <br> - Light OFF: RGB(0, 0, 0)
     * <br> - Insufficient state data: RGB(201, 207, 191)
     * 
     * @return The {@linkplain HueColor} for current {@linkplain LightState}
     */
    public HueColor getColor() {
        final String Model = NativeTools.BytesToString(light_model);
        final String SWVersion = NativeTools.BytesToString(light_swversion);
        HueColor result = new HueColor(DefaultRGBColor, Model, SWVersion);
        double brightness = 1.0;

        // Scales brightness from 0..255 to a fraction; for example, 128 gives 128 / 255.0 ≈ 0.502.
        // With no brightness, computed colours use full brightness 1.0, and the cached color
        // ignores this value.
        if (this.brightness != null) {
            brightness = this.brightness / 255.0;
        }

        // Takes the first rule that matches: on equal to false gives black even when colour fields
        // are set, then the cached color, then xy, then ct, then hue with saturation, else the
        // default colour. A null on does not count as off.
        if (Boolean.FALSE.equals(isOn())) {
            result = new HueColor(LightOffRGBColor, Model, SWVersion);
        } else if (color != null) {
            result = color;
        } else if (xy != null) {
            result = new HueColor(new HueColor.XY(xy.getValue1(), xy.getValue2()), brightness, Model, SWVersion);
        } else if (ct != null) {
            result = new HueColor(ct.intValue(), brightness, Model, SWVersion);
        } else if (hue != null && saturation != null) {
            HueLog.w("LightState", "color cannot be calculated based on HSV, RGB(0, 0, 0) is returned by default");
            result = new HueColor(LightOffRGBColor, Model, SWVersion);
        } else {
            HueLog.w("LightState", "color cannot be calculated based on current state, RGB(201, 207, 191) is returned by default");
        }
        return result;
    }

    /**
     * Stores color as the cache that getColor returns and copies its XY into xy. Hue and ct are
     * cleared but saturation and brightness are kept, and the mode becomes XY even when color is
     * null, in which case xy keeps its old value.
     */
    public LightState setXYWithColor(HueColor color) {
        this.color = color;

        if (this.color != null) {
            xy = new DoublePair(this.color.getXY().x, this.color.getXY().y);
        }
        hue = null;
        ct = null;

        colormode = ColorMode.XY;

        return this;
    }

    /**
     * Also converts the colour's brightness fraction to the 0..255 scale before delegating; for
     * example, 0.5 gives Math.round(127.5) = 128. A null color leaves brightness unchanged.
     */
    public LightState setXYBWithColor(HueColor color) {
        if (color != null) {
            brightness = (int) Math.round(color.getBrightness() * 255.0);
        }

        setXYWithColor(color);

        return this;
    }

    @Override
    public DomainType getType() {
        return DomainType.LIGHT_STATE;
    }

    /**
     * @hide
     */
    @Override
    public LightState clone() {
        // Copies the constructor fields plus colormode and reachable into a new state. The cached
        // color and the model bytes are left unset in the copy, so getColor on it is computed from
        // the attributes.
        LightState state = new LightState(on, transitiontime, alert, brightness, effect, hue, saturation, ct, xy, brightnessIncrement, hueIncrement,
                saturationIncrement, ctIncrement, xyIncrement);
        state.colormode = colormode;
        state.reachable = reachable;
        return state;
    }

    /**
     * Combines the same sixteen fields that equals compares, each null adding 0; color and the
     * model bytes take no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alert == null) ? 0 : alert.hashCode());
        result = prime * result + ((brightness == null) ? 0 : brightness.hashCode());
        result = prime * result + ((brightnessIncrement == null) ? 0 : brightnessIncrement.hashCode());
        result = prime * result + ((colormode == null) ? 0 : colormode.hashCode());
        result = prime * result + ((ct == null) ? 0 : ct.hashCode());
        result = prime * result + ((ctIncrement == null) ? 0 : ctIncrement.hashCode());
        result = prime * result + ((effect == null) ? 0 : effect.hashCode());
        result = prime * result + ((hue == null) ? 0 : hue.hashCode());
        result = prime * result + ((hueIncrement == null) ? 0 : hueIncrement.hashCode());
        result = prime * result + ((on == null) ? 0 : on.hashCode());
        result = prime * result + ((reachable == null) ? 0 : reachable.hashCode());
        result = prime * result + ((saturation == null) ? 0 : saturation.hashCode());
        result = prime * result + ((saturationIncrement == null) ? 0 : saturationIncrement.hashCode());
        result = prime * result + ((transitiontime == null) ? 0 : transitiontime.hashCode());
        result = prime * result + ((xy == null) ? 0 : xy.hashCode());
        result = prime * result + ((xyIncrement == null) ? 0 : xyIncrement.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        LightState other = (LightState) obj;
        // alert, effect and colormode are compared by reference; the boxed numbers and pairs are
        // compared with equals, where null matches only null.
        if (alert != other.alert) return false;
        if (brightness == null) {
            if (other.brightness != null) return false;
        } else if (!brightness.equals(other.brightness)) return false;
        if (brightnessIncrement == null) {
            if (other.brightnessIncrement != null) return false;
        } else if (!brightnessIncrement.equals(other.brightnessIncrement)) return false;
        if (colormode != other.colormode) return false;
        if (ct == null) {
            if (other.ct != null) return false;
        } else if (!ct.equals(other.ct)) return false;
        if (ctIncrement == null) {
            if (other.ctIncrement != null) return false;
        } else if (!ctIncrement.equals(other.ctIncrement)) return false;
        if (effect != other.effect) return false;
        if (hue == null) {
            if (other.hue != null) return false;
        } else if (!hue.equals(other.hue)) return false;
        if (hueIncrement == null) {
            if (other.hueIncrement != null) return false;
        } else if (!hueIncrement.equals(other.hueIncrement)) return false;
        if (on == null) {
            if (other.on != null) return false;
        } else if (!on.equals(other.on)) return false;
        if (reachable == null) {
            if (other.reachable != null) return false;
        } else if (!reachable.equals(other.reachable)) return false;
        if (saturation == null) {
            if (other.saturation != null) return false;
        } else if (!saturation.equals(other.saturation)) return false;
        if (saturationIncrement == null) {
            if (other.saturationIncrement != null) return false;
        } else if (!saturationIncrement.equals(other.saturationIncrement)) return false;
        if (transitiontime == null) {
            if (other.transitiontime != null) return false;
        } else if (!transitiontime.equals(other.transitiontime)) return false;
        if (xy == null) {
            if (other.xy != null) return false;
        } else if (!xy.equals(other.xy)) return false;
        if (xyIncrement == null) {
            if (other.xyIncrement != null) return false;
        } else if (!xyIncrement.equals(other.xyIncrement)) return false;
        return true;
    }
}
