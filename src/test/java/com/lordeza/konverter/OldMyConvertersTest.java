package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    public void createInTheThreeModesThenConvert() throws Exception {
        NapravlenieActivity list = converterList();
        list.findViewById(R.id.napravlenie_addnew).performClick();
        MyAddrej1Activity create = follow(list, MyAddrej1Activity.class);
        ((EditText) create.findViewById(R.id.createmy_nameconvert)).setText("Packing");

        // multiply/divide: a piece, linked to nothing yet
        View dialog = unitDialog(create, -1);
        fill(dialog, R.id.createmy_rej_simple_name, "piece", R.id.createmy_rej_simple_sokr, "pc",
                R.id.createmy_rej_simple_xvalue, "1");
        ok(dialog);
        // equivalence: 1 box makes 12 pieces
        dialog = unitDialog(create, -1);
        dialog.findViewById(R.id.createmy_rej_equals).performClick();
        dialog = unitDialog(create, null);
        fill(dialog, R.id.createmy_rej_equals_name, "box", R.id.createmy_rej_equals_sokr, "bx",
                R.id.createmy_rej_equals_value, "1", R.id.createmy_rej_equals_xvalue, "12");
        ok(dialog);
        // free formula: the piece, now from the box
        dialog = unitDialog(create, 0);
        dialog.findViewById(R.id.createmy_rej_proformula).performClick();
        dialog = unitDialog(create, null);
        fill(dialog, R.id.createmy_rej_proformula_formula, "x*12", R.id.createmy_rej_proformula_formulaBack, "x/12");
        ok(dialog);
        assertEquals(List.of("piece [pc]", "x*12 (x: box [bx])", "box [bx]", "x/12 (x: piece [pc])"),
                texts(layout(create.findViewById(R.id.createmy_listview))));

        create.findViewById(R.id.createmy_finish).performClick();
        assertEquals(create.getString(R.string.crn_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());

        KonverterActivity packing = openConverter("Packing");
        type(packing, "box", "2");
        assertEquals("24", valueOf(packing, "piece"));
    }

    // ---- helpers ----

    @Before
    public void freshDatabases() {
        // The database helpers are process-wide singletons that keep the first context they get.
        ReflectionHelpers.setStaticField(DbSetting.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(DbUserConvert.class, "ourInstance", null);
        ReflectionHelpers.setStaticField(SettingsDb.class, "instance", null);
        ReflectionHelpers.setStaticField(UserConvertDb.class, "instance", null);
    }

    /**
     * The unit dialog's view: opened for a new unit (pos -1) or the unit at pos of the list, or,
     * with null, the one open now (after a change of mode).
     */
    private static View unitDialog(MyAddrej1Activity screen, Integer pos) {
        if (pos != null && pos < 0) screen.findViewById(R.id.createmy_add).performClick();
        if (pos != null && pos >= 0) ((ViewGroup) layout(screen.findViewById(R.id.createmy_listview))).getChildAt(pos).performClick();
        idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        assertTrue("no dialog", fragments.size() > 0);
        return fragments.get(fragments.size() - 1).getView();
    }

    /** Types into fields given as id, text, id, text ... */
    private static void fill(View root, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) root.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    private static void ok(View dialog) {
        dialog.findViewById(R.id.createmy_rej_ok).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds; the screens work on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last, checking it is of the given class. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static NapravlenieActivity converterList() throws Exception {
        NapravlenieActivity list = start(NapravlenieActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NapravlenieActivity.class));
        ListView lv = list.findViewById(R.id.napravlenie_listview);
        waitFor(() -> list.findViewById(R.id.napravlenie_find).isEnabled() && withText(layout(lv), "Basic units") != null);
        return list;
    }

    /** Through the converter list to the named converter. */
    private static KonverterActivity openConverter(String name) throws Exception {
        NapravlenieActivity list = converterList();
        View item = withText(list.findViewById(R.id.napravlenie_listview), name);
        assertNotNull(name, item);
        item.performClick();
        return follow(list, KonverterActivity.class);
    }

    /** Taps the unit's row and types the digits on the converter's keyboard, then waits. */
    private static void type(KonverterActivity activity, String unit, String keys) throws InterruptedException {
        withText(layout(activity.findViewById(R.id.konverter_listview)), unit).performClick();
        idle();
        View keyboard = activity.findViewById(R.id.konverter_keyboard);
        keyboard.findViewById(R.id.keyboard_clear).performClick();
        for (char key : keys.toCharArray()) {
            withText(keyboard, String.valueOf(key)).performClick();
        }
        waitFor(() -> activity.ct == null || !activity.ct.thread.isAlive());
        idle();
    }

    /** The value shown in the row of the unit. */
    private static String valueOf(KonverterActivity activity, String unit) {
        View row = withText(layout(activity.findViewById(R.id.konverter_listview)), unit);
        return ((TextView) row.findViewById(R.id.edit)).getText().toString();
    }

    /** Lays the view's window out as a frame would. */
    private static <V extends View> V layout(V view) {
        idle();
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return view;
    }

    /** The first shown text view under root whose text starts with the given text, or null. */
    private static TextView textView(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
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
    private static View withText(View root, String text) {
        View view = textView(root, text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View && view != root) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<String> texts(View root) {
        List<String> result = new ArrayList<>();
        collect(root, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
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
