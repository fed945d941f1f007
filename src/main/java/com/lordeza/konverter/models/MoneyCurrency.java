/*
 * Loads currency rates from the local money database and turns each currency into a conversion
 * unit. getAll queries the currency table, optionally filtered by bank, and matches each row in
 * memory against two lookups. getUniqueIds maps a charcode to its id from the charcodes table, and
 * getNamesTranslateRes maps a charcode to the string resource of its localized name. generateUnit
 * then builds a Unit whose forward and back formulas are text expressions in x, made from two
 * factors that the caller passes in.
 */
package com.lordeza.konverter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordeza.konverter.R;
import com.lordeza.konverter.database.DbMoney;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One currency row from a bank. The id comes from the charcodes table and not from the currency
 * row, so the same charcode gets the same id under every bank.
 */
public class MoneyCurrency {
    public int id;
    public String name;
    public String charcode;
    /**
     * value and nominal are read as stored in the currency table; generateUnit does not read them,
     * and its factors come from its caller instead.
     */
    public double value;
    public double nominal;
    public int bankId;

    /**
     * getAll does not fill this in, so it stays null unless it is set elsewhere.
     */
    public MoneyBank bank = null;

    /**
     * Builds a unit where the forward conversion multiplies by a and divides by b, and the back
     * formula undoes it; factors equal to 1 are left out of the text. Doubles are joined in their
     * Java string form, so a=2, b=4 gives formula "x*2.0/4.0" and back formula "x*4.0/2.0".
     */
    public Unit generateUnit(int priority, double a, double b) {
        Unit unit = new Unit(id);
        // With no localized name, or a name equal to the code, the unit shows the bare charcode.
        // Otherwise, for example, name "Euro" with charcode "EUR" gives "Euro[EUR]".
        if (name == null || name.equals(charcode)) {
            unit.nameFromDB = charcode;
        } else {
            unit.nameFromDB = name + "[" + charcode + "]";
        }
        // Called only after nameFromDB has been assigned above.
        unit.initNameAbbr();
        // The caller's priority is stored in linkId, and categoryId is a fixed value that every
        // currency unit shares.
        unit.linkId = priority;
        unit.categoryId = 42;
        // The comparison is exact on doubles, so only factors of exactly 1.0 take the shorter
        // branches. For example, a=1 and b=75.5 give "x/75.5" and back "x*75.5".
        if (a == 1 && b == 1) {
            unit.formula = "x";
            unit.formulaBack = "x";
        } else if (a == 1) {
            unit.formula = "x/" + b;
            unit.formulaBack = "x*" + b;
        } else if (b == 1) {
            unit.formula = "x*" + a;
            unit.formulaBack = "x/" + a;
        } else {
            unit.formula = "x*" + a + "/" + b;
            unit.formulaBack = "x*" + b + "/" + a;
        }
        return unit;
    }

    /**
     * Builds a new map on each call, from three-letter charcode to the string resource of its
     * localized name. Codes missing from this map get no name in getAll and fall back to the bare
     * charcode in generateUnit.
     */
    public static HashMap<String, Integer> getNamesTranslateRes() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("CNY", R.string.money_cny);
        map.put("JPY", R.string.money_jpy);
        map.put("RON", R.string.money_ron);
        map.put("CZK", R.string.money_czk);
        map.put("MXN", R.string.money_mxn);
        map.put("CAD", R.string.money_cad);
        map.put("ZAR", R.string.money_zar);
        map.put("NZD", R.string.money_nzd);
        map.put("AUD", R.string.money_aud);
        map.put("GBP", R.string.money_gbp);
        map.put("ILS", R.string.money_ils);
        map.put("NOK", R.string.money_nok);
        map.put("ISK", R.string.money_isk);
        map.put("CHF", R.string.money_chf);
        map.put("RUB", R.string.money_rub);
        map.put("INR", R.string.money_inr);
        map.put("THB", R.string.money_thb);
        map.put("IDR", R.string.money_idr);
        map.put("TRY", R.string.money_try);
        map.put("SGD", R.string.money_sgd);
        map.put("HKD", R.string.money_hkd);
        map.put("HRK", R.string.money_hrk);
        map.put("DKK", R.string.money_dkk);
        map.put("MYR", R.string.money_myr);
        map.put("SEK", R.string.money_sek);
        map.put("BRL", R.string.money_brl);
        map.put("BGN", R.string.money_bgn);
        map.put("PHP", R.string.money_php);
        map.put("HUF", R.string.money_huf);
        map.put("PLN", R.string.money_pln);
        map.put("USD", R.string.money_usd);
        map.put("KRW", R.string.money_krw);
        map.put("KGS", R.string.money_kgs);
        map.put("TJS", R.string.money_tjs);
        map.put("MDL", R.string.money_mdl);
        map.put("KZT", R.string.money_kzt);
        map.put("UAH", R.string.money_uah);
        map.put("TMT", R.string.money_tmt);
        map.put("UZS", R.string.money_uzs);
        map.put("BYN", R.string.money_byn);
        map.put("EUR", R.string.money_eur);
        map.put("AMD", R.string.money_amd);
        map.put("AZN", R.string.money_azn);
        map.put("XDR", R.string.money_xdr);
        map.put("KWD", R.string.money_kwd);
        map.put("SAR", R.string.money_sar);
        map.put("PKR", R.string.money_pkr);
        map.put("TWD", R.string.money_twd);
        map.put("AED", R.string.money_aed);
        map.put("BYR", R.string.money_byr);
        map.put("IRR", R.string.money_irr);
        map.put("GEL", R.string.money_gel);
        map.put("AFN", R.string.money_afn);
        map.put("MNT", R.string.money_mnt);
        map.put("SDG", R.string.money_sdg);
        map.put("LKR", R.string.money_lkr);
        map.put("MKD", R.string.money_mkd);
        map.put("SYP", R.string.money_syp);
        map.put("LYD", R.string.money_lyd);
        map.put("UYU", R.string.money_uyu);
        map.put("XAU", R.string.money_xau);
        map.put("LBP", R.string.money_lbp);
        map.put("XPT", R.string.money_xpt);
        map.put("NGN", R.string.money_ngn);
        map.put("COP", R.string.money_cop);
        map.put("ALL", R.string.money_all);
        map.put("ETB", R.string.money_etb);
        map.put("RSD", R.string.money_rsd);
        map.put("XPD", R.string.money_xpd);
        map.put("VEF", R.string.money_vef);
        map.put("TND", R.string.money_tnd);
        map.put("VND", R.string.money_vnd);
        map.put("JOD", R.string.money_jod);
        map.put("CLP", R.string.money_clp);
        map.put("PEN", R.string.money_pen);
        map.put("KES", R.string.money_kes);
        map.put("DZD", R.string.money_dzd);
        map.put("ARS", R.string.money_ars);
        map.put("EGP", R.string.money_egp);
        map.put("MAD", R.string.money_mad);
        map.put("XAG", R.string.money_xag);
        map.put("NPR", R.string.money_npr);
        map.put("IQD", R.string.money_iqd);
        map.put("LAK", R.string.money_lak);
        map.put("UGX", R.string.money_ugx);
        map.put("MOP", R.string.money_mop);
        map.put("TTD", R.string.money_ttd);
        map.put("DJF", R.string.money_djf);
        map.put("HTG", R.string.money_htg);
        map.put("YER", R.string.money_yer);
        map.put("BBD", R.string.money_bbd);
        map.put("MWK", R.string.money_mwk);
        map.put("PGK", R.string.money_pgk);
        map.put("XCD", R.string.money_xcd);
        map.put("RWF", R.string.money_rwf);
        map.put("BSD", R.string.money_bsd);
        map.put("VUV", R.string.money_vuv);
        map.put("FJD", R.string.money_fjd);
        map.put("MVR", R.string.money_mvr);
        map.put("MGA", R.string.money_mga);
        map.put("WST", R.string.money_wst);
        map.put("KMF", R.string.money_kmf);
        map.put("GNF", R.string.money_gnf);
        map.put("SBD", R.string.money_sbd);
        map.put("BDT", R.string.money_bdt);
        map.put("MMK", R.string.money_mmk);
        map.put("CVE", R.string.money_cve);
        map.put("PAB", R.string.money_pab);
        map.put("SRD", R.string.money_srd);
        map.put("MUR", R.string.money_mur);
        map.put("LRD", R.string.money_lrd);
        map.put("PYG", R.string.money_pyg);
        map.put("CDF", R.string.money_cdf);
        map.put("OMR", R.string.money_omr);
        map.put("CUP", R.string.money_cup);
        map.put("NIO", R.string.money_nio);
        map.put("GMD", R.string.money_gmd);
        map.put("GTQ", R.string.money_gtq);
        map.put("NAD", R.string.money_nad);
        map.put("SZL", R.string.money_szl);
        map.put("SSP", R.string.money_ssp);
        map.put("BND", R.string.money_bnd);
        map.put("TZS", R.string.money_tzs);
        map.put("LSL", R.string.money_lsl);
        map.put("SLL", R.string.money_sll);
        map.put("ANG", R.string.money_ang);
        map.put("SCR", R.string.money_scr);
        map.put("GHS", R.string.money_ghs);
        map.put("ERN", R.string.money_ern);
        map.put("BOB", R.string.money_bob);
        map.put("ZMW", R.string.money_zmw);
        map.put("MRU", R.string.money_mru);
        map.put("GIP", R.string.money_gip);
        map.put("QAR", R.string.money_qar);
        map.put("BHD", R.string.money_bhd);
        map.put("BWP", R.string.money_bwp);
        map.put("HNL", R.string.money_hnl);
        map.put("DOP", R.string.money_dop);
        map.put("XPF", R.string.money_xpf);
        map.put("JMD", R.string.money_jmd);
        map.put("STN", R.string.money_stn);
        map.put("VES", R.string.money_ves);
        map.put("BIF", R.string.money_bif);
        map.put("MZN", R.string.money_mzn);
        map.put("AWG", R.string.money_awg);
        map.put("XOF", R.string.money_xof);
        map.put("BZD", R.string.money_bzd);
        map.put("BAM", R.string.money_bam);
        map.put("KHR", R.string.money_khr);
        map.put("XAF", R.string.money_xaf);
        map.put("GYD", R.string.money_gyd);
        map.put("SVC", R.string.money_svc);
        map.put("CRC", R.string.money_crc);
        map.put("SOS", R.string.money_sos);
        map.put("TOP", R.string.money_top);
        map.put("AOA", R.string.money_aoa);
        return map;
    }

    /**
     * Reads every row of the charcodes table into a map from charcode to id; if a charcode appears
     * twice, the row read later wins. It opens and closes the shared database under the same tag
     * string that getAll uses.
     */
    public static HashMap<String, Integer> getUniqueIds(Context context) {
        DbMoney dbMoney = DbMoney.getInstance(context);
        SQLiteDatabase db = dbMoney.openDB("getAll");
        HashMap<String, Integer> map = new HashMap<>();
        Cursor cursor = db.query("charcodes ", new String[]{"id", "charcode"}, null, null, null, null, null);
        // moveToFirst returns false on an empty table, which leaves the map empty. Otherwise the
        // loop reads exactly getCount rows and advances after each one.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                map.put(cursor.getString(cursor.getColumnIndex("charcode")), cursor.getInt(cursor.getColumnIndex("id")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbMoney.closeDB("getAll");
        return map;
    }

    /**
     * Returns the currencies of one bank, or of all banks when bankId is -1. The result is an
     * array that is empty rather than null when no rows match.
     */
    public static MoneyCurrency[] getAll(Context context, int bankId) {
        DbMoney dbMoney = DbMoney.getInstance(context);
        SQLiteDatabase db = dbMoney.openDB("getAll");

        ArrayList<MoneyCurrency> list = null;
        // bankId == -1 selects currencies of all banks
        Cursor cursor = db.query("currency ",
                new String[]{"bank_id", "charcode", "value", "nominal"},
                bankId != -1 ? "currency.bank_id = ?" : null,
                bankId != -1 ? new String[]{String.valueOf(bankId)} : null, null, null, null);


        // The list and both lookup maps are built only when the query returned at least one row.
        if (cursor.moveToFirst()) {
            list = new ArrayList<>(cursor.getCount());
            HashMap<String, Integer> namesTranslate = getNamesTranslateRes();
            HashMap<String, Integer> uniqueIds = getUniqueIds(context);
            for (int i = 0; i < cursor.getCount(); i++) {
                MoneyCurrency item = new MoneyCurrency();
                item.charcode = cursor.getString(cursor.getColumnIndex("charcode"));
                // Rows whose charcode has no entry in the charcodes table are skipped, so the
                // result can be shorter than the row count.
                Integer id = uniqueIds.get(item.charcode);
                if (id != null) {
                    item.id = id;
                    item.bankId = cursor.getInt(cursor.getColumnIndex("bank_id"));
                    // The id variable is reused here to hold the string resource id; when there is
                    // none, name stays null.
                    id = namesTranslate.get(item.charcode);
                    if (id != null) {
                        item.name = context.getText(id).toString();
                    }
                    item.nominal = cursor.getDouble(cursor.getColumnIndex("nominal"));
                    item.value = cursor.getDouble(cursor.getColumnIndex("value"));
                    list.add(item);
                }
                // The cursor advances outside the if, so skipped rows still move it forward.
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbMoney.closeDB("getAll");
        // list is still null when the query returned no rows.
        if (list == null)
            return new MoneyCurrency[0];
        return list.toArray(new MoneyCurrency[0]);
    }
}
