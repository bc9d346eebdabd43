/*
 * Fixed lists of SKU names for Pro and donation products. allSkus is exactly proSkus followed by
 * donateSkus, so a new SKU belongs both in its matching list and in allSkus. Each call returns a
 * new array, so a caller can change it without affecting later calls.
 */
package com.torvalix.norrimex.pro.payment;

public class SkuLists {
    /**
     * all pro and donation skus
     */
    public static String[] allSkus(){
        return new String[]{
                "pro_secret",
                "pro_discounted",
                "pro_xxxs",
                "pro_xxs",
                "pro_xs",
                "pro_s", "pro_smart_s",
                "pro_m",
                "pro_l",
                "pro_xl",
                "pro_xxl",
                "pro_xxxl",
                "donate_xs",
                "donate_s",
                "donate_m",
                "donate_l",
                "donate_xl"
        };
    }

    /**
     * only the pro skus
     */
    public static String[] proSkus(){
        return new String[]{
                "pro_secret",
                "pro_discounted",
                "pro_xxxs",
                "pro_xxs",
                "pro_xs",
                "pro_s", "pro_smart_s",
                "pro_m",
                "pro_l",
                "pro_xl",
                "pro_xxl",
                "pro_xxxl"
        };
    }

    /**
     * only the skus for donation
     */
    public static String[] donateSkus(){
        return new String[]{
                "donate_xs",
                "donate_s",
                "donate_m",
                "donate_l",
                "donate_xl"
        };
    }
}
