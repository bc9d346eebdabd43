/*
 * Wraps one SkuDetails; getSku returns its b() value.
 */
package com.torvalix.billing;

import com.android.billingclient.api.SkuDetails;

public class SkuItem {

    private SkuDetails details;

    public SkuItem(SkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.b();
    }

}
