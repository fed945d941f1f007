/*
 * Drives the app's screens under Robolectric, from MainActivity through the converter list, the
 * converters and the favourites, and checks what each screen shows and which activity it starts
 * next. Every test begins with dropDatabases, so settings, history, favourites and own converters
 * start empty. Each later screen is started by follow from the intent the previous one recorded,
 * just as a user's taps would chain them. Views are found by their text with textView and
 * withText, and lists are measured with layout because a ListView adds rows only after layout.
 * Background work is awaited by idling the main looper in waitFor.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.database.UserConvertDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The oldest layer's main menu (MainActivity), converter list and search (NapravlenieActivity),
 * converter (KonverterActivity) and favourites (FavoriteActivity), each job started at MainActivity;
 * then the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMainTest {

    // ---- jobs ----

    @Test
    public void oldMainMenu() throws Exception {
        // A fresh database has no favourites and no converter history, so the favourites button is
        // hidden and the recent row has no buttons.
        MainActivity menu = mainMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.main_izbrannoe).getVisibility());
        assertEquals(0, ((ViewGroup) menu.findViewById(R.id.main_last)).getChildCount());

        menu.findViewById(R.id.main_napravlenie).performClick();
        follow(menu, NapravlenieActivity.class);
        // The settings screen is only checked by class name, through the record of activities
        // started for a result; it is never started.
        menu.findViewById(R.id.main_setting).performClick();
        assertEquals(getPackageName() + ".SettingActivity",
                shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A converter opened once shows in the recent row of the menu, and a tap opens it again.
        openConverter("Temperature");
        // The row is read from a newly created menu, after openConverter has written Temperature
        // to the history.
        menu = mainMenu();
        View recent = withText(menu.findViewById(R.id.main_last), "Temperature");
        recent.performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        // Temperature's id in the built-in list is 17; isMyelements is false, as for every
        // built-in converter in these tests.
        assertEquals(17, open.getIntExtra("napravlenie", -1));
        assertFalse(open.getBooleanExtra("isMyelements", true));

        // Exit finishes the menu and starts nothing else.
        menu.findViewById(R.id.main_exit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void converterListAndSearch() throws Exception {
        // converterList waits until "Basic units" is shown, so the rows are read in order only
        // after the list has loaded.
        NapravlenieActivity list = converterList();
        assertEquals(List.of("Basic units", "Length", "Mass", "Temperature",
                "Everyday", "Cooking", "Currency", "Download speed"), texts(list.findViewById(R.id.napravlenie_listview)));

        list.findViewById(R.id.napravlenie_find).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.napravlenie_findlay).getVisibility());
        ((EditText) list.findViewById(R.id.napravlenie_findlay_edit)).setText("kel");
        // The search does not finish within the click, so waitForList polls until Temperature is
        // shown and the find button is enabled again.
        list.findViewById(R.id.napravlenie_findlay_find).performClick();
        waitForList(list, "Temperature");
        ListView lv = list.findViewById(R.id.napravlenie_listview);
        // A match keeps its section header and category row above the matched unit: "kel" matches
        // only Kelvin, so the list shrinks to these three rows.
        assertEquals(List.of("Basic units", "Temperature", "Kelvin [K]"), texts(lv));
        Spanned found = (Spanned) textView(lv, "Kelvin [K]").getText();
        // Exactly one underline span marks the matched text in the unit's row.
        assertEquals(1, found.getSpans(0, found.length(), UnderlineSpan.class).length);

        // Tapping the category row, not the unit row, opens the converter with id 17.
        withText(lv, "Temperature").performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(KonverterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(17, open.getIntExtra("napravlenie", -1));
    }

    @Test
    public void convert() throws Exception {
        // openConverter goes through the menu and the list every time, so each call also adds the
        // converter to the history.
        KonverterActivity length = openConverter("Length");
        assertEquals("Length", ((TextView) length.findViewById(R.id.konverter_namecateg)).getText().toString());
        // type taps the Kilometre row so that it takes the input, then presses keys; values have a
        // space between each group of three digits, so 1 km shows as "1 000" m.
        type(length, "Kilometre", "1");
        assertEquals("1 000", valueOf(length, "Metre"));
        assertEquals("100 000", valueOf(length, "Centimetre"));
        // Typing 2 and then C clears the input before the calculation has run, and the Metre row
        // ends empty rather than showing 2 000.
        type(length, "Kilometre", "2C"); // cleared before the delayed calculation ran
        assertEquals("", valueOf(length, "Metre"));

        KonverterActivity temperature = openConverter("Temperature");
        // 100 °C gives 100 × 9/5 + 32 = 212 °F and 100 + 273.15 = 373.15 K.
        type(temperature, "Celsius", "100");
        assertEquals("212", valueOf(temperature, "Fahrenheit"));
        assertEquals("373.15", valueOf(temperature, "Kelvin"));
    }

    @Test
    public void favourites() throws Exception {
        KonverterActivity mass = openConverter("Mass");
        // The favourite button toggles: the first tap adds the converter and shows the addizbrann
        // toast.
        mass.findViewById(R.id.konverter_favorite).performClick();
        assertEquals(mass.getString(R.string.addizbrann), ShadowToast.getTextOfLatestToast());

        MainActivity menu = mainMenu();
        // With one favourite stored, a newly created menu shows the favourites button.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.main_izbrannoe).getVisibility());
        menu.findViewById(R.id.main_izbrannoe).performClick();
        FavoriteActivity favourites = follow(menu, FavoriteActivity.class);
        ListView lv = favourites.findViewById(R.id.napravlenie_listview);
        // Without layout the ListView has no row views, and texts would return an empty list.
        layout(lv);
        assertEquals(List.of("Mass"), texts(lv));
        withText(lv, "Mass").performClick();
        mass = follow(favourites, KonverterActivity.class);
        assertEquals("Mass", ((TextView) mass.findViewById(R.id.konverter_namecateg)).getText().toString());

        // A second tap on the same converter removes it again, so the next menu hides the button.
        mass.findViewById(R.id.konverter_favorite).performClick();
        assertEquals(mass.getString(R.string.dellizbrann), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mainMenu().findViewById(R.id.main_izbrannoe).getVisibility());
    }

    // ---- rules ----

    @Test
    public void startScreenAndRecentRow() throws Exception {
        // These writes go to the same DbSetting singleton the screens read, because dropDatabases
        // cleared it before this test.
        DbSetting settings = DbSetting.getInstance(RuntimeEnvironment.getApplication());
        // With no stored inopen value the menu opens no other screen at start; each value below is
        // checked on a newly created menu.
        assertNull(shadowOf(mainMenu()).getNextStartedActivity());
        // inopen "3" opens the converter list at start.
        settings.setSetting("inopen", "3");
        follow(mainMenu(), NapravlenieActivity.class);
        settings.setSetting("inopen", "2");
        // inopen "2" opens favourites; with none stored, that screen shows the noelements toast
        // and finishes itself.
        FavoriteActivity none = follow(mainMenu(), FavoriteActivity.class);
        assertEquals(none.getString(R.string.noelements), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        // inopen "1" reopens the last converter, so with an empty history nothing is started.
        settings.setSetting("inopen", "1");
        assertNull(shadowOf(mainMenu()).getNextStartedActivity());

        // One button per converter, the latest opened last; a converter the database lacks is
        // left out of the row, and opening it at start ends in a notice.
        settings.setSetting("inopen", "0");
        openConverter("Length");
        openConverter("Temperature");
        // Length opened a second time shows once and moves to the end, so the row reads
        // Temperature, then Length.
        openConverter("Length");
        assertEquals(List.of("Temperature", "Length"), texts(mainMenu().findViewById(R.id.main_last)));
        settings.setSetting("inopen", "1");
        // With inopen "1" the menu opens the newest history entry, Length.
        KonverterActivity last = follow(mainMenu(), KonverterActivity.class);
        assertEquals("Length", ((TextView) last.findViewById(R.id.konverter_namecateg)).getText().toString());
        // Records id 2 as the newest built-in converter although the database has no such
        // converter.
        settings.addLastOpen(2, false);
        MainActivity menu = mainMenu();
        // The row skips the missing id, yet the start still tries it, and KonverterActivity
        // finishes with the nokonvert toast.
        assertEquals(List.of("Temperature", "Length"), texts(menu.findViewById(R.id.main_last)));
        KonverterActivity missing = follow(menu, KonverterActivity.class);
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.nokonvert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownConvertersStayApartFromBuiltInOnes() throws Exception {
        // In a fresh database the first own converter gets row id 1, the same number as the
        // built-in Length, so the checks below rely on the own flag to tell them apart.
        int own = ownConverter("Distance", "Kilometre [km]", "Mile [mi]", "x/1.609344", "x*1.609344");
        assertEquals("the own converter shares its id with Length", 1, own);

        NapravlenieActivity list = converterList();
        ListView lv = list.findViewById(R.id.napravlenie_listview);
        // Own converters come after the built-in ones: the my header and Distance are the last two
        // rows.
        assertEquals(List.of(list.getString(R.string.my), "Distance"),
                texts(lv).subList(texts(lv).size() - 2, texts(lv).size()));
        list.findViewById(R.id.napravlenie_find).performClick();
        ((EditText) list.findViewById(R.id.napravlenie_findlay_edit)).setText(" mile ");
        // Surrounding spaces and lower case still match the unit Mile [mi].
        list.findViewById(R.id.napravlenie_findlay_find).performClick();
        waitForList(list, list.getString(R.string.my));
        assertEquals(List.of(list.getString(R.string.my), "Distance", "Mile [mi]"), texts(lv));
        // Tapping find again closes the search; the full list then has 10 rows: the 8 built-in
        // categories, the my header and Distance.
        list.findViewById(R.id.napravlenie_find).performClick();
        waitForList(list, "Basic units");
        assertEquals(10, texts(lv).size());

        withText(lv, "Distance").performClick();
        KonverterActivity distance = follow(list, KonverterActivity.class);
        // An own converter shows the konverter_edit button.
        assertEquals(View.VISIBLE, distance.findViewById(R.id.konverter_edit).getVisibility());
        type(distance, "Mile", "1");
        // 1 mile is 1.609344 km, shown to four decimals with the digits grouped in threes as
        // "1.609 3".
        assertEquals("1.609 3", valueOf(distance, "Kilometre"));

        distance.findViewById(R.id.konverter_favorite).performClick();
        DbSetting settings = DbSetting.getInstance(RuntimeEnvironment.getApplication());
        // The favourite is stored with the own flag set, so the built-in converter with the same
        // id 1 is not a favourite.
        assertTrue(settings.isFav(own, true));
        assertFalse(settings.isFav(own, false));
        MainActivity menu = mainMenu();
        // The history row shows only Distance, although the built-in Length has the same id.
        assertEquals(List.of("Distance"), texts(menu.findViewById(R.id.main_last)));
        menu.findViewById(R.id.main_izbrannoe).performClick();
        FavoriteActivity favourites = follow(menu, FavoriteActivity.class);
        assertEquals(List.of("Distance"), texts(layout(favourites.findViewById(R.id.napravlenie_listview))));
        withText(favourites.findViewById(R.id.napravlenie_listview), "Distance").performClick();
        // Opening from favourites passes isMyelements true, so the own converter opens, not
        // Length.
        assertTrue(shadowOf(favourites).getNextStartedActivity().getBooleanExtra("isMyelements", false));
    }

    @Test
    public void keyboardEditsAtTheCursor() throws Exception {
        KonverterActivity length = openConverter("Length");
        View keys = length.findViewById(R.id.konverter_keyboard);
        assertNotNull(withText(keys, "."));
        assertNull("no sign key for lengths", withText(keys, "-"));

        KonverterActivity temperature = openConverter("Temperature");
        type(temperature, "Celsius", "-40");
        assertEquals("-40", valueOf(temperature, "Fahrenheit"));
        type(temperature, "Celsius", "C10<5");
        assertEquals("150", valueOf(temperature, "Celsius"));
        assertEquals("302", valueOf(temperature, "Fahrenheit"));
        type(temperature, "Celsius", "D");
        assertEquals("10", valueOf(temperature, "Celsius"));
        assertEquals("50", valueOf(temperature, "Fahrenheit"));
        type(temperature, "Celsius", "C.");
        assertEquals("", valueOf(temperature, "Fahrenheit"));
        assertEquals("", valueOf(temperature, "Kelvin"));
    }

    @Test
    public void storedUnitSettingsShapeTheConverter() throws Exception {
        DbSetting settings = DbSetting.getInstance(RuntimeEnvironment.getApplication());
        settings.set_visible(3, "false", false);
        settings.set_visible(5, "true", false);
        settings.set_sort(4, "false", 0);
        settings.set_sokr("KM", 5, false);
        settings.setSetting("sokrashen", "1");
        settings.setSetting("round", "2");

        KonverterActivity length = openConverter("Length");
        ListView lv = layout(length.findViewById(R.id.konverter_listview));
        assertEquals(List.of("Metre", "m", "Kilometre", "KM"), texts(lv));
        assertEquals("1", ((TextView) length.findViewById(R.id.konverter_visible_count)).getText().toString());
        type(length, "Metre", "1234");
        assertEquals("1.23", valueOf(length, "Kilometre"));
    }

    // ---- helpers ----

    @Before
    public void freshDatabases() {
        // Runs before every test, so no settings, history, favourites or own converters carry over
        // from one test to the next.
        dropDatabases();
    }

    /**
     * The database helpers are process-wide singletons that keep the first context they get;
     * every test runs in a new application, so each test class drops them before each test.
     */
    static void dropDatabases() {
        // The field names must match each singleton's static field; nulling one makes the next
        // getInstance build a new helper on the current application.
        ReflectionHelpers.setStaticField(DbSetting.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(DbUserConvert.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(SettingsDb.class, "instance", null);
        ReflectionHelpers.setStaticField(UserConvertDb.class, "instance", null);
    }

    /** An own converter of two units as the create screens store it; returns its id. */
    private static int ownConverter(String name, String base, String unit, String formula, String formulaBack) {
        // Writes the rows straight into the tables the create screens use, without going through
        // their screens.
        DbUserConvert db = DbUserConvert.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = db.getDb();
        ContentValues row = new ContentValues();
        row.put("name", name);
        // The row id that insert returns becomes the idelements of both units.
        int id = (int) database.insert("myelements", null, row);
        row = new ContentValues();
        row.put("idelements", id);
        row.put("name", base);
        row.put("formula", "x");
        row.put("formulaBack", "x");
        // The base unit converts with x both ways; its linkID can point at itself only after
        // insert has given it an id, hence the update.
        int baseId = (int) database.insert("myedenica", null, row);
        row.put("linkID", baseId);
        database.update("myedenica", row, "id = ?", new String[]{String.valueOf(baseId)});
        // The same ContentValues is reused, so the second unit also carries the idelements and the
        // base unit's linkID; only the name and the formulas change.
        row.put("name", unit);
        row.put("formula", formula);
        row.put("formulaBack", formulaBack);
        database.insert("myedenica", null, row);
        db.close();
        return id;
    }

    private static String getPackageName() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    static void idle() {
        // Runs the main looper's tasks that fall due within 20 ms of looper time, not of real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds; the screens work on their own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of real time; the sleep between checks lets other threads make
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, and idle then runs
        // what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, checking it is of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the record, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Starts the screen the given one started for a result (left on record for returnTo). */
    static <T extends Activity> T followForResult(Activity from, Class<T> type) {
        // peek leaves the intent on record, so returnTo can take it later when it hands back the
        // result.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void returnTo(Activity caller, Activity finished) {
        // The finished screen must be finishing already; this consumes the intent that
        // followForResult left on record.
        assertTrue(finished.isFinishing());
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    private static MainActivity mainMenu() {
        // Each call builds a new menu, which reads the settings and history as they are at that
        // moment.
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static NapravlenieActivity converterList() throws Exception {
        MainActivity menu = mainMenu();
        menu.findViewById(R.id.main_napravlenie).performClick();
        NapravlenieActivity list = follow(menu, NapravlenieActivity.class);
        waitForList(list, "Basic units");
        return list;
    }

    private static void waitForList(NapravlenieActivity list, String text) throws InterruptedException {
        ListView lv = list.findViewById(R.id.napravlenie_listview);
        // Both conditions must hold, the row is present and the find button is enabled; layout
        // runs on every check, so freshly loaded rows get built.
        waitFor(() -> list.findViewById(R.id.napravlenie_find).isEnabled() && withText(layout(lv), text) != null);
    }

    /** From the main menu through the converter list to the named converter. */
    private static KonverterActivity openConverter(String name) throws Exception {
        NapravlenieActivity list = converterList();
        // withText matches by prefix, so a row whose text begins with the name is found too.
        View item = withText(list.findViewById(R.id.napravlenie_listview), name);
        assertNotNull(name, item);
        item.performClick();
        return follow(list, KonverterActivity.class);
    }

    /**
     * Taps the unit's row and types on the converter's own keyboard (C clears, D deletes, < and >
     * move the cursor), then waits for the result.
     */
    static void type(KonverterActivity activity, String unit, String keys) throws InterruptedException {
        // Tapping the row picks the unit that receives the keys.
        withText(layout(activity.findViewById(R.id.konverter_listview)), unit).performClick();
        idle();
        View keyboard = activity.findViewById(R.id.konverter_keyboard);
        for (char key : keys.toCharArray()) {
            // C and D are found by the ids of the clear and backspace keys; every other character
            // is found by its label.
            View button = key == 'C' ? keyboard.findViewById(R.id.keyboard_clear)
                    : key == 'D' ? keyboard.findViewById(R.id.keyboard_backspace)
                    : withText(keyboard, String.valueOf(key));
            assertNotNull("key " + key, button);
            button.performClick();
        }
        // The wait ends when activity.ct is null or its thread is no longer alive; one more idle
        // then shows the result.
        waitFor(() -> activity.ct == null || !activity.ct.thread.isAlive());
        idle();
    }

    /** The value shown in the row of the unit. */
    static String valueOf(KonverterActivity activity, String unit) {
        View row = withText(layout(activity.findViewById(R.id.konverter_listview)), unit);
        // The value is in the row's view with id edit, not in the unit's label.
        return ((TextView) row.findViewById(R.id.edit)).getText().toString();
    }

    /** Lays the list out (and its rows) as a frame would. */
    static <V extends View> V layout(V view) {
        idle();
        View root = view.getRootView();
        // Measures and lays out the whole window at 480 by 1600 px so that a ListView adds the
        // rows that fit; rows below that height get no views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return view;
    }

    /** The first shown text view under root whose text starts with the given text, or null. */
    static TextView textView(View root, String text) {
        // A view that is not visible is skipped together with everything beneath it.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches by prefix, and the first match in depth-first order wins, so a shorter text can
        // find a longer row.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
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
    static View withText(View root, String text) {
        View view = textView(root, text);
        // Climbs the parents until a clickable view, stopping at root so it never leaves the given
        // subtree; if nothing up to root is clickable, the last view reached is returned.
        while (view != null && !view.isClickable() && view.getParent() instanceof View && view != root) {
            view = (View) view.getParent();
        }
        return view;
    }

    static List<String> texts(View root) {
        List<String> result = new ArrayList<>();
        collect(root, result);
        return result;
    }

    static void collect(View view, List<String> result) {
        // Hidden subtrees and empty texts are left out, and texts come in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }
}
