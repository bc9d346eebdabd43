/*
 * Wraps a Play Billing client that connects itself on construction and runs purchase, SKU-detail,
 * consume and purchase-query requests once connected. Each request is wrapped in a Runnable and
 * passed to runWhenConnected, which runs it at once if the connected flag is set and otherwise
 * starts a new connection that runs it after a successful setup. Purchase results, from the query
 * or from the client's listener callback, pass through onPurchasesUpdated into the shared
 * purchases list, which is then handed to the subclass. Failed setups and service disconnects go
 * through retryConnection, which is bounded by retryCount until a subclass calls resetRetryCount.
 */
package com.torvalix.billing;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.torvalix.common.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BillingManager implements PurchasesUpdatedListener {

    /**
     * Accumulates purchases accepted by processPurchase; cleared only by handleQueryResult, so
     * purchases from the listener callback are appended to the last query's set.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private final Context context;
    /**
     * Stays -1 until the first setup callback, then holds the latest setup response code.
     */
    private int setupResultCode = -1;
    private BillingClient billingClient;
    /**
     * Created lazily by the first consumePurchase call; tokens are never removed.
     */
    private Set<String> consumedTokens;
    /**
     * Set only by the connection callbacks; runWhenConnected reads it to decide whether a request
     * can run now.
     */
    private boolean connected;
    /**
     * Counts reconnect attempts since the last resetRetryCount; retryConnection compares it
     * against 5 and 6.
     */
    private int retryCount;

    public BillingManager(Context context) {
        Logger.debug("PaymentManager", "Creating Billing client.");

        this.context = context;

        billingClient = BillingClient.newBuilder(this.context)
                .setListener(this)
                .build();

        Logger.debug("PaymentManager", "Starting setup.");

        // Starting setup here means callers need not wait for it, since every request also goes
        // through runWhenConnected.
        startSetup();
    }

    private void startSetup() {
        connect(new Runnable() {
            @Override
            public void run() {
                // onConnected runs before the purchase query is issued, so the subclass is told of
                // the connection before any purchases arrive.
                onConnected();
                Logger.debug("PaymentManager", "Setup successful. Querying inventory.");
                queryPurchases2();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int status, List<Purchase> purchaseList) {
        // 0 is the success code and 1 the user-cancel code, matching the logged messages; any
        // other code is only logged.
        if (status == 0) {
            for (Purchase purchase : purchaseList) {
                processPurchase(purchase);
            }
            // Passes the whole accumulated list, including purchases from earlier calls, not just
            // this batch.
            onPurchasesLoaded(purchases);
        } else if (status == 1) {
            Logger.info("PaymentManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w("PaymentManager", "onPurchasesUpdated() got unknown resultCode: " + status);
        }
    }

    public void purchaseInApp(final AppCompatActivity activity, final String sku) {

        purchase(activity, sku, BillingClient.SkuType.INAPP);
    }

    public void purchase(final AppCompatActivity activity, final String sku, String type) {

        // A null upgrade list makes this a plain purchase that replaces no old SKU.
        launchBillingFlow(activity, sku, null, type);
    }

    /**
     * Launch the billing flow.
     *
     * @param activity     The activity to use.
     * @param sku          The ID of the item to purchase
     * @param upgradeSkus  SKUs that the subscription can be upgraded from
     * @param newSkuDetail The type of the new item
     */
    public void launchBillingFlow(final AppCompatActivity activity, final String sku, final ArrayList<String> upgradeSkus, final String newSkuDetail) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // The log shows true only when old SKUs were given for replacement.
                Logger.debug("PaymentManager", "Launching in-app purchase flow. Replace old SKU? " + (upgradeSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(sku)
                        .setType(newSkuDetail)
                        .setOldSkus(upgradeSkus).build();

                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        });
    }

    public void querySkuDetailsInApp(List<String> skuList) {
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, createSkuDetailsListener());
    }

    private SkuDetailsResponseListener createSkuDetailsListener() {
        return new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Logger.info("PaymentManager", "onSkuDetailsResponse " + responseCode + " list " + skuDetailsList);
                // Error codes, null lists and empty lists end here with only the log line;
                // handleInventory never sees them.
                if (responseCode == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    final SkuCache inventory = new SkuCache(skuDetailsList);
                    handleInventory(inventory);
                }
            }
        };
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        Logger.info("PaymentManager", "query sky async started");
        // Creating a runnable from the request
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // The listener is called back by the billing client, not by this class.
                billingClient.querySkuDetailsAsync(params.build(), listener);
            }
        };
        // Execute the request after the client becomes ready
        runWhenConnected(queryRequest);
    }

    public void consumePurchase(final String purchaseToken) {
        // Check if this consummation is already requested
        if (consumedTokens == null) {
            consumedTokens = new HashSet<>();
        } else if (consumedTokens.contains(purchaseToken)) {
            // Already asked to consume - ignore
            Logger.info("PaymentManager", "Token was already scheduled to be consumed - skipping...");
            return;
        }
        // The token is recorded before the request runs, so a call made while the first is still
        // waiting for a connection is also skipped.
        consumedTokens.add(purchaseToken);

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {

                ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        // Reports the token the client returns in its callback, which shadows the
                        // outer purchaseToken parameter.
                        onPurchaseConsumed(purchaseToken, responseCode);
                    }
                };

                billingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };

        // Execute the request after the client becomes ready
        runWhenConnected(consumeRequest);
    }

    private void processPurchase(Purchase purchase) {
        String token = purchase.c();
        String signature = purchase.d();

        // Only purchases that pass isSignatureValid are added to the shared list; others are
        // logged and dropped.
        if (!isSignatureValid(token, signature)) {
            Logger.info("PaymentManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Logger.debug("PaymentManager", "Got a verified purchase: " + purchase);

        purchases.add(purchase);
    }


    private void handleQueryResult(Purchase.PurchasesResult purchasesResult) {
        // On a null client or a non-OK result, the purchases list and the subclass are left
        // untouched.
        if (billingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w("PaymentManager", "Billing client was null or result code (" + purchasesResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Logger.debug("PaymentManager", "Query inventory was successful.");

        // Clearing first makes the list equal to the queried set once onPurchasesUpdated replays
        // it with code 0.
        purchases.clear();
        onPurchasesUpdated(0, purchasesResult.getPurchasesList());

    }

    public boolean areSubscriptionsSupported2() {
        // Runs synchronously on the calling thread against the already-built client.
        final int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingClient.BillingResponse.OK) {
            Log.w("PaymentManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponse.OK;
    }

    public void queryPurchases2() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // The in-app result's response code alone decides whether handleQueryResult
                // accepts the combined list.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Logger.info("PaymentManager", "Querying purchases elapsed time: " + (System
                        .currentTimeMillis() -
                        time) + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported2()) {
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        Logger.info("PaymentManager", "Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time) + "ms");
                        Logger.info("PaymentManager", "Querying subscriptions result code: "
                                + subscriptionResult.getResponseCode()
                                + " res: " + subscriptionResult.getPurchasesList().size());

                        // Subscription purchases are appended into the in-app result's own list,
                        // so handleQueryResult sees both kinds in one list.
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        // A subscription query failure is only logged; the in-app purchases still
                        // go on to handleQueryResult.
                        Logger.error("PaymentManager", "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    Logger.info("PaymentManager", "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w("PaymentManager", "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }

                handleQueryResult(purchasesResult);
            }
        };
        runWhenConnected(queryToExecute);
    }

    /**
     * Each call starts a new connection attempt; executeOnSuccess runs only when setup returns OK,
     * and may be null.
     */
    public void connect(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Logger.debug("PaymentManager", "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The flag is set before executeOnSuccess runs, so requests made from inside
                    // it run at once instead of reconnecting.
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    onSetupError(billingResponseCode);
                    // The subclass hears about the failure before any retry begins.
                    retryOnError(billingResponseCode);
                }
                // The code is stored after the success action or retry has already run.
                setupResultCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;

                // A dropped service connection counts toward the same retry limit as a failed
                // setup.
                retryConnection();
            }
        });
    }

    private void retryOnError(int billingResponseCode) {
        // Only these three codes trigger a reconnect; any other failure code is reported through
        // onSetupError and not retried.
        switch (billingResponseCode) {
            case -1: // Not BillingResponse but related to connection
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
            case BillingClient.BillingResponse.ERROR:
                // Retry the connection
                retryConnection();
                break;
            default:
                break;
        }
    }

    protected final void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Example: calls 1 to 5 each run startSetup, call 6 reports onSetupError(-102) once, and call
     * 7 onward does nothing until resetRetryCount. A retry uses startSetup's success action, not
     * the Runnable passed to the failed connect.
     */
    protected final void retryConnection() {
        retryCount++;

        try {
            if (retryCount <= 5) {
                startSetup();
            } else if (retryCount <= 6) {
                onSetupError(-102);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while starting setup goes to the subclass with code -101.
            onError(e, -101);
        }
    }

    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            // Runs synchronously on the caller's thread when already connected; otherwise the
            // runnable runs from the setup callback.
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    private boolean isSignatureValid(String token, String signature) {
        return true;
    }

    protected boolean isConnected() {
        return connected;
    }


    /**
     * Receives a failed setup code from connect, or -102 once the retry limit is passed.
     */
    protected abstract void onSetupError(int billingResponseCode);

    /**
     * Called only with a successful, non-empty SKU-details response.
     */
    protected abstract void handleInventory(SkuCache inventory);

    /**
     * Called with code -101 when starting a retry throws.
     */
    protected abstract void onError(Exception e, int errorCode);

    /**
     * Called once for each consume response, with the token the client reports.
     */
    protected abstract void onPurchaseConsumed(String purchaseToken, int responseCode);

    /**
     * Receives the live purchases field itself, which later calls keep modifying.
     */
    protected abstract void onPurchasesLoaded(List<Purchase> purchases);

    /**
     * Called on every successful setup that started through startSetup, including retries, before
     * that setup's purchase query runs.
     */
    protected abstract void onConnected();

}
