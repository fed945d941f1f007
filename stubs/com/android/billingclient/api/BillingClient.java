// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library). It
// answers unpaid: no purchase is ever reported and a purchase flow never pays (it reports
// USER_CANCELED). SKU details come from a small in-memory price table. Only a test's own call
// (addTestPurchase) makes it report a purchase: among the owned ones, and as the answer of a
// purchase flow for that SKU.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> PRICES = new LinkedHashMap<>();
    private static final List<Purchase> TEST_PURCHASES = new ArrayList<>();

    static {
        setPrice("pro_1", 990000L, "USD");
        setPrice("pro_2", 1990000L, "USD");
        setPrice("pro_3", 4990000L, "USD");
    }

    /** For tests: from now on every client reports a purchase of this in-app SKU. */
    public static synchronized void addTestPurchase(String sku) {
        TEST_PURCHASES.add(new Purchase(sku));
    }

    /** For tests: drops the purchases added by addTestPurchase. */
    public static synchronized void clearTestPurchases() {
        TEST_PURCHASES.clear();
    }

    /** Sets the price the table serves for an in-app SKU. */
    private static synchronized void setPrice(String sku, long priceAmountMicros, String currencyCode) {
        PRICES.put(sku, new SkuDetails(sku, SkuType.INAPP, priceAmountMicros, currencyCode));
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and build() accepts a missing listener; the real library's builder
     * throws IllegalArgumentException when the context or the purchases listener is missing.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers on the main thread, as the library does. */
    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always reports OK here, whereas the real client can answer with an error code such
        // as BILLING_UNAVAILABLE when the Play service cannot be used.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int responseCode = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skusList) {
                SkuDetails details = PRICES.get(sku);
                if (ready && details != null && details.getType().equals(params.skuType)) {
                    found.add(details);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(responseCode, found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (BillingClient.class) {
                purchases.addAll(TEST_PURCHASES);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /**
     * The flow never pays: for a SKU of the table the user is reported to have cancelled it,
     * unless a test has added a purchase of that SKU, which is then reported as bought.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final int responseCode;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            SkuDetails details = PRICES.get(params.sku);
            for (Purchase purchase : TEST_PURCHASES) {
                if (purchase.getSku().equals(params.sku)) {
                    bought.add(purchase);
                }
            }
            responseCode = details == null || !details.getType().equals(params.skuType)
                    ? BillingResponse.ITEM_UNAVAILABLE
                    : bought.isEmpty() ? BillingResponse.USER_CANCELED : BillingResponse.OK;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(responseCode, bought.isEmpty() ? null : bought);
                }
            }
        });
        return BillingResponse.OK;
    }
}
