/*
 * Runs the main menu screen. It builds a row of recently opened converters sized to fit the screen
 * width. It shows or hides the ads, the no-ads button and a discount bar according to the
 * application's upgraded flag, and it shows one hint chosen by Hint.pickHint. A BillingManager set
 * up in onCreate reports purchases, which set the upgraded flag and refresh the ad and discount
 * views. For users who have not upgraded, it also fetches SKU prices, compares the cheapest with
 * the last price saved in the "info" preferences, and stores or removes the discount that
 * refreshDiscount displays. View references are found lazily and cached in fields, so each refresh
 * method works whenever it runs after setContentView.
 */
package com.lordeza.konverter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.lordeza.konverter.billing.BillingManager;
import com.lordeza.konverter.billing.PurchaseStore;
import com.lordeza.konverter.billing.Skus;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.Hint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityMainMenu extends AppCompatActivity {
    /**
     * Cached by refreshAds on first use; shown only while the app is not upgraded.
     */
    View adShadow, noAdsButton;
    TextView hintView;
    /**
     * Found lazily by refreshDiscount, which may first run from a billing callback rather than
     * from onCreate.
     */
    View discountBar;
    TextView discountInfo;
    /**
     * Rebuilt from scratch by refreshLastOpened on every resume and configuration change.
     */
    LinearLayout lastOpenedContainer;
    AdView adView;
    BillingManager billingManager;
    /**
     * Set once the first ad request is made, so later onResume calls only toggle visibility
     * instead of loading another ad on this activity instance.
     */
    boolean adsRequested = false;
    /**
     * The hint shown on this resume. The hint view's click listener reads it at click time, so it
     * must stay set while the hint is visible.
     */
    Hint currentHint;

    /**
     * Fills the horizontal row with up to seven recent converters, adding buttons in order until
     * the next one would overflow the screen width. The row is hidden when nothing was added.
     */
    private void refreshLastOpened() {
        if (this.lastOpenedContainer == null) {
            this.lastOpenedContainer = (LinearLayout) this.findViewById(R.id.container_last);
        }

        // showImages is read once so that the width estimate and the icon visibility below always
        // agree.
        SettingsDb settings = SettingsDb.getInstance(this);
        boolean showImages = settings.showImages;

        // Clearing first lets this method run repeatedly without duplicating buttons.
        this.lastOpenedContainer.removeAllViews();
        this.lastOpenedContainer.setVisibility(View.VISIBLE);

        // The request is for at most seven items; an empty array skips the loop and leaves the row
        // hidden.
        ConverterItem[] items = ConverterItem.loadRecent(this, 7);
        if (items.length > 0) {

            // Inflated without a parent only to borrow the TextPaint, so text is measured with the
            // same font and size the real button text uses.
            TextView sampleView = (TextView) this.getLayoutInflater().inflate(R.layout.inflate_button_textview, null);
            TextPaint paint = sampleView.getPaint();

            TextView subSampleView = (TextView) this.getLayoutInflater().inflate(R.layout.inflate_button_sub_textview, null);
            TextPaint subPaint = subSampleView.getPaint();

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int imgSize = this.getResources().getDimensionPixelSize(R.dimen.k_size_button_image);
            // Both paddings are doubled because they apply on the left and on the right of a
            // button.
            int minPadding = this.getResources().getDimensionPixelSize(R.dimen.k_padding_button_layout) * 2;
            int minSpace = this.getResources().getDimensionPixelSize(R.dimen.k_padding_button_text) * 2;

            int totalWidth = 0;

            for (ConverterItem item : items) {

                float textWidth;
                // TYPE_KOC items show a second line, so the button must fit the wider of the title
                // and the subtitle. Other items measure the name after line balancing, because
                // that is what will wrap.
                if (item.type == ConverterItem.TYPE_KOC && item.subtitle != null) {
                    float tw1 = paint.measureText(item.name);
                    float tw2 = subPaint.measureText(item.subtitle);
                    textWidth = tw1 > tw2 ? tw1 : tw2;
                } else {
                    textWidth = paint.measureText(TextUtil.balanceLines(item.name));
                }

                // The estimated width is the text plus both paddings, truncated to whole pixels;
                // an icon adds imgSize when images are shown.
                int elementWidth = (int) (textWidth + minPadding + minSpace);

                if (showImages) {
                    elementWidth += imgSize;
                }

                // stop once the next button no longer fits into the screen width
                if (metrics.widthPixels - totalWidth < elementWidth && totalWidth > 0) {
                    break;
                }

                totalWidth += elementWidth;

                LinearLayout v = (LinearLayout) this.getLayoutInflater().inflate(
                        R.layout.inflate_main_lastopen, this.lastOpenedContainer, false);

                // The estimated width is used as the base width, and a weight of 1 lets the
                // buttons share any leftover row width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        elementWidth, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                ImageView img = (ImageView) v.findViewById(R.id.img);
                TextView name = (TextView) v.findViewById(R.id.name);
                TextView subname = (TextView) v.findViewById(R.id.info);

                // The item is kept as the tag so that one listener shape can open whichever
                // converter the clicked button holds.
                v.setTag(item);

                if (showImages) {
                    img.setVisibility(View.VISIBLE);
                    img.setImageDrawable(item.loadIcon(this));
                } else {
                    img.setVisibility(View.GONE);
                }

                name.setText(item.name);

                // Same condition as in the measuring step, so the subtitle is shown exactly when
                // it was counted in the width.
                if (item.type == ConverterItem.TYPE_KOC && item.subtitle != null) {
                    subname.setVisibility(View.VISIBLE);
                    subname.setText(item.subtitle);
                } else {
                    subname.setVisibility(View.GONE);
                }

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ConverterItem) view.getTag()).openActivity(ActivityMainMenu.this);
                    }
                });

                this.lastOpenedContainer.addView(v, params);
            }
        }

        // Only reached with zero children when recent items were empty, because the first button
        // is always added.
        if (this.lastOpenedContainer.getChildCount() == 0) {
            this.lastOpenedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the discount bar only when the app is not upgraded and a saved DiscountInfo is active.
     * The text is formatted from its percent, old price and new price. It is called from onCreate
     * and again from the billing callbacks after prices or purchases change.
     */
    public final void refreshDiscount() {
        if (this.discountBar == null) {
            this.discountBar = this.findViewById(R.id.toolbar_discount);
        }
        if (this.discountInfo == null) {
            this.discountInfo = (TextView) this.findViewById(R.id.toolbar_discount_info);
        }

        boolean upgraded = ((MainApp) this.getApplication()).upgraded;
        if (!upgraded) {
            SettingsDb.getInstance(this);
            // Reads the discount last saved by the SKU price comparison in onCreate.
            PurchaseStore.DiscountInfo di = PurchaseStore.DiscountInfo.load(this);

            if (di.active) {
                this.discountBar.setVisibility(View.VISIBLE);
                this.discountInfo.setText(this.getString(R.string.main_menu_discount, Integer.valueOf(di.percent), di.oldPrice, di.newPrice));
            } else {
                this.discountBar.setVisibility(View.GONE);
            }
        } else {
            this.discountBar.setVisibility(View.GONE);
        }

    }

    /**
     * Matches the ad view, its shadow and the no-ads toolbar button to the upgraded flag. It
     * starts the ad load at most once per activity instance.
     */
    public final void refreshAds() {
        if (this.adView == null) {
            this.adView = (AdView) this.findViewById(R.id.adView);
        }
        if (this.adShadow == null) {
            this.adShadow = this.findViewById(R.id.adShadow);
        }
        if (this.noAdsButton == null) {
            this.noAdsButton = this.findViewById(R.id.toolbar_no_ads);
        }

        boolean upgraded = ((MainApp) this.getApplication()).upgraded;
        if (upgraded) {
            this.adView.setVisibility(View.GONE);
            this.adShadow.setVisibility(View.GONE);
            this.noAdsButton.setVisibility(View.GONE);
        } else {
            // All three views are set visible again so that a downgrade reported by billing brings
            // the ads back without restarting the screen.
            this.adView.setVisibility(View.VISIBLE);
            this.adShadow.setVisibility(View.VISIBLE);
            this.noAdsButton.setVisibility(View.VISIBLE);

            if (!this.adsRequested) {
                adsRequested = true;

                ((MainApp) this.getApplication()).initAds();
                AdRequest adRequest = new AdRequest.Builder().build();
                this.adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The fallback label is reported for any code outside 0 to 3.
                        String errMsg = "ERROR_CODE_UNKNOWN";

                        // The codes 0 to 3 are AdRequest's internal-error, invalid-request,
                        // network-error and no-fill codes; each failure is sent as an
                        // "ads"/"error" analytics event carrying the name.
                        switch (errorCode) {
                            case 0:
                                errMsg = "ERROR_CODE_INTERNAL_ERROR";
                                break;
                            case 1:
                                errMsg = "ERROR_CODE_INVALID_REQUEST";
                                break;
                            case 2:
                                errMsg = "ERROR_CODE_NETWORK_ERROR";
                                break;
                            case 3:
                                errMsg = "ERROR_CODE_NO_FILL";
                                break;
                        }

                        ((MainApp) ActivityMainMenu.this.getApplication()).sendLabeledEvent("ads", "error", errMsg);
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidUtils.applyTheme(this);


        // The billing manager is created before setContentView. Its callbacks reach views only
        // through refreshAds and refreshDiscount, which look the views up lazily.
        this.billingManager = new BillingManager(this, new BillingManager.BillingListener() {

            @Override
            public void onSetupFinished(final int responseCode) {

                // Only a successful setup leads to the price check, and it is skipped for upgraded
                // users, who never see a discount.
                if (responseCode == BillingClient.BillingResponse.OK) {

                    MainApp app = ((MainApp) ActivityMainMenu.this.getApplication());
                    if (app.upgraded) {
                        return;
                    }

                    final ActivityMainMenu that = ActivityMainMenu.this;
                    that.billingManager.querySkuDetails(BillingClient.SkuType.INAPP, Skus.getAll(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {

                            // An empty SKU list is ignored, which leaves both the stored prices
                            // and the discount as they were.
                            if (responseCode == BillingClient.BillingResponse.OK && skuDetails.size() > 0) {

                                // Sorts ascending by price amount, so index 0 is the SKU with the
                                // lowest price, and only that one drives the discount logic.
                                Collections.sort(skuDetails, new Comparator<SkuDetails>() {
                                    public int compare(SkuDetails d1, SkuDetails d2) {
                                        // Compares explicitly instead of subtracting, so large
                                        // micro amounts cannot overflow an int result.
                                        return d1.getPriceAmountMicros() < d2.getPriceAmountMicros() ? -1 : (d1.getPriceAmountMicros() > d2.getPriceAmountMicros() ? 1 : 0);
                                    }
                                });

                                // The price data here is taken from the cheapest SKU only.
                                SkuDetails mainPaidSku = skuDetails.get(0);
                                PurchaseStore.PriceInfo thisPrice = new PurchaseStore.PriceInfo();
                                thisPrice.price = mainPaidSku.getPrice();
                                thisPrice.amount = mainPaidSku.getPriceAmountMicros();
                                thisPrice.currency = mainPaidSku.getPriceCurrencyCode();

                                Context context = that;

                                // current discount info
                                PurchaseStore.DiscountInfo info = PurchaseStore.DiscountInfo.load(context);

                                //load stored price info from prefs
                                PurchaseStore.PriceInfo storePriceInfo = new PurchaseStore.PriceInfo();

                                // These are the values saved at the end of the previous successful
                                // check. On the very first run the amount is 0, which never
                                // exceeds the current price, so no discount is created then.
                                SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                                storePriceInfo.price = sp.getString("price", null);
                                storePriceInfo.amount = sp.getLong("price_amount", 0);
                                storePriceInfo.currency = sp.getString("price_currency", null);

                                // A currency change makes the amounts incomparable, so an active
                                // discount is dropped. The current price is still saved below as
                                // the new baseline.
                                if (info.active && thisPrice.currency != null && !thisPrice.currency.equals(storePriceInfo.currency)) {
                                    info.remove(context);
                                }

                                if (info.active) {
                                    if ((storePriceInfo.amount > thisPrice.amount) ||//price went down
                                            (storePriceInfo.amount < thisPrice.amount && info.oldPriceAmount > thisPrice.amount)//old price of the discount is still above the new price
                                            ) {
                                        info.newPrice = thisPrice.price;
                                        // The percent is computed in long arithmetic, so it
                                        // truncates before rounding. Example: old price 2,000,000
                                        // micros and current 1,800,000 give
                                        // 100*1,800,000/2,000,000 = 90, so 10 percent.
                                        info.percent = Math.round(100 - 100 * thisPrice.amount / info.oldPriceAmount);
                                        info.save(context);
                                    }

                                    // If the price rises above the discount's original price, the
                                    // discount no longer makes sense and is removed.
                                    if (info.oldPriceAmount < thisPrice.amount) {
                                        info.remove(context);
                                    }
                                } else {
                                    // A drop against the last saved price starts a discount.
                                    // Example: 2,000,000 saved and 1,500,000 now give 100 - 75 =
                                    // 25 percent, with the saved price kept as oldPrice.
                                    if (storePriceInfo.amount > thisPrice.amount) {//no info yet, create one
                                        info = new PurchaseStore.DiscountInfo();
                                        info.oldPrice = storePriceInfo.price;
                                        info.oldPriceAmount = storePriceInfo.amount;
                                        info.newPrice = thisPrice.price;
                                        info.percent = Math.round(100 - 100 * thisPrice.amount / storePriceInfo.amount);
                                        info.save(context);
                                    }
                                }

                                //save price to prefs
                                sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                                // commit writes synchronously, so the next check compares against
                                // this price even if the process ends soon after.
                                sp.edit()
                                        .putString("price", thisPrice.price)
                                        .putLong("price_amount", thisPrice.amount)
                                        .putString("price_currency", thisPrice.currency)
                                        .commit();

                                // Runs on the billing callback after the discount is saved or
                                // removed, so the bar reflects the new state.
                                that.refreshDiscount();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                // The previous flag is read before setUpgraded so that a change can be detected.
                boolean upgraded = ((MainApp) ActivityMainMenu.this.getApplication()).upgraded;

                // have we been purchased?
                boolean paid = false;

                // An empty list leaves paid false, so the app is marked as not upgraded.
                if (purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        // Any purchase whose SKU is among the known SKUs counts as the upgrade;
                        // one match is enough.
                        if (Skus.getAll().contains(purchase.getSku())) {
                            paid = true;
                            break;
                        }
                    }
                }

                ((MainApp) ActivityMainMenu.this.getApplication()).setUpgraded(paid);

                // Views are refreshed only when the flag actually changes, which avoids reloading
                // work on repeated identical updates.
                if (upgraded != paid) {
                    ActivityMainMenu.this.refreshAds();
                    ActivityMainMenu.this.refreshDiscount();
                }
            }

            @Override
            public void onBillingResponse(int responseCode) {

            }
        });

        this.setContentView(R.layout.activity_main_menu);

        // Calendar.MONTH counts from zero, so this view shows for all of month 11 (date > 0 always
        // holds) and for the first seven days of month 0.
        View noname = this.findViewById(R.id.toolbar_newyear);
        final Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        if (month == 11 && date > 0 || month == 0 && date <= 7) {
            noname.setVisibility(View.VISIBLE);
        } else {
            noname.setVisibility(View.GONE);
        }

        View setting = this.findViewById(R.id.toolbar_setting);
        final View menu = this.findViewById(R.id.toolbar_menu);

        String language = SettingsDb.getInstance(this).lang;
        // For the "ru" and "uk" languages, the single settings button is replaced by a popup menu
        // that also offers feedback.
        if (language.equals("ru") || language.equals("uk")) {
            setting.setVisibility(View.GONE);
            menu.setVisibility(View.VISIBLE);

            final PopupMenu popup = new PopupMenu(this, menu);
            popup.inflate(R.menu.menu_main);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_setting:
                            ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivitySettings.class));
                            return true;
                        case R.id.action_feedback:
                            // The feedback click is tracked only when the application returns a
                            // tracker; the feedback screen opens either way.
                            com.google.android.gms.analytics.Tracker tracker = ((MainApp) ActivityMainMenu.this.getApplication()).getTracker();
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("click_feedback")
                                        .build());
                            }
                            ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityFeedback.class));
                            return true;
                    }
                    // Menu items other than settings and feedback are not handled here.
                    return false;
                }
            });
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.show();
                }
            });

        } else {
            setting.setVisibility(View.VISIBLE);
            menu.setVisibility(View.GONE);
        }

        // The discount bar first shows the saved state; the billing price check may update it
        // later.
        this.refreshDiscount();

        // The startup setting opens another screen on top of the menu. 1 reopens the most recent
        // converter, 2 opens favorites, 3 opens categories and 4 opens simple mode; any other
        // value stays on the menu.
        SettingsDb settings = SettingsDb.getInstance(this);
        switch (settings.openInApp) {
            case 2:
                this.startActivity(new Intent(this, ActivityFavorites.class));
                break;
            case 1:
                ConverterItem[] items = ConverterItem.loadRecent(this, 1);
                // With no recent converters, option 1 simply stays on the menu.
                if (items.length > 0) {
                    items[0].openActivity(this);
                }
                break;
            case 3:
                this.startActivity(new Intent(this, ActivityCategories.class));
                break;
            case 4:
                this.startActivity(new Intent(this, ActivitySimpleMode.class));
                break;

        }
    }

    /**
     * Releases the billing manager created in onCreate. The null check covers an activity
     * destroyed before it was assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.billingManager != null) {
            this.billingManager.destroy();
        }
    }

    /**
     * Refreshes the recent row and the ads, then rebuilds the hint list and shows one hint. The
     * list is rebuilt on every resume, so its conditions (upgraded flag, language, another app
     * being present) are checked again each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainApp app = (MainApp) this.getApplication();
        // The flag is cleared before restarting so that the restarted activity does not restart
        // again. The return skips the remaining setup on the instance that is being replaced.
        if (app.dataLoaded) {
            app.dataLoaded = false;

            AndroidUtils.restartActivity(this);
            return;
        }

        this.refreshLastOpened();

        this.refreshAds();


        ArrayList<Hint> hints = new ArrayList<>();

        String language = SettingsDb.getInstance(this).lang;

        // The Hint arguments are an id, a text label, an int and a string resource, plus an
        // optional callback run on click. The text label is what gets sent to analytics when the
        // hint is clicked.
        hints.add(new Hint(this, 1, "Приоритеты банков", 1,
                R.string.main_menu_hint1, new Hint.HintCallback() {
            @Override
            public void run() {
                // The converter may not be found, in which case the click only records and hides
                // the hint.
                ConverterItem item = ConverterItem.findById(ActivityMainMenu.this, 42);
                if (item != null) {
                    item.openActivity(ActivityMainMenu.this);
                }
            }
        }));

        hints.add(new Hint(this, 2, "Избранное", 1,
                R.string.main_menu_hint2, new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityFavorites.class));
            }
        }));

        hints.add(new Hint(this, 3, "setting: При запуске открывать", 1,
                R.string.main_menu_hint3, new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivitySettings.class));
            }
        }));

        hints.add(new Hint(this, 4, "setting: Тема", 1,
                R.string.main_menu_hint4, new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivitySettings.class));
            }
        }));

        hints.add(new Hint(this, 5, "setting: Режим отображения разделов", 1,
                R.string.main_menu_hint5, new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivitySettings.class));
            }
        }));

        // This hint is built without an id or text resource, unlike the others.
        hints.add(new Hint(this, "setting: новая тема",
                new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivitySettings.class));
            }
        }));

        hints.add(new Hint(this, 6, "В простом режиме", 1,
                R.string.main_menu_hint6, new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivitySimpleMode.class));
            }
        }));

        hints.add(new Hint(this, 7, "Мои конвертеры", 1,
                R.string.main_menu_hint7, new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityCategoriesMy.class));
            }
        }));

        // Hints 8, 10 and 11 have no callback, so clicking them only records the use and hides the
        // hint.
        hints.add(new Hint(this, 8, "Создать на основе этого",
                R.string.main_menu_hint8));

        hints.add(new Hint(this, 9, "Кулинария", 1,
                R.string.main_menu_hint9, new Hint.HintCallback() {
            @Override
            public void run() {
                ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityCategories.class));
            }
        }));

        hints.add(new Hint(this, 10, "Изменить сортировку",
                R.string.main_menu_hint10));

        hints.add(new Hint(this, 11, "Скрыть единицы",
                R.string.main_menu_hint11));

        // The no-ads hint is offered only to users who have not upgraded.
        if (!((MainApp) this.getApplication()).upgraded) {
            hints.add(new Hint(this, 12, "noAds", 3,
                    R.string.main_menu_hint12, new Hint.HintCallback() {
                @Override
                public void run() {
                    ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityBilling.class));
                }
            }));
        }

        // Added only for "ru" and only when AndroidUtils.getPackageInfo returns null for that
        // package.
        if (language.equals("ru") && AndroidUtils.getPackageInfo(this, "com.lordeza.sparavochnick") == null) {
            hints.add(new Hint(this, 13, "Справочник по математике", 2,
                    R.string.main_menu_hint13, new Hint.HintCallback() {
                @Override
                public void run() {
                    ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityDownload.class));
                }
            }));
        }

        if (language.equals("ru") || language.equals("uk")) {
            hints.add(new Hint(this, 14, "Фидбэк", 2,
                    R.string.main_menu_hint14, new Hint.HintCallback() {
                @Override
                public void run() {
                    ActivityMainMenu.this.startActivity(new Intent(ActivityMainMenu.this, ActivityFeedback.class));
                }
            }));
        }


        if (this.hintView == null) {
            this.hintView = (TextView) this.findViewById(R.id.menu_hint);
        }

        // pickHint may return null, in which case the hint view is hidden.
        this.currentHint = Hint.pickHint(hints);

        if (this.currentHint != null) {
            this.hintView.setVisibility(View.VISIBLE);
            // textRes holds the string resource passed to the Hint constructor.
            this.hintView.setText(this.currentHint.textRes);
            this.hintView.setClickable(true);
            this.hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainApp) ActivityMainMenu.this.getApplication()).sendEvent("click_hints", ActivityMainMenu.this.currentHint.text);

                    Hint hint = ActivityMainMenu.this.currentHint;
                    // remember when this hint was used
                    SharedPreferences.Editor editor = ActivityMainMenu.this.getSharedPreferences("hints", Context.MODE_PRIVATE).edit();
                    // The click time is stored under "hint_" plus the hint id, and commit writes
                    // it before the callback can start another screen.
                    editor.putLong("hint_" + hint.id, System.currentTimeMillis());
                    editor.commit();
                    if (hint.listener != null) {
                        hint.listener.run();
                    }

                    // The animation is cleared before hiding the view, since a running animation
                    // can keep the view drawn.
                    ActivityMainMenu.this.hintView.clearAnimation();
                    ActivityMainMenu.this.hintView.setVisibility(View.GONE);
                }
            });

            // The animation starts only when a hint is picked; the click listener stops it.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animate_hint);

            this.hintView.startAnimation(animation);
        } else {
            this.hintView.setVisibility(View.GONE);
        }


        ((MainApp) this.getApplication()).setScreenName(this.getClass().getSimpleName());
    }

    /**
     * Opens the screen that matches the clicked view's id. The discount bar and the no-ads button
     * both lead to the billing screen, and unknown ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_simple:
                this.startActivity(new Intent(this, ActivitySimpleMode.class));
                break;
            case R.id.menu_categories:
                this.startActivity(new Intent(this, ActivityCategories.class));
                break;
            case R.id.menu_my:
                this.startActivity(new Intent(this, ActivityCategoriesMy.class));
                break;
            case R.id.menu_favorites:
                this.startActivity(new Intent(this, ActivityFavorites.class));
                break;
            case R.id.menu_categories_combo:
                this.startActivity(new Intent(this, ActivityCategoriesCombo.class));
                break;
            case R.id.toolbar_discount:
            case R.id.toolbar_no_ads:
                this.startActivity(new Intent(this, ActivityBilling.class));
                break;
            case R.id.toolbar_setting:
                this.startActivity(new Intent(this, ActivitySettings.class));
                break;
        }
    }

    /**
     * The recent row is rebuilt because a new screen width changes how many buttons fit.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.refreshLastOpened();
    }
}
