/*
 * Maps a lux reading from the sensor to one of six named brightness bands, each with a display
 * string.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import com.torvalix.norrimex.R;

public enum LightLevel
{

    VERY_DARK(0, R.string.very_dark),
    DARK(3000, R.string.dark),
    LITTLE_DARK(15000, R.string.little_dark),
    CLEAR_LIGHT(30000, R.string.clear_light),
    BRIGHT(40000, R.string.bright_light),
    VERY_BRIGHT(50000, R.string.v_bright_light);

    public final int threshold;
    public final int labelRes;

    LightLevel(int threshold, int labelRes)
    {
        this.threshold = threshold;
        this.labelRes = labelRes;
    }

    /**
     * Each band covers values up to its own threshold. Exactly 0 gives VERY_DARK, any other value
     * up to 3000 (negatives included) gives DARK, 3001 gives LITTLE_DARK, and anything above 40000
     * gives VERY_BRIGHT, even past 50000.
     */
    public static LightLevel fromLux(int lux)
    {
        return lux == VERY_DARK.threshold ? VERY_DARK :
                lux <= DARK.threshold ? DARK :
                        lux <= LITTLE_DARK.threshold ? LITTLE_DARK :
                                lux <= CLEAR_LIGHT.threshold ? CLEAR_LIGHT :
                                        lux <= BRIGHT.threshold ? BRIGHT :
                                                lux <= VERY_BRIGHT.threshold ? VERY_BRIGHT :
                                                        VERY_BRIGHT;
    }

}
