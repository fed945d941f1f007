/*
 * Checks ActivityMyCategories and ActivityMyCalculate over a single user converter: Packing, with
 * one box worth 12 piece. Before each test the databases are dropped and that converter is made
 * through the create helpers of MyConvertersTest. Helpers imported from that test drive the lists,
 * menus and waits, and next builds the screen a click started. The h1200dp qualifier gives a tall
 * screen, so more list rows are laid out at once.
 */
package com.lordeza.konverter;

import static com.lordeza.konverter.MyConvertersTest.calculate;
import static com.lordeza.konverter.MyConvertersTest.cell;
import static com.lordeza.konverter.MyConvertersTest.menu;
import static com.lordeza.konverter.MyConvertersTest.next;
import static com.lordeza.konverter.MyConvertersTest.unitRow;
import static com.lordeza.konverter.MyConvertersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeza.konverter.model.ConverterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The earlier layer's two screens, started as the host starts them, over a converter saved
 * through the newest layer's create screen: box = 12 piece.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EarlierLayerTest {

    /**
     * Dropping first means Packing is the only saved converter, so loadAllMy()[0] is it.
     */
    @Before
    public void freshDatabases() {
        OldMainTest.dropDatabases();
        MyConvertersTest.create(MyConvertersTest.openMy(), "Packing", "box", "piece", "12");
    }

    @Test
    public void myCategoriesListsSearchesOpensAndReachesBackup() {
        ActivityMyCategories list = Robolectric.buildActivity(ActivityMyCategories.class).setup().get();
        // the units load after the names; when it ends the search bar collapses, so search after it
        waitFor(() -> cell(list, "Packing") != null
                && list.findViewById(R.id.toolbar_refresh).getVisibility() == View.GONE);

        list.findViewById(R.id.toolbar_search).performClick();
        ((EditText) list.findViewById(R.id.toolbar_edit)).setText("crate");
        // "crate" matches neither the name nor a unit, so the Packing cell goes away.
        waitFor(() -> cell(list, "Packing") == null);
        ((EditText) list.findViewById(R.id.toolbar_edit)).setText("pack");
        // "pack" matches the name, so the cell comes back.
        waitFor(() -> cell(list, "Packing") != null);

        cell(list, "Packing").performClick();
        Intent opened = next(list, ActivityCalculateMy.class).getIntent();
        // The opened screen gets the saved converter's id as category_id.
        assertEquals(ConverterItem.loadAllMy(list)[0].id, opened.getIntExtra("category_id", -1));

        // Backup and restore are reached from the list's menu, and each entry must start its own
        // screen.
        menu(list, R.string.action_backup_sd);
        next(list, ActivityMyBackup.class);
        menu(list, R.string.action_restore_sd);
        next(list, ActivityMyRestore.class);
    }

    @Test
    public void myCalculateConvertsAndItsMenuCopiesAndDeletes() {
        int id = ConverterItem.loadAllMy(RuntimeEnvironment.getApplication())[0].id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyCalculate.class)
                .putExtra("category_id", id);
        ActivityController<ActivityMyCalculate> c = Robolectric.buildActivity(ActivityMyCalculate.class, intent).setup();
        ActivityMyCalculate calc = c.get();
        // Units load after setup, so the row is waited for before calculating.
        waitFor(() -> unitRow(calc, "piece") != null);
        // 2 box × 12 = 24 piece.
        calculate(calc, "box", "2", "piece", "24");

        // the copy reaches the create screen with its units
        menu(calc, R.string.action_create_new);
        ActivityMyCreate copy = next(calc, ActivityMyCreate.class).get();
        assertEquals("Packing", ((EditText) copy.findViewById(R.id.toolbar_edit)).getText().toString());
        // The copy carries the name and both units, box and piece.
        assertEquals(2, ((ListView) copy.findViewById(R.id.listview)).getAdapter().getCount());

        menu(calc, R.string.action_delete);
        // Confirming the dialog deletes the converter and finishes the screen, leaving no user
        // converter.
        MyConvertersTest.ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(calc.isFinishing());
        assertEquals(0, ConverterItem.loadAllMy(calc).length);
    }

    @Test
    public void myCalculateWithoutItsConverterCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyCalculate.class)
                .putExtra("category_id", 9999);
        // An id no saved converter has, and a start with no id at all, both make the screen finish
        // during setup.
        assertTrue(Robolectric.buildActivity(ActivityMyCalculate.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ActivityMyCalculate.class).setup().get().isFinishing());
    }
}
