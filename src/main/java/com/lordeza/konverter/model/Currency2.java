/*
 * Represents one currency as quoted by a bank: value is the price of nominal units, and bank links
 * back to the owning Bank. The static helpers supply the two lookups that Bank uses when filling
 * these objects: nameResources maps a char code to a string resource id for its display name, and
 * loadCharcodeIds reads the charcodes table into a map from char code to numeric id. describeRate
 * turns a rate and nominal into a UnitItem carrying a forward and a backward formula string.
 * Neither helper caches, so each call rebuilds its map, and loadCharcodeIds opens the database
 * each time.
 */
package com.lordeza.konverter.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordeza.konverter.R;
import com.lordeza.konverter.database.MoneyDatabase;

import java.util.HashMap;

public final class Currency2 {
    /** Идентификатор кода валюты. */
    public int id;

    /** ID банка. */
    public int bankId;

    /** Код валюты. */
    public String charCode;

    /** Номинал. */
    public double nominal;

    /** Курс. */
    public double value;

    /** Название. */
    public String name;

    /** Банк. */
    public Bank bank = null;

    /** Ресурсы описаний валют. */
    public static HashMap<String, Integer> nameResources() {
        // A fresh map is built on every call, so a caller may change its copy without affecting
        // other callers; codes missing from it leave Currency2.name null in Bank.
        HashMap<String, Integer> resList = new HashMap<>();
        resList.put("CNY", R.string.money_cny);
        resList.put("JPY", R.string.money_jpy);
        resList.put("RON", R.string.money_ron);
        resList.put("CZK", R.string.money_czk);
        resList.put("MXN", R.string.money_mxn);
        resList.put("CAD", R.string.money_cad);
        resList.put("ZAR", R.string.money_zar);
        resList.put("NZD", R.string.money_nzd);
        resList.put("AUD", R.string.money_aud);
        resList.put("GBP", R.string.money_gbp);
        resList.put("ILS", R.string.money_ils);
        resList.put("NOK", R.string.money_nok);
        resList.put("ISK", R.string.money_isk);
        resList.put("CHF", R.string.money_chf);
        resList.put("RUB", R.string.money_rub);
        resList.put("INR", R.string.money_inr);
        resList.put("THB", R.string.money_thb);
        resList.put("IDR", R.string.money_idr);
        resList.put("TRY", R.string.money_try);
        resList.put("SGD", R.string.money_sgd);
        resList.put("HKD", R.string.money_hkd);
        resList.put("HRK", R.string.money_hrk);
        resList.put("DKK", R.string.money_dkk);
        resList.put("MYR", R.string.money_myr);
        resList.put("SEK", R.string.money_sek);
        resList.put("BRL", R.string.money_brl);
        resList.put("BGN", R.string.money_bgn);
        resList.put("PHP", R.string.money_php);
        resList.put("HUF", R.string.money_huf);
        resList.put("PLN", R.string.money_pln);
        resList.put("USD", R.string.money_usd);
        resList.put("KRW", R.string.money_krw);
        resList.put("KGS", R.string.money_kgs);
        resList.put("TJS", R.string.money_tjs);
        resList.put("MDL", R.string.money_mdl);
        resList.put("KZT", R.string.money_kzt);
        resList.put("UAH", R.string.money_uah);
        resList.put("TMT", R.string.money_tmt);
        resList.put("UZS", R.string.money_uzs);
        resList.put("BYN", R.string.money_byn);
        resList.put("EUR", R.string.money_eur);
        resList.put("AMD", R.string.money_amd);
        resList.put("AZN", R.string.money_azn);
        resList.put("XDR", R.string.money_xdr);
        resList.put("KWD", R.string.money_kwd);
        resList.put("SAR", R.string.money_sar);
        resList.put("PKR", R.string.money_pkr);
        resList.put("TWD", R.string.money_twd);
        resList.put("AED", R.string.money_aed);
        resList.put("BYR", R.string.money_byr);
        resList.put("IRR", R.string.money_irr);
        resList.put("GEL", R.string.money_gel);
        resList.put("AFN", R.string.money_afn);
        resList.put("MNT", R.string.money_mnt);
        resList.put("SDG", R.string.money_sdg);
        resList.put("LKR", R.string.money_lkr);
        resList.put("MKD", R.string.money_mkd);
        resList.put("SYP", R.string.money_syp);
        resList.put("LYD", R.string.money_lyd);
        resList.put("UYU", R.string.money_uyu);
        resList.put("XAU", R.string.money_xau);
        resList.put("LBP", R.string.money_lbp);
        resList.put("XPT", R.string.money_xpt);
        resList.put("NGN", R.string.money_ngn);
        resList.put("COP", R.string.money_cop);
        resList.put("ALL", R.string.money_all);
        resList.put("ETB", R.string.money_etb);
        resList.put("RSD", R.string.money_rsd);
        resList.put("XPD", R.string.money_xpd);
        resList.put("VEF", R.string.money_vef);
        resList.put("TND", R.string.money_tnd);
        resList.put("VND", R.string.money_vnd);
        resList.put("JOD", R.string.money_jod);
        resList.put("CLP", R.string.money_clp);
        resList.put("PEN", R.string.money_pen);
        resList.put("KES", R.string.money_kes);
        resList.put("DZD", R.string.money_dzd);
        resList.put("ARS", R.string.money_ars);
        resList.put("EGP", R.string.money_egp);
        resList.put("MAD", R.string.money_mad);
        resList.put("XAG", R.string.money_xag);
        resList.put("NPR", R.string.money_npr);
        resList.put("IQD", R.string.money_iqd);
        resList.put("LAK", R.string.money_lak);
        resList.put("UGX", R.string.money_ugx);
        resList.put("MOP", R.string.money_mop);
        resList.put("TTD", R.string.money_ttd);
        resList.put("DJF", R.string.money_djf);
        resList.put("HTG", R.string.money_htg);
        resList.put("YER", R.string.money_yer);
        resList.put("BBD", R.string.money_bbd);
        resList.put("MWK", R.string.money_mwk);
        resList.put("PGK", R.string.money_pgk);
        resList.put("XCD", R.string.money_xcd);
        resList.put("RWF", R.string.money_rwf);
        resList.put("BSD", R.string.money_bsd);
        resList.put("VUV", R.string.money_vuv);
        resList.put("FJD", R.string.money_fjd);
        resList.put("MVR", R.string.money_mvr);
        resList.put("MGA", R.string.money_mga);
        resList.put("WST", R.string.money_wst);
        resList.put("KMF", R.string.money_kmf);
        resList.put("GNF", R.string.money_gnf);
        resList.put("SBD", R.string.money_sbd);
        resList.put("BDT", R.string.money_bdt);
        resList.put("MMK", R.string.money_mmk);
        resList.put("CVE", R.string.money_cve);
        resList.put("PAB", R.string.money_pab);
        resList.put("SRD", R.string.money_srd);
        resList.put("MUR", R.string.money_mur);
        resList.put("LRD", R.string.money_lrd);
        resList.put("PYG", R.string.money_pyg);
        resList.put("CDF", R.string.money_cdf);
        resList.put("OMR", R.string.money_omr);
        resList.put("CUP", R.string.money_cup);
        resList.put("NIO", R.string.money_nio);
        resList.put("GMD", R.string.money_gmd);
        resList.put("GTQ", R.string.money_gtq);
        resList.put("NAD", R.string.money_nad);
        resList.put("SZL", R.string.money_szl);
        resList.put("SSP", R.string.money_ssp);
        resList.put("BND", R.string.money_bnd);
        resList.put("TZS", R.string.money_tzs);
        resList.put("LSL", R.string.money_lsl);
        resList.put("SLL", R.string.money_sll);
        resList.put("ANG", R.string.money_ang);
        resList.put("SCR", R.string.money_scr);
        resList.put("GHS", R.string.money_ghs);
        resList.put("ERN", R.string.money_ern);
        resList.put("BOB", R.string.money_bob);
        resList.put("ZMW", R.string.money_zmw);
        resList.put("MRU", R.string.money_mru);
        resList.put("GIP", R.string.money_gip);
        resList.put("QAR", R.string.money_qar);
        resList.put("BHD", R.string.money_bhd);
        resList.put("BWP", R.string.money_bwp);
        resList.put("HNL", R.string.money_hnl);
        resList.put("DOP", R.string.money_dop);
        resList.put("XPF", R.string.money_xpf);
        resList.put("JMD", R.string.money_jmd);
        resList.put("STN", R.string.money_stn);
        resList.put("VES", R.string.money_ves);
        resList.put("BIF", R.string.money_bif);
        resList.put("MZN", R.string.money_mzn);
        resList.put("AWG", R.string.money_awg);
        resList.put("XOF", R.string.money_xof);
        resList.put("BZD", R.string.money_bzd);
        resList.put("BAM", R.string.money_bam);
        resList.put("KHR", R.string.money_khr);
        resList.put("XAF", R.string.money_xaf);
        resList.put("GYD", R.string.money_gyd);
        resList.put("SVC", R.string.money_svc);
        resList.put("CRC", R.string.money_crc);
        resList.put("SOS", R.string.money_sos);
        resList.put("TOP", R.string.money_top);
        resList.put("AOA", R.string.money_aoa);
        return resList;
    }

    /** Идентификаторы валют. */
    public static HashMap<String, Integer> loadCharcodeIds(Context context) {
        // Открываем БД
        MoneyDatabase moneyDb = MoneyDatabase.getInstance(context);
        // Uses the same "getAll" tag as the matching close below, as Bank does.
        SQLiteDatabase db = moneyDb.openDatabase("getAll");

        // Keyed by char code; if the table held the same code twice, the row read later would
        // overwrite the earlier id.
        HashMap<String, Integer> cidList = new HashMap<>();
        // No selection, grouping or ordering is given, so every row of the table is read.
        Cursor cur = db.query("charcodes ", new String[]{"id", "charcode"}, null, null, null, null, null);
        // An empty table skips the loop and returns an empty map, not null.
        if (cur.moveToFirst()){
            for (int i = 0; i < cur.getCount(); i++) {
                cidList.put(cur.getString(cur.getColumnIndex("charcode")), cur.getInt(cur.getColumnIndex("id")));
                cur.moveToNext();
            }
        }
        // The cursor is closed before the database is released, matching the order used in Bank.
        cur.close();

        // Закрываем БД
        moneyDb.closeDatabase("getAll");

        // The returned map is not cached, so every call costs one query.
        return cidList;
    }

    /** Создать единицу из валюты. */
    public UnitItem describeRate(int type, double value, double nominal){
        // The value and nominal parameters shadow the fields of the same names, so the formulas
        // below use the arguments, not this.value and this.nominal; the char code id is passed to
        // the new item.
        UnitItem item = new UnitItem(id);
        // For name "Dollar" and char code "USD" the full name is "Dollar[USD]"; when name is null
        // or equals the code, it is just "USD".
        item.fullName = (name != null && !name.equals(charCode)) ? name + "[" + charCode + "]" : charCode;
        item.splitName();
        // The type argument is stored unchanged as calculatedFromId, and every item gets the same
        // fixed category id.
        item.calculatedFromId = type;
        item.categoryId = 42;
        String formula, formulaBack;
        // The comparisons are exact double equality, so only a value or nominal of exactly 1 takes
        // the shorter branches.
        if (value == 1 && nominal == 1){
            formula = "x";
            formulaBack = "x";
        } else if (value == 1){
            // Doubles are appended with Java's default formatting, so nominal 10 gives "x/10.0"
            // forward and "x*10.0" back.
            formula = "x/" + nominal;
            formulaBack = "x*" + nominal;
        } else if (nominal == 1){
            formula = "x*" + value;
            formulaBack = "x/" + value;
        } else {
            // Forward multiplies by value and divides by nominal, backward inverts both: value
            // 75.5 with nominal 100 gives "x*75.5/100.0" and "x*100.0/75.5".
            formula = "x*" + value + "/" + nominal;
            formulaBack = "x*" + nominal + "/" + value;
        }
        item.formula = formula;
        item.formulaBack = formulaBack;
        return item;
    }
}
