/*
 * Lets the user pick and buy an in-app product. `onCreate` hides every panel and builds a
 * `BillingManager`. Its setup callback calls `loadProducts()`, which queries all `Skus`, sorts
 * them by price and fills `pricesGroup` with one `RadioButton` per SKU, each tagged with its
 * `SkuDetails`. Checking a button calls `selectSku()`, which shows the pay button, and a pay click
 * launches a `PurchaseFlow` for `selectedSku`. A purchase of any known SKU marks `MainApp` as
 * upgraded and shows the success panel. Billing errors are named and sent as analytics events.
 */
package com.lordeza.konverter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lordeza.konverter.billing.BillingManager;
import com.lordeza.konverter.billing.PurchaseFlow;
import com.lordeza.konverter.billing.Skus;
import com.lordeza.konverter.components.AndroidUtils;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

public class ActivityBilling extends AppCompatActivity {

    /**
     * Created in `onCreate` and destroyed in `onDestroy`. The click and load methods use it
     * without a null check.
     */
    BillingManager billingManager;
    /**
     * Null until a radio button is checked. The pay handler reads it unchecked and relies on
     * `payButton` staying hidden while it is null.
     */
    SkuDetails selectedSku;

    Animation refreshAnimation;
    View refreshView;

    Button payButton;
    TextView priceView;
    RadioGroup pricesGroup;
    View payInfoView;
    TextView successView;
    TextView errorView;

    public void loadProducts() {
        setLoading(true);
        billingManager.querySkuDetails(BillingClient.SkuType.INAPP, Skus.getAll(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                setLoading(false);
                // The upgraded flag is checked before the response code, so an upgraded app shows
                // success even when the query failed.
                final MainApp app = (MainApp) getApplication();
                if (app.upgraded) {
                    showSuccess();
                } else if (responseCode==BillingClient.BillingResponse.OK && skuDetailsList.size()>0) {
                    payInfoView.setVisibility(View.VISIBLE);
                    successView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    // Sorts by price ascending. Comparing the longs directly avoids squeezing
                    // their difference into the `int` result.
                    Collections.sort(skuDetailsList, new Comparator<SkuDetails>() {
                        @Override
                        public int compare(SkuDetails o1, SkuDetails o2) {
                            if (o1.getPriceAmountMicros()<o2.getPriceAmountMicros()) {
                                return -1;
                            } else if (o1.getPriceAmountMicros()>o2.getPriceAmountMicros()) {
                                return 1;
                            } else return 0;
                        }
                    });
                    // `priceView` shows the cheapest price, and each radio label shows only the
                    // extra cost over it. For example, SKUs at 990000 and 2990000 micros give
                    // (990000-990000)/1000000.0 = 0 and (2990000-990000)/1000000.0 = 2, each
                    // formatted as currency.
                    final long minValue = skuDetailsList.get(0).getPriceAmountMicros();
                    priceView.setText(skuDetailsList.get(0).getPrice());
                    // Clearing first keeps a refresh from appending a second set of buttons.
                    pricesGroup.removeAllViews();
                    for (SkuDetails skuDetails:skuDetailsList) {
                        double diffPrice = (skuDetails.getPriceAmountMicros()-minValue)/1000000.0;
                        // The format uses the device locale but takes the currency from each SKU's
                        // own code.
                        NumberFormat formatPrice = NumberFormat.getCurrencyInstance();
                        formatPrice.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
                        String strPrice = formatPrice.format(diffPrice);
                        RadioButton radioButton = new RadioButton(ActivityBilling.this);
                        radioButton.setText(strPrice);
                        // The check listener set in `onCreate` reads this tag back to find the
                        // chosen SKU.
                        radioButton.setTag(skuDetails);
                        pricesGroup.addView(radioButton);
                    }
                    // After a rebuild no button is checked, so the selection is cleared and the
                    // pay button hidden.
                    selectSku(null);
                } else {
                    errorView.setText(getString(R.string.billing_error_no_sku));
                    showError();
                }
            }
        });
    }

    /**
     * A null argument hides the pay button. Otherwise the button shows the SKU's formatted price
     * inside the `billing_pay_button` text.
     */
    public void selectSku(SkuDetails skuDetails) {
        selectedSku = skuDetails;
        if (selectedSku != null) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setText(getString(R.string.billing_pay_button, selectedSku.getPrice()));
        } else {
            payButton.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean isLoading) {
        // The view is looked up once and cached, because `onCreate` calls this before any other
        // method needs it.
        if (refreshView==null) refreshView = findViewById(R.id.toolbar_refresh);

        if (isLoading) {
            // The animation is loaded once and reused. Stopping clears the animation and makes the
            // refresh view clickable again, so it cannot be tapped mid-request.
            if (refreshAnimation==null) refreshAnimation = AnimationUtils.loadAnimation(ActivityBilling.this, R.anim.animate_update);
            refreshView.setClickable(false);
            refreshView.setAnimation(refreshAnimation);
        } else {
            refreshView.setClickable(true);
            refreshView.clearAnimation();
        }
    }

    /**
     * Shows the success panel and hides the other two; `showError` below does the same for the
     * error panel.
     */
    public void showSuccess() {
        payInfoView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    public void showError() {
        payInfoView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches clicks by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.billing_pay:
                final MainApp app_pay = (MainApp) getApplication();
                // An app already marked upgraded shows success instead of starting a second
                // purchase.
                if (!app_pay.upgraded) {
                    final String type = selectedSku.getType();
                    // The purchase event is sent before the flow is launched, so it is recorded
                    // even if the purchase does not complete.
                    app_pay.sendLabeledEvent("billing", "purchase", selectedSku.getSku());
                    billingManager.launchPurchase(new PurchaseFlow(billingManager, selectedSku.getSku(), type));
                } else {
                    showSuccess();
                }
                break;
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_refresh:
                // Refresh always calls `reconnect()`, but reloads products only while the app is
                // not upgraded.
                billingManager.reconnect();
                final MainApp app_refresh = (MainApp) getApplication();
                if (!app_refresh.upgraded) {
                    loadProducts();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_billing);

        priceView = findViewById(R.id.billing_price);
        pricesGroup = (RadioGroup) findViewById(R.id.billing_prices);
        // `group.findViewById(checkedId)` returns the checked button, whose tag is the
        // `SkuDetails` set in `loadProducts`.
        pricesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                final SkuDetails skuDetails = (SkuDetails) radioButton.getTag();
                selectSku(skuDetails);
            }
        });

        payButton = findViewById(R.id.billing_pay);
        // Every panel starts hidden until setup or a query decides which one to show.
        payButton.setVisibility(View.GONE);

        payInfoView = findViewById(R.id.billing_pay_info);
        payInfoView.setVisibility(View.GONE);

        errorView = findViewById(R.id.billing_error);
        errorView.setVisibility(View.GONE);

        successView = findViewById(R.id.billing_success);
        successView.setVisibility(View.GONE);

        // The spinner runs until `onSetupFinished` stops it.
        setLoading(true);
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                setLoading(false);
                // A non-OK setup code is put into the connect error text, and products are not
                // queried.
                if (responseCode==BillingClient.BillingResponse.OK) {
                    loadProducts();
                } else {
                    errorView.setText(getString(R.string.billing_error_connect, responseCode));
                    showError();
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                setLoading(false);
                // Only a purchase whose SKU is in `Skus.getAll()` counts. The loop stops at the
                // first match, and purchases of other SKUs change nothing.
                if (purchases.size()>0) {
                    for(Purchase purchase:purchases) {
                        if (Skus.getAll().contains(purchase.getSku())) {
                            final MainApp app = (MainApp) getApplication();
                            app.setUpgraded(true);

                            payInfoView.setVisibility(View.GONE);
                            successView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);

                            break;
                        }
                    }
                }
            }

            @Override
            public void onBillingResponse(int responseCode) {
                setLoading(false);
                // Any code not matched below keeps this default name. Every response that reaches
                // this callback is sent as an "error" event.
                String code = "ERROR_CODE_UNKNOWN";
                switch (responseCode) {
                    case BillingClient.BillingResponse.ERROR: code = "ERROR"; break;
                    case BillingClient.BillingResponse.USER_CANCELED: code = "USER_CANCELED"; break;
                    case BillingClient.BillingResponse.BILLING_UNAVAILABLE: code = "BILLING_UNAVAILABLE"; break;
                    case BillingClient.BillingResponse.ITEM_ALREADY_OWNED: code = "ITEM_ALREADY_OWNED"; break;
                    case BillingClient.BillingResponse.DEVELOPER_ERROR: code = "DEVELOPER_ERROR"; break;
                    case BillingClient.BillingResponse.ITEM_UNAVAILABLE: code = "ITEM_UNAVAILABLE"; break;
                    case BillingClient.BillingResponse.ITEM_NOT_OWNED: code = "ITEM_NOT_OWNED"; break;
                    case BillingClient.BillingResponse.SERVICE_UNAVAILABLE: code = "SERVICE_UNAVAILABLE"; break;
                    case BillingClient.BillingResponse.SERVICE_DISCONNECTED: code = "SERVICE_DISCONNECTED"; break;
                }
                final MainApp app = (MainApp) getApplication();
                app.sendLabeledEvent("billing", "error", code);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainApp app = (MainApp) getApplication();
        // The screen is reported under the class's simple name, "ActivityBilling".
        app.setScreenName(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager created in `onCreate`.
        billingManager.destroy();
    }

}
