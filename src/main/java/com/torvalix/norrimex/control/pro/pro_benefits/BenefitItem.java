/*
 * Holds one card's data for the pro benefits list: its texts and icon, a key used for logging and
 * purchase sources, the action id that item clicks switch on, and whether the try-it label shows.
 */
package com.torvalix.norrimex.control.pro.pro_benefits;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

class BenefitItem {

    public final String title, description;

    public BenefitItem(String title, String description, @DrawableRes int iconRes, String key, @IdRes int actionId, boolean isTryEnabled) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.key = key;
        this.actionId = actionId;
        this.enabled = isTryEnabled;
    }

    @DrawableRes
    public final int iconRes;
    public final String key;
    @IdRes
    public final int actionId;
    public boolean enabled;
}
