/*
 * Exercises cooking, the formula (combo) calculators, clothing size tables, number systems, dBm
 * and simple mode. The first group runs whole jobs reached by tapping through the main menu; the
 * second checks single rules on activities opened directly with a category_id extra. Conversions
 * finish on background tasks, so waitFor polls for a result, idling the main looper and sleeping
 * in 10 ms steps for up to 20 s. All input goes through the app's own keyboard, whose buttons are
 * found by their labels. Results are read from the second child of a list row whose view id is the
 * unit id, and the tall screen qualifier makes every row a laid-out child that can be found.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordeza.konverter.components.UnitCatalog;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Cooking, formula calculators, clothing size tables, number systems and dBm, simple mode.
 * A tall screen lets every unit row of a converter be laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class SpecialCalculatorsTest {

    // ---- jobs, each reached from the main menu ----

    @Test
    public void cookingCupOfWaterInGramsWithSearchAndListSortedByUse() throws Exception {
        // Category 43 is the cooking converter; picking water here is stored, which is what moves
        // it to the top of the list checked at the end.
        Activity categories = fromMenu(R.id.menu_categories);
        Activity cooking = openCell(categories, 43);
        Spinner ingredients = cooking.findViewById(R.id.spinner);
        String water = cooking.getString(R.string.ingr_voda);
        select(ingredients, water); // counted: picks are stored per ingredient

        cooking.findViewById(R.id.toolbar_search).performClick();
        ((TextView) cooking.findViewById(R.id.toolbar_edit)).setText("cup");
        idle();
        ListView list = cooking.findViewById(R.id.listview);
        // The search for "cup" leaves exactly one unit row, 806, which then receives 1.
        assertEquals(1, rows(list));
        type(cooking, row(list, 806), "1");
        // Clearing the search brings back the other rows; unit 802 must come to show 240.
        cooking.findViewById(R.id.toolbar_clear).performClick();
        idle();
        awaitValue(240, list, 802);

        Spinner reopened = openCell(categories, 43).findViewById(R.id.spinner);
        // Reopening the cooking converter lists water first, since it was the ingredient picked
        // before.
        assertEquals(water, reopened.getItemAtPosition(0));
    }

    @Test
    public void formulaCalculatorOhmsLaw() throws Exception {
        Activity combo = openCell(fromMenu(R.id.menu_categories_combo), 49);
        enterCombo(combo, R.id.edit1, "2");
        enterCombo(combo, R.id.edit3, "12");
        // edit1 is ohms, edit3 volts and edit2 amps, so 12 V across 2 ohm gives 6 A.
        awaitNumber(6, combo.findViewById(R.id.edit2));

        Activity battery = open(ActivityCalculateCombo.class, 52);
        enterCombo(battery, R.id.edit1, "12"); // watt-hours
        enterCombo(battery, R.id.edit2, "2"); // ampere-hours
        // Converter 52: 12 Wh divided by 2 Ah gives 6 V.
        awaitNumber(6, battery.findViewById(R.id.edit3)); // volts
    }

    @Test
    public void clothingTableHighlightsTappedRowAndColumn() throws Exception {
        Activity clothes = openCell(fromMenu(R.id.menu_categories), 70);
        Activity socks = openCell(openCell(clothes, 1000), 1010);
        Activity table = openCell(socks, 1012);
        ViewGroup grid = grid(table);
        Colors colors = new Colors(table);

        // In a five-column grid, child 12 sits at row 12 / 5 = 2 and column 12 % 5 = 2, counting
        // from 0.
        grid.getChildAt(12).performClick(); // row 2, column 2 of a five-column table
        // Cells 2 (the header of column 2), 10 (the first cell of row 2) and 22 (further down
        // column 2) take the select colour.
        assertEquals(colors.select, color(grid, 2));
        assertEquals(colors.select, color(grid, 10));
        assertEquals(colors.select, color(grid, 22));
        // Cell 1 is the header of another column and keeps the head colour; cell 6, at row 1 and
        // column 1, keeps the normal colour.
        assertEquals(colors.head, color(grid, 1));
        assertEquals(colors.normal, color(grid, 6));
    }

    @Test
    public void numberSystems255IsFFAndBinary() throws Exception {
        Activity numbers = openCell(fromMenu(R.id.menu_categories), 13);
        ListView list = numbers.findViewById(R.id.listview);
        // 255 typed into unit 264 must show FF in 265, 11111111 in 261 and 377 in 263.
        type(numbers, row(list, 264), "2", "5", "5");
        awaitText("FF", list, 265);
        assertEquals("11111111", text(list, 261));
        assertEquals("377", text(list, 263));
    }

    @Test
    public void simpleModeTwoPickedUnitsFillEachOther() throws Exception {
        AppCompatActivity simple = (AppCompatActivity) fromMenu(R.id.menu_simple);
        // Row 1 now holds the kilometre; opening row 2's picker and choosing unit 4 pairs it with
        // the metre.
        pickKilometre(simple);

        simple.findViewById(R.id.hint2).performClick();
        row(loaded(picker(simple)), 4).performClick(); // metre
        settled(simple);
        // Typing 15 into the metre row fills edit1 with 15 / 1000 = 0.015 km.
        press(simple, "1", "5");
        awaitNumber(0.015, simple.findViewById(R.id.edit1));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void cookingIngredientChangeRecomputesAndImperialFluidOunceIsAPintOver20() throws Exception {
        Activity cooking = open(ActivityCalculateCooking.class, 43);
        select(cooking.findViewById(R.id.spinner), cooking.getString(R.string.ingr_voda));
        ListView list = cooking.findViewById(R.id.listview);
        type(cooking, row(list, 817), "1");
        // An imperial pint of 568.26125 ml divided by 20 gives 28.4130625, and water shows the
        // same number on units 805 and 802.
        awaitValue(28.4131, list, 805); // 568.26125 ml / 20
        assertEquals(28.4131, value(list, 802), 1e-4);

        select(cooking.findViewById(R.id.spinner), cooking.getString(R.string.ingr_mukapshenichnaja));
        // With flour, unit 802 becomes 28.4130625 * 0.55 (about 15.627), while unit 805 stays
        // unchanged.
        awaitValue(28.4130625 * 0.55, list, 802);
        assertEquals(28.4131, value(list, 805), 1e-4);
    }

    @Test
    public void downloadTimeTakesTheSizeInAnotherUnit() throws Exception {
        Activity combo = open(ActivityCalculateCombo.class, 46);
        // The regex removes whitespace and everything from the first "[" onward, so the label
        // matches the spinner's text.
        String megabyte = combo.getString(R.string.khranenie_dannihkh_megabayt).replaceAll("\\s*\\[.*", "");
        select(combo.findViewById(R.id.spinner2), megabyte);
        enterCombo(combo, R.id.edit2, "1");
        enterCombo(combo, R.id.edit3, "1024"); // bytes per second
        // 1 MB is 1048576 bytes; at 1024 bytes per second that takes 1024 s, shown in edit1.
        awaitNumber(1024, combo.findViewById(R.id.edit1));
    }

    @Test
    public void comboComputesTheFieldOutsideTheLastTwoEditedAndClearsItWhenAnInputEmpties() throws Exception {
        Activity combo = open(ActivityCalculateCombo.class, 49);
        TextView ohms = combo.findViewById(R.id.edit1);
        TextView volts = combo.findViewById(R.id.edit3);
        enterCombo(combo, R.id.edit1, "2");
        enterCombo(combo, R.id.edit2, "3");
        // 2 ohm times 3 A gives 6 V.
        awaitNumber(6, volts);

        // The keys go to the focused field, so "12" is appended to the existing "6"; the computed
        // field is then ohms, 612 / 3 = 204.
        enterCombo(combo, R.id.edit3, "12"); // "6" becomes "612": amps and volts are the last two edited
        awaitNumber(204, ohms);

        // Emptying volts clears the computed ohms, while the amps entered by hand stay at "3".
        press(combo, "Clear");
        waitFor(() -> ohms.getText().length() == 0);
        assertEquals("3", ((TextView) combo.findViewById(R.id.edit2)).getText().toString());
    }

    @Test
    public void clothingSecondTapMovesTheHighlight() throws Exception {
        Activity table = open(ActivityCalculateXML.class, 700);
        ViewGroup grid = grid(table);
        Colors colors = new Colors(table);
        int columns = ((GridLayout) grid).getColumnCount();
        int last = grid.getChildCount() - 1;

        // The first tap is at row 1, column 1; the second is at the last cell, which is the last
        // row and the last column.
        grid.getChildAt(columns + 1).performClick();
        grid.getChildAt(last).performClick();
        // The first highlight is gone: cell 1 is back to the head colour and cell columns + 1 is
        // back to normal.
        assertEquals(colors.head, color(grid, 1));
        assertEquals(colors.normal, color(grid, columns + 1));
        // The new highlight covers the last row (last - 1), the header of the last column (columns
        // - 1) and the cell above the tapped one (last - columns).
        assertEquals(colors.select, color(grid, last - 1));
        assertEquals(colors.select, color(grid, columns - 1));
        assertEquals(colors.select, color(grid, last - columns));
    }

    @Test
    public void everyCategoryIconShips() throws Exception {
        for (UnitCatalog.Category category : UnitCatalog.getCategories(null, -1)) {
            // AssetManager.open throws an IOException for a missing file, which fails the test;
            // the stream is closed straight away because only its existence matters.
            RuntimeEnvironment.getApplication().getAssets().open("icon/" + category.iconPath).close();
        }
    }

    @Test
    public void numberSystemsConvertBackThroughTheirOwnKeyboards() throws Exception {
        Activity numbers = open(ActivityCalculate.class, 13);
        ListView list = numbers.findViewById(R.id.listview);
        // 7F hexadecimal is 127, which unit 446 shows as CXXVII.
        type(numbers, row(list, 265), "7", "F");
        awaitText("127", list, 264);
        assertEquals("CXXVII", text(list, 446));

        // Clear empties the row before the Roman numerals are typed: MCMXCIV is 1994, or 7CA in
        // hexadecimal.
        type(numbers, row(list, 446), "Clear", "M", "C", "M", "X", "C", "I", "V");
        awaitText("1994", list, 264);
        assertEquals("7CA", text(list, 265));

        type(numbers, row(list, 264), "Clear", "4", "0", "0", "0");
        // 4000 is outside 1 to 3999, so unit 446 shows this error text instead of a numeral.
        awaitText("[err] 1-3999", list, 446);
    }

    @Test
    public void dbmConvertsBothWays() throws Exception {
        Activity power = open(ActivityCalculate.class, 14);
        ListView list = power.findViewById(R.id.listview);
        type(power, row(list, 267), "1"); // 1 W
        // 1 W is 1000 mW, and 10 * log10(1000) = 30 dBm.
        awaitValue(30, list, 271);

        type(power, row(list, 271), "Clear", "2", "0");
        // Going the other way, 20 dBm is 10 to the power of 2, which is 100 mW.
        awaitValue(100, list, 266); // mW
    }

    @Test
    public void unitPickerShowsTheRowsConverterUntilSwitchedAndAnotherConverterClearsTheOtherRow() throws Exception {
        AppCompatActivity simple = (AppCompatActivity) fromMenu(R.id.menu_simple);
        pickKilometre(simple);

        simple.findViewById(R.id.hint2).performClick();
        View picker = picker(simple);
        ListView units = loaded(picker);
        for (int i = 0; i < rows(units); i++) {
            // At first the picker lists only units of category 1, the category of the kilometre
            // already in row 1.
            assertEquals(1, ((UnitItem) units.getItemAtPosition(units.getHeaderViewsCount() + i)).categoryId);
        }
        int lengthUnits = rows(units);
        ((CompoundButton) picker.findViewById(R.id.toolbar_show_all)).setChecked(false);
        waitFor(() -> rows(units) > lengthUnits);
        search(picker, "kilogram");
        row(units, 140).performClick();
        idle();

        // Once row 2 holds a unit from another converter (mass), row 1 loses its unit: its hint
        // shows again and its field is hidden.
        assertEquals(View.VISIBLE, simple.findViewById(R.id.hint1).getVisibility());
        assertEquals(View.GONE, simple.findViewById(R.id.edit1).getVisibility());
        assertEquals(simple.getString(R.string.massa),
                ((TextView) simple.findViewById(R.id.category2)).getText().toString());
    }

    @Test
    public void backFirstHidesTheAppKeyboardThenLeaves() throws Exception {
        AppCompatActivity simple = (AppCompatActivity) fromMenu(R.id.menu_simple);
        pickKilometre(simple);
        View keyboard = simple.findViewById(R.id.keyboard_block);
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        // The first Back only hides the app's keyboard; the second one finishes the activity.
        simple.onBackPressed();
        idle();
        assertEquals(View.GONE, keyboard.getVisibility());
        assertFalse(simple.isFinishing());
        simple.onBackPressed();
        assertTrue(simple.isFinishing());
    }

    // ---- helpers ----

    private static final class Colors {
        /**
         * Theme colours of the table cells, used to compare cell backgrounds. Each one defaults to
         * 0 if the theme does not define it.
         */
        final int head, normal, select;

        Colors(Activity activity) {
            android.content.res.TypedArray a = activity.obtainStyledAttributes(new int[]{
                    R.attr.backgroundTableHead, R.attr.backgroundTableNormal, R.attr.backgroundTableSelect});
            head = a.getColor(0, 0);
            normal = a.getColor(1, 0);
            select = a.getColor(2, 0);
            // A TypedArray has to be recycled once it has been read.
            a.recycle();
        }
    }

    /**
     * A small functional interface so that waitFor can take a lambda that is checked after every
     * idle.
     */
    private interface Condition {
        boolean holds();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: conversions run on background tasks. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // The condition is checked after each idle and before the deadline test, so a result that
        // is already there passes even after the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The sleep lets the background conversion threads make progress between idles.
            Thread.sleep(10);
        }
    }

    private static Activity fromMenu(int entry) {
        Activity menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        menu.findViewById(entry).performClick();
        // Each call builds a new main menu, taps the entry and follows the activity it started.
        return follow(menu);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Class<T> type, int categoryId) {
        // Skips the menu: the calculator is started with the category_id extra it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("category_id", categoryId);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            // The class name comes from the started intent, so any activity can be followed
            // without its type being known in advance.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is reported as a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Taps the category list's cell of the converter with this id and follows it. */
    private static Activity openCell(Activity list, int id) {
        View cell = findCell(list.findViewById(R.id.list_categories), id);
        assertNotNull("no cell " + id, cell);
        cell.performClick();
        return follow(list);
    }

    private static View findCell(View view, int id) {
        // Depth-first search for a visible view tagged with the ConverterItem of this id; hidden
        // views with the same tag are skipped.
        if (view.getTag() instanceof ConverterItem && ((ConverterItem) view.getTag()).id == id
                && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCell(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by their toString() text; setSelection is followed by an idle so
            // the selection listener runs.
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /** A list row by its view id: unit rows carry the unit id. */
    private static View row(ListView list, int id) {
        // Only laid-out children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getId() == id) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + id);
    }

    /** Rows of the list, without the padding header and footer. */
    private static int rows(ListView list) {
        // For example, a list with one padding header, one footer and 5 units counts 5.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(ListView list, int unitId) {
        // The value is the row's second child (index 1).
        return ((TextView) ((ViewGroup) row(list, unitId)).getChildAt(1)).getText().toString();
    }

    private static double value(ListView list, int unitId) {
        // Spaces are removed first because digits are grouped with spaces, as in "39.370 1".
        return Double.parseDouble(text(list, unitId).replace(" ", ""));
    }

    /** Waits until the unit's row shows this text: intermediate results appear while keys are typed. */
    private static void awaitText(String expected, ListView list, int unitId) throws InterruptedException {
        try {
            waitFor(() -> text(list, unitId).equals(expected));
        } catch (AssertionError e) {
            // The timeout is rethrown with the last text read, which shows what the row settled
            // on.
            throw new AssertionError("expected " + expected + " but was " + text(list, unitId));
        }
    }

    private static void awaitValue(double expected, ListView list, int unitId) throws InterruptedException {
        try {
            // The empty check stops the number parse from failing while a row has not yet been
            // filled.
            waitFor(() -> !text(list, unitId).isEmpty() && Math.abs(value(list, unitId) - expected) < 1e-4);
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but was " + text(list, unitId));
        }
    }

    /** Waits until the field shows this number: intermediate results appear while keys are typed. */
    private static void awaitNumber(double expected, TextView field) throws InterruptedException {
        try {
            // The tolerance here is 1e-9, tighter than the 1e-4 used for list rows.
            waitFor(() -> field.getText().length() > 0
                    && Math.abs(Double.parseDouble(field.getText().toString().replace(" ", "")) - expected) < 1e-9);
        } catch (AssertionError e) {
            throw new AssertionError("expected " + expected + " but was " + field.getText());
        }
    }

    /** Taps a unit row, then the given keys of the app's own keyboard. */
    private static void type(Activity activity, View row, String... keys) {
        row.performClick();
        idle();
        press(activity, keys);
    }

    private static void enterCombo(Activity combo, int field, String digits) {
        // The keyboard types into the focused field, so the field is focused and idled before each
        // key of the string is pressed on its own.
        combo.findViewById(field).requestFocus();
        idle();
        for (char digit : digits.toCharArray()) press(combo, String.valueOf(digit));
    }

    private static void press(Activity activity, String... keys) {
        for (String key : keys) {
            View button = findKey(activity.findViewById(R.id.keyboard_block), key);
            assertNotNull("no key " + key, button);
            button.performClick();
            // An idle after each key lets that keypress be handled before the next one.
            idle();
        }
    }

    /**
     * Depth-first search of the keyboard for the Button whose text equals the label, such as "F",
     * "Clear" or "M".
     */
    private static View findKey(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findKey(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View picker(AppCompatActivity activity) {
        // The idle comes first so the fragment transaction for the picker dialog is committed
        // before it is looked up under "dlg1".
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlg1");
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Opens the first row's unit picker, searches all units and picks the kilometre. */
    private static void pickKilometre(AppCompatActivity simple) throws InterruptedException {
        simple.findViewById(R.id.hint1).performClick();
        View picker = picker(simple);
        ListView units = loaded(picker);
        int all = rows(units);
        search(picker, "kilometr");
        // The search must narrow the list before unit 5 is tapped.
        assertTrue(rows(units) < all);
        row(units, 5).performClick();
        settled(simple);
    }

    /** Waits until the converter just picked has loaded: typing before that is overwritten. */
    private static void settled(Activity simple) throws InterruptedException {
        // The refresh button is visible while a converter loads, so the wait ends once it is
        // hidden.
        waitFor(() -> simple.findViewById(R.id.toolbar_refresh).getVisibility() != View.VISIBLE);
    }

    private static void search(View picker, String query) {
        picker.findViewById(R.id.toolbar_search).performClick();
        ((TextView) picker.findViewById(R.id.toolbar_edit)).setText(query);
        // The idle lets the search filter run on the new text.
        idle();
    }

    private static ListView loaded(View picker) throws InterruptedException {
        ListView units = picker.findViewById(R.id.listview);
        // The picker fills its list asynchronously, so this waits for at least one unit row.
        waitFor(() -> rows(units) > 0);
        return units;
    }

    private static ViewGroup grid(Activity table) {
        // The grid is the first child of the first child of the container;
        // clothingSecondTapMovesTheHighlight casts it to GridLayout.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) table.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
    }

    private static int color(ViewGroup grid, int cell) {
        // This cast needs every cell background to be a plain colour.
        return ((ColorDrawable) grid.getChildAt(cell).getBackground()).getColor();
    }
}
