/*
 * Drives the settings screen, the menu's hints, the feedback and download pages, the remove-ads
 * purchase and the price discount through Robolectric, each test beginning as a fresh install. The
 * helpers build the main menu and follow the intent each activity has just started into a newly
 * built activity. They tap settings rows and pick items from their list dialogs, idling the main
 * looper after every step so that posted UI work has run before the asserts. Settings rows are
 * addressed by their index in the container, so reordering rows changes what these tests select.
 * Hint times and prices are seeded straight into the "hints" and "info" shared preferences that
 * the app reads.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.lordeza.konverter.billing.PurchaseStore;
import com.lordeza.konverter.components.CalcListener;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.Hint;
import com.lordeza.konverter.model.UnitItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Tests also call this part way through (start screen, stored options), so that the next menu
     * or SettingsDb read starts as it would after a restart.
     */
    @Before
    public void newProcess() {
        // each test is a fresh install in a new process
        OldMainTest.dropDatabases();
    }

    @After
    public void dropTestPurchases() {
        // Without this, a purchase added by the remove-ads test would leave later tests looking
        // upgraded.
        BillingClient.clearTestPurchases();
    }

    /**
     * Runs everything queued on the main looper; every helper calls it after a click or a start so
     * that handlers and dialogs have run before anything is read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is returned so
     * that tests can pause and resume the same menu later.
     */
    static ActivityController<ActivityMainMenu> menu() {
        ActivityController<ActivityMainMenu> controller = Robolectric.buildActivity(ActivityMainMenu.class).setup();
        idle();
        return controller;
    }

    /** Starts the activity the given one has just started, and checks it is of that type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the very intent that was started, so any extras it carries
        // reach the new screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static ActivitySettings openSettings(ActivityMainMenu menu) {
        menu.findViewById(R.id.toolbar_setting).performClick();
        return next(menu, ActivitySettings.class);
    }

    /** Taps a settings row and picks an option of its dialog. */
    static void choose(ActivitySettings settings, int row, int option) {
        // Row and option are positions: the row index inside the settings container, and the item
        // index inside the dialog the row opens.
        settings.container.getChildAt(row).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item's view is built from the adapter and passed with the position as both position
        // and id, as a real tap on that dialog row would do.
        list.performItemClick(list.getAdapter().getView(option, null, list), option, option);
        idle();
    }

    static String current(ActivitySettings settings, int row) {
        // Each settings row shows its chosen value in the child with id current; the precision
        // test reads "4" and then "2" here.
        return ((TextView) settings.container.getChildAt(row).findViewById(R.id.current)).getText().toString();
    }

    /** Back from a locked setting (language, theme): the menu restarts; returns the new one. */
    static ActivityMainMenu returnTo(ActivityController<ActivityMainMenu> controller) {
        // Pausing and resuming plays the return from settings. The menu must notice the changed
        // setting, finish itself and start a fresh copy, which is then followed.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        ActivityMainMenu restarted = next(controller.get(), ActivityMainMenu.class);
        assertFalse(restarted.isFinishing());
        return restarted;
    }

    /** Every hint but this one was shown an hour ago. */
    static void onlyHintDue(int id) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("hints", Context.MODE_PRIVATE).edit();
        // Hint ids run from 1 to 15 under keys hint_<id>. One hour ago (3600000 ms) is well inside
        // a week, so those hints stay back, while the chosen id has no stored time at all.
        for (int i = 1; i <= 15; i++) {
            if (i != id) editor.putLong("hint_" + i, System.currentTimeMillis() - 3600000L);
        }
        // commit() writes synchronously, so the menu built next already reads these times.
        editor.commit();
    }

    /** The main menu, restarted after Russian was picked in the settings. */
    static ActivityMainMenu russianMenu() {
        ActivityController<ActivityMainMenu> controller = menu();
        // Settings row 0, option 0. Russian is the only language any test picks. The feedback and
        // promo hint tests both start from this restarted menu.
        choose(openSettings(controller.get()), 0, 0);
        ActivityMainMenu menu = returnTo(controller);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.toolbar_menu).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.toolbar_setting).getVisibility());
        return menu;
    }

    /** Taps the hint of the menu, which must be the one with this text. */
    static void tapHint(ActivityMainMenu menu, int textRes) {
        TextView hint = menu.findViewById(R.id.menu_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(menu.getString(textRes), hint.getText().toString());
        // The hint hides itself as soon as it is tapped; the caller then follows whatever activity
        // the tap started.
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
    }

    /** 1 m in inches, from the length converter driven as ActivityCalculate drives it. */
    static String metreInInches(Context context) throws InterruptedException {
        // Converter 1 is loaded with its units, then given the listener whose onLoadFinished marks
        // the calculation done.
        ConverterItem length = ConverterItem.findById(context, 1);
        assertTrue(length.loadUnits(context, true));
        // A one-element array is used so the anonymous listener can set a flag that this method
        // then reads.
        final boolean[] done = {false};
        length.initCalculator(context, new CalcListener.LoadListener() {
            public void onLoadStarted() {
            }

            public void onLoadFinished(int unitId) {
                done[0] = true;
            }
        });
        // setQuery must succeed for unit 4 before selectUnit starts the calculation from it.
        assertTrue(UnitItem.findById(4, length.units).setQuery("1"));
        length.calculator.selectUnit(4, false);
        // Polls for up to 10 s, sleeping 10 ms and idling between checks so the result posted back
        // to the main thread is delivered. On a timeout it falls through and returns whatever unit
        // 6 holds.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        return UnitItem.findById(6, length.units).query;
    }

    static int hintColour(ActivityMainMenu menu) {
        // This cast needs the hint background to be a plain colour, which both themes checked
        // below give.
        return ((ColorDrawable) menu.findViewById(R.id.menu_hint).getBackground()).getColor();
    }

    // Jobs

    @Test
    public void precisionChangesTheDigitsOfAConverter() throws Exception {
        ActivitySettings settings = openSettings(menu().get());
        // the default precision 4 is one of the choices
        assertEquals("4", current(settings, 1));
        // With the default precision of 4, 39.3701 is shown with a space as "39.370 1"; at
        // precision 2 it becomes "39.37".
        assertEquals("39.370 1", metreInInches(settings));

        choose(settings, 1, 2);
        assertEquals("2", current(settings, 1));
        assertEquals("39.37", metreInInches(settings));

        // the screen shows one Back, and it leaves the screen
        assertEquals(1, Collections.frequency(OldMainTest.texts(settings.getWindow().getDecorView()), settings.getString(R.string.back)));
        settings.findViewById(R.id.toolbar_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void themeRestartsTheMenuInItsColours() {
        ActivityController<ActivityMainMenu> controller = menu();
        // Under the default theme the hint has the dark_head colour; theme option 2 turns it into
        // light_zebra after the restart.
        assertEquals(controller.get().getResources().getColor(R.color.dark_head), hintColour(controller.get()));
        ActivitySettings settings = openSettings(controller.get());

        choose(settings, 3, 2);
        assertEquals(2, SettingsDb.getInstance(settings).theme);
        // the settings screen restarts itself in the new theme
        assertTrue(settings.isFinishing());
        // The settings screen relaunches itself in the new theme; the menu's own restart is
        // checked separately by returnTo.
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ActivityMainMenu menu = returnTo(controller);
        assertEquals(menu.getResources().getColor(R.color.light_zebra), hintColour(menu));
    }

    @Test
    public void startScreenOpensAtTheNextStart() throws Exception {
        ActivitySettings settings = openSettings(menu().get());
        choose(settings, 4, 2);
        assertEquals(settings.getString(R.string.setting_start_favorites), current(settings, 4));

        // The choice on row 4 must survive a new process: the very next menu starts
        // ActivityFavorites straight away.
        newProcess();
        ActivityMainMenu menu = menu().get();
        assertEquals(ActivityFavorites.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hintIsShownTappedOpensItsScreenAndIsRemembered() {
        onlyHintDue(3);
        ActivityMainMenu menu = menu().get();
        tapHint(menu, R.string.main_menu_hint3);
        // Hint 3 leads to the settings screen.
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        long shown = menu.getSharedPreferences("hints", Context.MODE_PRIVATE).getLong("hint_3", 0);
        // The tap stores the current time under hint_3; a one-minute margin allows for the test's
        // own running time.
        assertTrue(System.currentTimeMillis() - shown < 60000);

        // shown this week: no hint is due any more
        assertEquals(View.GONE, menu().get().findViewById(R.id.menu_hint).getVisibility());
    }

    @Test
    public void feedbackPageLoadsItsWidgetReloadsAndLinksToTheSite() {
        onlyHintDue(14);
        ActivityMainMenu menu = russianMenu();
        tapHint(menu, R.string.main_menu_hint14);
        ActivityFeedback feedback = next(menu, ActivityFeedback.class);

        ShadowWebView web = shadowOf((WebView) feedback.findViewById(R.id.web));
        // The page is loaded as HTML data that embeds the widget in an iframe, and is not loaded
        // from a URL.
        ShadowWebView.LoadData page = web.getLastLoadData();
        assertTrue(page.data.contains("<iframe"));
        assertTrue(page.data.contains("src=\"http://reformal.ru/widget/WIDGET_ID\""));

        feedback.findViewById(R.id.toolbar_refresh).performClick();
        // Refresh loads the same data again: the new load record is a different object holding
        // equal data.
        assertNotSame(page, web.getLastLoadData());
        assertEquals(page.data, web.getLastLoadData().data);

        feedback.findViewById(R.id.toolbar_link).performClick();
        // The link button hands the site to an ACTION_VIEW intent instead of the WebView.
        Intent site = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://feedback-page.example/", site.getDataString());
    }

    @Test
    public void promoHintSendsTheUserToTheStorePage() {
        onlyHintDue(13);
        ActivityMainMenu menu = russianMenu();
        tapHint(menu, R.string.main_menu_hint13);
        ActivityDownload download = next(menu, ActivityDownload.class);

        download.findViewById(R.id.download_button).performClick();
        Intent store = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The download button opens the store page for that package through an ACTION_VIEW intent.
        assertEquals("market://details?id=com.lordeza.sparavochnick", store.getDataString());
    }

    @Test
    public void removeAdsIsRefusedByTheStandInAndPaidWithTheTestsPurchase() {
        ActivityController<ActivityMainMenu> controller = menu();
        MainApp app = (MainApp) controller.get().getApplication();
        controller.get().findViewById(R.id.toolbar_no_ads).performClick();
        ActivityBilling billing = next(controller.get(), ActivityBilling.class);

        RadioGroup prices = billing.findViewById(R.id.billing_prices);
        // Three price options; the second one (index 1) is the pro_2 SKU, and the pay button text
        // shows its price.
        assertEquals(3, prices.getChildCount());
        prices.getChildAt(1).performClick();
        assertEquals(billing.getString(R.string.billing_pay_button, billing.selectedSku.getPrice()),
                ((TextView) billing.findViewById(R.id.billing_pay)).getText().toString());
        assertEquals("pro_2", billing.selectedSku.getSku());

        // the stand-in answers unpaid
        billing.findViewById(R.id.billing_pay).performClick();
        idle();
        assertFalse(app.upgraded);
        assertEquals(View.VISIBLE, billing.findViewById(R.id.billing_pay_info).getVisibility());
        assertEquals(View.GONE, billing.findViewById(R.id.billing_success).getVisibility());

        // the same flow, with the test's own paid answer
        BillingClient.addTestPurchase("pro_2");
        billing.findViewById(R.id.billing_pay).performClick();
        idle();
        assertTrue(app.upgraded);
        assertEquals(View.VISIBLE, billing.findViewById(R.id.billing_success).getVisibility());

        // Once upgraded, the resumed menu hides both the ad view and the no-ads button.
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.toolbar_no_ads).getVisibility());
    }

    // Rules the jobs rest on

    /** The stand-in's lowest price is pro_1 at 0.99 USD; the menu compares it with the stored one. */
    @Test
    public void discountFollowsThePriceSeenAtEachStart() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences info = context.getSharedPreferences("info", Context.MODE_PRIVATE);

        // the price went down from 1.99: a discount of 100 - 100 * 0.99 / 1.99 = 51 percent
        info.edit().putString("price", "1.99").putLong("price_amount", 1990000L)
                .putString("price_currency", "USD").commit();
        ActivityMainMenu menu = menu().get();
        PurchaseStore.DiscountInfo discount = PurchaseStore.DiscountInfo.load(context);
        assertTrue(discount.active);
        assertEquals(51, discount.percent);
        assertEquals("1.99", discount.oldPrice);
        // Each start also overwrites the stored price with the one just seen: 990000 for 0.99.
        assertEquals(990000L, info.getLong("price_amount", 0));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.toolbar_discount).getVisibility());
        assertEquals(menu.getString(R.string.main_menu_discount, 51, "1.99", discount.newPrice),
                ((TextView) menu.findViewById(R.id.toolbar_discount_info)).getText().toString());

        // a further drop counts from the discount's first old price: 100 - 100 * 0.99 / 2.99 = 67
        discount.oldPrice = "2.99";
        discount.oldPriceAmount = 2990000L;
        discount.save(context);
        info.edit().putLong("price_amount", 1990000L).commit();
        menu().get();
        assertEquals(67, PurchaseStore.DiscountInfo.load(context).percent);

        // the price is above the discount's old price: the discount goes
        discount.oldPriceAmount = 500000L;
        discount.save(context);
        menu = menu().get();
        assertFalse(PurchaseStore.DiscountInfo.load(context).active);
        assertEquals(View.GONE, menu.findViewById(R.id.toolbar_discount).getVisibility());
    }

    @Test
    public void hintIsOfferedAgainAfterAWeekAndAStickyOneOnlyOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Times are offsets from now in days of 86400000 ms: 6 days ago, 8 days ago, one day
        // ahead, and 30 days ago for hint_15.
        long day = 86400000L, now = System.currentTimeMillis();
        context.getSharedPreferences("hints", Context.MODE_PRIVATE).edit()
                .putLong("hint_1", now - 6 * day).putLong("hint_2", now - 8 * day)
                .putLong("hint_3", now + day).putLong("hint_15", now - 30 * day).commit();
        Hint thisWeek = new Hint(context, 1, "this week", R.string.main_menu_hint1);
        Hint lastWeek = new Hint(context, 2, "last week", R.string.main_menu_hint2);
        Hint future = new Hint(context, 3, "clock changed", R.string.main_menu_hint3);
        Hint sticky = new Hint(context, "sticky", null);

        // Each list is copied into an ArrayList, so pickHint gets a modifiable list instead of the
        // fixed-size Arrays.asList view.
        assertNull(Hint.pickHint(new ArrayList<>(Arrays.asList(thisWeek, sticky))));
        // Only the hint shown 8 days ago is due among the three candidates, so it is the one
        // returned.
        assertSame(lastWeek, Hint.pickHint(new ArrayList<>(Arrays.asList(thisWeek, sticky, lastWeek))));
        // a time stored in the future counts as never shown
        assertSame(future, Hint.pickHint(new ArrayList<>(Arrays.asList(thisWeek, future))));
    }

    @Test
    public void everyOptionIsStoredUnderTheKeySettingsDbReads() throws Exception {
        // Rows 6 and 7 stay hidden until row 5 selects its second option; the stored values are
        // not the dialog positions.
        ActivitySettings settings = openSettings(menu().get());
        // column counts are offered only in the column line mode
        assertEquals(View.GONE, settings.container.getChildAt(6).getVisibility());
        choose(settings, 5, 1);
        assertEquals(View.VISIBLE, settings.container.getChildAt(6).getVisibility());
        assertEquals(View.VISIBLE, settings.container.getChildAt(7).getVisibility());
        choose(settings, 2, 0);
        choose(settings, 6, 4);
        choose(settings, 7, 0);
        choose(settings, 8, 1);

        newProcess();
        // After newProcess, SettingsDb reads the stored values back: row 5 option 1 gives lineMode
        // 2, and row 6 option 4 gives orientVertical 5.
        SettingsDb db = SettingsDb.getInstance(settings);
        assertEquals(0, db.abbreviation);
        assertEquals(2, db.lineMode);
        assertEquals(5, db.orientVertical);
        assertEquals(1, db.orientHorizontal);
        assertFalse(db.showImages);
        assertEquals(5, db.orientation);
    }
}
