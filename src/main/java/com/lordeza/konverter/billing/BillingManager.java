/*
 * Wraps one BillingClient for an activity. The constructor starts connecting. Each request,
 * whether an SKU query or a purchase flow, runs at once if the client is ready; otherwise it runs
 * after a new connection succeeds. Every successful connection first reports the owned in-app
 * purchases to the listener. Purchase results arrive in onPurchasesUpdated because the manager is
 * registered as the client's listener. destroy ends the connection.
 */
package com.lordeza.konverter.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

// Connection to the billing client of one activity
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        // Every (re)connection, with the client's response code
        void onSetupFinished(int responseCode);

        // Purchases owned after a connection, or bought by a purchase flow
        void onPurchasesUpdated(List<Purchase> purchases);

        // A purchase flow that did not end in a purchase
        void onBillingResponse(int responseCode);
    }

    final Activity activity;
    final BillingListener listener;
    final BillingClient billingClient;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Connecting at construction lets the listener receive the owned purchases without any
        // request being made.
        startConnection(null);
    }

    // Connects, reports the owned purchases, then runs the request waiting for the connection
    private void startConnection(final Runnable request) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                listener.onSetupFinished(responseCode);
                // If the connection fails, the pending request is dropped and only the response
                // code reaches the listener. A later execute or reconnect tries again.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    queryPurchases();
                    if (request != null) {
                        request.run();
                    }
                }
            }
        });
    }

    private void execute(Runnable request) {
        // isReady is false both before the first connection and after a disconnect. In either case
        // the request waits for a new connection.
        if (billingClient.isReady()) {
            request.run();
        } else {
            startConnection(request);
        }
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A failed query reports nothing to the listener.
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            listener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void reconnect() {
        if (!billingClient.isReady()) {
            startConnection(null);
        }
    }

    public void querySkuDetails(String type, List<String> skus, final SkuDetailsResponseListener responseListener) {
        final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        execute(new Runnable() {
            @Override
            public void run() {
                billingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    public void launchPurchase(PurchaseFlow flow) {
        execute(flow);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null list is reported as a response code rather than as purchases.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            listener.onBillingResponse(responseCode);
        }
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
