// Stand-in for Play Billing 1.x BillingClient: answers unpaid. No purchase exists until a test calls markBought;
// a purchase flow ends cancelled; SKU details come from stubs/billing-catalogue.json (property billing.catalogue).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test only: the store records sku as bought (in-app); the app sees it at its next queryPurchases. */
    public static void markBought(String sku) throws JSONException {
        owned.add(new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", UUID.randomUUID().toString())
                .put("purchaseTime", System.currentTimeMillis()).toString(), ""));
    }

    /** Test only: the store forgets every purchase. */
    public static void clearPurchases() {
        owned.clear();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup is always reported as OK on the main looper; Play Billing binds to the Play Store
        // service and can report an error code or call onBillingServiceDisconnected, which this
        // stub never does.
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public int isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    /**
     * This works whether or not startConnection has finished, and subscriptions always come back
     * empty with OK; Play Billing answers SERVICE_DISCONNECTED while it is not connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            list.addAll(owned);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                owned.remove(purchase);
                code = BillingResponse.OK;
                break;
            }
        }
        final int result = code;
        main.post(() -> consumeListener.onConsumeResponse(result, purchaseToken));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        try {
            final List<SkuDetails> list = skuDetails(params);
            main.post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, list));
        } catch (IOException | JSONException e) {
            main.post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.ERROR, null));
        }
    }

    private static List<SkuDetails> skuDetails(SkuDetailsParams params) throws IOException, JSONException {
        String file = System.getProperty("billing.catalogue", "stubs/billing-catalogue.json");
        JSONArray catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")).getJSONArray("products");
        List<SkuDetails> list = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject item = catalogue.getJSONObject(i);
            if (item.getString("type").equals(params.getSkuType()) && params.getSkusList().contains(item.getString("productId"))) {
                list.add(new SkuDetails(item.toString()));
            }
        }
        return list;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A missing listener is accepted here, while Play Billing's build throws
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
