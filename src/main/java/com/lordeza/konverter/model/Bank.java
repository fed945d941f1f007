/*
 * Loads bank rows from the banks table, ordered by priority, and for one bank builds either its
 * own currency at a 1:1 rate or its list of quoted currencies from the currency table. Both
 * currency paths resolve a char code to a numeric id through Currency2.loadCharcodeIds and to a
 * display name through Currency2.nameResources. The results of toCurrency and loadCurrencies are
 * cached on the instance, so only the first call of each reads the database. Every read opens the
 * database through MoneyDatabase with the tag "getAll" and closes it with the same tag after the
 * cursor is closed.
 */
package com.lordeza.konverter.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordeza.konverter.database.MoneyDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class Bank {
    /** Уникальный ID. */
    public int id;

    public Object rate;

    /** Код валюты. */
    String charCode;

    public int decimals;

    /** Название. */
    public String title;

    /** Валюты. */
    Currency2[] currencies = null;

    /** Кешированная валюта. */
    Currency2 cachedCurrency = null;

    /** Загрузить банки. */
    public static Bank[] loadBanks(Context context) {
        // Открываем БД
        MoneyDatabase moneyDb = MoneyDatabase.getInstance(context);
        SQLiteDatabase db = moneyDb.openDatabase("getAll");

        // Выборка
        Cursor cur = db.query(
                "banks",
                new String[]{"id", "charcode", "title"}, null, null, null, null, "priority"
        );
        // Stays null when the query returns no rows; the end of the method turns that into an
        // empty array, so callers never get null.
        Bank[] banks = null;
        if (cur.moveToFirst()) {
            banks = new Bank[cur.getCount()];
            // The loop runs getCount times from the first row and moves the cursor after each
            // bank, so array index i matches row i in priority order.
            for (int i = 0; i < cur.getCount(); i++) {
                banks[i] = new Bank();
                banks[i].id = cur.getInt(cur.getColumnIndex("id"));
                banks[i].charCode = cur.getString(cur.getColumnIndex("charcode"));
                banks[i].title = cur.getString(cur.getColumnIndex("title"));
                cur.moveToNext();
            }
        }
        cur.close();

        // Закрываем БД
        moneyDb.closeDatabase("getAll");

        // Возвращаемое значение
        if (banks == null) return new Bank[0];
        else return banks;
    }

    /** Валюта самого банка (курс 1:1). */
    public Currency2 toCurrency(Context context) {
        // Built once per Bank; later changes to charCode or id do not reach the cached currency.
        if (cachedCurrency == null) {
            cachedCurrency = new Currency2();
            cachedCurrency.charCode = charCode;
            cachedCurrency.bankId = id;
            cachedCurrency.bank = this;
            HashMap<String, Integer> resList = Currency2.nameResources();
            HashMap<String, Integer> cidList = Currency2.loadCharcodeIds(context);
            Integer cid = cidList.get(cachedCurrency.charCode);
            // A char code with no row in the charcodes table gets id 0 here, while loadCurrencies
            // drops such codes instead.
            if (cid != null) cachedCurrency.id = cid; else cachedCurrency.id = 0;
            Integer resId = resList.get(cachedCurrency.charCode);
            if (resId != null) cachedCurrency.name = context.getText(resId).toString();
            // A rate and nominal of 1 make describeRate produce the identity formula x for the
            // bank's own currency.
            cachedCurrency.value = 1;
            cachedCurrency.nominal = 1;
        }
        return cachedCurrency;
    }

    /** Валюты банка. */
    public Currency2[] loadCurrencies(Context context) {
        if (currencies == null) {
            int bankId = id;

            // Открываем БД
            MoneyDatabase moneyDb = MoneyDatabase.getInstance(context);
            SQLiteDatabase db = moneyDb.openDatabase("getAll");

            // Запрос к БД
            ArrayList<Currency2> items = null;
            Cursor cur = db.query(
                    "currency ",
                    new String[]{"bank_id", "charcode", "value", "nominal"},
                    (bankId != -1) ? "currency.bank_id = ?" : null,
                    (bankId != -1) ? new String[]{String.valueOf(bankId)} : null,
                    null, null, null
            );
            if (cur.moveToFirst()){
                // Список идентификаторов имён валют
                items = new ArrayList<>(cur.getCount());
                HashMap<String, Integer> resList = Currency2.nameResources();
                HashMap<String, Integer> cidList = Currency2.loadCharcodeIds(context);

                // Заполняем представления валют
                for (int i = 0; i < cur.getCount(); i++) {
                    Currency2 currency = new Currency2();
                    currency.charCode = cur.getString(cur.getColumnIndex("charcode"));
                    Integer cid = cidList.get(currency.charCode);
                    // Rows whose char code is unknown to the charcodes table are skipped, so the
                    // result can hold fewer items than the cursor has rows.
                    if (cid != null) {
                        currency.id = cid;
                        currency.bankId = cur.getInt(cur.getColumnIndex("bank_id"));
                        Integer resId = resList.get(currency.charCode);
                        if (resId != null) currency.name = context.getText(resId).toString();
                        currency.nominal = cur.getDouble(cur.getColumnIndex("nominal"));
                        currency.value = cur.getDouble(cur.getColumnIndex("value"));
                        items.add(currency);
                    }
                    cur.moveToNext();
                }
            }
            cur.close();

            // Закрываем БД
            moneyDb.closeDatabase("getAll");

            // Возвращаемое значение
            currencies = items == null ? new Currency2[0] : items.toArray(new Currency2[0]);

            // Привязываем
            for (Currency2 currency2 : currencies) currency2.bank = this;
        }
        return currencies;
    }
}
