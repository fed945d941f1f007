/*
 * Drives the own-converter screens through Robolectric the way a user would: clicks, typed text,
 * popup menu rows, dialog buttons and touch events for dragging. openMy builds the main menu and
 * follows its started intent to the list. From there, next() checks each started intent's target
 * class and builds that activity from the same intent, and saveBack hands an editor's result back
 * to the screen that started it. Background work runs on real threads, so waitFor polls a
 * condition while advancing the main looper, with a ten-second limit. After an editor closes, the
 * list is paused and resumed before its cells are checked again.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * My converters: list and search, create, create from a converter, calculate, edit,
 * delete, back up and restore, each reached from the main menu; then the errors the code reports.
 * The screen is tall so the calculator's rows stay in sight above its keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyConvertersTest {

    /**
     * JUnit runs this before every test; the tests assume no own converters exist at start, e.g.
     * the first list checks expect the hint shown and search hidden.
     */
    @Before
    public void freshDatabases() {
        OldMainTest.dropDatabases();
    }

    // ---- helpers -------------------------------------------------------------------------

    static void idle() {
        // long enough for a frame, so lists are laid out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until done holds; background tasks run on real threads. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds of wall-clock time; the condition is checked before any
        // idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Past the deadline the test fails with "timed out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle advances the main looper so posted results are delivered; the real sleep gives
            // background threads time to run between passes.
            idle();
            SystemClock.sleep(10);
        }
    }

    /**
     * Takes the next intent that from started, checks its target class, and builds the activity
     * from that intent so its extras reach it; setup runs create, start and resume.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    /** Main menu, then "My converters". */
    static ActivityController<ActivityCategoriesMy> openMy() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        menu.findViewById(R.id.menu_my).performClick();
        return next(menu, ActivityCategoriesMy.class);
    }

    /** Clicks a popup menu's entry as the user does: opens the popup, taps the row. */
    static void menu(Activity a, int titleRes) {
        // Opening the popup adds a window of its own, so the entry is searched in every root view
        // the window manager holds, not only in the activity's hierarchy.
        a.findViewById(R.id.toolbar_menu).performClick();
        idle();
        String title = a.getString(titleRes);
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        for (View root : wm.getViews()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                View row = v;
                while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
                ListView popup = (ListView) row.getParent();
                int pos = popup.getPositionForView(row);
                // Calls the list's item click handling as a tap would, with the adapter's id for
                // that position.
                popup.performItemClick(row, pos, popup.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        // Reached when no window shows the title, e.g. the entry is not offered on this screen.
        throw new AssertionError("no menu entry " + title);
    }

    static void type(Object parent, int id, String text) {
        // parent is either an activity or an AlertDialog; any other object fails with a
        // ClassCastException.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((AlertDialog) parent).findViewById(id);
        ((EditText) v).setText(text);
    }

    static AlertDialog unitDialog(View opener) {
        opener.performClick();
        idle();
        // Returns whichever dialog was shown last, which after this click is the one the opener
        // showed.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog dialog) {
        // Only clicks the positive button; whether the dialog closes is up to its own handler, and
        // the idle lets its posted work finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Adds the first unit pair in simple mode: 1 unit1 = factor unit2. */
    static void addPair(ActivityMyCreate create, String unit1, String unit2, String factor) {
        // Unit names use the "name [abbr]" form; with 1 and factor the pair reads, e.g., 1 box =
        // 12 piece.
        AlertDialog d = unitDialog(create.findViewById(R.id.unit_add));
        type(d, R.id.unit1_name, unit1);
        type(d, R.id.unit2_name, unit2);
        type(d, R.id.unit1_value, "1");
        type(d, R.id.unit2_value, factor);
        ok(d);
    }

    /** Taps the toolbar's save and waits until the screen closes or offers save again. */
    static void save(Activity a) {
        a.findViewById(R.id.toolbar_save).performClick();
        // Returns as soon as either holds; callers tell a successful save from an error by
        // isFinishing or by the latest toast.
        waitFor(() -> a.isFinishing() || a.findViewById(R.id.toolbar_save).isShown());
    }

    /** Saves an editor started for a result and hands its result back to the screen that started it. */
    static void saveBack(Activity from, ActivityMyCreate editor) {
        save(editor);
        assertTrue(editor.isFinishing());
        // Robolectric does not pass results between activities by itself; receiveResult hands the
        // editor's result code and intent to from, matched by the intent that started the editor.
        shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Creates a converter with one unit pair from the list, as the user does. */
    static void create(ActivityController<ActivityCategoriesMy> list, String name, String unit1, String unit2, String factor) {
        // The list's unit_add button starts ActivityMyCreate; next checks that and builds it.
        list.get().findViewById(R.id.unit_add).performClick();
        ActivityMyCreate create = next(list.get(), ActivityMyCreate.class).get();
        type(create, R.id.toolbar_edit, name);
        addPair(create, unit1, unit2, factor);
        save(create);
        // A validation error would keep the editor open and fail here.
        assertTrue(create.isFinishing());
        // The list's pause and resume path runs before the new cell is looked for.
        list.pause().resume();
        idle();
    }

    /** The list cell showing this converter, or null. */
    static View cell(Activity list, String name) {
        // Each list child may hold several cells; only ViewGroup children are searched, and inside
        // each the visible child whose name text equals name exactly is returned.
        ListView l = list.findViewById(R.id.listview);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (!(l.getChildAt(i) instanceof ViewGroup)) continue;
            ViewGroup row = (ViewGroup) l.getChildAt(i);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView n = row.getChildAt(c).findViewById(R.id.name);
                // Only visible cells count, so a hidden one that still carries a name is not
                // returned.
                if (row.getChildAt(c).getVisibility() == View.VISIBLE && n != null && name.equals(n.getText().toString()))
                    return row.getChildAt(c);
            }
        }
        // Also null when the cell is not currently laid out, since only attached children are
        // searched.
        return null;
    }

    static ActivityController<ActivityCalculateMy> openConverter(ActivityCategoriesMy list, String name) {
        // cell must find the converter, else a NullPointerException ends the test.
        cell(list, name).performClick();
        ActivityController<ActivityCalculateMy> calc = next(list, ActivityCalculateMy.class);
        // More than two children is the point the tests treat as the units having loaded.
        waitFor(() -> ((ListView) calc.get().findViewById(R.id.listview)).getChildCount() > 2);
        return calc;
    }

    /** A row of a unit list (calculator or editor) by the unit's name. */
    static View unitRow(Activity a, String name) {
        ListView l = a.findViewById(R.id.listview);
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView n = l.getChildAt(i).findViewById(R.id.name);
            // the calculator shows a unit's name, the editor its full name "name [abbr]"
            String t = n == null ? "" : n.getText().toString();
            // "box" matches "box" and "box [bx]" but not "boxes [b]", since the prefix includes
            // the space and bracket.
            if (t.equals(name) || t.startsWith(name + " [")) return l.getChildAt(i);
        }
        // Null when no laid-out row shows that name.
        return null;
    }

    static String value(Activity a, String name) {
        View row = unitRow(a, name);
        // the value field is the row's second child (the adapter gives it the unit's id)
        return row == null ? null : ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
    }

    /** Selects a unit, types the value on the app's keyboard, waits for the other unit's result. */
    static void calculate(Activity calc, String from, String digits, String to, String expected) {
        // The tap must come first so the typed digits go to from.
        unitRow(calc, from).performClick();
        idle();
        for (char ch : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // findViewsWithText matches substrings ignoring case, so the exact-text check below
            // picks the key labelled "2" and not one whose label merely contains it.
            calc.findViewById(R.id.keyboard_block).findViewsWithText(keys, String.valueOf(ch), View.FIND_VIEWS_WITH_TEXT);
            for (View k : keys)
                if (((TextView) k).getText().toString().equals(String.valueOf(ch))) {
                    k.performClick();
                    // Only the first exact match is pressed per character, so "22" presses the
                    // same key twice.
                    break;
                }
        }
        // Compared as displayed, with grouping such as "2 000"; value gives null while the row is
        // missing, which never equals expected.
        waitFor(() -> expected.equals(value(calc, to)));
    }

    /** The name part of a built-in unit's "Name [abbr]" string. */
    static String unitName(Activity a, int res) {
        String s = a.getString(res);
        // For "Name [abbr]" this gives "Name"; a string without " [" makes indexOf return -1 and
        // substring throw.
        return s.substring(0, s.indexOf(" ["));
    }

    static String toast() {
        // The text of the latest toast, or null if none was shown; an older toast stays latest
        // when a step shows none, so each check follows the save that should show it.
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- jobs ----------------------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    public void listShowsHintThenSearchFiltersOwnConverters() {
        ActivityController<ActivityCategoriesMy> c = openMy();
        ActivityCategoriesMy list = c.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.hint).getVisibility());
        // With no own converters the hint shows and search is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.toolbar_search).getVisibility());

        create(c, "Packing", "box [bx]", "piece [pc]", "12");
        create(c, "Liquids", "barrel [bbl]", "litre [l]", "159");
        assertEquals(View.GONE, list.findViewById(R.id.hint).getVisibility());
        assertNotNull(cell(list, "Packing"));
        assertNotNull(cell(list, "Liquids"));
        // the toolbar's title keeps one whole line
        TextView title = list.findViewById(R.id.toolbar_title);
        assertEquals(1, title.getLineCount());
        assertEquals(0, title.getLayout().getEllipsisCount(0));

        list.findViewById(R.id.toolbar_search).performClick();
        // Search matches unit names too: "litre" belongs only to Liquids, so Packing's cell
        // disappears while Liquids stays.
        type(list, R.id.toolbar_edit, "litre");
        idle();
        assertNull(cell(list, "Packing"));
        assertNotNull(cell(list, "Liquids"));

        // Back first closes the search and brings the full list back instead of leaving the
        // screen.
        list.onBackPressed();
        idle();
        assertNotNull(cell(list, "Packing"));
        assertFalse(list.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    public void createWithSimpleAndExpertUnitsReorderedThenCalculate() {
        ActivityController<ActivityCategoriesMy> c = openMy();
        // Here the editor is reached by tapping the hint rather than unit_add.
        c.get().findViewById(R.id.hint).performClick();
        ActivityMyCreate create = next(c.get(), ActivityMyCreate.class).get();
        type(create, R.id.toolbar_edit, "Packing");
        addPair(create, "box [bx]", "piece [pc]", "12");

        // a third unit linked to "piece" by formulas in expert mode
        AlertDialog d = unitDialog(create.findViewById(R.id.unit_add));
        type(d, R.id.unit1_name, "dozen [dz]");
        ((Spinner) d.findViewById(R.id.unit2_link)).setSelection(1);
        idle();
        // the unit names beside the number fields keep whole words
        assertTrue(((TextView) d.findViewById(R.id.unit1_text)).getLineCount() <= 2);
        assertTrue(((TextView) d.findViewById(R.id.unit2_text)).getLineCount() <= 2);
        // Expert mode switches the dialog to the two formula fields.
        d.findViewById(R.id.expert_mode).performClick();
        type(d, R.id.unit1_formula, "(x/12))"); // a stray bracket is a formula error, not a crash
        // This replaces the stray-bracket text, so that text is never saved.
        type(d, R.id.unit1_formula, "x/12");
        // x stands for the linked unit: dozen = piece/12, and back piece = dozen*12; 24 pieces
        // give 2 dozen below.
        type(d, R.id.unit2_formula, "x*12");
        ok(d);
        ListView units = create.findViewById(R.id.listview);
        // Three rows: box, piece and dozen.
        assertEquals(3, units.getAdapter().getCount());
        // The editor shows the formula with x replaced by the linked unit's full name: "piece
        // [pc]/12".
        assertEquals("x/12".replace("x", "piece [pc]"),
                ((TextView) unitRow(create, "dozen").findViewById(R.id.formula)).getText().toString());

        // drag "dozen" by its handle to the top
        View handle = unitRow(create, "dozen").findViewById(R.id.drag);
        int[] lv = new int[2], h = new int[2];
        units.getLocationInWindow(lv);
        handle.getLocationInWindow(h);
        // Both locations are in window coordinates, so handle centre minus list origin gives the
        // touch point in the list's own space.
        float x = h[0] - lv[0] + handle.getWidth() / 2f, y = h[1] - lv[1] + handle.getHeight() / 2f;
        // The target y is the middle of the first row.
        float top = units.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent to the list 10 ms apart, as a short drag that starts on the
        // handle.
        units.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        units.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, top, 0));
        units.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, top, 0));
        idle();
        assertTrue(((TextView) units.getChildAt(0).findViewById(R.id.name)).getText().toString().startsWith("dozen"));

        save(create);
        assertTrue(create.isFinishing());
        c.pause().resume();
        idle();

        ActivityCalculateMy calc = openConverter(c.get(), "Packing").get();
        // saved in the dragged order
        ListView rows = calc.findViewById(R.id.listview);
        // Header views come first in the calculator list, so the first unit row sits at the header
        // count.
        assertEquals("dozen", ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.name)).getText().toString());
        // 2 box = 2 × 12 = 24 piece, and dozen = 24/12 = 2.
        calculate(calc, "box", "2", "piece", "24");
        assertEquals("2", value(calc, "dozen"));
    }

    @Test
    public void aUnitNameWithADollarSignStandsInTheFormula() {
        ActivityController<ActivityCategoriesMy> c = openMy();
        c.get().findViewById(R.id.hint).performClick();
        ActivityMyCreate create = next(c.get(), ActivityMyCreate.class).get();
        // The name holds "$"; the expected text is built with String.replace, which treats its
        // arguments literally, unlike a regex replacement.
        addPair(create, "dollar [US$]", "cent [c]", "100");
        // unitRow only sees laid-out children, so the list is laid out first.
        OldMainTest.layout(create.findViewById(R.id.listview));
        // x*100 with x as "dollar [US$]" gives "dollar [US$]*100".
        assertEquals("x*100".replace("x", "dollar [US$]"),
                ((TextView) unitRow(create, "cent").findViewById(R.id.formula)).getText().toString());
    }

    @Test
    public void createFromAConvertersMenuTakesItsUnits() {
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        menu.findViewById(R.id.menu_categories).performClick();
        ActivityCategories categories = next(menu, ActivityCategories.class).get();
        ArrayList<View> found = new ArrayList<>();
        String title = categories.getString(R.string.dlina);
        categories.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View cellView = found.get(0);
        while (!(cellView.getTag() instanceof com.lordeza.konverter.model.ConverterItem)) cellView = (View) cellView.getParent();
        cellView.performClick();
        ActivityController<ActivityCalculate> length = next(categories, ActivityCalculate.class);

        // Creating from a built-in converter opens the editor filled with its name and units.
        menu(length.get(), R.string.action_create_new);
        ActivityMyCreate create = next(length.get(), ActivityMyCreate.class).get();
        assertEquals(title, ((EditText) create.findViewById(R.id.toolbar_edit)).getText().toString());
        int count = ((ListView) create.findViewById(R.id.listview)).getAdapter().getCount();
        // More than three rows shows that the built-in units were copied, not just one pair.
        assertTrue(count > 3);
        type(create, R.id.toolbar_edit, "My length");
        // Once handed the result, the built-in screen starts the new own converter's calculator.
        saveBack(length.get(), create);
        ActivityCalculateMy mine = next(length.get(), ActivityCalculateMy.class).get();
        assertEquals("My length", ((TextView) mine.findViewById(R.id.toolbar_title)).getText().toString());
        // The saved unit count equals the editor's row count, so every copied unit was stored.
        assertEquals(count, mine.category.units.length);

        // and again from the own converter's menu
        menu(mine, R.string.action_create_new);
        ActivityMyCreate copy = next(mine, ActivityMyCreate.class).get();
        type(copy, R.id.toolbar_edit, "Copy");
        saveBack(mine, copy);
        // From an own converter the same entry works, and the source screen finishes, replaced by
        // the copy.
        assertTrue(mine.isFinishing());
        ActivityCalculateMy copied = next(mine, ActivityCalculateMy.class).get();
        assertEquals("Copy", ((TextView) copied.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(count, copied.category.units.length);
        // 2 of the dlina_kilometr unit in dlina_metr shows as "2 000", thousands set apart by a
        // space.
        calculate(copied, unitName(copied, R.string.dlina_kilometr), "2", unitName(copied, R.string.dlina_metr), "2 000");
    }

    @Test
    public void editFromConverterMenuChangesNameAndFactor() {
        ActivityController<ActivityCategoriesMy> c = openMy();
        create(c, "Packing", "box [bx]", "piece [pc]", "12");
        ActivityCalculateMy calc = openConverter(c.get(), "Packing").get();

        menu(calc, R.string.action_edit);
        ActivityMyCreate edit = next(calc, ActivityMyCreate.class).get();
        assertEquals("Packing", ((EditText) edit.findViewById(R.id.toolbar_edit)).getText().toString());
        // The row's first child opens the unit dialog, which shows the stored factor 12.
        AlertDialog d = unitDialog(((ViewGroup) unitRow(edit, "box")).getChildAt(0));
        assertEquals("12", ((EditText) d.findViewById(R.id.unit2_value)).getText().toString());
        // With factor 10, 2 box give 20 piece below.
        type(d, R.id.unit2_value, "10");
        ok(d);
        type(edit, R.id.toolbar_edit, "Crates");
        saveBack(calc, edit);
        // The old calculator closes and a new one shows the edited converter.
        assertTrue(calc.isFinishing());
        ActivityCalculateMy edited = next(calc, ActivityCalculateMy.class).get();
        assertEquals("Crates", ((TextView) edited.findViewById(R.id.toolbar_title)).getText().toString());
        calculate(edited, "box", "2", "piece", "20");

        c.pause().resume();
        idle();
        // After reloading, the list shows only the new name.
        assertNull(cell(c.get(), "Packing"));
        assertNotNull(cell(c.get(), "Crates"));
    }

    /** Deletes a converter from its screen's menu, confirming. */
    static void delete(ActivityController<ActivityCategoriesMy> list, String name) {
        ActivityCalculateMy calc = openConverter(list.get(), name).get();
        menu(calc, R.string.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The calculator closes once its converter is gone.
        assertTrue(calc.isFinishing());
        list.pause().resume();
        idle();
    }

    @Test
    public void deleteAsksFirstThenRemovesTheConverter() {
        ActivityController<ActivityCategoriesMy> c = openMy();
        create(c, "Packing", "box [bx]", "piece [pc]", "12");
        ActivityCalculateMy calc = openConverter(c.get(), "Packing").get();

        menu(calc, R.string.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(calc.getString(R.string.my_calculate_menu_delete_text),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // the dialog's buttons read on its background
        TypedValue background = new TypedValue();
        // colorBackground comes from the dialog's own theme; calculateContrast gives the WCAG
        // contrast ratio, and 4.5 is its minimum for normal text.
        confirm.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(ColorUtils.calculateContrast(confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor(),
                background.data) >= 4.5);
        // Cancelling keeps the converter and its screen open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(calc.isFinishing());

        delete(c, "Packing");
        assertNull(cell(c.get(), "Packing"));
        // With the only converter gone, the hint is back.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.hint).getVisibility());
    }

    static View choice(Activity backup, String name) {
        // Backup choices are plain TextView children of the list, matched by exact text; null when
        // not laid out.
        ListView l = backup.findViewById(R.id.listview);
        for (int i = 0; i < l.getChildCount(); i++)
            if (l.getChildAt(i) instanceof TextView && name.equals(((TextView) l.getChildAt(i)).getText().toString()))
                return l.getChildAt(i);
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    public void backUpTwoDeleteThemRestoreFromFileAndCalculate() {
        // The shadow reports mounted external storage so the backup can write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<ActivityCategoriesMy> c = openMy();
        create(c, "Packing", "box [bx]", "piece [pc]", "12");
        create(c, "Liquids", "barrel [bbl]", "litre [l]", "159");

        menu(c.get(), R.string.action_backup_sd);
        ActivityMyBackup backup = next(c.get(), ActivityMyBackup.class).get();
        assertNotNull(choice(backup, "Packing"));
        assertNotNull(choice(backup, "Liquids"));
        // The typed name becomes the file mine.conv in the backup folder, as the file check below
        // expects.
        type(backup, R.id.toolbar_edit, "mine");
        save(backup);
        assertEquals(backup.getString(R.string.backup_complete), toast());
        File file = new File(Environment.getExternalStorageDirectory(), "BestConverter/backup/mine.conv");
        assertTrue(file.exists());

        delete(c, "Packing");
        delete(c, "Liquids");
        // Both deleted, the list is empty again.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.hint).getVisibility());

        menu(c.get(), R.string.action_restore_sd);
        ActivityMyRestore restore = next(c.get(), ActivityMyRestore.class).get();
        ListView files = restore.findViewById(R.id.listview);
        // Files are listed in the background; more than two children is treated as loaded.
        waitFor(() -> files.getChildCount() > 2);
        // The first file row follows any header views.
        View row = files.getChildAt(files.getHeaderViewsCount());
        assertEquals("mine.conv", ((TextView) row.findViewById(R.id.file)).getText().toString());
        // The row gives the count and the names, Liquids before Packing, though Packing was
        // created first.
        assertEquals("(2) Liquids, Packing", ((TextView) row.findViewById(R.id.categories)).getText().toString());
        // search by a converter's name
        restore.findViewById(R.id.toolbar_search).performClick();
        // Search looks at converter names inside files, ignoring case: "nothing" finds no file,
        // "liquids" finds the one holding Liquids.
        type(restore, R.id.toolbar_edit, "nothing");
        idle();
        assertEquals(0, restore.adapter.getCount());
        type(restore, R.id.toolbar_edit, "liquids");
        idle();
        assertEquals(1, restore.adapter.getCount());
        row = files.getChildAt(files.getHeaderViewsCount());
        row.performClick();

        ActivityMyRestoreFile view = next(restore, ActivityMyRestoreFile.class).get();
        // the file's path is one line that keeps its end
        Layout title = ((TextView) view.findViewById(R.id.toolbar_title)).getLayout();
        assertEquals(1, title.getLineCount());
        // 0 holds both when nothing is cut and when the cut is at the start, so the path's end
        // stays visible either way.
        assertEquals(0, title.getEllipsisStart(0));
        // both converters with their units, each formula read with its linked unit's name
        assertEquals(6, view.adapter.getCount());
        ArrayList<View> shown = new ArrayList<>();
        view.findViewById(R.id.listview).findViewsWithText(shown, "piece/12", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows "piece/12", a formula read with the short name piece in place of
        // x.
        assertEquals(1, shown.size());
        save(view);
        // Saving restores the file's converters and reports by toast.
        assertEquals(view.getString(R.string.restore_file_complete), toast());

        c.pause().resume();
        idle();
        assertNotNull(cell(c.get(), "Liquids"));
        ActivityCalculateMy calc = openConverter(c.get(), "Packing").get();
        // The restored Packing still converts 2 box to 24 piece.
        calculate(calc, "box", "2", "piece", "24");
    }

    // ---- errors --------------------------------------------------------------------------

    static String error(ActivityMyCreate create, String unit) {
        TextView e = unitRow(create, unit).findViewById(R.id.error);
        // Gives the row's error text only while it is visible, else null.
        return e.getVisibility() == View.VISIBLE ? e.getText().toString() : null;
    }

    @Test
    public void saveReportsMissingUnitsNameLinkAndBadFormula() {
        ActivityController<ActivityCategoriesMy> c = openMy();
        c.get().findViewById(R.id.unit_add).performClick();
        ActivityMyCreate create = next(c.get(), ActivityMyCreate.class).get();
        type(create, R.id.toolbar_edit, "Packing");
        save(create);
        // Saving with no units reports by toast and keeps the editor open.
        assertEquals(create.getString(R.string.add_category_error_no_unit), toast());

        addPair(create, "box [bx]", "piece [pc]", "12");
        // A name of one space counts as no name.
        type(create, R.id.toolbar_edit, " ");
        save(create);
        assertEquals(create.getString(R.string.add_category_error_name), toast());
        type(create, R.id.toolbar_edit, "Packing");

        // a unit without a name, linked to box by default
        AlertDialog d = unitDialog(create.findViewById(R.id.unit_add));
        // A nameless unit with 1 = 6 of its linked unit.
        type(d, R.id.unit1_value, "1");
        type(d, R.id.unit2_value, "6");
        ok(d);
        // a unit whose formula does not parse
        d = unitDialog(create.findViewById(R.id.unit_add));
        type(d, R.id.unit1_name, "bad [b]");
        d.findViewById(R.id.expert_mode).performClick();
        // "x*" ends on an operator and does not parse; the other side, "x*2", does.
        type(d, R.id.unit1_formula, "x*");
        type(d, R.id.unit2_formula, "x*2");
        ok(d);
        // deleting piece leaves box without its link (the button's id is the row's position)
        ((ViewGroup) unitRow(create, "piece")).getChildAt(1).performClick();
        idle();

        // Save stays open and marks each faulty row instead of only showing a toast.
        save(create);
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.add_category_error_unit_link_id), error(create, "box"));
        assertEquals(create.getString(R.string.add_category_error_unit_formula), error(create, "bad"));
        ListView units = create.findViewById(R.id.listview);
        // The nameless unit has no name to search by, so it is taken at position 1.
        TextView nameless = units.getChildAt(1).findViewById(R.id.error);
        assertEquals(create.getString(R.string.add_category_error_unit_name), nameless.getText().toString());
        c.pause().resume();
        // Nothing was saved, so the list still shows the hint.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void backupReportsNoConvertersNoCardNoNameNoChoiceAndExistingFile() {
        ActivityController<ActivityCategoriesMy> c = openMy();
        menu(c.get(), R.string.action_backup_sd);
        ActivityMyBackup empty = next(c.get(), ActivityMyBackup.class).get();
        // With no own converters the backup screen finishes at once and says why by toast.
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.backup_no_categories), toast());

        create(c, "Packing", "box [bx]", "piece [pc]", "12");
        menu(c.get(), R.string.action_backup_sd);
        ActivityMyBackup backup = next(c.get(), ActivityMyBackup.class).get();
        // The card is removed after the screen opened, so the error comes only at save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        type(backup, R.id.toolbar_edit, "mine");
        save(backup);
        assertEquals(backup.getString(R.string.backup_error_no_sdcard), toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A name of one space counts as no name.
        type(backup, R.id.toolbar_edit, " ");
        save(backup);
        assertEquals(backup.getString(R.string.backup_error_enter_name), toast());

        type(backup, R.id.toolbar_edit, "mine");
        // Tapping Packing deselects it; as the only converter, nothing is left chosen.
        choice(backup, "Packing").performClick();
        idle();
        save(backup);
        assertEquals(backup.getString(R.string.backup_error_select_categories), toast());

        // Tapping again selects it, and save finishes the screen.
        choice(backup, "Packing").performClick();
        idle();
        save(backup);
        assertTrue(backup.isFinishing());

        menu(c.get(), R.string.action_backup_sd);
        ActivityMyBackup again = next(c.get(), ActivityMyBackup.class).get();
        type(again, R.id.toolbar_edit, "mine");
        // The same name again: the file already exists, so the screen stays open.
        save(again);
        assertFalse(again.isFinishing());
        assertEquals(again.getString(R.string.backup_error_file_exist), toast());
    }
}
