/*
 * Builds the flow parameters for one SKU and type, and launches the purchase screen with the
 * manager's client and activity, read through its package-private fields.
 */
package com.lordeza.konverter.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

// Purchase of one SKU, run by BillingManager once the client is connected
public class PurchaseFlow implements Runnable {
    private final BillingManager billingManager;
    private final String sku;
    private final String type;

    public PurchaseFlow(BillingManager billingManager, String sku, String type) {
        this.billingManager = billingManager;
        this.sku = sku;
        this.type = type;
    }

    @Override
    public void run() {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
        int responseCode = billingManager.billingClient.launchBillingFlow(billingManager.activity, params);
        // The result of a started flow comes to BillingManager.onPurchasesUpdated
        if (responseCode != BillingClient.BillingResponse.OK) {
            // A refused launch is reported immediately, because no flow runs that could produce a
            // later result.
            billingManager.listener.onBillingResponse(responseCode);
        }
    }
}
