package com.torvalix.norrimex.control.pro;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.torvalix.billing.BillingManager;
import com.torvalix.billing.SkuCache;
import com.torvalix.billing.SkuItem;
import com.torvalix.common.Logger;
import com.torvalix.common.manager.EventLogger;
import com.torvalix.norrimex.analytics.AnalyticsTracker;
import com.torvalix.norrimex.analytics.PaymentEvents;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.pro.payment.SkuLists;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class PaymentManager extends BillingManager {
    //////General
    private static PaymentManager instance;
    private volatile boolean proUser = SharedPrefManager.getInstance().isProUser();
    private boolean connecting;//When set, setup failures are not reported
    private SkuItem emptyProduct;

    ////Pro Product list
    private SkuItem proSecret;
    private SkuItem proDiscounted;
    private SkuItem proXxxs;
    private SkuItem proXxs;
    private SkuItem proXs;
    private SkuItem proS;
    private SkuItem proSmartS;
    private SkuItem proM;
    private SkuItem proL;
    private SkuItem proXl;
    private SkuItem proXxl;
    private SkuItem proXxxl;

    ////Donation Product List
    private SkuItem donateXs;
    private SkuItem donateS;
    private SkuItem donateM;
    private SkuItem donateL;
    private SkuItem donateXl;

    public static PaymentManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentManager(context);
        }
        return instance;
    }

    public static PaymentManager startSetup() {
        return instance;
    }

    public PaymentManager(Context context) {
        super(context);
        createEmptyProduct();
    }

    private void createEmptyProduct() {
        try {
            emptyProduct = new SkuItem(new SkuDetails("{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean createSkuDetailsListener() {
        return proUser;
    }

    @Override
    protected void handleInventory(SkuCache cache) {
        proSecret = cache.getItem("pro_secret");
        proDiscounted = cache.getItem("pro_discounted");
        proXxxs = cache.getItem("pro_xxxs");
        proXxs = cache.getItem("pro_xxs");
        proXs = cache.getItem("pro_xs");
        proS = cache.getItem("pro_s");
        proSmartS = cache.getItem("pro_smart_s");
        proM = cache.getItem("pro_m");
        proL = cache.getItem("pro_l");
        proXl = cache.getItem("pro_xl");
        proXxl = cache.getItem("pro_xxl");
        proXxxl = cache.getItem("pro_xxxl");

        EventLogger.sendBroadcast("app_pro_inventory_updated", "PaymentManagerApp");

        ////Donations
        donateXs = cache.getItem("donate_xs");
        donateS = cache.getItem("donate_s");
        donateM = cache.getItem("donate_m");
        donateL = cache.getItem("donate_l");
        donateXl = cache.getItem("donate_xl");
    }

    public void startPurchase(AppCompatActivity activity, String sku) {
        purchaseInApp(activity, sku);
    }

    private void setProStatus(boolean pro) {
        if (pro && !proUser) {
            proUser = true;
            EventLogger.sendBroadcast("app_pro_user_state_pro", "PaymentManagerApp");
        }
        SharedPrefManager.getInstance().setProUser(pro);
        proUser = SharedPrefManager.getInstance().isProUser();
    }

    /**
     * @return discounted product if available, if not the S product
     */
    public final SkuItem getDiscountedProduct() {
        if (proDiscounted == null) {
            return getSProduct();
        }
        return proDiscounted;
    }

    /**
     * @return SMART S product if available, if not the S product
     */
    public final SkuItem getSmartSProduct() {
        if (proSmartS == null) {
            return getSProduct();
        }
        return proSmartS;
    }

    /**
     * @return Xxxs product if available, if not the S product
     */
    public final SkuItem getXxxsProduct() {
        if (proXxxs == null) {
            return getSProduct();
        }
        return proXxxs;
    }
    //////   Even Pro Getters

    /**
     * @return Xxs product if available, if not the S product
     */
    public final SkuItem getXxsProduct() {
        if (proXxs == null) {
            return getSProduct();
        }
        return proXxs;
    }

    /**
     * @return Xs product if available, if not the S product
     */
    public final SkuItem getXsProduct() {
        if (proXs == null) {
            return getSProduct();
        }
        return proXs;
    }

    //////   Odd Pro Getters

    /**
     * @return S product if available, if not the empty product
     */
    public final SkuItem getSProduct() {
        if (proS == null) {
            return emptyProduct;
        }
        return proS;
    }

    /**
     * @return M product if available, if not the S product
     */
    public final SkuItem getMProduct() {
        if (proM == null) {
            return getSProduct();
        }
        return proM;
    }

    /**
     * @return L product if available, if not the S product
     */
    public final SkuItem getLProduct() {
        if (proL == null) {
            return getSProduct();
        }
        return proL;
    }

    /**
     * @return XL product if available, if not the S product
     */
    public final SkuItem getXlProduct() {
        if (proXl == null) {
            return getSProduct();
        }
        return proXl;
    }

    /**
     * @return XXL product if available, if not the S product
     */
    public final SkuItem getXxlProduct() {
        if (proXxl == null) {
            return getSProduct();
        }
        return proXxl;
    }


    /**
     * @return Xxxl product if available, if not the S product
     */
    public final SkuItem getXxxlProduct() {
        if (proXxxl == null) {
            return getSProduct();
        }
        return proXxxl;
    }

    //////   Donate Getters

    /**
     * @return DonateXs product if available, if not return empty Product
     */
    public SkuItem getDonateXsProduct() {
        if (donateXs == null) {
            return emptyProduct;
        }
        return donateXs;
    }

    /**
     * @return DonateS product if available, if not return empty Product
     */
    public SkuItem getDonateSProduct() {
        if (donateS == null) {
            return emptyProduct;
        }
        return donateS;
    }

    /**
     * @return DonateM product if available, if not return empty Product
     */
    public SkuItem getDonateMProduct() {
        if (donateM == null) {
            return emptyProduct;
        }
        return donateM;
    }

    /**
     * @return DonateL product if available, if not return empty Product
     */
    public SkuItem getDonateLProduct() {
        if (donateL == null) {
            return emptyProduct;
        }
        return donateL;
    }

    /**
     * @return DonateXl product if available, if not return empty Product
     */
    public SkuItem getDonateXlProduct() {
        if (donateXl == null) {
            return emptyProduct;
        }
        return donateXl;
    }

    /**
     * @return ids of all products to query
     */
    private List<String> getProductIds() {
        return Arrays.asList(SkuLists.allSkus());
    }

    ////////  BillingManager method Overriding

    @Override
    public void onSetupError(int code) {
        if (!connecting) {
            PaymentEvents.paymentSetupFailed(code);
        }
        EventLogger.sendBroadcast("app_pro_payment_setup_failed", "PaymentManagerApp");
    }

    @Override
    protected void onError(Exception exception, int code) {
        onSetupError(code);
        AnalyticsTracker.getInstance().logException(exception);
    }

    @Override
    public void onConnected() {
        Logger.debug("PaymentManagerApp", "onBillingClientSetupFinished " );
        querySkuDetailsInApp(getProductIds());
    }

    @Override
    public void onPurchaseConsumed(String sku, int result) {
        Logger.debug("PaymentManagerApp", "onConsumeFinished " );
        SharedPrefManager.getInstance().setDonationConsumed(sku);
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        Logger.debug("PaymentManagerApp", "onPurchaseUpdated " + purchases);
        setProStatus(hasMatchingPurchase(purchases, SkuLists.proSkus()));
        handleNewDonations(purchases);
    }

    private void handleNewDonations(List<Purchase> purchases) {
        SharedPrefManager prefs = SharedPrefManager.getInstance();
        String[] donateSkus = SkuLists.donateSkus();
        boolean newDonation = false;
        for (Purchase purchase : purchases) {
            for (String donateSku : donateSkus) {
                if (donateSku.equals(purchase.getSku())) {
                    if (prefs.isDonationConsumed(purchase.getPurchaseToken())) {
                        Logger.debug("PaymentManagerApp", "Old Donation, skipping");
                    } else {
                        Logger.debug("PaymentManagerApp", "New Donation, Consuming");
                        newDonation = true;
                        consumePurchase(purchase.getPurchaseToken());
                    }
                }
            }
        }
        reportNewDonation(newDonation);
    }

    private void reportNewDonation(boolean newDonation) {
        if (newDonation) {
            EventLogger.sendBroadcast("app_new_donation_received", "PaymentManagerApp");
        }
    }

    static boolean hasMatchingPurchase(List<Purchase> purchases, String[] skus) {
        for (Purchase purchase : purchases) {
            for (String sku : skus) {
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the purchase list from the Google Play Store to see if we should be upgrading the user to Pro.
     */
    public void refreshBilling() {
        if (isConnected()) {
            try {
                queryPurchases2();
                querySkuDetailsInApp(getProductIds());
            } catch (Exception e) {
                AnalyticsTracker.getInstance().logException(e);
                e.printStackTrace();
            }
        } else {
            connecting = false;//Reset
            resetRetryCount();
            retryConnection();
        }
    }
}
