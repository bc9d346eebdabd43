// Stand-in for Play Billing 1.x SkuDetails (a product's JSON), with the obfuscated a() (product id) and b() (price) the app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    /** The product id (SkuCache keys its items by it). */
    public String a() {
        return json.optString("productId");
    }

    /** The formatted price (SkuItem.getSku, shown as the price). */
    public String b() {
        return json.optString("price");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
