/*
 * Drives the length converter (ActivityCalculate opened with category_id 1) through its toolbar
 * menu to each unit screen. It changes that screen with synthetic touches, search text and clicks,
 * saves, hands the screen's result back to the converter and checks the rows the converter then
 * shows. open() and done() share two fields: open() stores in request the Intent the converter
 * started, and done() later returns the screen's result against it, so each done() needs an open()
 * before it. Between steps, layout() re-measures a list at its current size so that rows(), which
 * reads only attached child views, sees the new data.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.konverter.model.UnitItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit screens a converter opens from its menu (sort, visibility, abbreviations).
 */
@RunWith(RobolectricTestRunner.class)
public class UnitScreensTest {

    /**
     * Replaced by openLengthConverter, which the setup and the reopen check in
     * hiddenUnitsAreLeftOutOfSortAndComeBackLast both call; every helper reads whichever instance
     * is current.
     */
    private ActivityCalculate calc;
    /**
     * Set by the latest open(); done() replays the screen's result for this Intent, so it is stale
     * until the next open().
     */
    private Intent request;

    /** Each test starts from a fresh settings database, not the one an earlier test left open. */
    @Before
    public void freshSettings() {
        OldMainTest.dropDatabases();
        openLengthConverter();
    }

    /** The length converter, as the categories screen opens it. */
    private void openLengthConverter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCalculate.class).putExtra("category_id", 1);
        calc = Robolectric.buildActivity(ActivityCalculate.class, intent).setup().get();
        // Runs the work the activity posted during setup, so the first reads of its list see the
        // state after that work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- jobs ----

    @Test
    public void dragOnHandleAndSaveReordersConverter() {
        // In the default order, converter rows 0 to 3 are Micrometre, Millimetre, Centimetre and
        // Metre. Dragging row 3 onto row 0 puts Metre first and shifts the other three down one,
        // which is the order checked after saving.
        assertEquals("Metre", rows(calc, R.id.name).get(3));
        ActivityUnitSort sort = open(R.string.action_change_sort, ActivityUnitSort.class);
        ListView list = sort.findViewById(R.id.listview);
        drag(list, 3, 0);

        done(sort);
        List<String> names = rows(calc, R.id.name);
        assertEquals(List.of("Metre", "Micrometre", "Millimetre", "Centimetre"), names.subList(0, 4));
    }

    @Test
    public void hiddenUnitLeavesConverterAndSearchFilters() {
        ActivityUnitVisibility vis = open(R.string.action_change_visibility, ActivityUnitVisibility.class);
        ListView list = vis.findViewById(R.id.listview);
        search(vis, "centimetre");
        assertEquals(List.of("Centimetre (cm)"), rows(list, 0));
        // Clicking this child hides Centimetre, the only unit the search left, as the converter
        // check after saving confirms.
        list.getChildAt(1).performClick();
        search(vis, "");
        assertEquals("Micrometre (\u00b5m)", rows(list, 0).get(0));

        done(vis);
        List<String> names = rows(calc, R.id.name);
        // Centimetre was row 2, so once it is hidden Metre moves up from row 3 to row 2.
        assertEquals(List.of("Micrometre", "Millimetre", "Metre"), names.subList(0, 3));
        assertFalse(names.contains("Centimetre"));
    }

    @Test
    public void editedAbbreviationShowsInConverterAndSearchFilters() {
        ActivityUnitAbbreviation abbr = open(R.string.action_change_abbreviation, ActivityUnitAbbreviation.class);
        ListView list = abbr.findViewById(R.id.listview);
        search(abbr, "kilo");
        assertEquals(List.of("Kilometre (km)"), rows(list, 0));
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, abbr.findViewById(R.id.keyboard_block).getVisibility());
        ((EditText) abbr.findViewById(R.id.edit_unit_abbreviation)).setText("klm");
        // Searching for the new text finds the row, so the list already shows the edited
        // abbreviation before anything is saved.
        search(abbr, "klm");
        assertEquals(List.of("Kilometre (klm)"), rows(list, 0));

        done(abbr);
        // Converter row 4 is Kilometre (after Micrometre, Millimetre, Centimetre, Metre), so its
        // abbreviation view carries the saved text.
        assertEquals("klm", rows(calc, R.id.abbr).get(4));
    }

    // ---- rules the jobs rest on ----

    /** A drag starts on the handle only, and the dragged row follows the finger row by row. */
    @Test
    public void dragStartsOnHandleOnlyAndFollowsRowByRow() {
        ActivityUnitSort sort = open(R.string.action_change_sort, ActivityUnitSort.class);
        ListView list = sort.findViewById(R.id.listview);
        View name = list.getChildAt(0).findViewById(R.id.name);
        // The press lands on the name text, not the drag handle; moving it over row 2 and lifting
        // there leaves row 0 where it was.
        touch(list, MotionEvent.ACTION_DOWN, name.getLeft() + 2, name.getTop() + 2);
        touch(list, MotionEvent.ACTION_MOVE, name.getLeft() + 2, list.getChildAt(2).getTop() + 2);
        touch(list, MotionEvent.ACTION_UP, name.getLeft() + 2, list.getChildAt(2).getTop() + 2);
        assertEquals("Micrometre (\u00b5m)", rows(list, R.id.name).get(0));

        // Micrometre is held from row 0 and moved over rows 1, 2 and 3, then back to 2. It ends in
        // row 2, Millimetre and Centimetre each move up one, and Metre stays at row 3.
        drag(list, 0, 1, 2, 3, 2);
        assertEquals(List.of("Millimetre (mm)", "Centimetre (cm)", "Micrometre (\u00b5m)", "Metre (m)"),
                rows(list, R.id.name).subList(0, 4));
    }

    /**
     * Hide all under a search hides the matching units only; the sort screen leaves hidden units
     * out and saves them last; saving with no unit hidden clears the earlier hidden ones, so the
     * unit is back, last, when the converter is opened again.
     */
    @Test
    public void hiddenUnitsAreLeftOutOfSortAndComeBackLast() {
        ActivityUnitVisibility vis = open(R.string.action_change_visibility, ActivityUnitVisibility.class);
        search(vis, "centimetre");
        // Under the search, only Centimetre matches, so only Centimetre is hidden.
        vis.findViewById(R.id.toolbar_hide_all).performClick();
        done(vis);
        assertEquals(List.of("Micrometre", "Millimetre", "Metre"), rows(calc, R.id.name).subList(0, 3));

        ActivityUnitSort sort = open(R.string.action_change_sort, ActivityUnitSort.class);
        ListView list = sort.findViewById(R.id.listview);
        // The length converter shows 56 units once all are visible (checked below); Centimetre is
        // hidden, so the sort screen lists 55.
        assertEquals(55, list.getAdapter().getCount());
        // With Centimetre left out, Metre moves up from row 3 to row 2.
        assertEquals("Metre (m)", rows(list, R.id.name).get(2));
        done(sort);

        vis = open(R.string.action_change_visibility, ActivityUnitVisibility.class);
        // No search is active here, so show all applies to every unit and clears the earlier
        // hidden one.
        vis.findViewById(R.id.toolbar_show_all).performClick();
        done(vis);
        // A new converter instance replaces calc, so the checks below read the list it builds from
        // the saved settings.
        openLengthConverter();
        ListView units = calc.findViewById(R.id.listview);
        // Subtracting header and footer views leaves the count of unit items alone.
        assertEquals(56, units.getCount() - units.getHeaderViewsCount() - units.getFooterViewsCount());
        assertEquals("Metre", rows(calc, R.id.name).get(2));
        // The last unit item sits at count minus footers minus one; the sort save above put the
        // hidden Centimetre last, and it stays there after being shown again.
        UnitItem last = (UnitItem) units.getItemAtPosition(units.getCount() - units.getFooterViewsCount() - 1);
        assertEquals("Centimetre", last.name);
    }

    /** A saved abbreviation is changed again on a second save; an emptied field falls back to the unit's own. */
    @Test
    public void abbreviationSavedAgainAndEmptiedFallsBack() {
        // Three rounds on the same converter, each opening the screen anew. The first two save klm
        // and then kmt over it; the empty string must bring back the unit's own km.
        for (String typed : new String[] {"klm", "kmt", ""}) {
            ActivityUnitAbbreviation abbr = open(R.string.action_change_abbreviation, ActivityUnitAbbreviation.class);
            ListView list = abbr.findViewById(R.id.listview);
            // Without a search, child 5 is the Kilometre row, as the name field check confirms,
            // while the converter lists Kilometre at row 4.
            list.getChildAt(5).performClick();
            assertEquals("Kilometre", ((TextView) abbr.findViewById(R.id.edit_unit_name)).getText().toString());
            ((EditText) abbr.findViewById(R.id.edit_unit_abbreviation)).setText(typed);
            done(abbr);
            assertEquals(typed.isEmpty() ? "km" : typed, rows(calc, R.id.abbr).get(4));
        }
    }

    /** Without units (extra missing or empty) each screen finishes at once and builds no views. */
    @Test
    public void screensWithoutUnitsFinish() {
        for (Class<? extends Activity> type : List.of(ActivityUnitSort.class, ActivityUnitVisibility.class, ActivityUnitAbbreviation.class)) {
            Intent missing = new Intent(calc, type);
            Intent empty = new Intent(calc, type).putExtra("units", new UnitItem[0]);
            for (Intent intent : List.of(missing, empty)) {
                Activity screen = Robolectric.buildActivity(type, intent).setup().get();
                // The screen's class name is the assertion message, so a failure names the screen
                // that did not finish.
                assertTrue(type.getSimpleName(), screen.isFinishing());
                // A null list view shows that the screen set no content before it finished.
                assertNull(screen.findViewById(R.id.listview));
            }
        }
    }

    // ---- helpers ----

    /** Opens the converter's menu, taps the entry titled titleRes and starts the screen it asks for. */
    private <T extends Activity> T open(int titleRes, Class<T> type) {
        calc.findViewById(R.id.toolbar_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is read from the latest popup window the application showed, and its entries
        // are matched by title text rather than by position.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String title = calc.getString(titleRes);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(((TextView) menu.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // This call consumes the recorded Intent. If no menu title matched, no activity was
        // started, it returns null and the next line throws NullPointerException.
        request = shadowOf(calc).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The screen is built from the very Intent the converter sent, so it receives the same
        // extras, such as the units.
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Taps save, waits (bounded) for the save task to finish the screen and returns to the converter. */
    private void done(Activity screen) {
        screen.findViewById(R.id.toolbar_save).performClick();
        // The loop idles the main looper and sleeps 10 ms per round until the screen finishes or
        // 10 000 ms pass. After a timeout it simply stops, and the checks below run on whatever
        // result the screen has set.
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!screen.isFinishing() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The screen and the converter were built separately, so the result is handed to the
        // converter through receiveResult, matched to request, before its list is laid out again.
        shadowOf(calc).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        layout(calc.findViewById(R.id.listview));
    }

    private static void search(Activity screen, String text) {
        // The search field is opened before the text is set; layout afterwards refreshes the
        // children that rows() reads.
        screen.findViewById(R.id.toolbar_search).performClick();
        ((EditText) screen.findViewById(R.id.toolbar_edit)).setText(text);
        layout(screen.findViewById(R.id.listview));
    }

    private static void layout(View list) {
        // Runs posted updates before measuring. EXACTLY specs at the list's current width and
        // height, and layout at its current bounds, keep its size while rebuilding its children
        // from the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Texts shown in a list's rows, top down: of the view id in each row, or of the row itself (0). */
    private static List<String> rows(ListView list, int id) {
        // Only attached children are read, so this is the rows now on screen, not every adapter
        // item. A child whose view under id is missing or not a TextView adds nothing.
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            if (text instanceof TextView) result.add(((TextView) text).getText().toString());
        }
        return result;
    }

    private static List<String> rows(ActivityCalculate calc, int id) {
        return rows((ListView) calc.findViewById(R.id.listview), id);
    }

    /** Presses the drag handle of row from, moves the finger over each row of path in turn, lifts it. */
    private static void drag(ListView list, int from, int... path) {
        View row = list.getChildAt(from), handle = row.findViewById(R.id.drag);
        // Coordinates are relative to the list: the row's offset plus the handle's offset plus
        // half its size gives the handle's centre.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int to : path) {
            // Each move aims 2 px below the target row's top, inside that row. The layout after
            // each move lets the list reorder before the next row is looked up by index.
            y = list.getChildAt(to).getTop() + 2;
            touch(list, MotionEvent.ACTION_MOVE, x, y);
            layout(list);
        }
        // The finger lifts where the last move ended; with an empty path, that is the press point.
        touch(list, MotionEvent.ACTION_UP, x, y);
        layout(list);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, with metaState 0. The event is recycled once
        // it has been dispatched, since obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
