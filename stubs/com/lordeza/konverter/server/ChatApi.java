/*
 * Each script name gets its own HTTP context under PATH. A request's form body becomes a map from
 * each name to its values, and the script then runs while holding this object's monitor. The
 * synchronized test helpers take that same monitor, so scripts and helpers run one at a time. A
 * Refused thrown by a check drops any records already written and answers with only its results
 * code and message. Users, themes, messages, polls, poll answers and news all take ids from the
 * one lastId counter, so an id never repeats across kinds, which lets addVote find a poll from an
 * answer id alone.
 */
package com.lordeza.konverter.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN (not part of the app): the chat server that chat/api/* posts to, one part of
 * {@link StandInServer}. Every script under /konverter/v1/ the chat names is answered in the XML
 * its parser reads: {@code <response><results>..</results><message>..</message>} and the records
 * of that script. results 1 is done, 0 is refused (message says why), -1 is an account the server
 * does not take (the app then asks to log in again).
 *
 * <p>It keeps its own store in memory: users (nick, password, admin level, nick colour, temporary
 * nick, devices, last visit and where), themes, messages with their likes, polls with their votes,
 * mutes and news. It checks what the real one checks: the account on every request that sends
 * one, the admin level each admin script needs (1 mutes and fills, 2 temporary nicks and news,
 * 3 devices and themes), mutes on every post, one like and one vote per user, the conditions of
 * a poll, the lengths the app checks too. Nothing is canned.
 *
 * <p>It also hosts files at /files/NAME (put in {@link #files}), for images linked from messages.
 */
public final class ChatApi {

    static final String PATH = "/konverter/v1/";
    static final int THEMES_PER_PAGE = 20;
    static final int MESSAGES_PER_PAGE = 20;
    /** A user is online this long after the last request. */
    static final long ONLINE_MS = 5 * 60 * 1000L;
    static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /** The colour of a message an admin has hidden: the app shows no links or polls in it. */
    static final String HIDDEN = "#2d2d2d";

    /** Files served at /files/NAME, e.g. images that messages link to. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Theme> themes = new LinkedHashMap<>();
    final Map<Integer, Msg> messages = new LinkedHashMap<>();
    final Map<Integer, Poll> polls = new LinkedHashMap<>();
    final List<Mute> mutes = new ArrayList<>();
    final Map<Integer, News> news = new LinkedHashMap<>();
    private int lastId = 0;

    static final class User {
        int id, admin, theme = -1;
        String nick, pass, color = "", tempNick;
        long registered, seen;
        final Set<Device> devices = new LinkedHashSet<>();
    }

    /** A device the user has logged in from, as the app describes it. */
    static final class Device {
        final String id, id2, model, release;

        Device(Map<String, List<String>> p) {
            id = one(p, "id_device");
            id2 = one(p, "id_device2");
            model = one(p, "model");
            release = one(p, "release");
        }

        /** The device's own id: Android's, else the serial number. */
        String key() {
            return !id2.isEmpty() ? id2 : id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Device && key().equals(((Device) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }
    }

    static final class Theme {
        int id, prior;
        String name;
        long created;
    }

    static final class Msg {
        int id, theme, user, prior;
        String text, color = "";
        long date;
        /** user id to true for a like, false for a dislike */
        final Map<Integer, Boolean> likes = new LinkedHashMap<>();

        int rating() {
            int r = 0;
            for (boolean like : likes.values()) r += like ? 1 : -1;
            return r;
        }
    }

    static final class Poll {
        int id, theme, user, minRating, minDays;
        String question;
        long created, closes;
        final Map<Integer, String> items = new LinkedHashMap<>();
        /** user id to item id */
        final Map<Integer, Integer> votes = new LinkedHashMap<>();
    }

    static final class Mute {
        int user, moder;
        long start, stop;
        String reason;
    }

    static final class News {
        int id, user;
        String name, text;
        long date;
    }

    /** One script: reads the parameters, fills the reply, returns results. */
    interface Script {
        int run(Map<String, List<String>> p, Reply r);
    }

    /** The answer being built: its message and its records. */
    static final class Reply {
        String message = "";
        final StringBuilder records = new StringBuilder();

        int done(String message) {
            this.message = message;
            return 1;
        }

        int refuse(String message) {
            this.message = message;
            return 0;
        }

        /** Appends {@code <tag><k1>v1</k1>...</tag>}; tag null appends the fields alone. */
        void record(String tag, Object... fields) {
            if (tag != null) records.append('<').append(tag).append('>');
            for (int i = 0; i < fields.length; i += 2) {
                records.append('<').append(fields[i]).append('>')
                        .append(escape(fields[i + 1] == null ? "" : String.valueOf(fields[i + 1])))
                        .append("</").append(fields[i]).append('>');
            }
            if (tag != null) records.append("</").append(tag).append('>');
        }
    }

    /** Thrown by a script's checks: the reply is results with this message. */
    static final class Refused extends RuntimeException {
        final int results;

        Refused(int results, String message) {
            super(message);
            this.results = results;
        }
    }

    ChatApi(HttpServer http) {
        script(http, "auth_register_user.php", this::register);
        script(http, "auth_login_user.php", this::login);
        script(http, "get_theme_list.php", this::themeList);
        script(http, "get_theme_mess.php", this::themeMessages);
        script(http, "get_theme_mess_count.php", this::themeMessageCount);
        script(http, "get_online.php", this::online);
        script(http, "get_golosovanie.php", this::poll);
        script(http, "get_lastnews.php", this::lastNews);
        script(http, "add_vetka.php", this::addTheme);
        script(http, "add_message.php", this::addMessage);
        script(http, "add_likedlike.php", this::addLike);
        script(http, "add_golosovanie.php", this::addPoll);
        script(http, "add_golos.php", this::addVote);
        script(http, "adm_add_mute.php", this::addMute);
        script(http, "adm_get_list_mutes.php", this::listMutes);
        script(http, "adm_set_fill_message.php", this::fillMessage);
        script(http, "adm_set_temporal_name.php", this::temporalName);
        script(http, "adm_add_news.php", this::addNews);
        script(http, "adm_dell_news.php", this::deleteNews);
        script(http, "adm_get_othernick.php", this::deviceUsers);
        script(http, "adm_rename_themes.php", this::renameTheme);
        script(http, "adm_dell_themes.php", this::deleteTheme);
        script(http, "change_fcolor.php", this::changeColor);
        script(http, "change_nick.php", this::changeNick);
        script(http, "change_pass.php", this::changePass);
        http.createContext("/files/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (body == null) {
                StandInServer.reply(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                StandInServer.reply(exchange, 200, "application/octet-stream", body);
            }
        });
    }

    private void script(HttpServer http, String name, Script script) {
        http.createContext(PATH + name, exchange -> {
            Map<String, List<String>> p = params(exchange);
            Reply r = new Reply();
            int results;
            synchronized (this) {
                try {
                    results = script.run(p, r);
                } catch (Refused e) {
                    results = e.results;
                    r = new Reply();
                    r.message = e.getMessage();
                }
            }
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><results>" + results
                    + "</results><message>" + escape(r.message) + "</message>" + r.records + "</response>";
            StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // For tests: the other people of the chat

    /** Registers a user with an admin level; returns the user's id. */
    public synchronized int addUser(String nick, String pass, int admin) {
        User u = newUser(nick, pass);
        u.admin = admin;
        return u.id;
    }

    /** A theme that nick starts with its first message; returns the theme's id. */
    public synchronized int addTheme(String nick, String name, String firstMessage) {
        User u = byNick(nick);
        Theme t = newTheme(name);
        post(u, t, firstMessage);
        return t.id;
    }

    /** A message nick writes in a theme; returns the message's id. */
    public synchronized int addMessage(String nick, int theme, String text) {
        return post(byNick(nick), themes.get(theme), text).id;
    }

    /** Mutes nick for minutes, as moder does. */
    public synchronized void mute(String moder, String nick, int minutes, String reason) {
        newMute(byNick(moder), byNick(nick), minutes, reason);
    }

    /** Changes a user's password, as the user may do from another device. */
    public synchronized void setPassword(String nick, String pass) {
        byNick(nick).pass = pass;
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    int register(Map<String, List<String>> p, Reply r) {
        User u = newUser(one(p, "login"), one(p, "pass"));
        seen(u, p);
        return r.done("Registration done. Welcome, " + u.nick + "!");
    }

    int login(Map<String, List<String>> p, Reply r) {
        User u = find(one(p, "login"), one(p, "pass"));
        if (u == null) return r.refuse("Wrong nick or password");
        seen(u, p);
        r.record(null, "admin", u.admin);
        return r.done("Welcome, " + u.nick + "!");
    }

    int changeColor(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        String color = one(p, "newcolor");
        if (!color.matches("#[0-9a-fA-F]{6}")) return r.refuse("A colour is written #RRGGBB");
        u.color = color;
        return r.done("Your colour is changed");
    }

    int changeNick(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        String nick = one(p, "newlogin").trim();
        checkNick(nick);
        u.nick = nick;
        return r.done("Your nick is now " + nick);
    }

    int changePass(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        String pass = one(p, "newpass");
        checkPass(pass);
        u.pass = pass;
        return r.done("Your password is changed");
    }

    private User newUser(String nick, String pass) {
        nick = nick.trim();
        checkNick(nick);
        checkPass(pass);
        User u = new User();
        u.id = ++lastId;
        u.nick = nick;
        u.pass = pass;
        u.registered = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    private void checkNick(String nick) {
        if (!nick.matches("[\\p{L}\\p{N}_.-]{3,20}")) {
            throw new Refused(0, "A nick is 3 to 20 letters, digits, dots, dashes or underscores");
        }
        for (User other : users.values()) {
            if (other.nick.equalsIgnoreCase(nick)) throw new Refused(0, "The nick " + nick + " is taken");
        }
    }

    private static void checkPass(String pass) {
        if (pass.length() < 4) throw new Refused(0, "A password is at least 4 characters long");
    }

    private User find(String nick, String pass) {
        for (User u : users.values()) {
            if (u.nick.equals(nick) && u.pass.equals(pass)) return u;
        }
        return null;
    }

    /** The account the request sends, or -1: the app then asks to log in again. */
    private User auth(Map<String, List<String>> p) {
        User u = find(one(p, "login"), one(p, "pass"));
        if (u == null) throw new Refused(-1, "Please log in again");
        u.seen = System.currentTimeMillis();
        return u;
    }

    /** The account, if its admin level is at least level. */
    private User admin(Map<String, List<String>> p, int level) {
        User u = auth(p);
        if (u.admin < level) throw new Refused(0, "This needs admin level " + level);
        return u;
    }

    private void seen(User u, Map<String, List<String>> p) {
        u.seen = System.currentTimeMillis();
        Device d = new Device(p);
        u.devices.remove(d);
        u.devices.add(d);
    }

    private User byNick(String nick) {
        for (User u : users.values()) {
            if (u.nick.equals(nick)) return u;
        }
        throw new IllegalArgumentException("no user " + nick);
    }

    private User user(Map<String, List<String>> p, String name) {
        User u = users.get(number(p, name));
        if (u == null) throw new Refused(0, "No such user");
        return u;
    }

    /** The nick the chat shows: the temporary one while an admin has set it. */
    static String shown(User u) {
        return u.tempNick != null ? u.tempNick : u.nick;
    }

    boolean online(User u) {
        return System.currentTimeMillis() - u.seen < ONLINE_MS;
    }

    // ---------------------------------------------------------------------------------------------
    // Themes and messages

    int themeList(Map<String, List<String>> p, Reply r) {
        auth(p);
        List<Theme> list = new ArrayList<>(themes.values());
        list.sort(Comparator.comparingInt((Theme t) -> -t.prior).thenComparing(t -> -last(t)).thenComparing(t -> -t.id));
        int[] page = page(list.size(), THEMES_PER_PAGE, number(p, "page"));
        for (Theme t : list.subList(page[2], page[3])) {
            int count = 0, online = 0;
            for (Msg m : messages.values()) if (m.theme == t.id) count++;
            for (User u : users.values()) if (u.theme == t.id && online(u)) online++;
            r.record("chat_vetki", "id", t.id, "name", t.name, "date", date(t.created), "count", count,
                    "prior", t.prior, "lastmess", date(last(t)), "online", online);
        }
        r.record(null, "allpage", page[0], "curpage", page[1]);
        return r.done("Themes");
    }

    int themeMessages(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        Theme t = theme(p);
        u.theme = t.id;
        List<Msg> list = messagesOf(t);
        int[] page = page(list.size(), MESSAGES_PER_PAGE, number(p, "page"));
        for (Msg m : list.subList(page[2], page[3])) {
            User from = users.get(m.user);
            r.record("chat_message", "usernick", shown(from), "usercolor", from.color, "userid", from.id,
                    "messid", m.id, "messdate", date(m.date), "messcolor", m.color, "mess", m.text,
                    "messrep", m.rating(), "messprior", m.prior);
        }
        r.record(null, "name_th", t.name, "counts", list.size(), "allpage", page[0], "curpage", page[1]);
        return r.done(t.name);
    }

    int themeMessageCount(Map<String, List<String>> p, Reply r) {
        r.record(null, "counts", messagesOf(theme(p)).size());
        return r.done("Messages");
    }

    int online(Map<String, List<String>> p, Reply r) {
        User me = auth(p);
        int theme = number(p, "idVetki");
        me.theme = theme;
        for (User u : users.values()) {
            if (online(u) && (theme < 0 || u.theme == theme)) {
                r.record("chat_online", "usernick", shown(u), "usercolor", u.color, "userid", u.id,
                        "timelast", (System.currentTimeMillis() - u.seen) / 1000);
            }
        }
        return r.done("Online");
    }

    int addTheme(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        notMuted(u);
        String name = one(p, "namevetk").trim();
        if (name.length() < 5 || name.length() > 90) return r.refuse("A theme's name is 5 to 90 characters long");
        for (Theme t : themes.values()) {
            if (t.name.equalsIgnoreCase(name)) return r.refuse("There is a theme " + t.name + " already");
        }
        Theme t = newTheme(name);
        post(u, t, one(p, "mess"));
        u.theme = t.id;
        return r.done("The theme " + name + " is open");
    }

    int addMessage(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        Theme t = theme(p);
        notMuted(u);
        post(u, t, one(p, "mess"));
        u.theme = t.id;
        return r.done("Sent");
    }

    int addLike(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        Msg m = messages.get(number(p, "idmess"));
        if (m == null) return r.refuse("No such message");
        if (m.user == u.id) return r.refuse("You cannot rate your own message");
        if (m.likes.containsKey(u.id)) return r.refuse("You have rated this message already");
        boolean like = Boolean.parseBoolean(one(p, "vote"));
        m.likes.put(u.id, like);
        return r.done(like ? "You like it" : "You dislike it");
    }

    private Theme newTheme(String name) {
        Theme t = new Theme();
        t.id = ++lastId;
        t.name = name;
        t.created = System.currentTimeMillis();
        themes.put(t.id, t);
        return t;
    }

    private Msg post(User u, Theme t, String text) {
        if (text.trim().isEmpty()) throw new Refused(0, "The message is empty");
        if (text.length() > 9990) throw new Refused(0, "A message is at most 9990 characters long");
        Msg m = new Msg();
        m.id = ++lastId;
        m.theme = t.id;
        m.user = u.id;
        m.text = text;
        m.date = System.currentTimeMillis();
        messages.put(m.id, m);
        u.seen = m.date;
        return m;
    }

    private Theme theme(Map<String, List<String>> p) {
        Theme t = themes.get(number(p, "idVetki"));
        if (t == null) throw new Refused(0, "There is no such theme");
        return t;
    }

    /** A theme's messages, the newest first. */
    private List<Msg> messagesOf(Theme t) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages.values()) if (m.theme == t.id) list.add(0, m);
        return list;
    }

    private long last(Theme t) {
        long last = t.created;
        for (Msg m : messages.values()) if (m.theme == t.id) last = Math.max(last, m.date);
        return last;
    }

    /** {pages, page shown (the last one when asked for more), first row, row after the last}. */
    private static int[] page(int rows, int perPage, int asked) {
        int pages = Math.max(1, (rows + perPage - 1) / perPage);
        int page = Math.min(Math.max(asked, 1), pages);
        return new int[]{pages, page, (page - 1) * perPage, Math.min(rows, page * perPage)};
    }

    /** A rating: the likes less the dislikes of all the user's messages. */
    private int rating(User u) {
        int r = 0;
        for (Msg m : messages.values()) if (m.user == u.id) r += m.rating();
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Polls

    int addPoll(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        Theme t = theme(p);
        notMuted(u);
        String question = one(p, "questions").trim();
        if (question.isEmpty()) return r.refuse("The poll needs a question");
        List<String> items = new ArrayList<>();
        for (String item : p.getOrDefault("items[]", List.of())) if (!item.trim().isEmpty()) items.add(item.trim());
        if (items.size() < 2) return r.refuse("A poll needs at least two answers");
        Poll poll = new Poll();
        poll.id = ++lastId;
        poll.theme = t.id;
        poll.user = u.id;
        poll.question = question;
        poll.created = System.currentTimeMillis();
        poll.minRating = number(p, "val_rating");
        poll.minDays = number(p, "val_dayinchat");
        int days = number(p, "val_closedate");
        if (days > 0) poll.closes = poll.created + days * DAY_MS;
        for (String item : items) poll.items.put(++lastId, item);
        polls.put(poll.id, poll);
        post(u, t, "[Голосование:" + poll.id + "] " + question);
        return r.done("The poll is open");
    }

    int poll(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        Poll poll = polls.get(number(p, "idvotes"));
        if (poll == null) return r.refuse("There is no such poll");
        r.record(null, "question", poll.question, "date_create", date(poll.created), "id_from", poll.user,
                "name", shown(users.get(poll.user)), "israting", poll.minRating, "mininchat", poll.minDays,
                "dateclose", poll.closes > 0 ? date(poll.closes) : "",
                "user_israting", rating(u) >= poll.minRating ? 1 : 0,
                "user_mininchat", days(u) >= poll.minDays ? 1 : 0,
                "user_dateclose", open(poll) ? 1 : 0,
                "user_voting", poll.votes.getOrDefault(u.id, 0));
        for (Map.Entry<Integer, String> item : poll.items.entrySet()) {
            int counts = 0;
            for (int vote : poll.votes.values()) if (vote == item.getKey()) counts++;
            r.record("vote_items", "id", item.getKey(), "answer", item.getValue(), "counts", counts);
        }
        return r.done(poll.question);
    }

    int addVote(Map<String, List<String>> p, Reply r) {
        User u = auth(p);
        int item = number(p, "iditems");
        Poll poll = null;
        for (Poll each : polls.values()) if (each.items.containsKey(item)) poll = each;
        if (poll == null) return r.refuse("There is no such answer");
        if (!open(poll)) return r.refuse("The poll is closed");
        if (poll.votes.containsKey(u.id)) return r.refuse("You have voted in this poll already");
        if (rating(u) < poll.minRating) return r.refuse("This poll needs a rating of at least " + poll.minRating);
        if (days(u) < poll.minDays) return r.refuse("This poll needs " + poll.minDays + " days in the chat");
        poll.votes.put(u.id, item);
        return r.done("Your vote is counted");
    }

    private static boolean open(Poll poll) {
        return poll.closes == 0 || System.currentTimeMillis() < poll.closes;
    }

    private static long days(User u) {
        return (System.currentTimeMillis() - u.registered) / DAY_MS;
    }

    // ---------------------------------------------------------------------------------------------
    // Admin tools

    int addMute(Map<String, List<String>> p, Reply r) {
        User moder = admin(p, 1);
        User u = user(p, "idusersto");
        int minutes = number(p, "timemin");
        if (minutes <= 0) return r.refuse("A mute lasts at least a minute");
        if (u.admin >= moder.admin) return r.refuse("You cannot mute " + shown(u));
        String reason = one(p, "reason").trim();
        if (reason.isEmpty()) return r.refuse("A mute needs a reason");
        Mute m = newMute(moder, u, minutes, reason);
        return r.done(shown(u) + " is muted until " + date(m.stop));
    }

    int listMutes(Map<String, List<String>> p, Reply r) {
        admin(p, 1);
        User u = user(p, "idusersto");
        long now = System.currentTimeMillis();
        for (Mute m : mutes) {
            if (m.user == u.id) {
                r.record("chat_mutes", "moder", shown(users.get(m.moder)), "start_m", date(m.start),
                        "stop_m", date(m.stop), "sec", Math.max(0, (m.stop - now) / 1000), "reason", m.reason);
            }
        }
        return r.done("Mutes of " + shown(u));
    }

    int fillMessage(Map<String, List<String>> p, Reply r) {
        admin(p, 1);
        Msg m = messages.get(number(p, "idmess"));
        if (m == null) return r.refuse("No such message");
        String color = one(p, "newcolor");
        if (!color.matches("#[0-9a-fA-F]{6}")) return r.refuse("A colour is written #RRGGBB");
        m.color = color;
        return r.done(color.equalsIgnoreCase(HIDDEN) ? "The message is hidden" : "The message is filled");
    }

    int temporalName(Map<String, List<String>> p, Reply r) {
        User moder = admin(p, 2);
        User u = user(p, "idusersto");
        if (u.admin >= moder.admin) return r.refuse("You cannot change the nick of " + shown(u));
        if (Boolean.parseBoolean(one(p, "iSsets"))) {
            u.tempNick = "Guest" + u.id;
            return r.done(u.nick + " is shown as " + u.tempNick);
        }
        u.tempNick = null;
        return r.done(u.nick + " has the own nick again");
    }

    int addNews(Map<String, List<String>> p, Reply r) {
        User u = admin(p, 2);
        News n = new News();
        n.name = one(p, "namenews").trim();
        n.text = one(p, "mess").trim();
        if (n.name.length() < 2 || n.name.length() > 90) return r.refuse("A title is 2 to 90 characters long");
        if (n.text.length() < 10 || n.text.length() > 900) return r.refuse("News is 10 to 900 characters long");
        n.id = ++lastId;
        n.user = u.id;
        n.date = System.currentTimeMillis();
        news.put(n.id, n);
        return r.done("The news is out");
    }

    int deleteNews(Map<String, List<String>> p, Reply r) {
        admin(p, 2);
        if (news.remove(number(p, "idNews")) == null) return r.refuse("There is no such news");
        return r.done("The news is deleted");
    }

    int lastNews(Map<String, List<String>> p, Reply r) {
        List<News> list = new ArrayList<>(news.values());
        for (int i = list.size() - 1; i >= Math.max(0, list.size() - 10); i--) {
            News n = list.get(i);
            User from = users.get(n.user);
            r.record("chat_news", "id", n.id, "userid", from.id, "usernick", shown(from), "name", n.name,
                    "text", n.text, "date", date(n.date));
        }
        return r.done("News");
    }

    int deviceUsers(Map<String, List<String>> p, Reply r) {
        admin(p, 3);
        User u = user(p, "idusersto");
        for (Device d : u.devices) {
            r.record("device", "model", d.model, "android", d.release, "id_device", d.key());
        }
        for (User other : users.values()) {
            if (other != u && other.devices.stream().anyMatch(u.devices::contains)) {
                r.record("users", "id", other.id, "name", shown(other), "datelast", date(other.seen));
            }
        }
        return r.done("Devices of " + shown(u));
    }

    int renameTheme(Map<String, List<String>> p, Reply r) {
        admin(p, 3);
        Theme t = theme(p);
        String name = one(p, "namevetk").trim();
        if (name.length() < 5 || name.length() > 90) return r.refuse("A theme's name is 5 to 90 characters long");
        t.name = name;
        return r.done("The theme is now " + name);
    }

    int deleteTheme(Map<String, List<String>> p, Reply r) {
        admin(p, 3);
        Theme t = theme(p);
        themes.remove(t.id);
        messages.values().removeIf(m -> m.theme == t.id);
        polls.values().removeIf(poll -> poll.theme == t.id);
        return r.done("The theme " + t.name + " is deleted");
    }

    private Mute newMute(User moder, User u, int minutes, String reason) {
        Mute m = new Mute();
        m.user = u.id;
        m.moder = moder.id;
        m.start = System.currentTimeMillis();
        m.stop = m.start + minutes * 60_000L;
        m.reason = reason;
        mutes.add(m);
        return m;
    }

    /** A muted user posts nothing until the mute is over. */
    private void notMuted(User u) {
        long now = System.currentTimeMillis();
        for (Mute m : mutes) {
            if (m.user == u.id && m.stop > now) {
                throw new Refused(0, "You are muted until " + date(m.stop) + " by "
                        + shown(users.get(m.moder)) + ": " + m.reason);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** The form the app posts (UTF-8), each name with its values in order. */
    static Map<String, List<String>> params(HttpExchange exchange) throws IOException {
        Map<String, List<String>> p = new LinkedHashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            p.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    static String one(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    static int number(Map<String, List<String>> p, String name) {
        try {
            return Integer.parseInt(one(p, name).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String date(long time) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(time));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
