/*
 * Maps a sensor sensitivity level 0, 1 or 2 to a named setting with a display string.
 */
package com.torvalix.norrimex.settings.accessory.motionsensor;

import com.torvalix.norrimex.R;

public enum Sensitivity
{

    LOW(0, R.string.low),
    MEDIUM(1, R.string.medium),
    HIGH(2, R.string.high);

    public final int level;
    public final int labelRes;

    Sensitivity(int level, int labelRes)
    {
        this.level = level;
        this.labelRes = labelRes;
    }

    public static Sensitivity fromLevel(int level)
    {
        // Any other level, such as 5 or -1, falls back to MEDIUM.
        return level == LOW.level ? LOW : level == MEDIUM.level ? MEDIUM : level == HIGH.level ? HIGH : MEDIUM;
    }

}
