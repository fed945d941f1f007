// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing
// Library): hears the answer of BillingClient.querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
