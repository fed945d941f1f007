/*
 * Represents a bank row from the banks table, with lazily cached access to its currencies. getAll
 * builds the banks ordered by priority. getCurrencies loads the bank's list through
 * MoneyCurrency.getAll and sets each entry's bank. getCurrency makes one currency for the bank's
 * own charcode. Both results are cached per instance, so later calls ignore the context passed.
 */
package com.lordeza.konverter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordeza.konverter.database.DbMoney;

import java.util.HashMap;

public class MoneyBank {
    public int id;
    String charcode;
    public int priority;
    public String title;

    public Object tag;

    MoneyCurrency [] currencies = null;
    MoneyCurrency currency = null;


    public MoneyCurrency getCurrency(Context context) {
        if (currency == null) {
            // Built, not loaded: value and nominal are 1, id comes from MoneyCurrency.getUniqueIds
            // or is 0 when the charcode is absent, and name stays unset without a translation
            // resource.
            currency = new MoneyCurrency();
            currency.charcode = this.charcode;
            currency.bankId = this.id;
            currency.bank = this;
            // Загрузим ID
            HashMap<String, Integer> translate = MoneyCurrency.getNamesTranslateRes();
            HashMap<String, Integer> ids = MoneyCurrency.getUniqueIds(context);
            Integer idVal = ids.get(currency.charcode);
            if (idVal != null) currency.id = idVal;
            else currency.id = 0;
            Integer res = translate.get(currency.charcode);
            if (res != null) currency.name = context.getText(res).toString();
            currency.value = 1.0;
            currency.nominal = 1.0;
        }
        return currency;
    }

    public MoneyCurrency[] getCurrencies(Context context) {
        if (currencies == null) {
            currencies = MoneyCurrency.getAll(context, id);
            for (MoneyCurrency c: currencies) c.bank = this;
        }
        return currencies;
    }

    public static MoneyBank[] getAll(Context context) {
        MoneyBank [] res = null;

        DbMoney dbMoney = DbMoney.getInstance(context);
        SQLiteDatabase db = dbMoney.openDB("getAll");

        // Only id, charcode and title are read, so priority stays 0 on these objects; it only sets
        // the order.
        Cursor cursor = db.query("banks", new String[] { "id", "charcode", "title" },
                null, null, null, null, "priority");
        if (cursor.moveToFirst()) {
            res = new MoneyBank[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                res[i] = new MoneyBank();
                res[i].id = cursor.getInt( cursor.getColumnIndex("id") );
                res[i].charcode = cursor.getString( cursor.getColumnIndex("charcode") );
                res[i].title = cursor.getString( cursor.getColumnIndex("title") );
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Opened and closed with the same tag; an empty table gives an empty array rather than
        // null.
        dbMoney.closeDB("getAll");

        if (res == null) res = new MoneyBank[0];

        return res;
    }



}
