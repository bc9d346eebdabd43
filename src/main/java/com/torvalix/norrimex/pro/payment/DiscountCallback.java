/*
 * Listener for the introductory-offer explain dialog. Its main action registers this listener with
 * ExplainFeatureListeners, and its try action asks the owning ProPaymentActivity to open the
 * discount dialog.
 */
package com.torvalix.norrimex.pro.payment;

import com.torvalix.norrimex.pro.feature.ExplainFeatureListener;
import com.torvalix.norrimex.pro.feature.ExplainFeatureListeners;

final class DiscountCallback implements ExplainFeatureListener {

    private final ProPaymentActivity activity;

    DiscountCallback(ProPaymentActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onMainAction() {
        ExplainFeatureListeners.attach(this);
    }

    @Override
    public void onTryAction() {
        activity.showDiscountOffer();
    }
}
