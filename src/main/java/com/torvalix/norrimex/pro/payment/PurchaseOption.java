/*
 * Immutable value for one purchasable Pro tier: its SKU, the price text for its button, an icon
 * resource, and whether it is featured.
 */
package com.torvalix.norrimex.pro.payment;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class PurchaseOption {

    public PurchaseOption(String sku, String price, @DrawableRes int reaction, boolean recommended) {
        this.sku = sku;
        this.price = price;
        iconRes = reaction;
        featured = recommended;
    }

    @NonNull
    public final
    String sku;
    @Nullable
    public final String price;
    @DrawableRes
    public final int iconRes;
    public final boolean featured;
}
