// Stand-in for Play Billing 1.x BillingFlowParams: what a purchase flow is launched for.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Values set here have no getters, unlike Play Billing's getSku and getSkuType.
 */
public class BillingFlowParams {
    private String sku;
    private String skuType;
    private ArrayList<String> oldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
