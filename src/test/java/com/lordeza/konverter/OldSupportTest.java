/*
 * Exercises the support screen, the feedback form, the answers page and the two proposal dialogs.
 * A local server is started before each test and stopped after it. Every post it receives is kept
 * in server.feedback as a field map, read here through "mess" and "step". Sending runs on a real
 * thread, so tests poll with waitFor, which idles the main looper between short sleeps until a
 * condition holds. The dialogs are hosted in ActivityMainMenu and driven by helpers that type,
 * choose spinner positions and click by view id.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordeza.konverter.othermodules.Dialog_correctformuls;
import com.lordeza.konverter.othermodules.Dialog_offeredenica;
import com.lordeza.konverter.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The oldest layer's support screen (MainActivity2), feedback sent through othermodules/AddMail to
 * the server stand-in on 127.0.0.1, the developer answers page, and the formula proposals; then
 * the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSupportTest {

    /**
     * The answers page's base address; its buttons load it as is or with "?otv" added.
     */
    static final String ANSWERS = "http://textmess.example/Android/konvert_view.php";

    /**
     * A new server per test, so feedback holds only what the current test sent.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Databases are dropped first, so a stored ad-free switch from an earlier test cannot leak
        // in.
        OldMainTest.dropDatabases();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // Stopping after every test frees the server for the next one.
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void supportScreen() {
        MainActivity2 support = support();
        // The label starts with the donation text; the line after that is not checked.
        assertTrue(text(support, R.id.bi_dateupd).startsWith("Support the developer:\nWebMoney:"));
        assertNotNull(support.interstitial); // asked for; the stand-in has none to show
        support.findViewById(R.id.button_mess).performClick();
        // Only the intent is checked; the mail screen itself is not started here.
        assertEquals(EMailActivity.class.getName(), shadowOf(support).getNextStartedActivity().getComponent().getClassName());
        support.findViewById(R.id.button_otv).performClick();
        assertEquals(AnswerdevActivity.class.getName(), shadowOf(support).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackReachesTheStandIn() {
        EMailActivity mail = follow(support(), R.id.button_mess, EMailActivity.class);
        ((RadioGroup) mail.findViewById(R.id.radioGroup1)).getChildAt(2).performClick();
        send(mail, "Спасибо за конвертер!");
        // The send button hides while the post is in flight.
        assertEquals(View.GONE, mail.findViewById(R.id.button_send).getVisibility());

        // The button comes back once the background send finishes, so everything after this sees
        // the completed post.
        waitFor(() -> mail.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);
        assertEquals(1, server.feedback.size());
        assertEquals("Спасибо за конвертер!", server.feedback.get(0).get("mess"));
        assertEquals("2", server.feedback.get(0).get("step"));
        assertEquals(mail.getString(R.string.finish), ShadowToast.getTextOfLatestToast());
        // A sent message clears the field.
        assertEquals("", text(mail, R.id.edittextmail));
    }

    @Test
    public void shortMessageIsRefused() {
        EMailActivity mail = follow(support(), R.id.button_mess, EMailActivity.class);
        // "Hi!!" is four characters, below the minimum, so it is refused before anything is
        // posted.
        send(mail, "Hi!!");
        idle();
        assertEquals(mail.getString(R.string.min5simvolov), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mail.findViewById(R.id.button_send).getVisibility());
        // The refused text stays in the field.
        assertEquals("Hi!!", text(mail, R.id.edittextmail));
        assertTrue(server.feedback.isEmpty());
    }

    @Test
    public void developerAnswersPageLoaded() {
        AnswerdevActivity answers = follow(support(), R.id.button_otv, AnswerdevActivity.class);
        WebView web = answers.findViewById(R.id.webView1);
        // The page loads as soon as the screen starts.
        assertEquals(ANSWERS, shadowOf(web).getLastLoadedUrl());
        // The renderer's progress shows in the label, which goes when the page is in.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        // Progress 40 shows as "[40%]"; at 100 the label is hidden.
        assertEquals("[40%]", text(answers, R.id.textView_loading));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, answers.findViewById(R.id.textView_loading).getVisibility());
    }

    @Test
    public void formulaCorrectionIsPosted() {
        ActivityMainMenu host = host();
        Dialog_correctformuls dialog = new Dialog_correctformuls();
        // UNITS supplies the units and their formulas, and the host is where results and toasts
        // go.
        dialog.init(UNITS, host);
        show(dialog, host);
        // Spinner positions run one ahead of the UNITS rows, so 2 is foot (row 1) and 1 is metre
        // (row 0); position 0 chooses nothing.
        pick(dialog, R.id.corr_spin_eden, 2); // foot, given in metres
        ((EditText) dialog.getDialog().findViewById(R.id.corr_et_formul)).setText("x/0.3048");
        click(dialog, R.id.myfinish);

        waitFor(() -> host.getString(R.string.finish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.feedback.size());
        // Corrections post as step "4"; new-unit proposals post as step "5".
        assertEquals("4", server.feedback.get(0).get("step"));
        // The message names the base, then each edited formula with the stored one in parentheses.
        // The metre line is the linked unit's back formula, unchanged.
        assertEquals("x = metre\nfoot = x/0.3048 (оригинал: x/0.3)\nmetre = x*0.3048 (оригинал: x*0.3048)\n",
                server.feedback.get(0).get("mess"));
    }

    @Test
    public void newUnitProposalIsPosted() {
        ActivityMainMenu host = host();
        Dialog_offeredenica dialog = new Dialog_offeredenica();
        dialog.init(host, "Length");
        show(dialog, host);
        type(dialog, R.id.offer_et_edenica, "foot");
        type(dialog, R.id.offer_et_edenicax, "metre");
        type(dialog, R.id.offer_et_formulax, "x/0.3048");
        type(dialog, R.id.offer_et_formulaBack, "x*0.3048");
        type(dialog, R.id.offer_et_dopoln, "imperial");
        click(dialog, R.id.myfinish);

        waitFor(() -> host.getString(R.string.finish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.feedback.size());
        assertEquals("5", server.feedback.get(0).get("step"));
        // The parts are section, unit, base and both formulas, joined by newlines, with the free
        // text last and no trailing newline.
        assertEquals("Раздел: Length\nЕдиница: foot\nx = metre\nfoot = x/0.3048\nmetre = x*0.3048\nimperial",
                server.feedback.get(0).get("mess"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void adFreePhraseSwitchesTheAdOffAndBack() {
        EMailActivity mail = follow(support(), R.id.button_mess, EMailActivity.class);
        send(mail, "я молодец, хочу версию без рекламы.");
        // The phrase is recognised and replaced by "+++++++" before posting.
        waitFor(() -> server.feedback.size() == 1);
        // The phrase itself is not sent, only a marker.
        assertEquals("+++++++", server.feedback.get(0).get("mess"));
        // A newly built support screen sees the stored switch and requests no ad.
        assertNull(support().interstitial);

        send(mail, "включить рекламу");
        waitFor(() -> server.feedback.size() == 2);
        // The opposite phrase posts "-------" and turns the ad request back on for the next
        // screen.
        assertEquals("-------", server.feedback.get(1).get("mess"));
        assertNotNull(support().interstitial);
    }

    @Test
    public void offlineNothingIsPostedOrLoaded() {
        MainActivity2 support = support();
        // With no active network the app counts as offline.
        shadowOf((ConnectivityManager) support.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EMailActivity mail = follow(support, R.id.button_mess, EMailActivity.class);
        send(mail, "A long enough message");
        idle();
        // The send is refused with the no-connection toast and never reaches the server.
        assertEquals(mail.getString(R.string.nosearchconnect), ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());

        AnswerdevActivity answers = follow(support, R.id.button_otv, AnswerdevActivity.class);
        // Offline, the answers screen loads no page and shows the no-connection text in the
        // loading label.
        assertNull(shadowOf((WebView) answers.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals(answers.getString(R.string.nosearchconnect), text(answers, R.id.textView_loading));
    }

    @Test
    public void answersButtonsLoadTheirPages() {
        AnswerdevActivity answers = follow(support(), R.id.button_otv, AnswerdevActivity.class);
        WebView web = answers.findViewById(R.id.webView1);
        answers.findViewById(R.id.button2).performClick();
        // button2 loads the base address with "?otv"; button_send returns to the base address.
        assertEquals(ANSWERS + "?otv", shadowOf(web).getLastLoadedUrl());
        answers.findViewById(R.id.button_send).performClick();
        assertEquals(ANSWERS, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void correctionDialogFillsTheLinkedUnitAndRefusesUnchangedOrUnchosen() {
        ActivityMainMenu host = host();
        Dialog_correctformuls dialog = new Dialog_correctformuls();
        dialog.init(UNITS, host);
        show(dialog, host);
        View view = dialog.getDialog().findViewById(R.id.corr_lindop);
        // The formula block stays hidden until a unit is chosen, and finishing then is refused as
        // incomplete.
        assertEquals(View.GONE, view.getVisibility());
        click(dialog, R.id.myfinish);
        assertEquals(host.getString(R.string.noalleditsfull), ShadowToast.getTextOfLatestToast());

        // Foot links to metre (row 0): the second list moves to it, the formulas are the stored ones.
        pick(dialog, R.id.corr_spin_eden, 2);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Choosing foot moves the second spinner to its linked unit, metre.
        assertEquals(1, ((Spinner) dialog.getDialog().findViewById(R.id.corr_spin_edenx)).getSelectedItemPosition());
        assertEquals("metre", ((TextView) dialog.getDialog().findViewById(R.id.corr_tv_edenx)).getText().toString());
        // The fields start with foot's stored formula and the linked back formula.
        assertEquals("x/0.3", ((TextView) dialog.getDialog().findViewById(R.id.corr_et_formul)).getText().toString());
        assertEquals("x*0.3048", ((TextView) dialog.getDialog().findViewById(R.id.corr_et_formulx)).getText().toString());
        click(dialog, R.id.myfinish);
        // Unchanged formulas are refused with their own message.
        assertEquals(host.getString(R.string.noeditsformul), ShadowToast.getTextOfLatestToast());
        idle();
        // Idling shows the refusal kept the dialog open and posted nothing.
        assertTrue(dialog.isVisible());
        assertTrue(server.feedback.isEmpty());
    }

    @Test
    public void newUnitDialogShowsBlocksAsNamesAreTypedAndRefusesAMissingFormula() {
        ActivityMainMenu host = host();
        Dialog_offeredenica dialog = new Dialog_offeredenica();
        dialog.init(host, "Length");
        show(dialog, host);
        View first = dialog.getDialog().findViewById(R.id.offer_lindop1), second = dialog.getDialog().findViewById(R.id.offer_lindop2);
        View example = dialog.getDialog().findViewById(R.id.offer_lindop3);
        assertEquals(View.GONE, first.getVisibility());
        type(dialog, R.id.offer_et_edenica, "foot");
        // Typing the unit's name shows the first block; the base name then shows the second.
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        type(dialog, R.id.offer_et_edenicax, "metre");
        assertEquals(View.VISIBLE, second.getVisibility());
        type(dialog, R.id.offer_et_edenica, "");
        // Clearing the unit's name hides both blocks, even with the base name still filled.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        click(dialog, R.id.example);
        // The example button toggles its block on each click.
        assertEquals(View.VISIBLE, example.getVisibility());
        click(dialog, R.id.example);
        assertEquals(View.GONE, example.getVisibility());

        type(dialog, R.id.offer_et_edenica, "foot");
        type(dialog, R.id.offer_et_formulax, "x/0.3048");
        click(dialog, R.id.myfinish);
        // The base name survives from before, but the back formula was never typed, so finishing
        // is refused.
        assertEquals(host.getString(R.string.noalleditsfull), ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(dialog.isVisible());
        assertTrue(server.feedback.isEmpty());
    }

    // ---- helpers ----

    /** A converter's units as the correction dialog takes them: id, -, name, linkID, formula, formulaBack. */
    static final String[][] UNITS = {
            {"1", "", "metre", "1", "x", "x"},
            {"2", "", "foot", "1", "x/0.3", "x*0.3048"},
            {"3", "", "inch", "1", "x/0.0254", "x*0.0254"},
    };

    /** The support screen, as the host starts it. */
    private static MainActivity2 support() {
        // Started without an intent, as the screen needs none.
        return Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    /** Clicks the button and starts the screen it asked for. */
    private static <T extends Activity> T follow(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void send(EMailActivity mail, String message) {
        ((EditText) mail.findViewById(R.id.edittextmail)).setText(message);
        // The click alone runs the checks; tests idle or poll afterwards as needed.
        mail.findViewById(R.id.button_send).performClick();
    }

    /** The app's launcher screen, which hosts the proposal dialogs here (nothing in the code shows them). */
    private static ActivityMainMenu host() {
        // The launcher screen is used only as the dialogs' host and toast context.
        return Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
    }

    private static void show(DialogFragment dialog, ActivityMainMenu host) {
        // The tag is empty because no test looks the dialog up by tag.
        dialog.show(host.getSupportFragmentManager(), "");
        // Idling lets the fragment create its dialog before getDialog() is used.
        idle();
    }

    private static void pick(DialogFragment dialog, int spinner, int position) {
        ((Spinner) dialog.getDialog().findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run and fill the linked fields.
        idle();
    }

    /**
     * setText fires the dialog's text watchers at once, so visibility changes can be checked
     * without idling.
     */
    private static void type(DialogFragment dialog, int field, String text) {
        ((EditText) dialog.getDialog().findViewById(field)).setText(text);
    }

    private static void click(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including work posted back from the send
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for at most ten seconds (AddMail runs on a real thread). */
    private static void waitFor(BooleanSupplier done) {
        // 1000 rounds of 10 ms is about ten seconds; the final assert reports a timeout as a test
        // failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }
}
