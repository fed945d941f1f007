/*
 * Downloads exchange-rate XML feeds from a fixed list of central banks and stores the results in
 * the money database, keeping one rate per currency code for each bank. onHandleIntent builds Bank
 * objects, each holding one or more FeedRule layouts. parseAllBanks fetches each rule's URL
 * through loadFeedParser and walks the XML, filling that bank's rates map, which is keyed by the
 * upper-case code. One transaction then rewrites the banks, currency and charcodes tables, and
 * newly seen codes from a fixed list get sort rows in the settings database. Progress goes out
 * through sendStatus, which reads bankIndex and bankCount set by parseAllBanks.
 */
package com.lordeza.konverter.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lordeza.konverter.database.MoneyDatabase;
import com.lordeza.konverter.database.SettingsDb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * As an IntentService, onHandleIntent runs on a background worker thread and handles queued
 * requests one at a time; nothing from the incoming intent is read.
 */
public class ServiceMoneyUpdate extends IntentService {

    /**
     * The name passed to super names the worker thread.
     */
    public ServiceMoneyUpdate() {
        super("MoneyUpdate");
        Log.d("money_service", "ServiceMoneyUpdate");

    }

    // ---------------------------------------------------------------------------------------------
    private static XmlPullParser loadFeedParser(Context context, String urlString) {
        // Returns a parser positioned before the first event, or null in three cases: no active
        // connection, a failure before any body is read, or a parser that cannot be created. Lines
        // are joined without line breaks. If reading fails midway, sb is already non-null, so the
        // partial text still goes to the parser, and parseAllBanks may then hit a parse error on
        // it.
        boolean isConnected = isNetworkAvailable(context);
        if (isConnected)
        {
            java.net.URL url = null;
            BufferedReader reader = null;
            StringBuilder sb = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(urlString);
                // The setting konverter.server (scheme://host:port) points every feed at another server.
                if (System.getProperty("konverter.server") != null) url = new URL(System.getProperty("konverter.server") + url.getFile());
                // Соединение и считывание данных
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // The 15000 ms read timeout bounds each wait for data; no connect timeout is set.
                connection.setReadTimeout(15000);
                connection.connect();
                // InputStreamReader without a charset decodes the body with the platform default
                // charset.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // sb is null only when the exception happened before it was created, and then the
            // method falls through to return null.
            if (sb != null) {
                String s = sb.toString();
                s = s.replaceFirst(Character.toString ((char) 65279), "");
                XmlPullParser parser = null;
                try {
                    // создаем независимую фабрику парсеров
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    // With namespace awareness on, getName returns the local name without a
                    // prefix, so rule tags are matched by local name.
                    factory.setNamespaceAware(true);
                    // создаем парсер
                    parser = factory.newPullParser();
                    parser.setInput(new StringReader(s));

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                // parser is still null here if the factory or setInput threw.
                return parser;
            }
        }
        return null;
    }



    //----------------------------------------------------------------------------------------------
    private void sendStatus(int mstatus, String bank){
        // Status 1 is sent when a run starts, status 3 once per bank before its feeds load, and
        // status 2 at the end. Only status 3 carries the bank extra, built from bankIndex and
        // bankCount; for the third of ten banks it reads "[3/10] " followed by the title.
        // Receivers must match the action and the default category.
        Log.d("money_service", "sendStatus");

        Intent intent = new Intent();
        intent.setAction("com.lordeza.konverter.money.RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("status", mstatus);
        if (mstatus == 3) {
            intent.putExtra("bank", "[" + bankIndex + "/" + bankCount + "] " + bank);
        }
        sendBroadcast(intent);
    }

    // ---------------------------------------------------------------------------------------------
    public static final class Rate {
        /**
         * charcode is the normalized code and the key in Bank.rates. value and nominal stay 0.0
         * unless the rule gives a default or the feed supplies the field. Which feed element fills
         * value and which fills nominal is set by each rule's setValue and setNominal tags, not by
         * the element names.
         */
        String charcode;
        double value;
        double nominal;
    }

    // ---------------------------------------------------------------------------------------------
    public static final class FeedRule {
        /**
         * Describes one feed layout: where each entry starts and where its code, value and nominal
         * come from. Each is given by element depth (root is 1), tag name and, optionally, an
         * attribute of the start tag. A ValueMapper translates raw codes, and a null result drops
         * the entry.
         */
        interface ValueMapper {
            String map(String value);
        }

        public FeedRule(String url) {
            this.url = url;
        }

        /**
         * Copies every setting except the url, so a second URL with the same layout can reuse a
         * rule; the mapper instance is shared rather than copied.
         */
        public FeedRule(String url, FeedRule r) {
            this.url = url;

            entryDepth = r.entryDepth;
            entryTag = r.entryTag;

            codeDepth = r.codeDepth;
            codeTag = r.codeTag;
            codeFromAttribute = r.codeFromAttribute;
            codeAttribute = r.codeAttribute;
            mapper = r.mapper;

            hasValue = r.hasValue;
            valueFromAttribute = r.valueFromAttribute;
            valueDepth = r.valueDepth;
            valueTag = r.valueTag;
            valueAttribute = r.valueAttribute;
            defaultValue = r.defaultValue;

            hasNominal = r.hasNominal;
            nominalFromAttribute = r.nominalFromAttribute;
            nominalDepth = r.nominalDepth;
            nominalTag = r.nominalTag;
            nominalAttribute = r.nominalAttribute;
            defaultNominal = r.defaultNominal;
        }

        /**
         * With no mapper, "usd" becomes "USD". With the metal mapper in onHandleIntent, "1"
         * becomes "XAG".
         */
        public final String normalizeCode(String value) {
            if (mapper != null) {
                // the mapper returns null for unknown values; such entries are skipped
                String mapped = mapper.map(value);
                return mapped != null ? mapped.toUpperCase() : null;
            }
            return value.toUpperCase();
        }

        public final void setEntry(int depth, String tag) {
            entryDepth = depth;
            entryTag = tag;
        }

        /**
         * Sets the same depth and tag as setCodeElement, then takes the code from the named
         * attribute of the start tag instead of the element text.
         */
        public final void setCodeAttribute(int depth, String tag, String attr) {
            setCodeElement(depth, tag);
            codeFromAttribute = true;
            codeAttribute = attr;
        }

        public final void setCodeElement(int depth, String tag) {
            codeDepth = depth;
            codeTag = tag;
        }

        /**
         * The nominal is always read at depth 3, from element text unless nominalFromAttribute is
         * set afterwards, which no rule here does.
         */
        public final void setNominal(String tag) {
            hasNominal = true;
            nominalDepth = 3;
            nominalTag = tag;
        }

        /**
         * The value comes from element text unless valueFromAttribute and valueAttribute are set
         * afterwards, as the ECB rule does.
         */
        public final void setValue(int depth, String tag) {
            hasValue = true;
            valueDepth = depth;
            valueTag = tag;
        }

        String url;

        /**
         * Depths are as XmlPullParser reports them: the root element is 1, and a TEXT event
         * reports the depth of its enclosing element.
         */
        int entryDepth;
        String entryTag;

        int codeDepth;
        String codeTag;
        boolean codeFromAttribute = false;
        String codeAttribute;
        ValueMapper mapper;

        boolean hasValue;
        int valueDepth;
        String valueTag;
        boolean valueFromAttribute = false;
        String valueAttribute;
        /**
         * The defaults go into each new Rate only when non-zero, so a zero default leaves Rate's
         * own 0.0.
         */
        double defaultValue;

        boolean hasNominal;
        int nominalDepth;
        String nominalTag;
        boolean nominalFromAttribute = false;
        String nominalAttribute;
        double defaultNominal;
    }

    // ---------------------------------------------------------------------------------------------
    public static final class Bank {
        /**
         * bankId is the fixed id of this bank in the hard-coded list and becomes its priority when
         * it is first stored; the database row id is tracked separately. Rules run in list order,
         * so a later rule overwrites an earlier rate with the same code.
         */
        int bankId;
        String tag;
        String title;
        String charcode;

        HashMap<String, Rate> rates;
        ArrayList<FeedRule> rules;

        public Bank(int bankId, String tag, String title, String charcode) {
            this.bankId = bankId;
            this.tag = tag;
            this.title = title;
            this.charcode = charcode;
            rates = new HashMap<>();
            rules = new ArrayList<>();
        }
    }

    /**
     * Written by parseAllBanks and read by sendStatus, both on the worker thread.
     */
    int bankIndex = 0;
    int bankCount = 0;

    // ---------------------------------------------------------------------------------------------
    private void parseAllBanks(Context context, ArrayList<Bank> banks) {
        // For each bank, and for each of its rules in order, downloads and walks the feed,
        // collecting Rate objects. A Rate starts at a start tag whose depth and name match the
        // entry. It is stored when the next entry starts or the document ends, and only if it has
        // a code. Example: with entry Valute at depth 2 and code CharCode at depth 3, the text
        // "usd" inside CharCode sets the code, and the next Valute puts the pending rate under
        // "USD".
        bankIndex = 0;
        bankCount = banks.size();

        for (Bank bank : banks) {
            bankIndex++;
            sendStatus(3, bank.title);

            for (FeedRule rule : bank.rules) {
                // A null parser (no network, failed request) silently skips this rule, leaving
                // rates from the bank's other rules.
                XmlPullParser parser = loadFeedParser(context, rule.url);
                if (parser != null) {
                    try {
                        Rate rate = null;
                        // tag holds the name of the latest start tag and is cleared on every end
                        // tag. Text after a closing tag therefore never matches a code, value or
                        // nominal tag.
                        String tag = "";
                        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                            switch (parser.getEventType()) {
                                case XmlPullParser.START_DOCUMENT: {
                                    // nothing
                                    break;
                                }
                                case XmlPullParser.START_TAG: {
                                    tag = parser.getName();
                                    if (parser.getDepth() == rule.entryDepth) {
                                        if (parser.getName().equals(rule.entryTag)) {
                                            // new rate;
                                            if (rate != null && rate.charcode != null) {
                                                bank.rates.put(rate.charcode,rate);
                                            }

                                            rate = new Rate();
                                            if (rule.defaultNominal != 0.D)
                                                rate.nominal = rule.defaultNominal;
                                            if (rule.defaultValue != 0.D)
                                                rate.value = rule.defaultValue;
                                        }
                                    }
                                    // Fields are read only after an entry has started, so matching
                                    // tags before the first entry are ignored.
                                    if (rate != null)
                                    {
                                        // Attribute fields are read on the start tag itself. This
                                        // runs after a new Rate is created on the same event, so
                                        // the entry tag can carry its own code, as in the ECB and
                                        // nbkr.kg rules.
                                        if (rule.codeFromAttribute && parser.getDepth() == rule.codeDepth)
                                        {
                                            if (parser.getName().equals(rule.codeTag))
                                            {
                                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                                    if (parser.getAttributeName(i).equals(rule.codeAttribute)) {
                                                        rate.charcode = rule.normalizeCode(parser.getAttributeValue(i));
                                                    }
                                                }
                                            }
                                        }
                                        if (rule.hasValue && rule.valueFromAttribute && parser.getDepth() == rule.valueDepth)
                                        {
                                            if (parser.getName().equals(rule.valueTag))
                                            {
                                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                                    if (parser.getAttributeName(i).equals(rule.valueAttribute)) {
                                                        try {
                                                            // Commas become dots so decimal-comma feeds parse;
                                                            // "2,5" gives 2.5. A malformed number is logged and
                                                            // the field keeps its previous value.
                                                            rate.value = Double.parseDouble(parser.getAttributeValue(i).replaceAll(",","."));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (rule.hasNominal && rule.nominalFromAttribute && parser.getDepth() == rule.nominalDepth)
                                        {
                                            if (parser.getName().equals(rule.nominalTag))
                                            {
                                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                                    if (parser.getAttributeName(i).equals(rule.nominalAttribute)) {
                                                        try {
                                                            rate.nominal = Double.parseDouble(parser.getAttributeValue(i).replaceAll(",","."));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                case XmlPullParser.END_TAG: {
                                    tag = "";
                                    break;
                                }
                                case XmlPullParser.TEXT: {
                                    if (rate != null) {
                                        // A TEXT event has the depth of its enclosing element, so
                                        // text inside a CharCode element at depth 3 matches a
                                        // codeDepth of 3.
                                        if (!rule.codeFromAttribute && parser.getDepth() == rule.codeDepth) {
                                            if (tag.equals(rule.codeTag)) {
                                                rate.charcode = rule.normalizeCode(parser.getText());
                                            }
                                        }
                                        if (rule.hasValue && !rule.valueFromAttribute && parser.getDepth() == rule.valueDepth) {
                                            if (tag.equals(rule.valueTag)) {
                                                // As in the attribute branch, a bad number only
                                                // logs and leaves the earlier value.
                                                try {
                                                    rate.value = Double.parseDouble(parser.getText().replaceAll(",","."));
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (rule.hasNominal && !rule.nominalFromAttribute && parser.getDepth() == rule.nominalDepth) {
                                            if (tag.equals(rule.nominalTag)) {
                                                try {
                                                    rate.nominal = Double.parseDouble(parser.getText().replaceAll(",","."));
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            // Advancing at the bottom means the switch sees the current event
                            // first, including the initial START_DOCUMENT.
                            parser.next();
                        }
                        // Flushes the last entry, since no following entry start will do it.
                        if (rate != null && rate.charcode != null) {
                            bank.rates.put(rate.charcode,rate);
                        }

                    } catch (XmlPullParserException | IOException e) {
                        // A read or parse error ends this feed. Rates already in the map stay, the
                        // Rate in progress is lost, and the loop goes on with the next rule.
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    // ---------------------------------------------------------------------------------------------
    private static boolean isNetworkAvailable(Context mContext) {
        // Returns true only when an active network exists and reports itself connected; with no
        // active network, getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager connectivityManager = null;
        NetworkInfo activeNetworkInfo = null;
        boolean isAvailable = false;
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            isAvailable = activeNetworkInfo.isConnected();
        }
        return isAvailable;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent) {
        // Builds the bank list, parses every feed, then writes all results in one transaction.
        // With no network, only the start and end statuses are broadcast and the database is not
        // touched.
        Log.d("money_service", "onHandleIntent");

        sendStatus(1,null);


        if (isNetworkAvailable(getApplicationContext())) {
            Context context = getApplicationContext();

            ArrayList<Bank> banks = new ArrayList<>();

            // https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml
            {
                // Each entry is a depth-4 Cube element whose currency attribute gives the code and
                // rate attribute the value; nominal defaults to 1. For example, <Cube
                // currency="usd" rate="1,5"/> at depth 4 gives code USD, value 1.5 and nominal 1.
                Bank bank = new Bank(2, "ecb.europa.eu", "European Central Bank", "EUR");
                FeedRule rule = new FeedRule("https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
                rule.setEntry(4, "Cube");
                rule.setCodeAttribute(4, "Cube", "currency");
                rule.setValue(4, "Cube");
                rule.valueFromAttribute = true;
                rule.valueAttribute = "rate";
                rule.defaultNominal = 1.;
                bank.rules.add(rule);
                banks.add(bank);
            }

            // http://www.cbr.ru/scripts/XML_daily.asp
            {
                Bank bank = new Bank(1, "cbr.ru", "Центральный банк Российской Федерации", "RUB");
                FeedRule rule = new FeedRule("http://www.cbr.ru/scripts/XML_daily.asp");
                // Value is read from the Nominal element and nominal from the Value element, both
                // at depth 3.
                rule.setEntry(2, "Valute");
                rule.setCodeElement(3, "CharCode");
                rule.setValue(3, "Nominal");
                rule.setNominal("Value");
                bank.rules.add(rule);
                banks.add(bank);
            }

            // http://www.bank.lv/vk/ecb.xml
            {
                Bank bank = new Bank(3, "bank.lv", "Latvijas Banka", "EUR");
                FeedRule rule = new FeedRule("http://www.bank.lv/vk/ecb.xml");
                rule.setEntry(3, "Currency");
                rule.setCodeElement(4, "ID");
                rule.setValue(4, "Rate");
                rule.defaultNominal = 1.;
                bank.rules.add(rule);
                banks.add(bank);
            }

            // http://www.nbkr.kg/XML/weekly.xml
            {
                Bank bank = new Bank(4, "nbkr.kg", "Кыргыз Республикасынын Улуттук банкы", "KGS");
                FeedRule rule = new FeedRule("http://www.nbkr.kg/XML/weekly.xml");
                rule.setEntry(2, "Currency");
                // Entry and code share the depth-2 Currency start tag, so the ISOCode attribute is
                // read on the same event that creates the Rate.
                rule.setCodeAttribute(2, "Currency", "ISOCode");
                rule.setValue(3, "Nominal");
                rule.setNominal("Value");
                bank.rules.add(rule);
                //http://www.nbkr.kg/XML/daily.xml
                FeedRule rule2 = new FeedRule("http://www.nbkr.kg/XML/daily.xml", rule);
                bank.rules.add(rule2);
                banks.add(bank);
            }

            // http://www.nbrb.by/Services/XmlExRates.aspx?period=1
            {
                Bank bank = new Bank(6, "nbrb.by", "Национальный банк Республики Беларусь", "BYN");



                FeedRule rule1 = new FeedRule("http://www.nbrb.by/Services/XmlMetals.aspx");
                rule1.setEntry(2, "AccountPrice");
                rule1.setCodeAttribute(2, "AccountPrice", "MetalId");
                // Maps a numeric MetalId of 0 to 3 to a code by its position in the array. "0"
                // gives "XAU", while "5" or a non-number gives null and drops the entry.
                rule1.mapper = new FeedRule.ValueMapper() {
                    @Override
                    public String map(String value) {
                        try {
                            int id = Integer.parseInt(value);
                            String[] xau = new String[]{"XAU", "XAG", "XPT", "XPD"};
                            if ((id >= 0) && (id < 4)) {
                                return xau[id];
                            } else return null;
                        } catch (Exception e) {
                            return null;
                        }
                    }
                };
                // No value element is read for metals, so each metal rate has value 1 and its
                // nominal comes from the Price element at depth 3.
                rule1.defaultValue = 1.;
                rule1.setNominal("Price");
                bank.rules.add(rule1);



                FeedRule rule = new FeedRule("http://www.nbrb.by/Services/XmlExRates.aspx?period=1");
                rule.setEntry(2, "Currency");
                rule.setCodeElement(3, "CharCode");
                rule.setValue(3, "Scale");
                rule.setNominal("Rate");
                bank.rules.add(rule);
                //http://www.nbrb.by/Services/XmlExRates.aspx
                FeedRule rule2 = new FeedRule("http://www.nbrb.by/Services/XmlExRates.aspx", rule);
                bank.rules.add(rule2);
                banks.add(bank);
            }


            {
                Bank bank = new Bank(7, "bank-ua.com", "Національний банк України", "UAH");
                FeedRule rule1 = new FeedRule("http://bank-ua.com/export/metalrate.xml"); // metall
                rule1.setEntry(2, "item");
                rule1.setCodeElement(3, "char3");
                rule1.setValue(3, "size");
                rule1.setNominal("rate");
                bank.rules.add(rule1);

                //http://bank-ua.com/export/currrate.xml
                FeedRule rule2 = new FeedRule("http://bank-ua.com/export/currrate.xml", rule1); // cur
                bank.rules.add(rule2);
                banks.add(bank);
            }

            // http://www.nbp.pl/kursy/xml/LastB.xml
            {
                Bank bank = new Bank(8, "nbp.pl", "Narodowy Bank Polski", "PLN");

                FeedRule rule1 = new FeedRule("http://www.nbp.pl/kursy/xml/LastB.xml"); // last_b
                rule1.setEntry(2, "pozycja");
                rule1.setCodeElement(3, "kod_waluty");
                rule1.setValue(3, "przelicznik");
                rule1.setNominal("kurs_sredni");

                bank.rules.add(rule1);

                // LastA is parsed after LastB, so a code present in both keeps the LastA figures.
                FeedRule rule2 = new FeedRule("http://www.nbp.pl/kursy/xml/LastA.xml", rule1); // last_a

                bank.rules.add(rule2);

                banks.add(bank);


            }

            // http://www.bnm.md/md/official_exchange_rates?get_xml=1&date=
            {
                Bank bank = new Bank(9, "bnm.md", "Banca Nationala a Moldovei", "MDL");
                // The current device date is appended in dd.MM.yyyy form, so each run requests
                // that day's rates.
                FeedRule rule = new FeedRule("http://www.bnm.md/md/official_exchange_rates?get_xml=1&date=" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
                rule.setEntry(2, "Valute");
                rule.setCodeElement(3, "CharCode");
                rule.setValue(3, "Nominal");
                rule.setNominal("Value");
                bank.rules.add(rule);
                banks.add(bank);
            }

            // https://www.boi.org.il/currency.xml
            {
                Bank bank = new Bank(10, "boi.org.il", "Bank of Israel", "ILS");

                FeedRule rule = new FeedRule("https://www.boi.org.il/currency.xml");
                rule.setEntry(2, "CURRENCY");
                rule.setCodeElement(3, "CURRENCYCODE");
                // Value is fixed at 1 and the RATE element text becomes nominal.
                rule.defaultValue = 1.;
                rule.setNominal("RATE");
                bank.rules.add(rule);
                banks.add(bank);
            }

            // https://www.tcmb.gov.tr/kurlar/today.xml
            {
                Bank bank = new Bank(11, "tcmb.gov.tr", "Türkiye Cumhuriyet Merkez Bankası", "TRY");

                FeedRule rule = new FeedRule("https://www.tcmb.gov.tr/kurlar/today.xml");
                rule.setEntry(2, "Currency");
                rule.setCodeAttribute(2, "Currency", "CurrencyCode");
                // As in the previous rule, value is fixed at 1, and nominal comes from the
                // BanknoteBuying element at depth 3.
                rule.defaultValue = 1.;
                rule.setNominal("BanknoteBuying");
                bank.rules.add(rule);
                banks.add(bank);
            }

            // Парсинг
            parseAllBanks(context, banks);

            // Записываем результаты в базу
            MoneyDatabase moneyDatabase = MoneyDatabase.getInstance(getApplicationContext());
            // Everything below runs even if all downloads failed. Banks without parsed rates
            // keep their stored rates.
            SQLiteDatabase db = moneyDatabase.openDatabase("");

            // Все банки которые есть в базе - получим все данные
            HashMap<String, Integer> map = new HashMap<>();
            HashMap<String, Integer> mkMapPriority = new HashMap<>();

            // map links each stored bank's tag to its row id, and mkMapPriority keeps its priority
            // so that the stored priority survives the update.
            Cursor cursor = db.query("banks", new String[] {"id", "tag", "priority"}, null, null, null,null, null);
            if (cursor.moveToFirst()) {
                // Iterates by row count after moveToFirst; an empty table leaves both maps empty.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String tag = cursor.getString(cursor.getColumnIndex("tag"));
                    int bankId = cursor.getInt(cursor.getColumnIndex("id"));
                    int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                    map.put(tag,bankId);
                    mkMapPriority.put(tag, priority);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            // Все коды валют для которых есть данные о нормальном названии
            // Если появились новые, то добавим их в базу
            HashSet<String> chhHashSet = new HashSet<>();

            // chhHashSet starts with every stored code and grows as codes are inserted below, so
            // each code goes into charcodes at most once per run.
            Cursor cursorCh = db.query("charcodes", new String[] {"id", "charcode"}, null, null, null,null, null);
            if (cursorCh.moveToFirst()) {
                for (int i = 0; i < cursorCh.getCount(); i++) {
                    chhHashSet.add(cursorCh.getString(cursorCh.getColumnIndex("charcode")));
                    cursorCh.moveToNext();
                }
            }
            cursorCh.close();

            // Составляем свой список сортировки (priority, id)

            HashMap<String, Integer> npPpMap = new HashMap<>();
            // Fixed sort positions. Only codes listed here get a sort row, and only on the run
            // that first inserts them into charcodes.
            npPpMap.put("USD", 1);
            npPpMap.put("RUB", 2);
            npPpMap.put("EUR", 3);
            npPpMap.put("UAH", 4);
            npPpMap.put("BYN", 5);
            npPpMap.put("PLN", 6);
            npPpMap.put("KZT", 7);
            npPpMap.put("GBP", 8);
            npPpMap.put("ILS", 9);
            npPpMap.put("CNY", 10);
            npPpMap.put("CZK", 11);
            npPpMap.put("JPY", 12);
            npPpMap.put("AZN", 13);
            npPpMap.put("KGS", 14);

            // An exception inside goes to the empty catch. endTransaction then rolls back every
            // change, because setTransactionSuccessful was not reached.
            db.beginTransaction();
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                // A single timestamp is shared by every bank written in this run.
                String dateTime = simpleDateFormat.format(new Date());

                // Maps each newly inserted listed code to its charcodes row id; the id stays 0
                // until it is looked up after the inserts.
                HashMap<String, Integer> mapCharCodes = new HashMap<>();

                for (Bank bank : banks) {
                    // Проверим была или нет такая запись до этого?
                    // или же запись берем добавить

                    int priority = mkMapPriority.containsKey(bank.tag) ? mkMapPriority.get(bank.tag) : bank.bankId;
                    // A stored bank keeps its priority, and a new one gets its list id as
                    // priority: 11 for the last bank.
                    Integer bankId = map.get(bank.tag);

                    ContentValues contentValues1 = new ContentValues();
                    contentValues1.put("tag", bank.tag);
                    contentValues1.put("title", bank.title);
                    contentValues1.put("charcode", bank.charcode);
                    contentValues1.put("date_update", dateTime);
                    contentValues1.put("priority", priority);

                    // A new bank takes the row id returned by insert. An existing one is updated
                    // in place, so title, charcode and date_update are refreshed even when no
                    // rates were parsed.
                    if (bankId == null) {
                        bankId = (int) db.insert("banks", null, contentValues1);
                    } else {
                        db.update("banks", contentValues1, "id = ?", new String[]{String.valueOf(bankId)});
                    }

                    // Old rates are deleted before the new ones are inserted, so a bank's rates
                    // are fully replaced on every run that parsed any rates for it.
                    if (!bank.rates.isEmpty())
                        db.delete("currency", "bank_id = ?", new String[]{String.valueOf(bankId)});

                    // Tags still in map after the loop belong to stored banks missing from the
                    // current list, and those are deleted below.
                    map.remove(bank.tag);

                    // The bank's base code is registered in charcodes like any rate code.
                    if (!chhHashSet.contains(bank.charcode)) {
                        chhHashSet.add(bank.charcode);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("charcode", bank.charcode);
                        db.insert("charcodes", null, contentValues);

                        if (npPpMap.containsKey(bank.charcode))
                            mapCharCodes.put(bank.charcode, 0);
                    }

                    // Each parsed rate becomes one currency row linked to this bank's row id.
                    Iterator hmIterator = bank.rates.entrySet().iterator();

                    while (hmIterator.hasNext()) {
                        Map.Entry mapElement = (Map.Entry) hmIterator.next();
                        Rate rate = (Rate) mapElement.getValue();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("bank_id", bankId);
                        contentValues.put("charcode", rate.charcode);
                        contentValues.put("value", rate.value);
                        contentValues.put("nominal", rate.nominal);
                        db.insert("currency", null, contentValues);

                        if (!chhHashSet.contains(rate.charcode)) {
                            chhHashSet.add(rate.charcode);

                            ContentValues contentValuesCh = new ContentValues();
                            contentValuesCh.put("charcode", rate.charcode);
                            db.insert("charcodes", null, contentValuesCh);

                            if (npPpMap.containsKey(rate.charcode))
                                mapCharCodes.put(rate.charcode, 0);
                        }
                    }
                }

                if (mapCharCodes.size() > 0) {

                    // Ids are looked up here because the new charcodes rows get their ids only on
                    // insert within this transaction.
                    cursorCh = db.query("charcodes", new String[]{"id", "charcode"}, null, null, null, null, null);
                    if (cursorCh.moveToFirst()) {
                        for (int i = 0; i < cursorCh.getCount(); i++) {
                            String charcode = cursorCh.getString(cursorCh.getColumnIndex("charcode"));
                            int id = cursorCh.getInt(cursorCh.getColumnIndex("id"));

                            if (mapCharCodes.containsKey(charcode)) {
                                mapCharCodes.put(charcode, id);
                            }

                            cursorCh.moveToNext();
                        }
                    }
                    cursorCh.close();

                    ArrayList<ContentValues> contentValues = new ArrayList<>();

                    for (Map.Entry<String, Integer> entry : mapCharCodes.entrySet()) {
                        String charcodeS = entry.getKey();
                        int charcode = entry.getValue();

                        int npp = npPpMap.get(charcodeS);

                        // An id still at 0 means the code was not found, and such entries are
                        // skipped. For example, a new GBP row with id 57 yields a sort row with
                        // unit_id 57 and npp 8.
                        if (charcode != 0 && npp != 0) {
                            ContentValues contentValues1 = new ContentValues();
                            contentValues1.put("category_id", 42);
                            contentValues1.put("unit_id", charcode);
                            contentValues1.put("npp", npp);

                            contentValues.add(contentValues1);
                        }
                    }

                    if (contentValues.size() > 0) {
                        SettingsDb settingsDatabase = SettingsDb.getInstance(getApplicationContext());


                        SQLiteDatabase db_settings = settingsDatabase.openDatabase("");
                        // The settings writes run in their own transaction; an error there drops
                        // only the sort rows and leaves the money transaction going.
                        db_settings.beginTransaction();
                        try {
                            for (ContentValues contentValues1 : contentValues) {
                                db_settings.insert("sort", null, contentValues1);
                            }
                            db_settings.setTransactionSuccessful();
                        } catch (Exception ignored) {

                        } finally {
                            db_settings.endTransaction();
                        }
                        settingsDatabase.closeDatabase("");
                    }
                }

                // Deletes stored banks that are no longer in the list, together with their
                // currency rows.
                if (map.size() > 0) {
                    for (Map.Entry<String, Integer> entry : map.entrySet()) {
                        int bankId = entry.getValue();

                        db.delete("banks", "id = ?", new String[]{String.valueOf(bankId)});
                        db.delete("currency", "bank_id = ?", new String[]{String.valueOf(bankId)});
                    }
                }

                // Commits bank rows, rates, new codes and deletions together.
                db.setTransactionSuccessful();
            } catch (Exception ignored) {
            } finally {
                db.endTransaction();
            }
            moneyDatabase.closeDatabase("");
        }

        // Sent on every path, including when there is no network, so listeners can tell that the
        // run has ended.
        sendStatus(2,null);
    }
}
