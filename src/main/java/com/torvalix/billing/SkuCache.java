/*
 * Indexes SkuDetails by each item's a() value, wrapping each in a SkuItem; a later duplicate key
 * overwrites an earlier one.
 */
package com.torvalix.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuCache {

    private Map<String, SkuItem> skuMap = new HashMap<>();

    public SkuCache(List<SkuDetails> detailsList) {
        for (SkuDetails item : detailsList) {
            skuMap.put(item.a(), new SkuItem(item));
        }
    }

    public SkuItem getItem(String skuId) {
        // Returns null for an ID that is not in the list.
        return skuMap.get(skuId);
    }
}
