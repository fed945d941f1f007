/*
 * Serves every bank feed path from one loopback HTTP server and rebuilds each answer on every
 * request from rates, bankRates and misprints, so a change a test makes to those maps shows on the
 * next fetch; feedback posts are parsed into form maps and kept in order.
 */
package com.lordeza.konverter.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN (not part of the app): the one small server that replaces the outside servers the app
 * talks to, for tests and the start. One HTTP server on 127.0.0.1, one handler per path; the app
 * is pointed at it by the system property {@value #PROPERTY} (scheme, host and port; the path and
 * query of the app's own address stay), which {@link #start()} sets.
 *
 * <p>Bank rate feeds: every address that services/ServiceMoneyUpdate and modules/ModuleMoney
 * fetch, each answered in the XML layout, number style and charset its parser reads, computed on
 * each request from the rates table below. Nothing is canned.
 *
 * <p>The chat: see {@link ChatApi}.
 */
public final class StandInServer {

    public static final String PROPERTY = "konverter.server";

    /** Codes the metal feeds publish; the currency feeds publish all the others. */
    static final Set<String> METALS = new HashSet<>(Arrays.asList("XAU", "XAG", "XPT", "XPD"));

    /**
     * The rates table: how many units of each currency (or troy ounces of a metal) one US dollar
     * buys. Every bank quotes it, except where {@link #bankRates} gives that bank its own figure.
     */
    public final Map<String, Double> rates = new ConcurrentHashMap<>();

    /** A bank's own figures over the table: bank tag (e.g. "cbr.ru") to code to units per dollar. */
    public final Map<String, Map<String, Double>> bankRates = new ConcurrentHashMap<>();

    /** Text a bank's feed prints instead of a code's number: bank tag to code to text. */
    public final Map<String, Map<String, String>> misprints = new ConcurrentHashMap<>();

    private final HttpServer http;

    /** The chat server of chat/api/*, with its own store. */
    public final ChatApi chat;

    private StandInServer() throws IOException {
        String[][] table = {
                {"USD", "1"}, {"EUR", "0.92"}, {"RUB", "90"}, {"UAH", "38"}, {"BYN", "3.2"},
                {"PLN", "4"}, {"KZT", "450"}, {"GBP", "0.79"}, {"ILS", "3.7"}, {"CNY", "7.2"},
                {"CZK", "23"}, {"JPY", "150"}, {"AZN", "1.7"}, {"KGS", "89"}, {"MDL", "17.8"},
                {"TRY", "32"}, {"CHF", "0.88"}, {"XAU", "0.0005"}, {"XAG", "0.04"},
                {"XPT", "0.0011"}, {"XPD", "0.001"},
        };
        for (String[] row : table) rates.put(row[0], Double.valueOf(row[1]));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feedback();
        feeds();
        chat = new ChatApi(http);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1 and points the app at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        System.setProperty(PROPERTY, server.address());
        return server;
    }

    /** "http://127.0.0.1:port", the value of {@value #PROPERTY}. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        http.stop(0);
    }

    // ---------------------------------------------------------------------------------------------
    // Feedback: the address othermodules/AddMail posts a message to

    /** Every feedback post received, in order: its form fields (mess, step, app_name, ...). */
    public final java.util.List<Map<String, String>> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Records the posted form and answers "ok_added", which AddMail takes as sent. */
    private void feedback() {
        http.createContext("/Android/konvert_add.php", exchange -> {
            java.nio.charset.Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), utf8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(java.net.URLDecoder.decode(kv[0], utf8), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], utf8) : "");
            }
            feedback.add(form);
            reply(exchange, 200, "text/html; charset=UTF-8", "ok_added".getBytes(utf8));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Bank rate feeds

    /** Renders one feed: the bank's quotes (code to price of one unit in the bank's currency). */
    interface Feed {
        String render(Quotes quotes, HttpExchange request);
    }

    private void feeds() {
        // European Central Bank: units of each currency one euro buys, in attributes.
        feed("/stats/eurofxref/eurofxref-daily.xml", "ecb.europa.eu", "EUR", "UTF-8", false, (q, r) -> {
            StringBuilder s = new StringBuilder("<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\""
                    + " xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">"
                    + "<gesmes:subject>Reference rates</gesmes:subject>"
                    + "<gesmes:Sender><gesmes:name>European Central Bank</gesmes:name></gesmes:Sender>"
                    + "<Cube><Cube time=\"" + today("yyyy-MM-dd") + "\">");
            for (String code : q.codes()) {
                s.append("<Cube currency=\"").append(code).append("\" rate=\"").append(q.perBase(code)).append("\"/>");
            }
            return s.append("</Cube></Cube></gesmes:Envelope>").toString();
        });

        // Central Bank of Russia: price of Nominal units in roubles, decimal comma.
        feed("/scripts/XML_daily.asp", "cbr.ru", "RUB", "windows-1251", false, (q, r) -> {
            StringBuilder s = new StringBuilder("<ValCurs Date=\"" + today("dd.MM.yyyy") + "\" name=\"Foreign Currency Market\">");
            for (String code : q.codes()) {
                s.append("<Valute ID=\"R").append(code).append("\"><CharCode>").append(code)
                        .append("</CharCode><Nominal>").append(q.nominal(code)).append("</Nominal><Value>")
                        .append(q.quotedPerNominal(code, true)).append("</Value></Valute>");
            }
            return s.append("</ValCurs>").toString();
        });

        // Bank of Latvia: the euro reference rates, one Currency element each, in Currencies.
        feed("/vk/ecb.xml", "bank.lv", "EUR", "windows-1257", false, (q, r) -> {
            StringBuilder s = new StringBuilder("<CRates><Date>" + today("yyyyMMdd") + "</Date><Currencies>");
            for (String code : q.codes()) {
                s.append("<Currency><ID>").append(code).append("</ID><Rate>").append(q.perBase(code)).append("</Rate></Currency>");
            }
            return s.append("</Currencies></CRates>").toString();
        });

        // National Bank of the Kyrgyz Republic: the weekly and the daily list, decimal comma.
        Feed nbkr = (q, r) -> {
            StringBuilder s = new StringBuilder("<CurrencyRates Name=\"Official exchange rates\" Date=\"" + today("dd.MM.yyyy") + "\">");
            for (String code : q.codes()) {
                s.append("<Currency ISOCode=\"").append(code).append("\"><Nominal>").append(q.nominal(code))
                        .append("</Nominal><Value>").append(q.quotedPerNominal(code, true)).append("</Value></Currency>");
            }
            return s.append("</CurrencyRates>").toString();
        };
        // The weekly and the daily list are the same here, every non-base currency in the table,
        // unlike the real bank, whose daily list holds only a few major currencies.
        feed("/XML/weekly.xml", "nbkr.kg", "KGS", "windows-1251", false, nbkr);
        feed("/XML/daily.xml", "nbkr.kg", "KGS", "windows-1251", false, nbkr);

        // National Bank of the Republic of Belarus: currencies (daily, or monthly with period=1)
        // and metals, whose MetalId is the position in XAU, XAG, XPT, XPD.
        feed("/Services/XmlExRates.aspx", "nbrb.by", "BYN", "UTF-8", false, (q, r) -> {
            StringBuilder s = new StringBuilder("<DailyExRates Date=\"" + today("MM/dd/yyyy") + "\">");
            for (String code : q.codes()) {
                s.append("<Currency Id=\"").append(code).append("\"><CharCode>").append(code)
                        .append("</CharCode><Scale>").append(q.nominal(code)).append("</Scale><Rate>")
                        .append(q.quotedPerNominal(code, false)).append("</Rate></Currency>");
            }
            return s.append("</DailyExRates>").toString();
        });
        feed("/Services/XmlMetals.aspx", "nbrb.by", "BYN", "UTF-8", true, (q, r) -> {
            StringBuilder s = new StringBuilder("<Metals>");
            String[] ids = {"XAU", "XAG", "XPT", "XPD"};
            for (int id = 0; id < ids.length; id++) {
                if (q.codes().contains(ids[id])) {
                    s.append("<AccountPrice MetalId=\"").append(id).append("\" Date=\"").append(today("MM/dd/yyyy"))
                            .append("\"><Price>").append(q.quoted(ids[id], false))
                            .append("</Price></AccountPrice>");
                }
            }
            return s.append("</Metals>").toString();
        });

        // bank-ua.com (National Bank of Ukraine rates): currencies and metals in the same layout.
        Feed bankUa = (q, r) -> {
            StringBuilder s = new StringBuilder("<chapter>");
            for (String code : q.codes()) {
                s.append("<item><date>").append(today("yyyy-MM-dd")).append("</date><char3>").append(code)
                        .append("</char3><size>").append(q.nominal(code)).append("</size><rate>")
                        .append(q.quotedPerNominal(code, false)).append("</rate></item>");
            }
            return s.append("</chapter>").toString();
        };
        feed("/export/currrate.xml", "bank-ua.com", "UAH", "windows-1251", false, bankUa);
        feed("/export/metalrate.xml", "bank-ua.com", "UAH", "windows-1251", true, bankUa);

        // National Bank of Poland: tables A and B, decimal comma.
        Feed nbp = (q, r) -> {
            StringBuilder s = new StringBuilder("<tabela_kursow typ=\"A\"><numer_tabeli>1/A/NBP</numer_tabeli>"
                    + "<data_publikacji>" + today("yyyy-MM-dd") + "</data_publikacji>");
            for (String code : q.codes()) {
                s.append("<pozycja><przelicznik>").append(q.nominal(code)).append("</przelicznik><kod_waluty>")
                        .append(code).append("</kod_waluty><kurs_sredni>").append(q.quotedPerNominal(code, true))
                        .append("</kurs_sredni></pozycja>");
            }
            return s.append("</tabela_kursow>").toString();
        };
        // Both tables print the same content here, headed typ="A" with table number 1/A/NBP,
        // unlike the real bank, whose table B lists other currencies under its own number.
        feed("/kursy/xml/LastA.xml", "nbp.pl", "PLN", "ISO-8859-2", false, nbp);
        feed("/kursy/xml/LastB.xml", "nbp.pl", "PLN", "ISO-8859-2", false, nbp);

        // National Bank of Moldova: the day asked for in the date parameter.
        feed("/md/official_exchange_rates", "bnm.md", "MDL", "UTF-8", false, (q, r) -> {
            // The date parameter only changes the Date attribute here and its text is echoed
            // unchecked; the rates are the same for every day, unlike the real service, which
            // returns the rates of the day asked for.
            String query = r.getRequestURI().getQuery(), date = today("dd.MM.yyyy");
            if (query != null && query.contains("date=")) date = query.substring(query.indexOf("date=") + 5).split("&")[0];
            StringBuilder s = new StringBuilder("<ValCurs Date=\"" + date + "\" name=\"Official exchange rate\">");
            for (String code : q.codes()) {
                s.append("<Valute ID=\"").append(code).append("\"><CharCode>").append(code)
                        .append("</CharCode><Nominal>").append(q.nominal(code)).append("</Nominal><Value>")
                        .append(q.quotedPerNominal(code, false)).append("</Value></Valute>");
            }
            return s.append("</ValCurs>").toString();
        });

        // Bank of Israel: the price of one unit (its reader takes no scale).
        feed("/currency.xml", "boi.org.il", "ILS", "UTF-8", false, (q, r) -> {
            StringBuilder s = new StringBuilder("<CURRENCIES><LAST_UPDATE>" + today("yyyy-MM-dd") + "</LAST_UPDATE>");
            for (String code : q.codes()) {
                s.append("<CURRENCY><UNIT>1</UNIT><CURRENCYCODE>").append(code).append("</CURRENCYCODE><RATE>")
                        .append(q.quoted(code, false)).append("</RATE></CURRENCY>");
            }
            return s.append("</CURRENCIES>").toString();
        });

        // Central Bank of the Republic of Turkey: the price of one unit, code in attributes.
        feed("/kurlar/today.xml", "tcmb.gov.tr", "TRY", "UTF-8", false, (q, r) -> {
            StringBuilder s = new StringBuilder("<Tarih_Date Tarih=\"" + today("dd.MM.yyyy") + "\" Date=\"" + today("MM/dd/yyyy") + "\">");
            for (String code : q.codes()) {
                // Buying and selling prices are one figure here, unlike the real bank, which
                // publishes different buying and selling prices.
                String price = q.quoted(code, false);
                s.append("<Currency Kod=\"").append(code).append("\" CurrencyCode=\"").append(code).append("\"><Unit>1</Unit>")
                        .append("<ForexBuying>").append(price).append("</ForexBuying><ForexSelling>").append(price)
                        .append("</ForexSelling><BanknoteBuying>").append(price).append("</BanknoteBuying><BanknoteSelling>")
                        .append(price).append("</BanknoteSelling></Currency>");
            }
            return s.append("</Tarih_Date>").toString();
        });
    }

    private void feed(String path, String bank, String base, String charset, boolean metals, Feed feed) {
        http.createContext(path, exchange -> {
            String xml = "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>"
                    + feed.render(new Quotes(bank, base, metals), exchange);
            reply(exchange, 200, "text/xml; charset=" + charset, xml.getBytes(charset));
        });
    }

    /** One bank's view of the table, in its own currency. */
    final class Quotes {
        final String bank, base;
        final Map<String, Double> perDollar = new LinkedHashMap<>();
        final Map<String, String> misprinted;

        Quotes(String bank, String base, boolean metals) {
            this.bank = bank;
            this.base = base;
            perDollar.putAll(rates);
            perDollar.putAll(bankRates.getOrDefault(bank, Map.of()));
            misprinted = misprints.getOrDefault(bank, Map.of());
            perDollar.keySet().removeIf(code -> code.equals(base) || METALS.contains(code) != metals);
        }

        Set<String> codes() {
            return new TreeSet<>(perDollar.keySet());
        }

        /** Price of one unit of code in the bank's currency. */
        double price(String code) {
            return baseDollars() / perDollar.get(code);
        }

        /** Units of code that one unit of the bank's currency buys, as printed. */
        String perBase(String code) {
            return printed(code, perDollar.get(code) / baseDollars(), false);
        }

        /** Price of one unit of code, as printed. */
        String quoted(String code, boolean comma) {
            return printed(code, price(code), comma);
        }

        /** Price of nominal(code) units, as printed. */
        String quotedPerNominal(String code, boolean comma) {
            return printed(code, price(code) * nominal(code), comma);
        }

        /** The smallest power of ten worth at least one unit of the bank's currency. */
        long nominal(String code) {
            long nominal = 1;
            while (price(code) * nominal < 1 && nominal < 1_000_000) nominal *= 10;
            return nominal;
        }

        /** Eight significant digits, with a decimal comma where the bank prints one; or the misprint. */
        String printed(String code, double value, boolean comma) {
            if (misprinted.containsKey(code)) return misprinted.get(code);
            String number = new BigDecimal(value).round(new MathContext(8)).stripTrailingZeros().toPlainString();
            return comma ? number.replace('.', ',') : number;
        }

        private double baseDollars() {
            Double own = bankRates.getOrDefault(bank, Map.of()).get(base);
            return own != null ? own : rates.get(base);
        }
    }

    // ---------------------------------------------------------------------------------------------

    static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
