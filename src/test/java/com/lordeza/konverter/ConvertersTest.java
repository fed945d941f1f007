/*
 * Drives the built-in converters end to end under Robolectric. Each test starts from
 * ActivityMainMenu and reaches the categories, favourites, settings or calculator screen by
 * clicking a view, then building the activity from the intent the previous screen started. It then
 * checks lists, shown values and started intents. The helpers at the end carry that chain: start
 * and openConverter move between screens, while cell, select and shown scroll a row into view
 * before reading or clicking it. The helper type presses keys and waits on toolbar_refresh until a
 * background conversion ends. A last group runs CalcListener and Calc3 directly, without any
 * screen.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.CalcListener;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Built-in converters: browse, search, convert, favourites, recent row, start screen. */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    // unit ids of components/UnitCatalog
    static final int LENGTH = 1, TEMPERATURE = 17;
    /**
     * The calculator list gives each unit row the unit id as its view id, which is how shown and
     * select find a row.
     */
    static final int CM = 3, M = 4, KM = 5, INCH = 6, CENTIINCH = 40, US_SURVEY_FOOT = 44, CELSIUS = 329, FAHRENHEIT = 330, KELVIN = 331;

    /**
     * Runs before every test, so favourites, the recent row and the start-screen choice saved by
     * one test cannot change the counts and intents another test expects.
     */
    @Before
    public void freshSettings() {
        OldMainTest.dropDatabases();
    }

    // ---- jobs, from the main menu ----

    @Test
    public void browseOpensConverterFromCatalogue() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ActivityCategories categories = start(menu, R.id.menu_categories, ActivityCategories.class);

        // the three catalogue blocks 1, 2, 4: converters, cooking, clothes, sorted by name
        ConverterItem[] items = categories.adapter.items;
        // The count and the first name pin the catalogue's contents and order, so adding or
        // renaming a converter changes both.
        assertEquals(46, items.length);
        assertEquals(categories.getString(R.string.uskorenie), items[0].name);
        // cell scrolls until the length converter's cell is laid out, so the click below hits a
        // real view.
        View length = cell(categories, LENGTH);
        assertEquals(categories.getString(R.string.dlina), ((TextView) length.findViewById(R.id.name)).getText().toString());

        length.performClick();
        // Under Robolectric the click only records an intent, so the calculator is built from that
        // intent and its extras reach onCreate as they would on a device.
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(ActivityCalculate.class.getName(), intent.getComponent().getClassName());
        ActivityCalculate calculate = Robolectric.buildActivity(ActivityCalculate.class, intent).setup().get();
        assertFalse(calculate.isFinishing());
        assertEquals(calculate.getString(R.string.dlina), ((TextView) calculate.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(56, calculate.sAdapter.getCount()); // every length unit
    }

    @Test
    public void searchFiltersCatalogueAndBackClosesIt() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ActivityCategories categories = start(menu, R.id.menu_categories, ActivityCategories.class);
        int allRows = categories.adapter.getCount();
        EditText edit = categories.findViewById(R.id.toolbar_edit);

        // The search button shows the edit field, but filtering runs only once the main looper
        // executes the pending work, hence idle after setText.
        categories.findViewById(R.id.toolbar_search).performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("kilometre");
        idle();
        // one converter a row, each naming the units that matched
        assertEquals(7, categories.adapter.getCount());
        View length = cell(categories, LENGTH);
        // The units column names only the matched unit with its abbreviation, not every length
        // unit.
        assertEquals("Kilometre (km)", ((TextView) length.findViewById(R.id.units)).getText().toString());

        // The first Back closes the search and restores the full list of allRows, and only a
        // second Back finishes the screen.
        categories.onBackPressed();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(allRows, categories.adapter.getCount());
        assertFalse(categories.isFinishing());
        categories.onBackPressed();
        assertTrue(categories.isFinishing());
    }

    @Test
    public void convertFillsEveryOtherUnit() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        // openConverter goes through a new categories screen on each call, so every call builds a
        // fresh calculator.
        ActivityCalculate length = openConverter(menu, LENGTH);
        // select scrolls to the kilometre row and clicks it, making it the input unit and opening
        // the keyboard.
        select(length, KM);
        type(length, "1");
        // 1 km is 1 000 m, with the thousands grouped by a space.
        assertEquals("1 000", shown(length, M));
        assertEquals("39 370.078 7", shown(length, INCH)); // 4 digits, the precision of SettingsDb
        // 1 000 m divided by the survey foot of 1200/3937 m gives 3 280.833 33…, cut to four
        // decimals.
        assertEquals("3 280.833 3", shown(length, US_SURVEY_FOOT));
        assertEquals("3 937 007.874", shown(length, CENTIINCH)); // 0.254 mm each

        // a lone "-" is no number: nothing crashes, and the next key makes it one
        length.findViewById(R.id.keyboard_clear).performClick();
        // After the clear, the input is the lone sign, and type still waits for the refresh view
        // to hide, so a conversion that never ended would time out here.
        type(length, "-");
        assertFalse(length.isFinishing());
        type(length, "5");
        // -5 km gives -5 000 m.
        assertEquals("-5 000", shown(length, M));
        assertEquals("-500 000", shown(length, CM)); // no space after the sign

        ActivityCalculate temperature = openConverter(menu, TEMPERATURE);
        select(temperature, CELSIUS);
        type(temperature, "100");
        // 100 °C × 1.8 + 32 = 212 °F and 100 + 273.15 = 373.15 K, and a whole result shows no
        // decimal point.
        assertEquals("212", shown(temperature, FAHRENHEIT));
        assertEquals("373.15", shown(temperature, KELVIN));
    }

    @Test
    public void favouriteToggledInCalculatorListedInFavourites() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ActivityFavorites empty = start(menu, R.id.menu_favorites, ActivityFavorites.class);
        // With nothing saved, the favourites screen shows its hint view.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.hint).getVisibility());

        ActivityCalculate temperature = openConverter(menu, TEMPERATURE);
        // menuItem taps the favourite entry of the calculator's popup menu, and the toast tells
        // whether it was added or removed.
        menuItem(temperature, R.string.action_favorite);
        assertEquals(temperature.getString(R.string.calculate_favorites_add), ShadowToast.getTextOfLatestToast());

        // A new favourites screen is built so the saved list is read afresh, not taken from the
        // empty screen built earlier.
        ActivityFavorites favorites = start(menu, R.id.menu_favorites, ActivityFavorites.class);
        assertEquals(View.GONE, favorites.findViewById(R.id.hint).getVisibility());
        assertEquals(1, favorites.adapter.items.length);
        cell(favorites, TEMPERATURE).performClick();
        Intent intent = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ActivityCalculate.class.getName(), intent.getComponent().getClassName());
        // The extra category_id carries the converter id the calculator opens.
        assertEquals(TEMPERATURE, intent.getIntExtra("category_id", -1));

        // a second toggle takes it off the list
        menuItem(temperature, R.string.action_favorite);
        // The same calculator is toggled again, and the toast now carries the removal string.
        assertEquals(temperature.getString(R.string.calculate_favorites_dell), ShadowToast.getTextOfLatestToast());
        assertEquals(0, start(menu, R.id.menu_favorites, ActivityFavorites.class).adapter.items.length);
    }

    @Test
    public void recentRowShowsLastOpenedAndReopens() {
        // The controller is kept so the same menu can be paused and resumed after the converters
        // are opened.
        ActivityController<ActivityMainMenu> controller = Robolectric.buildActivity(ActivityMainMenu.class).setup();
        ActivityMainMenu menu = controller.get();
        LinearLayout recent = menu.findViewById(R.id.container_last);
        // With no converter opened yet, the recent row stays hidden.
        assertEquals(View.GONE, recent.getVisibility());

        openConverter(menu, LENGTH);
        openConverter(menu, TEMPERATURE);
        // The row is checked only after a pause and resume of the menu, as when the user comes
        // back to it from a calculator.
        controller.pause().resume();
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(2, recent.getChildCount());
        // Newest first: temperature, opened last, is child 0.
        assertEquals(menu.getString(R.string.temperatura), ((TextView) recent.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(menu.getString(R.string.dlina), ((TextView) recent.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // Clicking an entry starts the calculator for that converter, here length at index 1.
        recent.getChildAt(1).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityCalculate.class.getName(), intent.getComponent().getClassName());
        assertEquals(LENGTH, intent.getIntExtra("category_id", -1));
    }

    @Test
    public void startScreenSettingOpensLastConverter() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        openConverter(menu, TEMPERATURE);
        ActivitySettings settings = start(menu, R.id.toolbar_setting, ActivitySettings.class);
        settings.findViewById(4).performClick(); // "at start open"
        // idle lets the choice dialog show, so ShadowDialog can return it.
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(1), 1, 1); // the last converter
        idle();

        // A fresh main menu reads the saved choice during setup and at once starts the calculator
        // for the converter opened last, temperature.
        ActivityMainMenu next = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        Intent intent = shadowOf(next).getNextStartedActivity();
        assertEquals(ActivityCalculate.class.getName(), intent.getComponent().getClassName());
        assertEquals(TEMPERATURE, intent.getIntExtra("category_id", -1));
    }

    // ---- the rules these rest on ----

    @Test
    public void calcTaskFollowsChainsBothWaysAtPrecision() {
        // Fahrenheit links to Celsius; Kelvin and Rankine link to Celsius: one step back, then forward
        UnitItem[] temperature = UnitItem.loadUnits(RuntimeEnvironment.getApplication(), TEMPERATURE);
        // includeSelected is false here, so the Fahrenheit text is not rewritten. -40 is where the
        // Fahrenheit and Celsius scales meet, and Kelvin is -40 + 273.15 = 233.15.
        calculate(temperature, FAHRENHEIT, "-40", 4, false);
        assertEquals("-40", UnitItem.findById(CELSIUS, temperature).query);
        assertEquals("233.15", UnitItem.findById(KELVIN, temperature).query);
        assertEquals("419.67", UnitItem.findById(333, temperature).query);
        assertEquals("-40", UnitItem.findById(FAHRENHEIT, temperature).query); // left as typed

        // precision 2; tiny values keep their first digit; both parts grouped by three
        UnitItem[] length = UnitItem.loadUnits(RuntimeEnvironment.getApplication(), LENGTH);
        UnitItem.findById(CM, length).visible = false;
        // With includeSelected true, the input unit's own text is rewritten in the output format,
        // so inch shows "1".
        calculate(length, INCH, "1", 2, true);
        assertEquals("1", UnitItem.findById(INCH, length).query);
        // 1 inch = 0.0254 m, rounded to two decimals: 0.03.
        assertEquals("0.03", UnitItem.findById(M, length).query);
        // 0.000 025 4 km would round to zero at two decimals, so digits run on to the first
        // significant one.
        assertEquals("0.000 03", UnitItem.findById(KM, length).query);
        assertEquals("25 400", UnitItem.findById(1, length).query); // micrometres, through hidden cm
        assertEquals("", UnitItem.findById(CM, length).query);      // hidden units get no text
    }

    @Test
    public void calc3PrecedenceSignsAndErrors() {
        Calc3 calc = new Calc3();
        assertEquals(14.0, calc.calculate("2+3*4"), 0);
        // Subtraction runs left to right: (8-3)-2 = 3.
        assertEquals(3.0, calc.calculate("8-3-2"), 0);
        // Powers also group to the left: (2^3)^2 = 64, where grouping to the right would give 512.
        assertEquals(64.0, calc.calculate("2^3^2"), 0);
        // A minus straight after an operator or an opening bracket is read as a sign, not a
        // subtraction.
        assertEquals(5.0, calc.calculate("3-(-2)"), 0);
        assertEquals(-1.0, calc.calculate("(2)-3"), 0);
        // Exponent notation is accepted inside brackets.
        assertEquals(2.0E-5, calc.calculate("(1.0E-5)*2"), 0);
        // This has the shape of a Celsius-to-Fahrenheit formula, and the 1e-9 tolerance allows for
        // 1.8 not being exact in binary.
        assertEquals(212.0, calc.calculate("(100)*1.8+32"), 1e-9);
        // error is read after the last valid call and must still be false.
        assertFalse(calc.error);
        // The same Calc3 is reused, so the flag is read right after each bad input: a bracketed
        // lone sign, a trailing operator, empty text and a division by zero. The message names the
        // input that failed.
        for (String bad : new String[]{"(-)*1000", "2+", "", "1/0"}) {
            calc.calculate(bad);
            assertTrue(bad, calc.error);
        }
    }

    @Test
    public void keyboardEditsTheSelectedValue() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ActivityCalculate length = openConverter(menu, LENGTH);
        select(length, KM);
        type(length, ".5"); // a leading "." becomes "0."
        assertEquals("0.5", length.sAdapter.selectedItem.query);
        // 0.5 km is 500 m.
        assertEquals("500", shown(length, M));

        // Cursor left moves the insertion point before the 5.
        length.findViewById(R.id.keyboard_cursorleft).performClick();
        type(length, "2"); // inserted at the cursor
        assertEquals("0.25", length.sAdapter.selectedItem.query);
        // 0.25 km is 250 m.
        assertEquals("250", shown(length, M));

        // Cursor right returns to the end, and four backspaces remove the four characters of 0.25.
        length.findViewById(R.id.keyboard_cursorright).performClick();
        for (int i = 0; i < 4; i++) length.findViewById(R.id.keyboard_backspace).performClick();
        // The backspaces are clicked without type, so the wait for the last conversion is done
        // here.
        await(() -> length.findViewById(R.id.toolbar_refresh).getVisibility() == View.GONE);
        assertEquals(null, length.sAdapter.selectedItem.query); // emptied: every value cleared
        assertEquals("", shown(length, M));

        // Back first hides the keyboard, then leaves
        length.onBackPressed();
        idle();
        assertFalse(length.isFinishing());
        // The first Back only hid the keyboard block.
        assertEquals(View.GONE, length.findViewById(R.id.keyboard_block).getVisibility());
        length.onBackPressed();
        assertTrue(length.isFinishing());
    }

    @Test
    public void searchTermsClearAndEmptyClear() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ActivityCategories categories = start(menu, R.id.menu_categories, ActivityCategories.class);
        EditText edit = categories.findViewById(R.id.toolbar_edit);
        categories.findViewById(R.id.toolbar_search).performClick();

        // every term must match one line (a name or one unit); separators split terms
        edit.setText("metr-kilo");
        idle();
        assertEquals(12, categories.adapter.getCount());
        assertNotNull(cell(categories, LENGTH));                   // its unit Kilometre
        edit.setText("metr kilo length");                          // "Length" is a name, not a unit
        idle();
        assertEquals(1, categories.adapter.getCount());
        // rows holds arrays of cells, and get(0)[0] is the first cell of the only row.
        assertEquals(3, categories.adapter.rows.get(0)[0].id);      // its unit Wavelength in kilometres
        edit.setText("women");                                     // clothes: searched down the tree
        idle();
        assertEquals(1, categories.adapter.getCount());
        // The search reaches converters below the clothes block, which is how converter 70 is
        // found.
        assertEquals(70, categories.adapter.rows.get(0)[0].id);
        edit.setText("   ");                                       // blank is no query
        idle();
        // Whitespace-only text sets no query at all, leaving the adapter's query null rather than
        // an empty string.
        assertEquals(null, categories.adapter.query);

        edit.setText("temp");
        categories.findViewById(R.id.toolbar_clear).performClick(); // clears, stays open
        assertEquals("", edit.getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        categories.findViewById(R.id.toolbar_clear).performClick(); // empty: closes
        assertEquals(View.GONE, edit.getVisibility());
        // Closing the search with the clear button leaves the screen open.
        assertFalse(categories.isFinishing());
    }

    // ---- helpers ----

    static void idle() {
        // Runs the tasks posted to the main looper that are due now, such as list refreshes and
        // dialog shows, which would otherwise wait behind the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    static void await(BooleanSupplier condition) {
        // The deadline is ten seconds away, and once it passes the loop fails with "timed out"
        // instead of hanging the build.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling delivers results that worker threads posted, and the short sleep gives those
            // threads time to post.
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the view and starts the activity it asked for. */
    static <T extends Activity> T start(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the intent, as a real
        // start would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Main menu, categories, a tap on the converter's cell. */
    static ActivityCalculate openConverter(ActivityMainMenu menu, int id) {
        ActivityCategories categories = start(menu, R.id.menu_categories, ActivityCategories.class);
        cell(categories, id).performClick();
        Intent intent = shadowOf(categories).getNextStartedActivity();
        // The calculator is built from the intent whatever class it names, because the class is
        // checked only by the browse and favourites tests.
        return Robolectric.buildActivity(ActivityCalculate.class, intent).setup().get();
    }

    /** The cell of a category list (categories or favourites) showing converter id, scrolled into view. */
    static View cell(Activity activity, int id) {
        // Favourites and categories keep their lists under different ids, and any other activity
        // is read as the categories screen.
        ListView list = activity.findViewById(activity instanceof ActivityFavorites ? R.id.listview : R.id.list_categories);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            Object item = list.getAdapter().getItem(row);
            // Adapter items that are not arrays of converters are skipped, and so are null slots
            // in a row.
            if (!(item instanceof ConverterItem[])) continue;
            for (ConverterItem converter : (ConverterItem[]) item) {
                if (converter != null && converter.id == id) {
                    // setSelection scrolls the row into the visible window, and idle lays it out
                    // so its child views exist.
                    list.setSelection(row);
                    idle();
                    for (int i = 0; i < list.getChildCount(); i++) {
                        // Child indexes count from the first visible row, not from adapter
                        // position 0, so a cell is matched by the ConverterItem in its tag.
                        if (!(list.getChildAt(i) instanceof ViewGroup)) continue;
                        ViewGroup cells = (ViewGroup) list.getChildAt(i);
                        for (int c = 0; c < cells.getChildCount(); c++) {
                            Object tag = cells.getChildAt(c).getTag();
                            if (tag instanceof ConverterItem && ((ConverterItem) tag).id == id) return cells.getChildAt(c);
                        }
                    }
                }
            }
        }
        // Reached when no row holds the id, or when its cell is still not laid out after
        // scrolling.
        throw new AssertionError("no cell for converter " + id);
    }

    /** Scrolls the unit's row into view and returns the value it shows. */
    static String shown(ActivityCalculate calculate, int unitId) {
        ListView list = calculate.findViewById(R.id.listview);
        for (int i = 0; i < calculate.sAdapter.getCount(); i++) {
            // setSelection counts header views, so the adapter index is shifted by the header
            // count.
            if (((UnitItem) calculate.sAdapter.getItem(i)).unitId == unitId) list.setSelection(i + list.getHeaderViewsCount());
        }
        idle();
        // The row view has the unit id as its id, and its second child holds the formatted value.
        ViewGroup row = list.findViewById(unitId);
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    /**
     * Scrolls like shown, but clicks the unit's row to make it the input unit. The keyboard must
     * then be visible, which later type calls rely on.
     */
    static void select(ActivityCalculate calculate, int unitId) {
        ListView list = calculate.findViewById(R.id.listview);
        for (int i = 0; i < calculate.sAdapter.getCount(); i++) {
            if (((UnitItem) calculate.sAdapter.getItem(i)).unitId == unitId) list.setSelection(i + list.getHeaderViewsCount());
        }
        idle();
        list.findViewById(unitId).performClick();
        idle();
        assertEquals(View.VISIBLE, calculate.findViewById(R.id.keyboard_block).getVisibility());
    }

    /** Presses the keys of the app's keyboard and waits for the conversion to finish. */
    static void type(ActivityCalculate calculate, String keys) {
        ViewGroup keyboard = calculate.findViewById(R.id.keyboard_block);
        for (char key : keys.toCharArray()) {
            // Keys are found by their label, so each character of keys must be a label on the
            // keyboard, such as a digit, "." or "-".
            Button button = key(keyboard, String.valueOf(key));
            assertNotNull("key " + key, button);
            button.performClick();
            // Waiting after every key keeps each press from running ahead of the previous
            // conversion.
            await(() -> calculate.findViewById(R.id.toolbar_refresh).getVisibility() == View.GONE);
        }
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals text, returning null when
     * none matches.
     */
    static Button key(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the calculator's menu and taps the item with this title. */
    static void menuItem(ActivityCalculate calculate, int titleRes) {
        calculate.findViewById(R.id.toolbar_menu).performClick();
        idle();
        // The popup is read through the application's shadow, which records the latest popup
        // window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by toString with the title string, so the adapter's items must
            // render as their titles.
            if (items.getItemAtPosition(i).toString().equals(calculate.getString(titleRes))) {
                // The click uses the item's child view, which exists only if every item is laid
                // out.
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Fails when no item carries the title.
        throw new AssertionError("no menu item " + calculate.getString(titleRes));
    }

    /** Runs the converter's calculation as ActivityCalculate does and waits for it. */
    static void calculate(UnitItem[] units, int unitId, String value, int precision, boolean includeSelected) {
        // setQuery gives the starting unit the text the listener converts from.
        UnitItem.findById(unitId, units).setQuery(value);
        // A one-element array is used because a local captured by the anonymous class must be
        // effectively final.
        boolean[] finished = {false};
        new CalcListener(precision, units, null, new CalcListener.LoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFinished(int id) {
                finished[0] = true;
            }
        }).selectUnit(unitId, includeSelected);
        // await keeps idling the main looper, so a finish reported through it is delivered.
        await(() -> finished[0]);
    }
}
