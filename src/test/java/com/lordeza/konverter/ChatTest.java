/*
 * Runs the chat screens end to end under Robolectric, against a local server that
 * StandInServer.start() opens for every test. chat seeds users, themes, messages, mutes and files
 * directly, and the screens reach the server over real requests. Tests type and click through real
 * views, and follow builds each next screen from the intent the previous one started, so
 * navigation runs as it would in the app. Requests answer on background threads through the main
 * looper, so every check waits in waitFor, which advances the looper in 10 ms steps. Every screen
 * started is kept in opened, so stopServer can pause them all before the server stops.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.chat.LoginActivity;
import com.lordeza.konverter.chat.ThemesActivity;
import com.lordeza.konverter.chat.ThemesInActivity;
import com.lordeza.konverter.chat.fragment.Dialog_acceptmenu;
import com.lordeza.konverter.chat.fragment.Dialog_createtheme;
import com.lordeza.konverter.chat.fragment.Dialog_createvotes;
import com.lordeza.konverter.chat.fragment.Dialog_editmenu;
import com.lordeza.konverter.chat.fragment.Dialog_menumess;
import com.lordeza.konverter.chat.fragment.Dialog_menuthemes;
import com.lordeza.konverter.chat.fragment.Dialog_mute;
import com.lordeza.konverter.chat.fragment.Dialog_online;
import com.lordeza.konverter.chat.fragment.Dialog_viewdeviceusers;
import com.lordeza.konverter.chat.fragment.Dialog_viewimages;
import com.lordeza.konverter.chat.fragment.Dialog_viewmuted;
import com.lordeza.konverter.chat.fragment.Dialog_viewvotes;
import com.lordeza.konverter.server.ChatApi;
import com.lordeza.konverter.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The chat against its server stand-in on 127.0.0.1. One test per job, each started at
 * LoginActivity, the chat's entry; then the rules and error paths these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChatTest {

    StandInServer server;
    ChatApi chat;
    /**
     * Every controller that start makes, in order. controller finds a screen's controller here,
     * and stopServer pauses them all.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        OldMainTest.dropDatabases();
        // A new server per test, so whatever chat seeds is seen by this test only.
        server = StandInServer.start();
        chat = server.chat;
    }

    @After
    public void stopServer() throws InterruptedException {
        // Requests still on their way end first (their answers would reach the next test's screens),
        // then the screens pause, which stops their polls.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        for (ActivityController<?> controller : opened) controller.pause();
        // The server stops last, once no screen polls it any more.
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void registerLogInAndWrongPassword() {
        LoginActivity register = start(LoginActivity.class, null);
        type(register, R.id.chat_login_nick, "ann");
        type(register, R.id.chat_login_pass, "secret");
        // A successful registration starts the themes screen, which follow checks for.
        register.findViewById(R.id.chat_login_register).performClick();
        follow(register, ThemesActivity.class);
        waitFor(() -> toasts().contains("Registration done. Welcome, ann!"));
        // The application keeps the credentials of the last successful login or registration.
        Konverter app = (Konverter) RuntimeEnvironment.getApplication();
        assertEquals("ann", app.getNick());
        assertEquals("secret", app.getPass());

        // A user with admin level 2, checked below through app.getAdmin.
        chat.addUser("boss", "secret", 2);
        ThemesActivity themes = loginAs("boss", "secret");
        assertEquals("boss", app.getNick());
        assertEquals(2, app.getAdmin());
        // There are no themes yet, so the grid holds only the create cell.
        waitFor(() -> themeNames(themes).equals(List.of("New theme")));

        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.chat_login_nick, "boss");
        type(login, R.id.chat_login_pass, "wrong");
        // A wrong password must start no screen and must leave the stored password as it was.
        login.findViewById(R.id.chat_login_enter).performClick();
        waitFor(() -> toasts().contains("Wrong nick or password"));
        // The button is shown again once the answer has arrived, and only then are the checks
        // below meaningful.
        waitFor(() -> login.findViewById(R.id.chat_login_enter).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("secret", app.getPass());
    }

    @Test
    public void themesListRefreshOnlineAndCreate() {
        chat.addUser("bob", "secret", 0);
        chat.addTheme("bob", "Cooking units", "Cups or grams?");
        chat.addUser("ann", "secret", 0);
        ThemesActivity themes = loginAs("ann", "secret");
        // Newest themes come first, and the create cell is always last.
        waitFor(() -> themeNames(themes).equals(List.of("Cooking units", "New theme")));

        // Who is online: bob wrote just now, ann is looking.
        TextView online = themes.findViewById(R.id.chat_themes_online);
        // Both the author of the seeded theme and the user looking at the screen count as online.
        waitFor(() -> online.getText().toString().equals("bob, ann."));
        online.performClick();
        Dialog_online users = dialog(themes, Dialog_online.class);
        // The dialog counts the same two users.
        assertEquals("2", text(users, R.id.chat_online_count));
        users.dismiss();

        chat.addTheme("bob", "Shoe sizes", "EU or US?");
        // Refreshing reads the list again and picks up the theme seeded after the screen opened.
        themes.findViewById(R.id.chat_themes_upd).performClick();
        waitFor(() -> themeNames(themes).equals(List.of("Shoe sizes", "Cooking units", "New theme")));

        // A tap on the create cell opens Dialog_createtheme instead of a theme.
        clickTheme(themes, "New theme");
        Dialog_createtheme create = dialog(themes, Dialog_createtheme.class);
        type(create, R.id.chat_createtheme_nametheme, "Old Russian units");
        type(create, R.id.chat_createtheme_firstmess, "What is a verst?");
        click(create, R.id.chat_createtheme_ok);
        waitFor(() -> themeNames(themes).equals(List.of("Old Russian units", "Shoe sizes", "Cooking units", "New theme")));
        // A successful creation closes the dialog and refreshes the grid.
        assertFalse(create.isAdded());
    }

    @Test
    public void postTwoMessagesAndHearANewOne() {
        chat.addUser("bob", "secret", 0);
        int theme = chat.addTheme("bob", "Cooking units", "Cups or grams?");
        chat.addUser("ann", "secret", 0);
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Cooking units");
        // Messages are read as "nick: text" through messages.
        waitFor(() -> messages(in).equals(List.of("bob: Cups or grams?")));
        assertEquals("Cooking units", ((TextView) in.findViewById(R.id.chat_themesin_head)).getText().toString());

        send(in, "Grams, always.");
        waitFor(() -> messages(in).size() == 2);
        send(in, "A cup is 240 ml.");
        // Newest first, so the later post tops the list.
        waitFor(() -> messages(in).equals(List.of("ann: A cup is 240 ml.", "ann: Grams, always.", "bob: Cups or grams?")));
        // The field is emptied after a successful send.
        assertEquals("", ((EditText) in.findViewById(R.id.chat_themesin_mess)).getText().toString());

        // bob writes; the count poll (due at once when the screen comes back after a while) hears it.
        chat.addMessage("bob", theme, "Both work.");
        // With lastUpdate at 0, the count poll is overdue, so pausing and resuming runs it at once
        // instead of after its interval.
        ReflectionHelpers.setField(in, "lastUpdate", 0L);
        controller(in).pause().resume();
        waitFor(() -> messages(in).get(0).equals("bob: Both work."));
        // The SoundPool held in field sp must have played the new-message sound.
        SoundPool sound = ReflectionHelpers.getField(in, "sp");
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.chat_mess));
    }

    @Test
    public void messageMenuCopyLinkAndImage() throws Exception {
        chat.addUser("bob", "secret", 0);
        int theme = chat.addTheme("bob", "Cooking units", "Tables at www.example.com/cups, look.");
        // The server serves these bytes under /files/cup.png.
        chat.files.put("cup.png", png(40, 30));
        chat.addMessage("bob", theme, "My cup: " + server.address() + "/files/cup.png");
        chat.addUser("ann", "secret", 0);
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Cooking units");
        waitFor(() -> messages(in).size() == 2);

        Dialog_menumess menu = longClickMessage(in, "bob: Tables at www.example.com/cups, look.");
        // Admin tools stay hidden for a user with admin level 0.
        assertEquals(View.GONE, menu.getView().findViewById(R.id.chat_menu_lin_admins).getVisibility());
        click(menu, R.id.chat_menu_copy);
        ClipboardManager clipboard = (ClipboardManager) in.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the message text on the clipboard, without the nick.
        assertEquals("Tables at www.example.com/cups, look.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu = longClickMessage(in, "bob: Tables at www.example.com/cups, look.");
        ViewGroup links = menu.getView().findViewById(R.id.chat_menu_linearlinks);
        // The message text holds one link, so the menu offers one button.
        assertEquals(1, links.getChildCount());
        links.getChildAt(0).performClick();
        Intent browse = shadowOf(in).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The link opens in a view intent, with the http scheme added because the text had none.
        assertEquals("http://www.example.com/cups", browse.getDataString());

        // A tap on a message with an image link shows the image.
        clickMessage(in, "bob: My cup: " + server.address() + "/files/cup.png\n[images]");
        // The suffix is the images note that adapter_themesin appends for a row with images, and a
        // tap on such a message opens Dialog_viewimages.
        Dialog_viewimages image = dialog(in, Dialog_viewimages.class);
        ImageView picture = image.getView().findViewById(R.id.chat_viewimages_img);
        waitFor(() -> picture.getDrawable() != null);
        // A width of 40 matches the PNG, so the picture was decoded from the served bytes.
        assertEquals(40, picture.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void likeAMessage() {
        chat.addUser("bob", "secret", 0);
        chat.addTheme("bob", "Cooking units", "Cups or grams?");
        chat.addUser("ann", "secret", 0);
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Cooking units");
        waitFor(() -> messages(in).size() == 1);
        // A rating of 0 hides the rating view.
        assertEquals(View.GONE, message(in, "bob: Cups or grams?").findViewById(R.id.chat_themesin_item_rating).getVisibility());

        click(longClickMessage(in, "bob: Cups or grams?"), R.id.chat_menu_like);
        // One like makes the rating +1, shown with its sign.
        waitFor(() -> rating(in, "bob: Cups or grams?").equals("+1"));
    }

    @Test
    public void createAPollAndVote() {
        chat.addUser("ann", "secret", 0);
        chat.addTheme("ann", "Lengths", "Which do you use?");
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Lengths");
        waitFor(() -> messages(in).size() == 1);

        // pollForm fills in the question and two answers.
        Dialog_createvotes create = pollForm(in);
        click(create, R.id.chat_vote_bt_create);
        // Waits for both the new message and the closed dialog, so the creation has fully finished
        // before the checks.
        waitFor(() -> messages(in).size() == 2 && !create.isAdded());
        String poll = messages(in).get(0);
        // The poll message carries the poll's id, which a tap on the message opens.
        assertTrue(poll, poll.matches("ann: \\[Голосование:\\d+\\] Metres or feet\\?"));

        clickMessage(in, poll);
        Dialog_viewvotes votes = dialog(in, Dialog_viewvotes.class);
        ViewGroup items = votes.getView().findViewById(R.id.chat_votes_items);
        // The two answer buttons appear only after GetVote2 has answered.
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("Metres or feet?", text(votes, R.id.chat_votes_question));
        // The label format is "answer: votes", with no mark before any vote.
        assertEquals("Metres: 0", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        // After the vote the poll is read again, and the chosen answer shows one vote and the
        // check mark.
        waitFor(() -> ((TextView) items.getChildAt(0)).getText().toString().equals("\u2713 Metres: 1"));
        assertEquals("Feet: 0", ((TextView) items.getChildAt(1)).getText().toString());
        // Having voted, the user can vote no more, so every button is disabled.
        assertFalse(items.getChildAt(1).isEnabled());
    }

    @Test
    public void adminToolsOnAUser() {
        chat.addUser("bob", "secret", 0);
        // The author logs in once first, so the server records the device this test runs on.
        loginAs("bob", "secret");
        // Admin level 3 gets every tool on a user, unlike level 1 (see
        // adminLevelOneMutesButHasNoOtherTools).
        chat.addUser("ann", "secret", 3);
        chat.addTheme("bob", "Cooking units", "Cups or grams?");
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Cooking units");
        waitFor(() -> messages(in).size() == 1);

        Dialog_menumess menu = longClickMessage(in, "bob: Cups or grams?");
        click(menu, R.id.chat_menu_muteuser);
        Dialog_mute mute = dialog(in, Dialog_mute.class);
        assertEquals("bob", text(mute, R.id.chat_dialog_nick));
        // The mute's time and reason go to the server with the mute.
        type(mute, R.id.chat_dialog_time, "10");
        type(mute, R.id.chat_dialog_reson, "Spam");
        click(mute, R.id.chat_dialog_ok);
        waitFor(() -> !mute.isAdded());

        click(longClickMessage(in, "bob: Cups or grams?"), R.id.chat_menu_muteuser_list);
        Dialog_viewmuted muted = dialog(in, Dialog_viewmuted.class);
        // The list's count field shows one mute.
        waitFor(() -> text(muted, R.id.chat_muted_count).equals("1"));
        ListView mutes = muted.getView().findViewById(R.id.chat_muted_list);
        // Laid out by hand so the ListView has child views to read.
        layout(mutes);
        assertEquals("ann", ((TextView) mutes.getChildAt(0).findViewById(R.id.chat_muted_namemoder)).getText().toString());
        assertEquals("Spam", ((TextView) mutes.getChildAt(0).findViewById(R.id.chat_muted_reason)).getText().toString());
        muted.dismiss();

        click(longClickMessage(in, "bob: Cups or grams?"), R.id.chat_menu_getdevice);
        Dialog_viewdeviceusers devices = dialog(in, Dialog_viewdeviceusers.class);
        ListView rows = devices.getView().findViewById(R.id.chat_deviceusers_list);
        // Two rows: the device, then the users who logged in on it.
        waitFor(() -> rows.getCount() == 2);
        layout(rows);
        // bob's one device, and ann, who logged in on it too
        assertEquals(Build.MODEL, ((TextView) rows.getChildAt(0).findViewById(R.id.chat_deviceusers_name)).getText().toString());
        assertEquals("ann", ((TextView) rows.getChildAt(1).findViewById(R.id.chat_deviceusers_name)).getText().toString());
        devices.dismiss();

        click(longClickMessage(in, "bob: Cups or grams?"), R.id.chat_menu_temp_nick);
        // The temporary-nick tool asks first, and yes lets it go ahead.
        click(dialog(in, Dialog_acceptmenu.class), R.id.chat_accept_yes);
        // The message's nick is replaced by "Guest" and a number.
        waitFor(() -> messages(in).get(0).matches("Guest\\d+: Cups or grams\\?"));
    }

    @Test
    public void adminToolsOnThemes() {
        chat.addUser("ann", "secret", 3);
        chat.addTheme("ann", "Cooking units", "Cups or grams?");
        chat.addTheme("ann", "Shoe sizes", "EU or US?");
        ThemesActivity themes = loginAs("ann", "secret");
        waitFor(() -> themeNames(themes).equals(List.of("Shoe sizes", "Cooking units", "New theme")));

        Dialog_menuthemes menu = longClickTheme(themes, "Cooking units");
        click(menu, R.id.chat_menu_themerename);
        Dialog_editmenu rename = dialog(themes, Dialog_editmenu.class);
        // The rename dialog opens with the current name.
        assertEquals("Cooking units", text(rename, R.id.chat_edit_edittext));
        type(rename, R.id.chat_edit_edittext, "Kitchen units");
        click(rename, R.id.chat_edit_ok);
        waitFor(() -> themeNames(themes).equals(List.of("Shoe sizes", "Kitchen units", "New theme")));

        click(longClickTheme(themes, "Shoe sizes"), R.id.chat_menu_themedelete);
        Dialog_acceptmenu sure = dialog(themes, Dialog_acceptmenu.class);
        // The delete question names the theme.
        assertEquals("Delete the theme Shoe sizes?", text(sure, R.id.chat_accept_text));
        click(sure, R.id.chat_accept_yes);
        // A deleted theme leaves the grid once the grid refreshes.
        waitFor(() -> themeNames(themes).equals(List.of("Kitchen units", "New theme")));
    }

    @Test
    public void aMutedUsersPostIsRefused() {
        chat.addUser("ann", "secret", 1);
        chat.addUser("bob", "secret", 0);
        chat.addTheme("ann", "Cooking units", "Cups or grams?");
        // The admin mutes the user for 30 with the reason "Spam".
        chat.mute("ann", "bob", 30, "Spam");
        ThemesInActivity in = openTheme(loginAs("bob", "secret"), "Cooking units");
        waitFor(() -> messages(in).size() == 1);

        send(in, "Buy my cups!");
        // The refusal toast names who muted the user and why.
        waitFor(() -> toasts().stream().anyMatch(t -> t.matches("You are muted until .* by ann: Spam")));
        waitFor(() -> in.findViewById(R.id.chat_themesin_send).isShown());
        // The refused text stays in the field, so it is not lost.
        assertEquals("Buy my cups!", ((EditText) in.findViewById(R.id.chat_themesin_mess)).getText().toString());
        // A fresh read of the theme shows no new message, so the server stored nothing.
        assertEquals(List.of("ann: Cups or grams?"), messages(readAgain(in)));
    }

    // ---- rules and error paths under the jobs ----

    @Test
    public void aRefusedAccountGoesBackToLogInKeepingTheNick() {
        chat.addUser("ann", "new-secret", 0);
        Konverter app = (Konverter) RuntimeEnvironment.getApplication();
        app.setNick("ann");
        // A stale password, stored from an earlier session.
        app.setPass("old-secret");
        // Opened directly, as if the app came back to the chat with stored credentials.
        ThemesActivity themes = start(ThemesActivity.class, null);
        // Both its requests (the themes, who is online) are refused, and each sends the user to log in.
        waitFor(() -> Collections.frequency(toasts(), "Please log in again") == 2);
        LoginActivity login = follow(themes, LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        // The themes screen finishes after sending the user to log in.
        assertTrue(themes.isFinishing());
        assertTrue(login.getIntent().getBooleanExtra("fromMain", false));
        // The nick stays filled in, while the refused password is cleared from the field and from
        // the application.
        assertEquals("ann", text(login, R.id.chat_login_nick));
        assertEquals("", text(login, R.id.chat_login_pass));
        assertEquals("", app.getPass());

        type(login, R.id.chat_login_pass, "new-secret");
        login.findViewById(R.id.chat_login_enter).performClick();
        follow(login, ThemesActivity.class);
        // A login with the right password stores it again.
        assertEquals("new-secret", app.getPass());
    }

    @Test
    public void aTakenNickIsRefusedAtRegistration() {
        chat.addUser("ann", "secret", 0);
        LoginActivity register = start(LoginActivity.class, null);
        // This nick differs from the taken one only in case, and the server still counts it as
        // taken.
        type(register, R.id.chat_login_nick, "Ann");
        type(register, R.id.chat_login_pass, "other");
        register.findViewById(R.id.chat_login_register).performClick();
        waitFor(() -> toasts().contains("The nick Ann is taken"));
        waitFor(() -> register.findViewById(R.id.chat_login_register).isShown());
        assertNull(shadowOf(register).getNextStartedActivity());
        // No nick is stored after a refused registration.
        assertNull(((Konverter) RuntimeEnvironment.getApplication()).getNick());
    }

    @Test
    public void withoutNetworkTheLogInSaysSoAndStays() {
        chat.addUser("ann", "secret", 0);
        LoginActivity login = start(LoginActivity.class, null);
        // With no active network, the login fails with the no-internet message.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.chat_login_nick, "ann");
        type(login, R.id.chat_login_pass, "secret");
        login.findViewById(R.id.chat_login_enter).performClick();
        // The toast text starts with a prefix and a code before the resource text.
        waitFor(() -> toasts().contains("[NOCONNECT][#EX5] " + login.getString(R.string.chat_error_notinternet)));
        waitFor(() -> login.findViewById(R.id.chat_login_enter).isShown());
        // The form stays usable for another try.
        assertTrue(login.findViewById(R.id.chat_login_nick).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void adminLevelOneMutesButHasNoOtherTools() {
        chat.addUser("bob", "secret", 0);
        chat.addTheme("bob", "Cooking units", "Cups or grams?");
        chat.addUser("mod", "secret", 1);
        ThemesActivity themes = loginAs("mod", "secret");
        waitFor(() -> themeNames(themes).size() == 2);
        // Level 1 gets no long-click menu on themes at all.
        assertNull(((AbsListView) themes.findViewById(R.id.chat_themes_glistView)).getOnItemLongClickListener());

        ThemesInActivity in = openTheme(themes, "Cooking units");
        waitFor(() -> messages(in).size() == 1);
        View menu = longClickMessage(in, "bob: Cups or grams?").getView();
        // Level 1 sees the admin block, but within it only the mute tool.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.chat_menu_lin_admins).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.chat_menu_muteuser_lin).getVisibility());
        assertEquals("Mute bob", text(menu, R.id.chat_menu_muteuser_tv));
        assertEquals(View.GONE, menu.findViewById(R.id.chat_menu_temp_nick_lin).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.chat_menu_getdevice).getVisibility());
    }

    @Test
    public void messagesComeInPagesAndOnlyTheFirstTakesAPost() {
        chat.addUser("bob", "secret", 0);
        int theme = chat.addTheme("bob", "Cooking units", "Message 1");
        // 45 messages in all, with Message 45 the newest.
        for (int i = 2; i <= 45; i++) chat.addMessage("bob", theme, "Message " + i);
        chat.addUser("ann", "secret", 0);
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Cooking units");
        // At 20 per page, 45 messages fill pages of 20, 20 and 5, so three buttons appear.
        waitFor(() -> pageButtons(in).equals(List.of("1", "2", "3")));
        assertEquals(20, rowCount(in));
        // Page 1 starts with the newest message. row()[6] is the message text, as adapter_themesin
        // reads it.
        assertEquals("Message 45", row(in, 0)[6]);
        assertTrue(in.findViewById(R.id.chat_themesin_mess).isShown());

        pageButton(in, "3").performClick();
        waitFor(() -> rowCount(in) == 5);
        // Page 3 holds the five oldest messages, the newest of them first.
        assertEquals("Message 5", row(in, 0)[6]);
        assertEquals("Message 1", row(in, 4)[6]);
        // Posting is offered only on page 1, so the field is hidden on other pages.
        assertFalse(in.findViewById(R.id.chat_themesin_mess).isShown());

        pageButton(in, "1").performClick();
        waitFor(() -> rowCount(in) == 20);
        // Back on page 1, the field returns.
        assertTrue(in.findViewById(R.id.chat_themesin_mess).isShown());
    }

    @Test
    public void dialogsCheckWhatTheySendFirst() {
        chat.addUser("ann", "secret", 0);
        chat.addTheme("ann", "Cooking units", "Cups or grams?");
        ThemesActivity themes = loginAs("ann", "secret");
        waitFor(() -> themeNames(themes).size() == 2);

        clickTheme(themes, "New theme");
        Dialog_createtheme create = dialog(themes, Dialog_createtheme.class);
        type(create, R.id.chat_createtheme_nametheme, "Tea");
        type(create, R.id.chat_createtheme_firstmess, "Hot or cold?");
        click(create, R.id.chat_createtheme_ok);
        // "Tea" is refused with the name-length error before anything is sent.
        waitFor(() -> toasts().contains(themes.getString(R.string.chat_error_minmax_lengvetkahead)));
        type(create, R.id.chat_createtheme_nametheme, "Tea measures");
        type(create, R.id.chat_createtheme_firstmess, "");
        click(create, R.id.chat_createtheme_ok);
        // An empty first message is refused with the message-length error.
        waitFor(() -> toasts().contains(themes.getString(R.string.chat_error_minmax_lengvetkamess)));
        // A refused form stays open for correction.
        assertTrue(create.isAdded());

        ThemesInActivity in = openTheme(themes, "Cooking units");
        in.findViewById(R.id.chat_themesin_addvote).performClick();
        Dialog_createvotes poll = dialog(in, Dialog_createvotes.class);
        type(poll, R.id.chat_vote_et_question, "Metres or feet?");
        ((EditText) ((ViewGroup) poll.getView().findViewById(R.id.chat_vote_lin_items)).getChildAt(0)).setText("Metres");
        click(poll, R.id.chat_vote_bt_create);
        // One answer is too few; the form asks for at least two.
        waitFor(() -> toasts().contains(in.getString(R.string.chat_addvotes_min2variants)));
        assertTrue(poll.isAdded());
        // Nothing reached the server, since a fresh read still shows only the first message.
        assertEquals(List.of("ann: Cups or grams?"), messages(readAgain(in)));
    }

    @Test
    public void aMessageIsRatedOnceAndNotByItsAuthor() {
        chat.addUser("bob", "secret", 0);
        int theme = chat.addTheme("bob", "Cooking units", "Cups or grams?");
        chat.addUser("ann", "secret", 0);
        // A message by the reader, to be rated below.
        chat.addMessage("ann", theme, "Grams.");
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Cooking units");
        waitFor(() -> messages(in).size() == 2);

        click(longClickMessage(in, "bob: Cups or grams?"), R.id.chat_menu_dislike);
        // A dislike gives -1.
        waitFor(() -> rating(in, "bob: Cups or grams?").equals("-1"));
        click(longClickMessage(in, "bob: Cups or grams?"), R.id.chat_menu_like);
        // A second rating of the same message is refused, whether like or dislike.
        waitFor(() -> toasts().contains("You have rated this message already"));
        click(longClickMessage(in, "ann: Grams."), R.id.chat_menu_like);
        waitFor(() -> toasts().contains("You cannot rate your own message"));
        ThemesInActivity again = readAgain(in);
        // The refused like changed nothing on the server.
        assertEquals("-1", rating(again, "bob: Cups or grams?"));
        // The reader's own message keeps rating 0, so its rating view stays hidden.
        assertEquals(View.GONE, message(again, "ann: Grams.").findViewById(R.id.chat_themesin_item_rating).getVisibility());
    }

    @Test
    public void aPollForRatedUsersTakesNoVoteFromOthers() {
        chat.addUser("ann", "secret", 0);
        chat.addTheme("ann", "Lengths", "Which do you use?");
        ThemesInActivity in = openTheme(loginAs("ann", "secret"), "Lengths");
        waitFor(() -> messages(in).size() == 1);

        Dialog_createvotes create = pollForm(in);
        ((CheckBox) create.getView().findViewById(R.id.chat_vote_cb_rating)).setChecked(true);
        assertTrue(create.getView().findViewById(R.id.chat_vote_et_rating).isShown());
        type(create, R.id.chat_vote_et_rating, "5");
        click(create, R.id.chat_vote_bt_create);
        waitFor(() -> messages(in).size() == 2);

        clickMessage(in, messages(in).get(0));
        Dialog_viewvotes votes = dialog(in, Dialog_viewvotes.class);
        ViewGroup items = votes.getView().findViewById(R.id.chat_votes_items);
        waitFor(() -> items.getChildCount() == 2);
        // Only the rating condition applies, so the conditions text is that single line.
        assertEquals("Voters need a rating of at least 5", text(votes, R.id.chat_votes_conditions));
        // The creator lacks the required rating, so create_vote_at disables both buttons.
        assertFalse(items.getChildAt(0).isEnabled());
        assertFalse(items.getChildAt(1).isEnabled());
    }

    // ---- helpers ----

    /** Opens the theme's poll form and fills in the question "Metres or feet?" with its two answers. */
    private static Dialog_createvotes pollForm(ThemesInActivity in) {
        in.findViewById(R.id.chat_themesin_addvote).performClick();
        Dialog_createvotes create = dialog(in, Dialog_createvotes.class);
        type(create, R.id.chat_vote_et_question, "Metres or feet?");
        // The form starts with two answer fields, which are filled by child index.
        ViewGroup answers = create.getView().findViewById(R.id.chat_vote_lin_items);
        ((EditText) answers.getChildAt(0)).setText("Metres");
        ((EditText) answers.getChildAt(1)).setText("Feet");
        return create;
    }

    /** Logs in at LoginActivity, the chat's entry; returns the themes it opens. */
    ThemesActivity loginAs(String nick, String pass) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.chat_login_nick, nick);
        type(login, R.id.chat_login_pass, pass);
        login.findViewById(R.id.chat_login_enter).performClick();
        // follow fails unless the login started ThemesActivity.
        return follow(login, ThemesActivity.class);
    }

    ThemesInActivity openTheme(ThemesActivity themes, String name) {
        // The grid may still be loading, so the test waits for the theme's name first.
        waitFor(() -> themeNames(themes).contains(name));
        clickTheme(themes, name);
        return follow(themes, ThemesInActivity.class);
    }

    /** The theme read afresh: a new screen of it, once its messages are in. */
    ThemesInActivity readAgain(ThemesInActivity in) {
        // The same intent opens the same theme, and the new screen reads it from the server.
        ThemesInActivity again = start(ThemesInActivity.class, in.getIntent());
        waitFor(() -> !messages(again).isEmpty());
        return again;
    }

    /** The names in the cells of the theme grid. */
    static List<String> themeNames(ThemesActivity themes) {
        GridView grid = themes.findViewById(R.id.chat_themes_glistView);
        // Laid out first, since only child views are read. The 1200dp height in @Config keeps the
        // tested grids and lists fully on screen.
        layout(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.chat_themes_item_name));
        }
        return names;
    }

    static void clickTheme(ThemesActivity themes, String name) {
        GridView grid = themes.findViewById(R.id.chat_themes_glistView);
        int i = themeNames(themes).indexOf(name);
        // performItemClick runs the grid's click listener as a tap would.
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
    }

    static Dialog_menuthemes longClickTheme(ThemesActivity themes, String name) {
        GridView grid = themes.findViewById(R.id.chat_themes_glistView);
        int i = themeNames(themes).indexOf(name);
        // Calls the listener directly, so this throws NullPointerException when there is no
        // long-click listener.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        return dialog(themes, Dialog_menuthemes.class);
    }

    /** The shown messages, each as "nick: text". */
    static List<String> messages(ThemesInActivity in) {
        ListView list = in.findViewById(R.id.chat_themesin_listView);
        layout(list);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a message field, such as the page footer, are skipped.
            if (row.findViewById(R.id.chat_themesin_item_mess) != null) {
                messages.add(text(row, R.id.chat_themesin_item_nick) + ": " + text(row, R.id.chat_themesin_item_mess));
            }
        }
        return messages;
    }

    static View message(ThemesInActivity in, String message) {
        ListView list = in.findViewById(R.id.chat_themesin_listView);
        int i = messages(in).indexOf(message);
        // Fails, naming the message, when it is not shown.
        assertTrue(message, i >= 0);
        return list.getChildAt(i);
    }

    static String rating(ThemesInActivity in, String message) {
        return text(message(in, message), R.id.chat_themesin_item_rating);
    }

    static void clickMessage(ThemesInActivity in, String message) {
        ListView list = in.findViewById(R.id.chat_themesin_listView);
        int i = messages(in).indexOf(message);
        assertTrue(message, i >= 0);
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    static Dialog_menumess longClickMessage(ThemesInActivity in, String message) {
        ListView list = in.findViewById(R.id.chat_themesin_listView);
        int i = messages(in).indexOf(message);
        assertTrue(message, i >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, list.getItemIdAtPosition(i));
        return dialog(in, Dialog_menumess.class);
    }

    /** Types a message and sends it. */
    static void send(ThemesInActivity in, String message) {
        type(in, R.id.chat_themesin_mess, message);
        in.findViewById(R.id.chat_themesin_send).performClick();
    }

    /** The messages the list holds (the page's rows, not only those on the screen). */
    static int rowCount(ThemesInActivity in) {
        ListView list = in.findViewById(R.id.chat_themesin_listView);
        // The list has a footer, so its adapter is a HeaderViewListAdapter. The wrapped adapter
        // counts only the messages, not the footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static String[] row(ThemesInActivity in, int i) {
        ListView list = in.findViewById(R.id.chat_themesin_listView);
        // With no header views, index i here is message i of the page.
        return (String[]) list.getAdapter().getItem(i);
    }

    /** The page buttons in the list's footer. */
    static List<String> pageButtons(ThemesInActivity in) {
        ViewGroup footer = footer(in);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < footer.getChildCount(); i++) pages.add(((TextView) footer.getChildAt(i)).getText().toString());
        return pages;
    }

    static View pageButton(ThemesInActivity in, String page) {
        return footer(in).getChildAt(pageButtons(in).indexOf(page));
    }

    static ViewGroup footer(ThemesInActivity in) {
        ListView list = in.findViewById(R.id.chat_themesin_listView);
        // The footer is the last item, and HeaderViewListAdapter returns the footer view itself,
        // so its buttons are the ones the screen shows.
        return (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Waits for the shown dialog of a type. */
    static <T extends DialogFragment> T dialog(FragmentActivity screen, Class<T> type) {
        waitFor(() -> shown(screen, type) != null);
        return shown(screen, type);
    }

    static <T extends DialogFragment> T shown(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only a dialog that is added and showing counts, so a dismissed one of the same type
            // is passed over.
            if (type.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    static String text(DialogFragment dialog, int id) {
        return text(dialog.getView(), id);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A PNG of the size given. */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of that size, encoded as PNG by ImageIO.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Starts a screen as Android does, kept to be paused after the test. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // setup takes the screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Runs whatever those steps posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> controller : opened) if (controller.get() == screen) return controller;
        // Only screens opened through start can be found.
        throw new IllegalArgumentException();
    }

    /** Waits for the screen that from starts, checks that it is a type and starts it. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        // peek waits without taking the intent, then getNextStartedActivity takes it, so the next
        // follow sees only later intents.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The texts of the chat's toasts, one each (a toast's own thread shows it again and again). */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // A copy, as the toasts' threads add to the list meanwhile; one missed now is read next time.
        for (Object toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().toArray()) {
            // seen compares by identity, not equals, and null entries are skipped.
            View view = toast == null || !seen.add(toast) ? null : ((Toast) toast).getView();
            // Only toasts with a chat_text view belong to the chat, so others are left out.
            TextView text = view == null ? null : view.findViewById(R.id.chat_text);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // Measured at its current size, exactly, so its children are laid out without waiting for
        // a frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Idles the main looper until done holds, for at most ten seconds (requests run on threads).
     * Its clock moves on too, so a layout pass due holds back no answer behind it.
     */
    static void waitFor(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms, which is ten seconds of looper time. The real sleep gives
        // request threads time to answer.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One last check after the final round, failing with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
