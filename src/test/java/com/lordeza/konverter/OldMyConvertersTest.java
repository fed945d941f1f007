/*
 * Robolectric tests that drive the app's older screens for user-made converters through simulated
 * clicks, using the shared helpers of OldMainTest to start screens, follow the screens a click
 * opens and read texts. Before every test, freshDatabases drops the databases, and ownConverter
 * writes converters straight into DbUserConvert's tables so a test can start from known data. Each
 * test judges its outcome by the latest toast, by the texts of lists, by the stored rows and by
 * the values KonverterActivity shows after typing. The wizardStart field is the only state kept
 * between helper calls: wizard sets it and finishWizard reads it, so finishWizard must follow
 * wizard within the same test.
 */
package com.lordeza.konverter;

import static com.lordeza.konverter.OldMainTest.collect;
import static com.lordeza.konverter.OldMainTest.follow;
import static com.lordeza.konverter.OldMainTest.followForResult;
import static com.lordeza.konverter.OldMainTest.idle;
import static com.lordeza.konverter.OldMainTest.layout;
import static com.lordeza.konverter.OldMainTest.start;
import static com.lordeza.konverter.OldMainTest.textView;
import static com.lordeza.konverter.OldMainTest.texts;
import static com.lordeza.konverter.OldMainTest.valueOf;
import static com.lordeza.konverter.OldMainTest.waitFor;
import static com.lordeza.konverter.OldMainTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.database.UserConvertDb;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.myobject.Elements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The oldest layer's own converters: created, copied and edited in MyAddrej1Activity, the older
 * wizard (MyAddActivity and its three modes) reached from MyDeleteEditActivity, and the managing
 * of them there; each then converts in KonverterActivity. Then the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OldMyConvertersTest {

    // ---- jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    public void createInTheThreeModesThenConvert() throws Exception {
        // The list is reached the same way a user would reach it, and converterList waits until it
        // has finished loading before it is clicked.
        NapravlenieActivity list = converterList();
        list.findViewById(R.id.napravlenie_addnew).performClick();
        // The add-new button has to open the create screen, so the test goes on from the screen
        // the list started.
        MyAddrej1Activity create = follow(list, MyAddrej1Activity.class);
        ((EditText) create.findViewById(R.id.createmy_nameconvert)).setText("Packing");

        // multiply/divide: a piece, linked to nothing yet
        View dialog = unitDialog(create, -1);
        // A piece with factor 1 in the multiply/divide mode is entered without a link to another
        // unit.
        fill(dialog, R.id.createmy_rej_simple_name, "piece", R.id.createmy_rej_simple_sokr, "pc",
                R.id.createmy_rej_simple_xvalue, "1");
        // ok clicks the dialog's OK and then idles, so the list shows the new unit before the next
        // step reads it.
        ok(dialog);
        // equivalence: 1 box makes 12 pieces
        dialog = unitDialog(create, -1);
        // the mode buttons' labels break between words only
        for (int id : new int[] { R.id.createmy_rej_simpleformula, R.id.createmy_rej_equals, R.id.createmy_rej_proformula }) {
            // For every line after the first, the character just before the line's start must be a
            // space, so the label wrapped between words; a label on one line passes without a
            // check.
            TextView mode = dialog.findViewById(id);
            for (int line = 1; line < mode.getLineCount(); line++)
                assertEquals(' ', mode.getText().charAt(mode.getLayout().getLineStart(line) - 1));
        }
        // Changing the mode replaces the dialog's view, so the view is fetched again from the
        // newest fragment instead of reusing the old one.
        dialog.findViewById(R.id.createmy_rej_equals).performClick();
        dialog = unitDialog(create, null);
        // In words, 1 box equals 12 pieces.
        fill(dialog, R.id.createmy_rej_equals_name, "box", R.id.createmy_rej_equals_sokr, "bx",
                R.id.createmy_rej_equals_value, "1", R.id.createmy_rej_equals_xvalue, "12");
        ok(dialog);
        // free formula: the piece, now from the box
        dialog = unitDialog(create, 0);
        dialog.findViewById(R.id.createmy_rej_proformula).performClick();
        dialog = unitDialog(create, null);
        // The piece is now x*12 of a box, and its back formula x/12 turns pieces into boxes again.
        fill(dialog, R.id.createmy_rej_proformula_formula, "x*12", R.id.createmy_rej_proformula_formulaBack, "x/12");
        ok(dialog);
        // texts gives two strings for each unit, its name and then its formula with the unit x
        // stands for; the box row shows the equivalence stored as x/12 of a piece.
        assertEquals(List.of("piece [pc]", "x*12 (x: box [bx])", "box [bx]", "x/12 (x: piece [pc])"),
                texts(layout(create.findViewById(R.id.createmy_listview))));

        // Saving a complete converter shows crn_finish and closes the screen; the checks below
        // confirm both.
        create.findViewById(R.id.createmy_finish).performClick();
        assertEquals(create.getString(R.string.crn_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());

        KonverterActivity packing = openConverter("Packing");
        // Typing 2 boxes gives 2*12 = 24 pieces through the piece's formula x*12.
        type(packing, "box", "2");
        assertEquals("24", valueOf(packing, "piece"));
    }

    /**
     * Copies a built-in converter, then edits the copy; the result goes back to KonverterActivity
     * each time.
     */
    @Test
    public void copyABuiltInConverterThenEditTheCopy() throws Exception {
        // KonverterActivity waits for a result from the copy screen, so it is followed with
        // followForResult.
        KonverterActivity length = openConverter("Length");
        length.findViewById(R.id.konverter_createnewis).performClick();
        MyAddrej1Activity copy = followForResult(length, MyAddrej1Activity.class);
        assertEquals("Length", ((EditText) copy.findViewById(R.id.createmy_nameconvert)).getText().toString());
        // The copy keeps every built-in unit and writes each formula in terms of Metre.
        assertEquals(List.of("Kilometre [km]", "x/1000 (x: Metre [m])", "Metre [m]", "x (x: Metre [m])",
                "Centimetre [cm]", "x*100 (x: Metre [m])"), texts(layout(copy.findViewById(R.id.createmy_listview))));
        copy.findViewById(R.id.createmy_finish).performClick();
        // The finished copy hands its result back, and the converter that comes up afterwards is
        // the user's copy.
        KonverterActivity own = returnTo(length, copy, KonverterActivity.class);
        type(own, "Kilometre", "2");
        // For 2 km the Metre row shows 2*1000, and the display groups its digits with a space.
        assertEquals("2 000", valueOf(own, "Metre"));

        // edit the copy: a millimetre is a thousandth of a metre
        own.findViewById(R.id.konverter_edit).performClick();
        MyAddrej1Activity edit = followForResult(own, MyAddrej1Activity.class);
        // A new unit is added to the copy, and the dialog is switched to the multiply/divide mode.
        View dialog = unitDialog(edit, -1);
        dialog.findViewById(R.id.createmy_rej_simpleformula).performClick();
        dialog = unitDialog(edit, null);
        fill(dialog, R.id.createmy_rej_simple_name, "Millimetre", R.id.createmy_rej_simple_sokr, "mm",
                R.id.createmy_rej_simple_xvalue, "1000");
        // The link spinner ties the millimetre to Metre, so the factor 1000 counts millimetres per
        // metre.
        select(dialog.findViewById(R.id.createmy_rej_simple_xedenica), "Metre");
        ok(dialog);
        edit.findViewById(R.id.createmy_finish).performClick();
        own = returnTo(own, edit, KonverterActivity.class);
        type(own, "Kilometre", "2");
        // For 2 km the Millimetre row shows 2*1000*1000.
        assertEquals("2 000 000", valueOf(own, "Millimetre"));
        // After the edit there is still only one own converter, so the edit changed the copy in
        // place instead of adding a second one.
        assertEquals(1, DbUserConvert.getInstance(RuntimeEnvironment.getApplication()).getListElements(null).size());
    }

    @Test
    public void olderWizardEditsInEachOfItsModes() throws Exception {
        // The seed links piece and box to each other: a piece is x*12 of a box, and a box is x/12
        // of a piece.
        ownConverter("Packing", "piece[pc]", "x*12", "x/12", "box[bx]", "x/12", "x*12");

        // multiply/divide: a crate makes 10 boxes, added through the unit dialog
        MyAdd1ModeActivity mode1 = wizard("Packing", R.id.mode_first, MyAdd1ModeActivity.class);
        // The add-unit button shows a fragment with the unit fields; get(0) works only because no
        // other fragment is attached yet.
        mode1.findViewById(R.id.addunit).performClick();
        idle();
        View add = mode1.getSupportFragmentManager().getFragments().get(0).getView();
        fill(add, R.id.addunits_name, "crate", R.id.addunits_sokr, "cr");
        add.findViewById(R.id.addunits_ok).performClick();
        idle();
        // The new unit gets its own form row, which form finds by the unit's name.
        View crate = form(mode1, "crate");
        select(crate.findViewById(R.id.crn_edenica_spin), "box");
        // Linking the crate to box with "/" and 10 gives 1 crate = 10 boxes, so 1 crate later
        // shows 10*12 = 120 pieces.
        select(crate.findViewById(R.id.crn_action_spin), "/");
        fill(crate, R.id.crn_value, "10");
        finishWizard(mode1);
        // The converter is opened again through the list so that it reads what the wizard has just
        // saved.
        KonverterActivity converter = openConverter("Packing");
        type(converter, "crate", "1");
        assertEquals("120", valueOf(converter, "piece"));

        // equivalence: 1 crate makes 5 boxes
        MyAdd2ModeActivity mode2 = wizard("Packing", R.id.mode_two, MyAdd2ModeActivity.class);
        // The equivalence mode loads the crate's stored factor 10; changing it to 5 makes 1 crate
        // 5*12 = 60 pieces.
        crate = form(mode2, "crate");
        assertEquals("10", ((EditText) crate.findViewById(R.id.crn_value2)).getText().toString());
        fill(crate, R.id.crn_value2, "5");
        finishWizard(mode2);
        converter = openConverter("Packing");
        type(converter, "crate", "1");
        assertEquals("60", valueOf(converter, "piece"));

        // free formulas: a crate is 2 boxes plus a spare one
        MyAdd3ModeActivity mode3 = wizard("Packing", R.id.mode_full, MyAdd3ModeActivity.class);
        // With formula2 x*2+1, 3 crates give 3*2+1 = 7 boxes and then 7*12 = 84 pieces; (x-1)/2
        // turns 7 back into 3.
        crate = form(mode3, "crate");
        fill(crate, R.id.crn_formula1, "(x-1)/2", R.id.crn_formula2, "x*2+1");
        finishWizard(mode3);
        converter = openConverter("Packing");
        type(converter, "crate", "3");
        assertEquals("7", valueOf(converter, "box"));
        assertEquals("84", valueOf(converter, "piece"));
    }

    /**
     * Deletes a converter through the item dialog, then restores it from a backup made beforehand.
     */
    @Test
    public void manageDeleteBackUpAndRestore() throws Exception {
        // Two converters are seeded, so the test can show that deleting one leaves the other in
        // place.
        ownConverter("Packing", "piece[pc]", "x*12", "x/12", "box[bx]", "x/12", "x*12");
        ownConverter("Time", "hour[h]", "x/60", "x*60", "minute[min]", "x*60", "x/60");
        MyDeleteEditActivity manage = start(MyDeleteEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDeleteEditActivity.class));
        // The management screen lists the stored converters by name, in order of insertion.
        assertEquals(List.of("Packing", "Time"), texts(manage.findViewById(R.id.mainmylay2)));

        // Backing up shows backupFinish followed by the place of the backup.
        manage.findViewById(R.id.my_backup).performClick();
        assertEquals(manage.getString(R.string.backupFinish) + "(sd/dbUserConvert)", ShadowToast.getTextOfLatestToast());

        // Tapping a converter opens a list dialog whose item 0 leads to a confirmation; its
        // positive button deletes the converter.
        withText(manage.findViewById(R.id.mainmylay2), "Packing").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The converter is gone both from the screen and from the table that DbUserConvert reads.
        assertEquals(List.of("Time"), texts(manage.findViewById(R.id.mainmylay2)));
        assertEquals(List.of("Time"), names(DbUserConvert.getInstance(RuntimeEnvironment.getApplication()).getListElements(null)));

        // Restoring from the backup made above brings Packing back, and it still converts: 2 boxes
        // give 24 pieces.
        manage.findViewById(R.id.my_restore).performClick();
        assertEquals(manage.getString(R.string.restoreFinish), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Packing", "Time"), texts(manage.findViewById(R.id.mainmylay2)));
        KonverterActivity packing = openConverter("Packing");
        type(packing, "box", "2");
        assertEquals("24", valueOf(packing, "piece"));
    }

    // ---- rules ----

    @Test
    public void createScreenRefusesAnIncompleteConverter() throws Exception {
        // A stored converter named Taken lets the name-clash check be reached further on.
        ownConverter("Taken", "piece[pc]", "x*12", "x/12", "box[bx]", "x/12", "x*12");
        MyAddrej1Activity create = start(MyAddrej1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAddrej1Activity.class));
        // The save checks are met one after another: fewer than two units first, then an empty
        // name, then a name that is already taken, then a unit without a link.
        assertSaveSays(create, create.getString(R.string.crn_min2));
        View dialog = unitDialog(create, -1);
        fill(dialog, R.id.createmy_rej_simple_name, "a", R.id.createmy_rej_simple_xvalue, "2");
        ok(dialog);
        dialog = unitDialog(create, -1);
        fill(dialog, R.id.createmy_rej_simple_name, "b", R.id.createmy_rej_simple_xvalue, "3");
        ok(dialog);
        // The two units a and b get no link, which matters only at the last of these checks.
        assertSaveSays(create, create.getString(R.string.crn_noeditname));
        ((EditText) create.findViewById(R.id.createmy_nameconvert)).setText(" Taken ");
        // The surrounding spaces do not hide the clash, so the name is compared after trimming.
        assertSaveSays(create, create.getString(R.string.crn_sovpadkateg));
        ((EditText) create.findViewById(R.id.createmy_nameconvert)).setText("New");
        // With a fresh name, the first unit that has no link, a, is reported.
        assertSaveSays(create, create.getString(R.string.crn_noenterlinkid, "a"));

        // a copied unit whose formula calls a module of its built-in converter
        EdenicaFull gram = unit(802, "Gram [g]", 805, "[func]mililitr_to_gramm", "[func]gramm_to_mililitr");
        // The copy brings in the built-in converter's units, and the gram's formulas carry a
        // [func] module prefix.
        EdenicaFull millilitre = unit(805, "Millilitre [ml]", 802, "x", "x");
        MyAddrej1Activity copy = start(MyAddrej1Activity.class, new Intent(RuntimeEnvironment.getApplication(), MyAddrej1Activity.class)
                .putExtra("napravlenie", 43).putExtra("name", "Cooking").putExtra("createNewFromExist", true)
                .putExtra("dataConverter", new EdenicaFull[]{gram, millilitre}));
        // The copy cannot be saved, and the message names the unit, without its abbreviation,
        // together with its formula.
        assertSaveSays(copy, copy.getString(R.string.crn_incorrectformula, "Gram", "[func]mililitr_to_gramm"));
        // Nothing new was stored; the one converter left is the seeded Taken.
        assertEquals(1, DbUserConvert.getInstance(RuntimeEnvironment.getApplication()).getListElements(null).size());
    }

    @Test
    public void unitDialogChecksItsFieldsAndFallsBackToAFreeFormula() throws Exception {
        // The three units all link to Celsius's id 329, so each formula is expressed in Celsius.
        EdenicaFull celsius = unit(329, "Celsius [C]", 329, "x", "x");
        EdenicaFull fahrenheit = unit(330, "Fahrenheit [F]", 329, "x*1.8+32", "x/1.8-32/1.8");
        EdenicaFull half = unit(331, "Half [h]", 329, "x/2", "x/2");
        MyAddrej1Activity edit = start(MyAddrej1Activity.class, new Intent(RuntimeEnvironment.getApplication(), MyAddrej1Activity.class)
                .putExtra("napravlenie", 1).putExtra("name", "Temperature").putExtra("createNewFromExist", true)
                .putExtra("dataConverter", new EdenicaFull[]{celsius, fahrenheit, half}));

        // The Fahrenheit formula has an offset and cannot be shown in the mode the dialog opened
        // in, so the dialog reports this and falls back to the free-formula mode.
        View dialog = unitDialog(edit, 1);
        assertEquals(edit.getString(R.string.crn_dlg_incorrectformularejim), ShadowToast.getTextOfLatestToast());
        dialog = unitDialog(edit, null);
        assertEquals("x*1.8+32", ((EditText) dialog.findViewById(R.id.createmy_rej_proformula_formula)).getText().toString());
        // A back formula that ends in a bare "/" does not parse, so OK is refused with
        // crn_dlg_error.
        fill(dialog, R.id.createmy_rej_proformula_formulaBack, "(x-32)/");
        ok(dialog);
        assertEquals(edit.getString(R.string.crn_dlg_error), ShadowToast.getTextOfLatestToast());
        // The back button closes the dialog without storing the text that was typed into it.
        dialog.findViewById(R.id.createmy_rej_back).performClick();
        idle();
        assertEquals("a cancelled edit leaves the unit as it was", "x/1.8-32/1.8", edit.dataEdenica.get(1).formulaBack);

        // the dialog opens in the mode used last; a back formula that is not the inverse keeps it there
        dialog = unitDialog(edit, 2);
        // Half's back formula x/2 is not the inverse of x/2, so the multiply/divide mode is
        // refused and the dialog stays in the free-formula mode.
        dialog.findViewById(R.id.createmy_rej_simpleformula).performClick();
        assertEquals(edit.getString(R.string.crn_dlg_incorrectobratnayformula), ShadowToast.getTextOfLatestToast());
        dialog = unitDialog(edit, null);
        // Once the back formula is x*2, the two formulas invert each other, and switching to the
        // multiply/divide mode carries over the factor 2.
        fill(dialog, R.id.createmy_rej_proformula_formulaBack, "x*2");
        dialog.findViewById(R.id.createmy_rej_simpleformula).performClick();
        dialog = unitDialog(edit, null);
        assertEquals("2", ((EditText) dialog.findViewById(R.id.createmy_rej_simple_xvalue)).getText().toString());
        // A factor of 0 is refused, since the back formula would have to divide by it.
        fill(dialog, R.id.createmy_rej_simple_xvalue, "0");
        ok(dialog);
        assertEquals(edit.getString(R.string.crn_dlg_error), ShadowToast.getTextOfLatestToast());
        // The factor 3 turns Half into x/3 with the back formula x*3, and the unit's formula row
        // (index 5) shows the new formula.
        fill(dialog, R.id.createmy_rej_simple_xvalue, "3");
        ok(dialog);
        assertEquals("x/3 (x: Celsius [C])", texts(layout(edit.findViewById(R.id.createmy_listview))).get(5));
        assertEquals("x*3", edit.dataEdenica.get(2).formulaBack);

        // equivalence: a zero on either side gives no factor
        dialog = unitDialog(edit, 2);
        // Entering 0 on one side of the equivalence is refused, and the formula stays x/3.
        dialog.findViewById(R.id.createmy_rej_equals).performClick();
        dialog = unitDialog(edit, null);
        fill(dialog, R.id.createmy_rej_equals_value, "0");
        ok(dialog);
        assertEquals(edit.getString(R.string.crn_dlg_error), ShadowToast.getTextOfLatestToast());
        assertEquals("x/3", edit.dataEdenica.get(2).formula);
    }

    @Test
    public void editingAnOwnConverterDropsOnlyItsOwnFavourite() throws Exception {
        // ownConverter returns the new row's id, and the favourites settings key each entry by
        // that number together with a flag.
        int own = ownConverter("Packing", "piece[pc]", "x*12", "x/12", "box[bx]", "x/12", "x*12");
        DbSetting settings = DbSetting.getInstance(RuntimeEnvironment.getApplication());
        // With false, the built-in converter of the same number is marked, as the last assertion
        // reads it back.
        settings.setFav(own, false);
        KonverterActivity packing = openConverter("Packing");
        // The star in KonverterActivity marks the own converter, which is read with the flag true.
        packing.findViewById(R.id.konverter_favorite).performClick();
        assertTrue(settings.isFav(own, true));

        packing.findViewById(R.id.konverter_edit).performClick();
        MyAddrej1Activity edit = followForResult(packing, MyAddrej1Activity.class);
        ((EditText) edit.findViewById(R.id.createmy_nameconvert)).setText("Boxes");
        // Saving the renamed converter clears its own favourite mark but not the built-in one
        // under the same id.
        edit.findViewById(R.id.createmy_finish).performClick();
        assertEquals(edit.getString(R.string.crn_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFav(own, true));
        assertTrue("the built-in converter of the same id stays a favourite", settings.isFav(own, false));
    }

    @Test
    public void olderWizardLocksItsSimpleModesAndRefusesBadInput() throws Exception {
        // Both formulas have an offset, so the older wizard offers only its free-formula mode for
        // this converter.
        int temperature = ownConverter("Temperature", "Celsius[C]", "(x-32)/1.8", "x*1.8+32", "Fahrenheit[F]", "x*1.8+32", "(x-32)/1.8");
        // The start screen lists crn_lock and then each unit's formula and back formula on lines
        // of their own, and it makes only mode_full clickable.
        MyAddActivity wizard = start(MyAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAddActivity.class)
                .putExtra("elementsID", temperature).putExtra("isMyelements", true));
        assertEquals(wizard.getString(R.string.crn_lock) + "\n(x-32)/1.8\nx*1.8+32\nx*1.8+32\n(x-32)/1.8\n",
                ((TextView) wizard.findViewById(R.id.textView_block)).getText().toString());
        assertFalse(wizard.findViewById(R.id.mode_first).isClickable());
        assertFalse(wizard.findViewById(R.id.mode_two).isClickable());
        assertTrue(wizard.findViewById(R.id.mode_full).isClickable());

        // An empty mode-1 screen is given the name of the stored converter Temperature, so the
        // last check below is reached.
        MyAdd1ModeActivity mode1 = start(MyAdd1ModeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAdd1ModeActivity.class));
        ((EditText) mode1.findViewById(R.id.editText1header)).setText("Temperature");
        addUnit(mode1, "piece", "pc");
        // One unit gives min2; two units whose fields are still empty give noalleditsfull.
        assertWizardSays(mode1, mode1.getString(R.string.min2));
        addUnit(mode1, "box", "bx");
        assertWizardSays(mode1, mode1.getString(R.string.noalleditsfull));
        // Each unit is linked to the other one with "*" and the value 12.
        for (String name : new String[]{"piece", "box"}) {
            View form = form(mode1, name);
            select(form.findViewById(R.id.crn_edenica_spin), name.equals("box") ? "piece" : "box");
            select(form.findViewById(R.id.crn_action_spin), "*");
            fill(form, R.id.crn_value, "12");
        }
        // The value field takes only a plain number, so "1/12" is refused for box.
        fill(form(mode1, "box"), R.id.crn_value, "1/12");
        assertWizardSays(mode1, mode1.getString(R.string.crn_valueisnumber, "box"));
        // Once 0.5 is accepted, saving stops at the sovpadkateggroup check while the name still
        // repeats the stored Temperature.
        fill(form(mode1, "box"), R.id.crn_value, "0.5");
        assertWizardSays(mode1, mode1.getString(R.string.sovpadkateggroup));

        // The new name Heat is used here; the empty abbreviations do not stop the form from being
        // filled.
        MyAdd3ModeActivity mode3 = start(MyAdd3ModeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAdd3ModeActivity.class));
        ((EditText) mode3.findViewById(R.id.editText1header)).setText("Heat");
        addUnit(mode3, "a", "");
        addUnit(mode3, "b", "");
        for (String name : new String[]{"a", "b"}) {
            select(form(mode3, name).findViewById(R.id.crn_edenica_spin), name.equals("a") ? "b" : "a");
            fill(form(mode3, name), R.id.crn_formula1, "x*2", R.id.crn_formula2, "x/2");
        }
        // The back formula divides by zero when it is worked out, so saving names unit b and the
        // formula x/(2-2).
        fill(form(mode3, "b"), R.id.crn_formula2, "x/(2-2)");
        assertWizardSays(mode3, mode3.getString(R.string.crn_errorformul, "b", "x/(2-2)"));
        // None of the refused saves stored anything, and only the seeded converter remains.
        assertEquals(List.of("Temperature"), names(DbUserConvert.getInstance(RuntimeEnvironment.getApplication()).getListElements(null)));
    }

    @Test
    public void olderWizardLoadsABareXFormulaAndSavesRepeatedUnitNamesOnce() throws Exception {
        // Kilometre's formula is just x, while Mile's is x*1.609344.
        int distance = ownConverter("Distance", "Kilometre[km]", "x", "x", "Mile[mi]", "x*1.609344", "x/1.609344");
        MyAdd1ModeActivity mode1 = start(MyAdd1ModeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAdd1ModeActivity.class)
                .putExtra("elementsID", distance).putExtra("isMyelements", true));
        // A bare x loads into the mode-1 value field as 0, and x*1.609344 loads as the factor
        // 1.609344.
        assertEquals("0", ((EditText) form(mode1, "Kilometre").findViewById(R.id.crn_value)).getText().toString());
        assertEquals("1.609344", ((EditText) form(mode1, "Mile").findViewById(R.id.crn_value)).getText().toString());

        // In both modes the box is added twice, and all three forms are filled so that the screen
        // can be saved.
        for (Class<? extends Activity> type : List.of(MyAdd1ModeActivity.class, MyAdd3ModeActivity.class)) {
            Activity mode = start(type, new Intent(RuntimeEnvironment.getApplication(), type));
            ((EditText) mode.findViewById(R.id.editText1header)).setText("Packing " + type.getSimpleName());
            addUnit(mode, "piece", "pc");
            addUnit(mode, "box", "bx");
            addUnit(mode, "box", "bx");
            ViewGroup forms = mode.findViewById(R.id.mainmylay);
            for (int i = 0; i < 3; i++) {
                View form = forms.getChildAt(i);
                select(form.findViewById(R.id.crn_edenica_spin), i == 0 ? "box" : "piece");
                if (type == MyAdd1ModeActivity.class) {
                    select(form.findViewById(R.id.crn_action_spin), i == 0 ? "*" : "/");
                    fill(form, R.id.crn_value, "12");
                } else {
                    fill(form, R.id.crn_formula1, i == 0 ? "x*12" : "x/12", R.id.crn_formula2, i == 0 ? "x/12" : "x*12");
                }
            }
            finish(mode);
            // The result intent carries the saved converter's id under "napravlenie".
            int id = shadowOf(mode).getResultIntent().getIntExtra("napravlenie", -1);
            EdenicaFull[] units = DbUserConvert.getInstance(RuntimeEnvironment.getApplication()).getListEdenica(id);
            // The repeated box is saved once: two units stored, the second named "box[bx]", and
            // each one linked to the other.
            assertEquals(2, units.length);
            assertEquals("box[bx]", units[1].namefromdb);
            assertEquals(units[0].id, units[1].linkID);
            assertEquals(units[1].id, units[0].linkID);
        }
    }

    @Test
    public void userDatabaseTakesTheOldScreensKeysAndKeepsTheNewestLayersRows() throws Exception {
        // the newest layer makes the file first, without the keys column
        UserConvertDb newest = UserConvertDb.getInstance(RuntimeEnvironment.getApplication());
        // The newest layer's helper opens the file first and inserts a converter into myelements.
        SQLiteDatabase database = newest.openDatabase("test");
        ContentValues row = new ContentValues();
        row.put("name", "Newest");
        database.insert("myelements", null, row);
        newest.closeDatabase("test");

        // The old layer's helper then writes its seed into that same file.
        int packing = ownConverter("Packing", "piece[pc]", "x*12", "x/12", "box[bx]", "x/12", "x*12");
        // With createNewFromExist set to false, the screen saves over the stored Packing instead
        // of making a copy.
        MyAddrej1Activity copy = start(MyAddrej1Activity.class, new Intent(RuntimeEnvironment.getApplication(), MyAddrej1Activity.class)
                .putExtra("napravlenie", packing).putExtra("name", "Packing").putExtra("createNewFromExist", false)
                .putExtra("dataConverter", DbUserConvert.getInstance(RuntimeEnvironment.getApplication()).getListEdenica(packing)));
        copy.findViewById(R.id.createmy_finish).performClick();
        assertEquals(copy.getString(R.string.crn_finish), ShadowToast.getTextOfLatestToast());

        // Both layers' converters are still present after the save, and keys were written for
        // Packing's two units.
        database = newest.openDatabase("test");
        Cursor names = database.rawQuery("select name from myelements order by name", null);
        List<String> stored = new ArrayList<>();
        while (names.moveToNext()) stored.add(names.getString(0));
        names.close();
        // Only rows with a key are counted, and Packing has two units.
        Cursor keys = database.rawQuery("select symvol from myedenica where symvol is not null", null);
        assertEquals(2, keys.getCount());
        keys.close();
        newest.closeDatabase("test");
        assertEquals(List.of("Newest", "Packing"), stored);
    }

    /**
     * Restoring when no backup exists leaves the list as it was.
     */
    @Test
    public void restoreWithoutABackupSaysSoAndKeepsTheConverters() throws Exception {
        ownConverter("Packing", "piece[pc]", "x*12", "x/12", "box[bx]", "x/12", "x*12");
        MyDeleteEditActivity manage = start(MyDeleteEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDeleteEditActivity.class));
        manage.findViewById(R.id.my_restore).performClick();
        // The message is backupNoBD followed by the place where a backup would be, and the stored
        // converter is still listed.
        assertEquals(manage.getString(R.string.backupNoBD) + "(sd/dbUserConvert)", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Packing"), texts(manage.findViewById(R.id.mainmylay2)));
    }

    // ---- helpers ----

    @Before
    public void freshDatabases() {
        // Each test starts from empty databases, so data from one test never reaches another.
        OldMainTest.dropDatabases();
    }

    /**
     * Tries to save, expects the given toast, and requires the screen to stay open afterwards.
     */
    private static void assertSaveSays(MyAddrej1Activity screen, String message) {
        screen.findViewById(R.id.createmy_finish).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /**
     * Clicks the wizard mode's finish button, expects the given toast, and requires the mode to
     * stay open afterwards.
     */
    private static void assertWizardSays(Activity mode, String message) {
        mode.findViewById(R.id.myfinish).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(mode.isFinishing());
    }

    private static void finish(Activity mode) {
        mode.findViewById(R.id.myfinish).performClick();
        // The latest toast is used as the failure message, so a refused save shows why it was
        // refused.
        assertTrue(ShadowToast.getTextOfLatestToast(), mode.isFinishing());
    }

    /** A unit added through the wizard's unit dialog. */
    private static void addUnit(Activity mode, String name, String abbreviation) {
        // The newest fragment is the dialog just opened, so this still works after earlier dialogs
        // have been shown.
        mode.findViewById(R.id.addunit).performClick();
        idle();
        List<Fragment> fragments = ((android.support.v4.app.FragmentActivity) mode).getSupportFragmentManager().getFragments();
        View dialog = fragments.get(fragments.size() - 1).getView();
        fill(dialog, R.id.addunits_name, name, R.id.addunits_sokr, abbreviation);
        dialog.findViewById(R.id.addunits_ok).performClick();
        idle();
    }

    /** A unit as KonverterActivity hands its units over. */
    private static EdenicaFull unit(int id, String namefromdb, int linkID, String formula, String formulaBack) {
        // The name is the text before " [" and the abbreviation is the text inside the brackets:
        // "Gram [g]" gives "Gram" and "g". Without " [" the substring call throws.
        EdenicaFull unit = new EdenicaFull();
        unit.id = id;
        unit.namefromdb = namefromdb;
        unit.name = namefromdb.substring(0, namefromdb.indexOf(" ["));
        unit.sokr = namefromdb.substring(namefromdb.indexOf("[") + 1, namefromdb.length() - 1);
        unit.linkID = linkID;
        unit.formula = formula;
        unit.formulaBack = formulaBack;
        return unit;
    }

    /** The result of the finished screen goes back to the converter, which starts itself anew. */
    private static <T extends Activity> T returnTo(Activity to, Activity finished, Class<T> type) {
        // Delivers the finished screen's result to the waiting screen, then follows the screen it
        // starts again.
        OldMainTest.returnTo(to, finished);
        return follow(to, type);
    }

    /** From MyDeleteEditActivity's edit entry of the converter, through MyAddActivity, to a mode. */
    private <T extends Activity> T wizard(String converter, int mode, Class<T> type) {
        // Item 1 of the converter's dialog opens MyAddActivity, which is kept in wizardStart so
        // that finishWizard can hand the result back to it.
        MyDeleteEditActivity manage = start(MyDeleteEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDeleteEditActivity.class));
        withText(manage.findViewById(R.id.mainmylay2), converter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        wizardStart = follow(manage, MyAddActivity.class);
        wizardStart.findViewById(mode).performClick();
        return followForResult(wizardStart, type);
    }

    /**
     * Set by wizard and read by finishWizard; it holds nothing until wizard has run.
     */
    private MyAddActivity wizardStart;

    /** Saves the mode's converter and hands the result back through MyAddActivity. */
    private void finishWizard(Activity mode) {
        // The mode has to close after saving; its result code and intent are then delivered to
        // MyAddActivity as the answer to the request it started, and MyAddActivity must close with
        // RESULT_OK.
        mode.findViewById(R.id.myfinish).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), mode.isFinishing());
        shadowOf(wizardStart).receiveResult(shadowOf(wizardStart).getNextStartedActivityForResult().intent,
                shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
        assertTrue(wizardStart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizardStart).getResultCode());
    }

    /** The unit form of the wizard's mode whose name field holds the name. */
    private static View form(Activity mode, String name) {
        // Matches the exact text of each form's name field and returns the first match, so with
        // repeated names it returns the earliest form; if nothing matches, it fails the test.
        ViewGroup forms = mode.findViewById(R.id.mainmylay);
        for (int i = 0; i < forms.getChildCount(); i++) {
            View form = forms.getChildAt(i);
            if (((EditText) form.findViewById(R.id.crn_edenica)).getText().toString().equals(name)) return form;
        }
        throw new AssertionError("no form " + name);
    }

    /** Selects the spinner's choice with the given text. */
    private static void select(Spinner spinner, String text) {
        // Each spinner item is a map whose "name" entry is its label; idling after setSelection
        // lets the selection's listener run before the caller goes on.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(((java.util.Map<?, ?>) spinner.getItemAtPosition(i)).get("name")).equals(text)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /**
     * An own converter of two units as the older wizard stores them (each linked to the other);
     * returns its id.
     */
    private static int ownConverter(String name, String unit1, String formula1, String back1,
                                    String unit2, String formula2, String back2) {
        // The converter row is inserted first to get its id, then both unit rows are inserted; the
        // links are set in a second pass, because each unit's id exists only after its insert.
        DbUserConvert db = DbUserConvert.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = db.getDb();
        ContentValues row = new ContentValues();
        row.put("name", name);
        int id = (int) database.insert("myelements", null, row);
        long[] ids = new long[2];
        String[][] units = {{unit1, formula1, back1}, {unit2, formula2, back2}};
        for (int i = 0; i < 2; i++) {
            row = new ContentValues();
            row.put("idelements", id);
            row.put("name", units[i][0]);
            row.put("formula", units[i][1]);
            row.put("formulaBack", units[i][2]);
            ids[i] = database.insert("myedenica", null, row);
        }
        for (int i = 0; i < 2; i++) {
            row = new ContentValues();
            // Unit i links to the other unit: with i = 0 the link is ids[1], and with i = 1 it is
            // ids[0].
            row.put("linkID", ids[1 - i]);
            database.update("myedenica", row, "id = ?", new String[]{String.valueOf(ids[i])});
        }
        // Closing the helper leaves the next screen to open the database afresh and read the rows
        // just written.
        db.close();
        return id;
    }

    private static List<String> names(List<Elements> elements) {
        List<String> names = new ArrayList<>();
        for (Elements element : elements) names.add(element.name);
        return names;
    }

    /**
     * The unit dialog's view: opened for a new unit (pos -1) or the unit at pos of the list, or,
     * with null, the one open now (after a change of mode).
     */
    private static View unitDialog(MyAddrej1Activity screen, Integer pos) {
        // A negative pos clicks the add button and a pos of zero or more clicks that list row;
        // null clicks nothing and only idles, so it picks up the dialog that is already open.
        if (pos != null && pos < 0) screen.findViewById(R.id.createmy_add).performClick();
        if (pos != null && pos >= 0) ((ViewGroup) layout(screen.findViewById(R.id.createmy_listview))).getChildAt(pos).performClick();
        idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        assertTrue("no dialog", fragments.size() > 0);
        // The newest fragment is the current dialog, since a change of mode shows a new one.
        return fragments.get(fragments.size() - 1).getView();
    }

    /** Types into fields given as id, text, id, text ... */
    private static void fill(View root, Object... fields) {
        // Ids and texts alternate in the argument list; an odd count makes the last id have no
        // text and throws.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) root.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    private static void ok(View dialog) {
        // Idling lets the dialog close and the list update before the next check.
        dialog.findViewById(R.id.createmy_rej_ok).performClick();
        idle();
    }

    private static NapravlenieActivity converterList() throws Exception {
        // The list loads its items later, so waitFor polls until the search control is enabled and
        // the "Basic units" row is present.
        NapravlenieActivity list = start(NapravlenieActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NapravlenieActivity.class));
        ListView lv = list.findViewById(R.id.napravlenie_listview);
        waitFor(() -> list.findViewById(R.id.napravlenie_find).isEnabled() && withText(layout(lv), "Basic units") != null);
        return list;
    }

    /** Through the converter list to the named converter. */
    private static KonverterActivity openConverter(String name) throws Exception {
        // A fresh list is started on each call, so converters saved since the last call appear in
        // it.
        NapravlenieActivity list = converterList();
        View item = withText(list.findViewById(R.id.napravlenie_listview), name);
        assertNotNull(name, item);
        item.performClick();
        return follow(list, KonverterActivity.class);
    }

    /** Taps the unit's row, clears it and types the digits on the converter's keyboard, then waits. */
    private static void type(KonverterActivity activity, String unit, String keys) throws InterruptedException {
        // The leading "C" clears the row before the digits are typed.
        OldMainTest.type(activity, unit, "C" + keys);
    }
}
