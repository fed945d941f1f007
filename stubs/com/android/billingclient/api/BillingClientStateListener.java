// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing
// Library): hears the end of BillingClient.startConnection.
package com.android.billingclient.api;

/**
 * Unlike the library's listener, this one has no onBillingServiceDisconnected callback, so nothing
 * hears a dropped connection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
