/*
 * Drives the money converter against StandInServer, which answers the rate update with the rates
 * put in its maps. The update service is started from the screen's menu or hint and run in the
 * test, and its broadcasts are delivered by idling the main looper. Each test then converts
 * through the screen's keyboard and reads the target row. The checks are that a failed update
 * keeps the stored rates, a misprinted feed still stores the rest, and a new bank order changes
 * which rate wins. The h1400dp qualifier keeps more rows laid out, since row only looks at
 * children on screen.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.konverter.database.MoneyDatabase;
import com.lordeza.konverter.server.StandInServer;
import com.lordeza.konverter.services.ServiceMoneyUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/**
 * Rate updates from the bank feeds (served by the stand-in on 127.0.0.1), converting
 * money at the stored rates, and the bank order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class MoneyTest {

    /**
     * Started fresh for each test and stopped after it, though a test may stop it earlier.
     */
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The app's databases are process-wide singletons, so rates of an earlier test are dropped.
        SQLiteDatabase db = MoneyDatabase.getInstance(RuntimeEnvironment.getApplication()).openDatabase("test");
        // Only the rows are deleted, and the tables stay for the app to reuse.
        for (String table : new String[]{"banks", "currency", "charcodes"}) db.delete(table, null, null);
        // The database is closed under the same tag it was opened with.
        MoneyDatabase.getInstance(RuntimeEnvironment.getApplication()).closeDatabase("test");
        server = StandInServer.start();
        // The rates are per US dollar: 2 USD at 90 gives the 180 roubles the tests expect.
        server.rates.put("RUB", 90.0);
        server.rates.put("EUR", 0.8);
    }

    @After
    public void stopServer() {
        // Runs even when a test failed, so no server outlives its test.
        server.stop();
    }

    @Test
    public void updateFromMenuThenConvert() {
        ActivityCalculateMoney money = open();
        // No rates are stored yet, so the screen shows its hint.
        assertEquals(View.VISIBLE, money.findViewById(R.id.hint).getVisibility());

        pickMenu(money, R.string.action_update_course);
        runUpdate(money);
        // The progress panel is gone and the units the update stored are listed.
        assertEquals(View.GONE, money.findViewById(R.id.info_update).getVisibility());
        assertEquals(View.GONE, money.findViewById(R.id.hint).getVisibility());

        // 2 × 90 = 180.
        assertEquals("180", convert(money, "USD", "2", "RUB"));

        // An update that reaches no bank keeps the stored rates.
        String address = server.address();
        // The address is kept before the stop, so the next update is aimed at a server that no
        // longer answers.
        server.stop();
        System.setProperty(StandInServer.PROPERTY, address);
        pickMenu(money, R.string.action_update_course);
        runUpdate(money);
        // Still 180: the failed update left the stored rates in place.
        assertEquals("180", convert(money, "USD", "2", "RUB"));
    }

    @Test
    public void resortBanksThenConvert() {
        // The European Central Bank sees the dollar at 100 roubles, the Bank of Russia at 90.
        server.bankRates.put("ecb.europa.eu", Map.of("RUB", 100.0));
        ActivityCalculateMoney money = open();
        pickMenu(money, R.string.action_update_course);
        runUpdate(money);
        // Before re-sorting, the bank first in the order supplies 90, so 2 USD is still 180.
        assertEquals("180", convert(money, "USD", "2", "RUB"));

        // pickMenu returns the request intent, which is used later to deliver the result back.
        Intent request = pickMenu(money, R.string.action_sort_bank);
        ActivityMoneyBankSort sort = Robolectric.buildActivity(ActivityMoneyBankSort.class, request).setup().get();
        ListView list = sort.findViewById(R.id.listview);
        // Laying out first gives the rows and the drag handle their positions.
        layout(list);
        View row = list.getChildAt(1), handle = row.findViewById(R.id.drag);
        assertEquals("European Central Bank", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Coordinates are in the list's frame, so the row offset is added to the handle offset to
        // reach the handle's centre.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + handle.getTop() + handle.getHeight() / 2f);
        // Moving to 2 px below row 0's top drops the dragged row into first place.
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(0).getTop() + 2);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(0).getTop() + 2);

        // Saving finishes the sort screen with a result. Robolectric does not pass that result
        // back by itself, so it is handed to the money screen with receiveResult.
        sort.findViewById(R.id.toolbar_save).performClick();
        waitFor(sort::isFinishing);
        ShadowActivity done = shadowOf(sort);
        shadowOf(money).receiveResult(request, done.getResultCode(), done.getResultIntent());
        // With the bank that sees 100 now first, 2 × 100 = 200.
        assertEquals("200", convert(money, "USD", "2", "RUB"));
    }

    @Test
    public void badNumbersInFeedsDoNotStopTheUpdate() {
        // A misprint in an element's text (Kyrgyz feed) and in an attribute (the euro feed).
        server.misprints.put("nbkr.kg", Map.of("USD", "89,4,1"));
        server.misprints.put("ecb.europa.eu", Map.of("GBP", "0..8"));
        ActivityCalculateMoney money = open();
        pickMenu(money, R.string.action_update_course);
        runUpdate(money);

        assertEquals(View.GONE, money.findViewById(R.id.hint).getVisibility());
        // The misprinted values do not stop the update: the hint hides and the rouble rate still
        // gives 180.
        assertEquals("180", convert(money, "USD", "2", "RUB"));
    }

    @Test
    public void withoutNetworkTheUpdateEndsAndTheHintStays() {
        ActivityCalculateMoney money = open();
        // With no active network info, the screen finds no connection.
        shadowOf((ConnectivityManager) money.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Tapping the hint starts the update, without going through the menu.
        money.findViewById(R.id.hint).performClick();
        runUpdate(money);

        assertEquals(View.GONE, money.findViewById(R.id.info_update).getVisibility());
        // Nothing was stored, so the hint stays.
        assertEquals(View.VISIBLE, money.findViewById(R.id.hint).getVisibility());
    }

    // ---- helpers ----

    /** The money converter, as the categories screen opens it. */
    private static ActivityCalculateMoney open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCalculateMoney.class).putExtra("category_id", 42);
        ActivityCalculateMoney money = Robolectric.buildActivity(ActivityCalculateMoney.class, intent).setup().get();
        // Idling lets work posted during setup run before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return money;
    }

    /** Opens the converter's menu and taps the entry titled titleRes; returns the screen it starts. */
    private static Intent pickMenu(Activity screen, int titleRes) {
        screen.findViewById(R.id.toolbar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String title = screen.getString(titleRes);
        // Only laid-out menu children are searched, matched by the text of their title view.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(((TextView) menu.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                // There is no break, so every child with that title is clicked.
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the entry started a service or nothing at all, as the update entry does.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Runs the update service the screen started; its broadcasts then wait on the main looper. */
    private static void runUpdate(Activity screen) {
        // Robolectric does not run a started service, so the test takes the intent the screen sent
        // and asserts it names the update service.
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(ServiceMoneyUpdate.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so the update has finished when it
        // returns.
        Robolectric.buildIntentService(ServiceMoneyUpdate.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of code, types amount on the keyboard, returns what the row of to shows. */
    private static String convert(ActivityCalculateMoney money, String code, String amount, String to) {
        ListView list = money.findViewById(R.id.listview);
        // A fresh layout makes the row of code one of the list's children.
        layout(list);
        row(list, code).performClick();
        for (char key : amount.toCharArray()) press(money.findViewById(R.id.keyboard_block), String.valueOf(key));
        // Polls until the target row shows text, laying out again each round because the value
        // comes from a background conversion.
        waitFor(() -> {
            layout(list);
            return value(row(list, to)).length() > 0;
        });
        // Group spaces are dropped, so "1 000" compares as "1000".
        return value(row(list, to)).replace(" ", "");
    }

    /** The shown row whose abbreviation is code. */
    private static View row(ListView list, String code) {
        // Only rows now laid out are searched, so null comes back when code is off screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView abbr = list.getChildAt(i).findViewById(R.id.abbr);
            if (abbr != null && abbr.getText().toString().equals(code)) return list.getChildAt(i);
        }
        return null;
    }

    /** The row's value field: the adapter gives it the row's id (the unit id). */
    private static String value(View row) {
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == row.getId()) return ((TextView) group.getChildAt(i)).getText().toString();
        }
        // Empty when no child has the row's id.
        return "";
    }

    /**
     * Depth-first search that stops at the first matching button whose performClick reports a
     * handled click.
     */
    private static boolean press(View view, String key) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(key)) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), key)) return true;
            }
        }
        return false;
    }

    /** Idles the main looper until done holds, for at most ten seconds (background tasks run on real threads). */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        // 1000 rounds of about 10 ms make the ten seconds, and the final assert fails the test if
        // done never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Measures and lays the list out again at its current size, so its children match the adapter
     * after its data changed.
     */
    private static void layout(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with down time and event time both now and no meta state; it is
        // recycled after dispatch, as obtained events should be.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
