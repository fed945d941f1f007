/*
 * Drives the oldest settings and unit screens with Robolectric and checks each change in the
 * converter that shows it. Each test reaches a screen by clicking a control and starting the
 * intent that click produced, using helpers shared with OldMainTest. It then changes a setting and
 * reads the converter's unit rows back through names(). freshDatabases drops both databases before
 * every test, so each one begins from stored defaults. Some tests instead write rows straight into
 * DbSetting or DbUserConvert before opening a screen. The private helpers below wrap the repeated
 * gestures: opening a converter from the menu, picking a dialog variant, typing an abbreviation
 * and dragging a row by its handle.
 */
package com.lordeza.konverter;

import static com.lordeza.konverter.OldMainTest.collect;
import static com.lordeza.konverter.OldMainTest.follow;
import static com.lordeza.konverter.OldMainTest.followForResult;
import static com.lordeza.konverter.OldMainTest.idle;
import static com.lordeza.konverter.OldMainTest.layout;
import static com.lordeza.konverter.OldMainTest.returnTo;
import static com.lordeza.konverter.OldMainTest.start;
import static com.lordeza.konverter.OldMainTest.textView;
import static com.lordeza.konverter.OldMainTest.texts;
import static com.lordeza.konverter.OldMainTest.type;
import static com.lordeza.konverter.OldMainTest.valueOf;
import static com.lordeza.konverter.OldMainTest.waitFor;
import static com.lordeza.konverter.OldMainTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The oldest layer's settings (SettingActivity, from MainActivity) and its unit screens: show and
 * hide, order and abbreviations (from KonverterActivity's drawer) and one converter's
 * abbreviations (EditSokrashActivity); each change is checked where the old screens show it. Then
 * the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {

    // ---- jobs ----

    @Test
    public void settingsTakeEffectInTheOldScreens() throws Exception {
        // The controller is kept, not just the activity, so the menu can be paused and resumed
        // later to make it notice the changed settings.
        ActivityController<MainActivity> menuScreen = Robolectric.buildActivity(MainActivity.class, menuIntent()).setup();
        MainActivity menu = menuScreen.get();
        menu.findViewById(R.id.main_setting).performClick();
        // The settings screen is started for a result, so the test takes the pending for-result
        // intent and starts it itself.
        Intent started = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity settings = start(SettingActivity.class, started);

        // Language and theme restart the settings screen, which then shows the new choice.
        choose(settings, 0, "Deutsch");
        // Picking a language restarts the settings screen, so the old reference is replaced by the
        // newly started one before its row is read.
        settings = follow(settings, SettingActivity.class);
        assertEquals("Deutsch", current(settings, 0));
        choose(settings, 3, "Light");
        settings = follow(settings, SettingActivity.class);
        // themeOf reads the theme resource the restarted screen actually applied, not the stored
        // setting.
        assertEquals(R.style.AppLight2Theme, themeOf(settings));
        // Exactly one view in the whole window carries the back label after the theme restart.
        assertEquals(1, Collections.frequency(texts(settings.getWindow().getDecorView()), settings.getString(R.string.back)));
        settings.findViewById(R.id.toolbar_back).performClick();
        assertTrue(settings.isFinishing());

        // Back in the main menu, it restarts in the new theme, and the converters are named in German.
        menuScreen.pause().resume();
        // After the pause and resume the menu has started a fresh copy of itself, and the checks
        // must run on that copy.
        menu = follow(menu, MainActivity.class);
        assertEquals(R.style.AppLight2Theme, themeOf(menu));
        // The converter is found under its German name, which shows the language reached the
        // list's data as well as the labels.
        KonverterActivity length = openConverter(menu, "Länge");
        assertEquals(List.of("Kilometer", "Meter", "Zentimeter"), names(length));
    }

    @Test
    public void hiddenUnitsLeaveTheConverter() throws Exception {
        // Length starts with Kilometre, Metre and Centimetre in that order, as
        // backAndCancelSaveNothing confirms.
        KonverterActivity length = openConverter(mainMenu(), "Length");
        length.findViewById(R.id.konverter_visible).performClick();
        KonverterVisiblActivity visibility = followForResult(length, KonverterVisiblActivity.class);
        // Tapping a row toggles that unit; nothing is stored until accept is pressed.
        withText(layout(visibility.findViewById(R.id.konverter_listview)), "Metre").performClick();
        visibility.findViewById(R.id.konverter_accept).performClick();
        // returnTo hands the sub-screen's result back to the converter, which must then list the
        // units anew.
        returnTo(length, visibility);

        // Only Metre is gone, and the count label on the converter reads 1 after one unit was
        // toggled.
        assertEquals(List.of("Kilometre", "Centimetre"), names(length));
        assertEquals("1", ((TextView) length.findViewById(R.id.konverter_visible_count)).getText().toString());
    }

    @Test
    public void draggedOrderShowsInTheConverter() throws Exception {
        KonverterActivity length = openConverter(mainMenu(), "Length");
        length.findViewById(R.id.konverter_sort).performClick();
        KonverterSortActivity sort = followForResult(length, KonverterSortActivity.class);
        // Row 2 (Centimetre) is dropped onto row 0, and the rows it passes shift down by one.
        drag(sort.findViewById(R.id.konverter_listview), 2, 0);
        sort.findViewById(R.id.konverter_accept).performClick();
        returnTo(length, sort);

        assertEquals(List.of("Centimetre", "Kilometre", "Metre"), names(length));
    }

    @Test
    public void editedAbbreviationsShowInTheConverter() throws Exception {
        // With sokrashen at "2" the rows show the abbreviation alone, as the expected km, mtr, cm
        // shows. It is written before the converter opens.
        DbSetting.getInstance(RuntimeEnvironment.getApplication()).setSetting("sokrashen", "2");
        KonverterActivity length = openConverter(mainMenu(), "Length");
        length.findViewById(R.id.konverter_sokrash).performClick();
        KonverterSokrashActivity abbreviations = followForResult(length, KonverterSokrashActivity.class);
        // Rows here are labelled with the current abbreviation in brackets, so the unit is found
        // as "Metre [m]".
        enterAbbreviation(abbreviations, "Metre [m]", "mtr");
        abbreviations.findViewById(R.id.konverter_accept).performClick();
        returnTo(length, abbreviations);

        assertEquals(List.of("km", "mtr", "cm"), names(length));
    }

    @Test
    public void oneConvertersAbbreviationsEditedInTheirForm() throws Exception {
        // Converter 1 is Length among the built-in converters. The form lists name and
        // abbreviation pairs, with the names stripped of their bracket and not in the converter's
        // order.
        EditSokrashActivity form = editSokrash(1, false);
        assertEquals(List.of("Centimetre", "cm", "Metre", "m", "Kilometre", "km"), texts(form.findViewById(R.id.mainmylay)));
        ((EditText) form.findViewById(4).findViewById(R.id.es_sokr)).setText(" mtr ");
        // Each form row's view id is its unit id, so 4 reached Metre's field. The padded " mtr "
        // is saved without its spaces, as the later "mtr" shows.
        form.findViewById(R.id.myfinish).performClick();
        assertEquals(form.getString(R.string.finish), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The result carries the edited converter's id back under "napravlenie".
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("napravlenie", -1));

        // The form wrote into the same settings store the converter reads, so the new abbreviation
        // shows once abbreviations are switched on.
        DbSetting.getInstance(RuntimeEnvironment.getApplication()).setSetting("sokrashen", "2");
        assertEquals(List.of("km", "mtr", "cm"), names(openConverter(mainMenu(), "Length")));
    }

    // ---- rules ----

    @Test
    public void aChoiceOpenWhileTheScreenTurnsClosesAndOpensAgain() {
        // Built without an intent, as the screen needs none to show its rows.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        ((LinearLayout) screen.get().findViewById(R.id.setting_mainlay)).getChildAt(1).performClick();
        // Idling lets the dialog fragment opened by the row click attach before the rotation.
        idle();
        // recreate() stands in for a rotation. Afterwards no "dlg1" fragment is left over, and the
        // same row can open its dialog again and still save a choice.
        screen.recreate();
        idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dlg1"));
        choose(screen.get(), 1, "2");
        assertEquals("2", current(screen.get(), 1));
    }

    @Test
    public void settingsWithoutRestartApplyOnTheNextConverter() throws Exception {
        MainActivity menu = mainMenu();
        menu.findViewById(R.id.main_setting).performClick();
        SettingActivity settings = follow(menu, SettingActivity.class);
        LinearLayout rows = settings.findViewById(R.id.setting_mainlay);
        // Rows by index: 0 language, 1 precision, 2 abbreviation display, 3 theme, 5 layout mode,
        // 6 and 7 column counts.
        assertEquals(9, rows.getChildCount());
        // the stored default precision 4 is one of the choices
        assertEquals("4", current(settings, 1));
        // The column counts only apply to a fixed number of converters in a row.
        assertFalse(rows.getChildAt(6).isEnabled());
        // Both column rows stay disabled until row 5 is set to "A fixed number", and become
        // enabled right after that choice.
        assertFalse(rows.getChildAt(7).isEnabled());
        choose(settings, 5, "A fixed number");
        assertTrue(rows.getChildAt(6).isEnabled());
        assertTrue(rows.getChildAt(7).isEnabled());
        // One converter per row; precision 2; names shown with their abbreviations.
        choose(settings, 6, "1");
        choose(settings, 1, "2");
        choose(settings, 2, "Name and abbreviation");
        // These need no restart: the screen stays and shows the choices.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("2", current(settings, 1));
        assertEquals("A fixed number", current(settings, 5));

        // One converter a row in the list; two digits and the abbreviations in the converter.
        menu.findViewById(R.id.main_napravlenie).performClick();
        // The list is reached again from the same menu, showing these settings need no menu
        // restart.
        NapravlenieActivity list = follow(menu, NapravlenieActivity.class);
        ListView lv = list.findViewById(R.id.napravlenie_listview);
        // The list fills later than the screen starts, so the test polls until the Length row is
        // laid out.
        waitFor(() -> withText(layout(lv), "Length") != null);
        for (int i = 0; i < lv.getChildCount(); i++) {
            // With one column the row holding "Length" must hold nothing else, since no other
            // converter shares it.
            if (texts(lv.getChildAt(i)).contains("Length")) assertEquals(List.of("Length"), texts(lv.getChildAt(i)));
        }
        withText(lv, "Length").performClick();
        KonverterActivity length = follow(list, KonverterActivity.class);
        // "Name and abbreviation" adds each row's abbreviation after its name.
        assertEquals(List.of("Kilometre", "km", "Metre", "m", "Centimetre", "cm"), names(length));
        type(length, "Metre", "1234");
        // 1234 metres are 1.234 kilometres, which precision 2 shows as "1.23".
        assertEquals("1.23", valueOf(length, "Kilometre"));
    }

    @Test
    public void ownConvertersUnitsKeepTheirSettingsApart() throws Exception {
        // The own converter's units have the ids of Length's metre and kilometre (4, 5): hiding and
        // abbreviating one must not touch the other.
        int own = ownConverter("Distance", "Metre [m]", "Mile [mi]");
        // Abbreviations alone, so the checks below see the Mile's abbreviation rather than its
        // name.
        DbSetting.getInstance(RuntimeEnvironment.getApplication()).setSetting("sokrashen", "2");
        // The same Intent is reused below to open the converter a second time; "isMyelements"
        // selects the user-made table.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), KonverterActivity.class)
                .putExtra("napravlenie", own).putExtra("isMyelements", true);
        KonverterActivity distance = start(KonverterActivity.class, open);
        distance.findViewById(R.id.konverter_visible).performClick();
        KonverterVisiblActivity visibility = followForResult(distance, KonverterVisiblActivity.class);
        withText(layout(visibility.findViewById(R.id.konverter_listview)), "Metre").performClick();
        visibility.findViewById(R.id.konverter_accept).performClick();
        returnTo(distance, visibility);
        // Metre is hidden, so only the Mile's abbreviation remains.
        assertEquals(List.of("mi"), names(distance));

        EditSokrashActivity form = editSokrash(own, true);
        // The hidden Metre has no row in the form.
        assertEquals(List.of("Mile", "mi"), texts(form.findViewById(R.id.mainmylay)));
        ((EditText) form.findViewById(5).findViewById(R.id.es_sokr)).setText("mile");
        // Row id 5 is the Mile's unit id in the user-made table.
        form.findViewById(R.id.myfinish).performClick();
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("isMyelements", false));

        distance = start(KonverterActivity.class, open);
        // The reopened converter shows the edited abbreviation.
        assertEquals(List.of("mile"), names(distance));
        // Length's own units 4 and 5 keep their default abbreviations and stay visible, although
        // the ids are the same.
        assertEquals(List.of("km", "m", "cm"), names(openConverter(mainMenu(), "Length")));
    }

    @Test
    public void hiddenUnitsAreOrderedButNotAbbreviated() throws Exception {
        DbSetting settings = DbSetting.getInstance(RuntimeEnvironment.getApplication());
        // Unit 3 is Centimetre and unit 4 is Metre in Length; the last argument false marks
        // built-in units.
        settings.set_visible(3, "false", false);
        settings.set_sokr("mtr", 4, false);
        KonverterActivity length = openConverter(mainMenu(), "Length");
        length.findViewById(R.id.konverter_sort).performClick();
        KonverterSortActivity sort = followForResult(length, KonverterSortActivity.class);
        // The sort screen still lists the hidden Centimetre, in its stored place.
        assertEquals(List.of("Kilometre", "Metre", "Centimetre"), texts(layout(sort.findViewById(R.id.konverter_listview))));
        // A downward drag, saved, is the order of the converter opened anew.
        drag(sort.findViewById(R.id.konverter_listview), 0, 2);
        // Dragging row 0 onto row 2 moves Kilometre to the end, and the two others move up.
        assertEquals(List.of("Metre", "Centimetre", "Kilometre"), texts(layout(sort.findViewById(R.id.konverter_listview))));
        sort.findViewById(R.id.konverter_accept).performClick();
        returnTo(length, sort);
        // The reopened converter leaves out the hidden Centimetre but keeps the saved order.
        assertEquals(List.of("Metre", "Kilometre"), names(openConverter(mainMenu(), "Length")));

        // The abbreviation form follows the saved order, leaves out the hidden unit and shows the
        // stored "mtr".
        assertEquals(List.of("Metre", "mtr", "Kilometre", "km"), texts(editSokrash(1, false).findViewById(R.id.mainmylay)));
        length.findViewById(R.id.konverter_sokrash).performClick();
        KonverterSokrashActivity abbreviations = followForResult(length, KonverterSokrashActivity.class);
        // The abbreviation screen also skips the hidden unit.
        assertEquals(List.of("Metre [mtr]", "Kilometre [km]"), texts(layout(abbreviations.findViewById(R.id.konverter_listview))));
        // An emptied abbreviation falls back to the one in the unit's name.
        enterAbbreviation(abbreviations, "Metre [mtr]", "");
        abbreviations.findViewById(R.id.konverter_accept).performClick();
        // Looked up by its plain name, Metre gives "m", the text in the name's brackets, once its
        // stored abbreviation is emptied.
        assertEquals("m", settings.get_sokr("Metre [m]", 4, false));
    }

    @Test
    public void backAndCancelSaveNothing() throws Exception {
        KonverterActivity length = openConverter(mainMenu(), "Length");
        length.findViewById(R.id.konverter_visible).performClick();
        KonverterVisiblActivity visibility = followForResult(length, KonverterVisiblActivity.class);
        withText(layout(visibility.findViewById(R.id.konverter_listview)), "Kilometre").performClick();
        // Back instead of accept: the toggled Kilometre must come back unhidden.
        visibility.findViewById(R.id.konverter_back).performClick();
        returnTo(length, visibility);
        assertEquals(List.of("Kilometre", "Metre", "Centimetre"), names(length));
        // Unit 5 (Kilometre) still reads as visible in the store.
        assertTrue(DbSetting.getInstance(RuntimeEnvironment.getApplication()).get_visible(5, "false"));

        EditSokrashActivity form = editSokrash(1, false);
        ((EditText) form.findViewById(4).findViewById(R.id.es_sokr)).setText("mtr");
        // Cancel drops the typed "mtr" and returns RESULT_CANCELED.
        form.findViewById(R.id.mycancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());

        // With no converter named the form is empty, and saving it stores nothing.
        form = editSokrash(-1, false);
        assertEquals(0, ((ViewGroup) form.findViewById(R.id.mainmylay)).getChildCount());
        form.findViewById(R.id.myfinish).performClick();
        // The result echoes the -1 it was given.
        assertEquals(-1, shadowOf(form).getResultIntent().getIntExtra("napravlenie", 0));
        SQLiteDatabase db = DbSetting.getInstance(RuntimeEnvironment.getApplication()).getDb();
        // The sokrash table stays empty: neither the cancelled edit nor the empty save wrote a
        // row.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sokrash"));
    }

    // ---- helpers ----

    @Before
    public void freshDatabases() {
        // Each test starts from empty databases, so defaults such as precision 4 hold and no
        // earlier test's rows remain.
        OldMainTest.dropDatabases();
    }

    private static Intent menuIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static MainActivity mainMenu() {
        return start(MainActivity.class, menuIntent());
    }

    /**
     * elementsID picks the converter, and isMyelements picks between built-in and user-made units.
     */
    private static EditSokrashActivity editSokrash(int elementsID, boolean my) {
        return start(EditSokrashActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditSokrashActivity.class)
                .putExtra("elementsID", elementsID).putExtra("isMyelements", my));
    }

    /** An own converter of two units (ids 4 and 5) as the create screens store it; returns its id. */
    private static int ownConverter(String name, String base, String unit) {
        DbUserConvert db = DbUserConvert.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = db.getDb();
        ContentValues row = new ContentValues();
        row.put("name", name);
        // insert returns the new row id, which becomes the converter's id and every unit's
        // idelements.
        int id = (int) database.insert("myelements", null, row);
        row = new ContentValues();
        row.put("idelements", id);
        row.put("name", base);
        row.put("formula", "x");
        row.put("formulaBack", "x");
        row.put("id", 4);
        // The base unit links to itself, with identity formulas.
        row.put("linkID", 4);
        database.insert("myedenica", null, row);
        // The same ContentValues is reused, so idelements and linkID 4 carry over: the Mile links
        // to the metre row.
        row.put("id", 5);
        row.put("name", unit);
        row.put("formula", "x/1609.344");
        // 1609.344 metres make one mile, so x metres give x/1609.344 miles, and the way back
        // multiplies.
        row.put("formulaBack", "x*1609.344");
        database.insert("myedenica", null, row);
        // The connection is closed so the screens open their own.
        db.close();
        return id;
    }

    private static int themeOf(Activity activity) {
        // getThemeResId is not public API, so it is called by reflection.
        return (Integer) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    /** From the main menu through the converter list to the named converter. */
    private static KonverterActivity openConverter(MainActivity menu, String name) throws Exception {
        menu.findViewById(R.id.main_napravlenie).performClick();
        NapravlenieActivity list = follow(menu, NapravlenieActivity.class);
        ListView lv = list.findViewById(R.id.napravlenie_listview);
        // The list's rows appear later than the screen, so the test polls before clicking.
        waitFor(() -> withText(layout(lv), name) != null);
        withText(lv, name).performClick();
        return follow(list, KonverterActivity.class);
    }

    /** Taps a setting's row and the variant of the dialog that opens. */
    private static void choose(SettingActivity settings, int row, String variant) {
        ((LinearLayout) settings.findViewById(R.id.setting_mainlay)).getChildAt(row).performClick();
        // Idling lets the row click show its dialog fragment before it is looked up.
        idle();
        // Every setting row opens its dialog under the tag "dlg1".
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dlg1");
        View choice = withText(dialog.getDialog().getWindow().getDecorView(), variant);
        // A missing variant fails with the variant's text as the message.
        assertNotNull(variant, choice);
        choice.performClick();
        // Idling lets the choice be applied, and lets any restart it causes be started.
        idle();
    }

    private static String current(SettingActivity settings, int row) {
        View item = ((LinearLayout) settings.findViewById(R.id.setting_mainlay)).getChildAt(row);
        return ((TextView) item.findViewById(R.id.setting_current)).getText().toString();
    }

    /** Taps the unit's row and enters the abbreviation in the dialog that opens. */
    private static void enterAbbreviation(KonverterSokrashActivity screen, String unit, String abbreviation) {
        // The dialog opens from a row click, so its looper work must run first.
        withText(layout(screen.findViewById(R.id.konverter_listview)), unit).performClick();
        idle();
        // The latest AlertDialog is the one the row click just opened; its custom view is the
        // EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(abbreviation);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drags a row by its handle onto another row's place. */
    private static void drag(DragNDropListView list, int from, int to) {
        // Rows only have positions and sizes after a layout pass, and the touch points are taken
        // from them.
        layout(list);
        // Only a touch on the row's drag handle starts a move, so its width sets the x used.
        View handle = list.getChildAt(from).findViewById(R.id.drag);
        // x lies in the handle when the handle sits at the right edge. For example, a 480 px list
        // with a 48 px handle gives 480 - 24 - 1 = 455.
        int x = list.getWidth() - handle.getWidth() / 2 - 1;
        // All three events share one timestamp; the list is given only positions, not speed.
        long now = SystemClock.uptimeMillis();
        // Down in the middle of the source row, then move and up in the middle of the target row,
        // finish the drop in one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, middle(list, from), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, middle(list, to), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, middle(list, to), 0));
        // Idling lets the list apply the drop before its rows are read.
        idle();
    }

    private static int middle(ListView list, int position) {
        View row = list.getChildAt(position);
        // The row's vertical centre in the list's own coordinates, which is what touch events use.
        return (row.getTop() + row.getBottom()) / 2;
    }

    /** The units the converter lists, as their rows show them. */
    private static List<String> names(KonverterActivity activity) {
        // The list is laid out first so its visible rows exist as children.
        ListView lv = layout(activity.findViewById(R.id.konverter_listview));
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Rows without a name view, such as headers, are skipped.
            if (row.findViewById(R.id.name) == null) continue;
            result.add(((TextView) row.findViewById(R.id.name)).getText().toString());
            TextView abbr = row.findViewById(R.id.abbr);
            // The abbreviation is added only when its view is visible, so the same helper works
            // for every display setting.
            if (abbr.getVisibility() == View.VISIBLE) result.add(abbr.getText().toString());
        }
        return result;
    }
}
