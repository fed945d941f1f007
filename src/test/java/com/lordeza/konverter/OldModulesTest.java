/*
 * Exercises the money, cooking and download speed modules of KonverterActivity: each test opens
 * the converter directly by its napravlenie id, types on the app's keyboard and reads the rows or
 * fields back. Each test drops the database singletons and starts a fresh StandInServer, which the
 * money module's update reaches; tests change its bankRates and misprints maps to shape the
 * answers, and stop() shuts it down afterwards. Spinners are driven through pick, which finds an
 * item by the text its adapter renders, and the update report is read from the latest
 * AlertDialog's ListView. Texts here must match exactly, where OldMainTest matches by prefix.
 */
package com.lordeza.konverter;

import static com.lordeza.konverter.OldMainTest.idle;
import static com.lordeza.konverter.OldMainTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The oldest converter's modules, each opened in KonverterActivity on the converter whose database
 * row names it: cooking (grams and millilitres per ingredient), download speed (two of size,
 * speed and time give the third), money (bank rates updated from the server stand-in); and the
 * formula report. Then the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OldModulesTest {

    /**
     * The napravlenie ids of the converters whose database rows name these modules.
     */
    static final int MONEY = 42, COOKING = 43, SPEED = 46;

    /**
     * A new server for every test; moneyWithoutServerOrNetwork replaces it so that stop() always
     * has a running one.
     */
    StandInServer server;

    // ---- jobs ----

    @Test
    public void cookingGramsAndMillilitresPerIngredient() throws Exception {
        // Picking Honey shows its factor, 1 g = 0.69444444 ml.
        KonverterActivity cooking = open(COOKING);
        pick(ingredients(cooking), "Honey");
        assertNotNull(textView(ingredients(cooking), "1 g = 0.69444444 ml"));
        type(cooking, "Gram", "100");
        // 100 g × 0.69444444 = 69.444444 ml, shown to four decimals as 69.444 4; the kilogram row
        // is plain mass, 0.1.
        assertEquals("69.444 4", valueOf(cooking, "Millilitre"));
        assertEquals("0.1", valueOf(cooking, "Kilogram"));
        // C clears the old input first; 100 ml ÷ 0.69444444 = 144 g.
        type(cooking, "Millilitre", "C100");
        assertEquals("144", valueOf(cooking, "Gram"));

        // Another ingredient recomputes the last input with its own factor.
        pick(ingredients(cooking), "Wheat flour");
        // The new ingredient recomputes the last input, 100 ml, which the test polls until it
        // gives 55 g and so 0.055 kg.
        waitFor(() -> "55".equals(valueOf(cooking, "Gram")));
        assertEquals("0.055", valueOf(cooking, "Kilogram"));
    }

    @Test
    public void downloadSpeedTwoGiveTheThird() throws Exception {
        KonverterActivity speed = open(SPEED);
        // field taps the size field to give it the input, then presses the keys.
        field(speed, R.id.edit_razmer, "100");
        unit(speed, R.id.spinner_razmer, "Megabyte");
        field(speed, R.id.edit_speed, "8");
        unit(speed, R.id.spinner_speed, "Mbit/s");
        // 100 MB = 104 857 600 bytes at 1 000 000 bytes a second.
        assertEquals("104.857 6", text(speed, R.id.edit_times));
        unit(speed, R.id.spinner_times, "Minutes");
        // 104.8576 s ÷ 60 = 1.74763 min, shown as 1.747 6.
        assertEquals("1.747 6", text(speed, R.id.edit_times));
    }

    @Test
    public void moneyUpdateFromTheBankThenConvert() throws Exception {
        // The launcher's settings helper makes the shared settings file first, as at a real start.
        SettingsDb.getInstance(RuntimeEnvironment.getApplication());
        KonverterActivity money = open(MONEY);
        // update waits for the report dialog, closes it and returns its lines.
        List<String> report = update(money);
        // The report names each bank with its currency and what each added; here the dollar is
        // added at 90 roubles.
        assertTrue(report.toString(), report.contains("Центральный банк Российской Федерации [RUB]"));
        assertTrue(report.toString(), report.contains("USD: Currency added (90)"));

        pick(banks(money), "Центральный банк Российской Федерации [RUB]");
        type(money, "US dollar", "2");
        // With that bank picked, 2 USD × 90 = 180 roubles.
        assertEquals("180", valueOf(money, "Russian rouble"));
        assertEquals("1.84", valueOf(money, "Euro"));
    }

    @Test
    public void formulaReport() {
        // Each report entry is one string of fields split by |; the null entry gives no row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewOtchetActivity.class)
                .putExtra("otchet", new String[]{"Kilometre|x/1000|Metre|1234567|1234.567|1234.567|true", null,
                        "Mile|x/1609.344|Metre|1|0.0006|0.000621371|false"});
        ViewOtchetActivity report = Robolectric.buildActivity(ViewOtchetActivity.class, intent).setup().get();
        // Numbers are grouped in threes on both sides of the point, so 1234567 reads 1 234 567 and
        // 0.000621371 reads 0.000 621 371.
        assertEquals(List.of("Unit", "Formula", "X", "Value of X", "Answer", "Answer, not rounded",
                "Kilometre", "x/1000", "Metre", "1 234 567", "1 234.567", "1 234.567",
                "Mile", "x/1609.344", "Metre", "1", "0.000 6", "0.000 621 371", "Close"), texts(report.getWindow().getDecorView()));
        // the blue header reads clearly on its row
        TextView head = textView(report.getWindow().getDecorView(), "Unit");
        // The header row's background must be a ColorDrawable, because its colour is compared with
        // the header's text colour.
        int row = ((ColorDrawable) ((View) head.getParent()).getBackground()).getColor();
        // The contrast ratio between the text and the background must be above 4.
        assertTrue(ColorUtils.calculateContrast(head.getCurrentTextColor(), row) > 4);
        report.findViewById(R.id.mycancel).performClick();
        assertTrue(report.isFinishing());
    }

    // ---- rules ----

    @Test
    public void downloadSpeedPairsUnitsAndKeys() throws Exception {
        // Size and time give the speed, in bytes or in bits a second.
        KonverterActivity speed = open(SPEED);
        field(speed, R.id.edit_razmer, "1");
        unit(speed, R.id.spinner_razmer, "Gigabyte");
        field(speed, R.id.edit_times, "1");
        unit(speed, R.id.spinner_times, "Minutes");
        unit(speed, R.id.spinner_speed, "MB/s");
        // 1 GB = 1 073 741 824 bytes over 60 s is 17 895 697 bytes a second, and ÷ 1 048 576 that
        // gives 17.0667 MB/s.
        assertEquals("17.066 7", text(speed, R.id.edit_speed));
        unit(speed, R.id.spinner_speed, "Mbit/s");
        // The same rate in bits: 17 895 697 × 8 ÷ 1 000 000 = 143.1656, so a Mbit here is a
        // decimal million bits.
        assertEquals("143.165 6", text(speed, R.id.edit_speed));

        // Speed and time give the size; the keys reach the module by name, at its cursor.
        speed = open(SPEED);
        // Types 1 and 2, moves the cursor left and inserts 5 between them, giving 152.
        field(speed, R.id.edit_speed, "12<5");
        assertEquals("152", text(speed, R.id.edit_speed));
        // With the cursor after 5, D deletes it, > moves past 2, and 3 is appended, giving 123.
        press(speed, "D>3");
        assertEquals("123", text(speed, R.id.edit_speed));
        unit(speed, R.id.spinner_speed, "KB/s");
        field(speed, R.id.edit_times, "2");
        unit(speed, R.id.spinner_times, "Hours");
        unit(speed, R.id.spinner_razmer, "Megabyte");
        // 123 KB/s for 7 200 s.
        assertEquals("864.843 8", text(speed, R.id.edit_razmer));
        // C empties all three fields, not only the one holding the input.
        press(speed, "C");
        assertEquals(List.of("", "", ""), List.of(text(speed, R.id.edit_razmer), text(speed, R.id.edit_speed), text(speed, R.id.edit_times)));
    }

    @Test
    public void moneyFeedWithAMisprintOrAZeroRate() throws Exception {
        // The euro feed misprints a rate and quotes the yen at 0: the update goes on to the other
        // banks, and the yen is left out rather than stored as Infinity.
        server.misprints.put("ecb.europa.eu", Map.of("GBP", "n/a", "JPY", "0"));
        // misprints overrides the named currencies in that one bank's feed.
        KonverterActivity money = open(MONEY);
        List<String> report = update(money);
        // A later bank is still reported, which shows the update went on past the bad feed.
        assertTrue(report.toString(), report.contains("Latvijas Banka [EUR]"));
        pick(banks(money), "European Central Bank [EUR]");
        // Neither currency was stored for that bank, so no row shows it.
        assertNull(withText(list(money), "Japanese yen"));
        assertNull(withText(list(money), "Pound sterling"));

        // With the feed mended, the next update adds them.
        server.misprints.clear();
        report = update(money);
        // Once the feed is mended, the yen is reported as added with its rate of 0.00613333.
        assertTrue(report.toString(), report.stream().anyMatch(line -> line.startsWith("JPY: Currency added (0.00613333")));
        type(money, "Japanese yen", "2");
        // 2 × 0.00613333 = 0.0122667, shown as 0.012 3.
        assertEquals("0.012 3", valueOf(money, "Euro"));
    }

    @Test
    public void moneyReportsChangedRatesAndNothingNew() throws Exception {
        KonverterActivity money = open(MONEY);
        update(money);
        // Only the Bank of Russia sees the dollar at 100 roubles now.
        server.bankRates.put("cbr.ru", Map.of("RUB", 100.0));
        // The report shows that bank's old and new dollar rates.
        List<String> report = update(money);
        assertTrue(report.toString(), report.contains("USD: 90 → 100"));
        // The line right after the euro bank's name reports nothing new, since only one bank's
        // rates changed.
        assertTrue(report.toString(), report.indexOf("European Central Bank [EUR]") + 1 == report.indexOf("Nothing new on the server"));

        // The bank picked last is the one the converter opens with.
        pick(banks(money), "Центральный банк Российской Федерации [RUB]");
        // The reopened converter uses the bank picked above, so 2 USD × 100 = 200 roubles.
        money = open(MONEY);
        type(money, "US dollar", "2");
        assertEquals("200", valueOf(money, "Russian rouble"));
    }

    @Test
    public void moneyWithoutServerOrNetwork() throws Exception {
        KonverterActivity money = open(MONEY);
        // The stand-in stops answering at its address.
        StandInServer down = server;
        // The new server starts before the old one stops, so stop() after the test has a running
        // server; the property then holds the stopped server's address, and every request fails.
        server = StandInServer.start();
        down.stop();
        System.setProperty(StandInServer.PROPERTY, down.address());
        List<String> report = update(money);
        // All nine entries report the server error, and with no bank stored the spinner is absent.
        assertEquals(report.toString(), 9, Collections.frequency(report, "Error: the server is probably not answering, try again later"));
        assertNull("no bank to pick", banks(money));

        // With no active network, the next update reports no connection nine times.
        shadowOf((ConnectivityManager) money.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        report = update(money);
        assertEquals(report.toString(), 9, Collections.frequency(report, "No internet connection"));
    }

    // ---- helpers ----

    @Before
    public void fresh() throws Exception {
        // Uses OldMainTest's reset so the singletons are rebuilt on this test's application.
        OldMainTest.dropDatabases();
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; the modules work on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 20 s of real time, twice OldMainTest's deadline.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static KonverterActivity open(int converter) {
        // Goes straight to the converter by its id, without the menu and the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KonverterActivity.class).putExtra("napravlenie", converter);
        KonverterActivity activity = Robolectric.buildActivity(KonverterActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ListView list(KonverterActivity activity) {
        return layout(activity.findViewById(R.id.konverter_listview));
    }

    /** The cooking module's ingredient spinner, the list's header. */
    private static Spinner ingredients(KonverterActivity activity) {
        // The header is the list's first child once layout has built it.
        return (Spinner) list(activity).getChildAt(0);
    }

    /** The money module's bank spinner, under the update button in the list's header; null with no banks. */
    private static Spinner banks(KonverterActivity activity) {
        // When the header row has no second child, getChildAt gives null and so does this method.
        return (Spinner) ((ViewGroup) list(activity).getChildAt(0)).getChildAt(1);
    }

    /** Picks the spinner's item that shows the text, as a tap in its list would. */
    private static void pick(Spinner spinner, String text) throws InterruptedException {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Passing no view to reuse makes the adapter build a new item, which layout measures
            // on its own since it has no parent.
            View item = spinner.getAdapter().getView(i, null, spinner);
            if (textView(layout(item), text) != null) {
                // The idle after setSelection lets the selection take effect on the main looper
                // before the test goes on.
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Taps the unit's row and types on the converter's own keyboard, then waits for the result.
     */
    private static void type(KonverterActivity activity, String unit, String keys) throws InterruptedException {
        View row = withText(list(activity), unit);
        assertNotNull(unit, row);
        row.performClick();
        idle();
        press(activity, keys);
        // Same wait as in OldMainTest.type: activity.ct is null or its thread has ended.
        waitFor(() -> activity.ct == null || !activity.ct.thread.isAlive());
        idle();
    }

    /** Presses the converter's keys: C clears, D deletes, < and > move the cursor. */
    private static void press(KonverterActivity activity, String keys) {
        View keyboard = activity.findViewById(R.id.konverter_keyboard);
        for (char key : keys.toCharArray()) {
            View button = key == 'C' ? keyboard.findViewById(R.id.keyboard_clear)
                    : key == 'D' ? keyboard.findViewById(R.id.keyboard_backspace)
                    : withText(keyboard, String.valueOf(key));
            assertNotNull("key " + key, button);
            button.performClick();
        }
        // One idle after all the keys lets the posted updates show.
        idle();
    }

    /** The value shown in the row of the unit. */
    private static String valueOf(KonverterActivity activity, String unit) {
        View row = withText(list(activity), unit);
        return ((TextView) row.findViewById(R.id.edit)).getText().toString();
    }

    /** Taps a field of the download speed module and types on the keyboard. */
    private static void field(KonverterActivity activity, int id, String keys) {
        View field = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0);
        // A down and an up at (1, 1) are dispatched as a real tap, so the field's own touch
        // handling gives it the input.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(up);
        idle();
        press(activity, keys);
    }

    private static void unit(KonverterActivity activity, int spinner, String text) throws InterruptedException {
        pick((Spinner) activity.findViewById(spinner), text);
    }

    /** A download speed field's text without the cursor mark. */
    private static String text(KonverterActivity activity, int id) {
        // The field shows its cursor as | inside the text; removing it leaves only the value.
        return ((TextView) activity.findViewById(id)).getText().toString().replace("|", "");
    }

    /** Taps the money module's update button, waits for the report and closes it; returns its lines. */
    private static List<String> update(KonverterActivity money) throws InterruptedException {
        // The update button is the first child of the header's first child.
        View button = ((ViewGroup) ((ViewGroup) list(money).getChildAt(0)).getChildAt(0)).getChildAt(0);
        button.performClick();
        // The update runs behind a progress dialog; the wait ends only once the report dialog is
        // showing.
        waitFor(() -> report() != null);
        AlertDialog report = report();
        ListView lines = findList(report.getWindow().getDecorView());
        List<String> result = new ArrayList<>();
        // Lines are read through the adapter, so rows that were never laid out still count; each
        // item can add several texts.
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            result.addAll(texts(lines.getAdapter().getView(i, null, lines)));
        }
        // The positive button closes the report, so the next update's report becomes the latest
        // dialog.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return result;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown update report (not the progress dialog), or null. */
    private static AlertDialog report() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is a subclass of AlertDialog, so it must be excluded on its own.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Lays the view out (and its children) as a frame would. */
    private static <V extends View> V layout(V view) {
        idle();
        // A view with no parent, such as a spinner item, is measured alone; an attached view lays
        // out its whole window at 480 by 2400 px.
        View root = view.getParent() == null ? view : view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        return view;
    }

    /** The first shown text view under root showing the given text, or null. */
    private static TextView textView(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // An exact match, so "Euro" does not find "European Central Bank [EUR]".
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = textView(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view a tap on that text reaches: the nearest clickable one holding it. */
    private static View withText(View root, String text) {
        View view = textView(root, text);
        // Climbs to the nearest clickable ancestor, never past root, as OldMainTest.withText does.
        while (view != null && !view.isClickable() && view.getParent() instanceof View && view != root) {
            view = (View) view.getParent();
        }
        return view;
    }
}
