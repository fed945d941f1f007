/*
 * Holds one convertible entry (ids, display name and abbreviation, link id, forward and back
 * formulas, allowed input symbols) and builds arrays of them from three sources: DataUnits
 * resources via getAll, the user table "myedenica" via getAllMy, and MoneyBank data via
 * getAllCurrencies. Per-category visibility and ordering are stored in DbSetting tables by
 * saveVisibility and saveSort, and read back by loadVisibility and loadSort, which reorder the
 * array through sorted. The entries can be passed between Android components as a Parcelable.
 * Static helpers filter, look up and number entries in arrays or lists.
 */
package com.lordeza.konverter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.lordeza.konverter.components.DataUnits;
import com.lordeza.konverter.components.DataUnits.DataCategory;
import com.lordeza.konverter.components.DataUnits.DataUnit;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Unit implements Parcelable {
    /**
     * A value of -1 marks an id that has not been assigned.
     */
    public int id = -1;
    public int categoryId = -1;
    /**
     * Combined "name [abbr]" text; parseName and parseAbbr split it, and generateNameFromDB
     * rebuilds it from name and abbr.
     */
    public String nameFromDB = null;
    public String name = null;
    public String abbr = null;
    public int linkId = -1;
    public String formula = null;
    public String formulaBack = null;
    public String symbols = null;
    public boolean visible = true;
    /**
     * Sort key used by sorted after visibility; 999 is kept when no stored order exists for the
     * unit.
     */
    public int npp = 999;
    public Category category;
    /**
     * answer, answerFormatted and tag are runtime state only: they are neither parceled nor
     * copied.
     */
    public Object answer = null;
    /**
     * Starts as "", so setNewAnswer("") on a fresh unit reports no change.
     */
    public String answerFormatted = "";
    /**
     * find stores the highlighted display text here when it matches.
     */
    public Object tag = null;

    public Unit() {
    }

    public Unit(int id) {
        this.id = id;
    }

    /**
     * nameFromDB must be set before initNameAbbr, which derives name and abbr from it; visible
     * keeps its default true.
     */
    public Unit(Context context, DataUnit dataUnit) {
        this.id = dataUnit.id;
        this.categoryId = dataUnit.categoryId;
        this.nameFromDB = context.getText(dataUnit.nameRes).toString();
        this.initNameAbbr();
        this.linkId = dataUnit.linkId;
        this.formula = dataUnit.formula;
        this.formulaBack = dataUnit.formulaBack;
        this.symbols = dataUnit.symbols;
        this.npp = dataUnit.defNpp;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * shifts every later field.
     */
    private Unit(Parcel in) {
        id = in.readInt();
        categoryId = in.readInt();
        nameFromDB = in.readString();
        name = in.readString();
        abbr = in.readString();
        linkId = in.readInt();
        formula = in.readString();
        formulaBack = in.readString();
        symbols = in.readString();
        visible = in.readByte() == 1;
        npp = in.readInt();
    }

    /**
     * Copies identity, names, link and formulas only; visible, npp, category, answer and tag take
     * the field defaults.
     */
    public Unit(Unit unit) {
        this.id = unit.id;
        this.categoryId = unit.categoryId;
        this.nameFromDB = unit.nameFromDB;
        this.name = unit.name;
        this.abbr = unit.abbr;
        this.linkId = unit.linkId;
        this.formula = unit.formula;
        this.formulaBack = unit.formulaBack;
        this.symbols = unit.symbols;
    }

    public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(nameFromDB);
        dest.writeString(name);
        dest.writeString(abbr);
        dest.writeInt(linkId);
        dest.writeString(formula);
        dest.writeString(formulaBack);
        dest.writeString(symbols);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(npp);
    }

    /**
     * Every non-empty query token must appear in the lower-cased name or abbreviation, so tokens
     * combine with AND. The query is split on runs of backslash, space, hyphen, comma, dot or
     * slash. Example: name "Kilometer", abbr "km", query "kilo m" gives tokens "kilo" and "m";
     * both occur, so it returns true. Query "kilo-x" fails on "x" and returns false, leaving tag
     * unchanged. name and abbr must be non-null.
     */
    public boolean find(String query) {
        String[] req = query.toLowerCase().split("[\\\\ \\-,./]+");
        String nameLC = this.name.toLowerCase();
        String abbrLC = this.abbr.toLowerCase();
        // Highlighting is applied to this "name (abbr)" text, once per matched token, before it
        // goes into tag.
        String nameFormatted = name + (abbr.length() > 0 ? " (" + abbr + ")" : "");
        for (String str : req) {
            if (str.length() > 0) {
                if (nameLC.contains(str) || abbrLC.contains(str)) {
                    nameFormatted = Utils.replaceUnderlineFound(nameFormatted, str);
                } else {
                    return false;
                }
            }
        }
        this.tag = nameFormatted;
        return true;
    }

    /**
     * Inverse of initNameAbbr: name "Meter" with abbr "m" gives "Meter [m]", and an empty or null
     * abbr gives just the name.
     */
    public void generateNameFromDB() {
        if (abbr != null && abbr.length() > 0) {
            nameFromDB = String.format("%s [%s]", name, abbr);
        } else {
            nameFromDB = name;
        }
    }

    public void initNameAbbr() {
        name = parseName();
        abbr = parseAbbr();
    }

    /**
     * Takes the text between the first "[" and the next "]", trimmed. "Meter [m]" gives "m";
     * "Meter [m" has no closing bracket and gives "".
     */
    public String parseAbbr() {
        String abbr = "";
        int start = nameFromDB.indexOf("[");
        if (start > -1) {
            int end = nameFromDB.indexOf("]", start);
            if (end > -1) {
                abbr = nameFromDB.substring(start + 1, end);
            }
        }
        return abbr.trim();
    }

    /**
     * Keeps everything before the first "[", trimmed, so "Meter [m]" gives "Meter"; a name without
     * "[" is only trimmed.
     */
    public String parseName() {
        String name = nameFromDB;
        if (name.contains("[")) {
            name = nameFromDB.substring(0, nameFromDB.indexOf("["));
        }
        return name.trim();
    }

    /**
     * Mode 1 appends the abbreviation in parentheses inside a coloured font tag; mode 2 shows only
     * the abbreviation; any other mode, or an empty abbreviation, shows only the name. The result
     * goes through Utils.replaceToStepen and is then parsed as HTML.
     */
    public Spanned formatHtmlName(int mode) {
        String nameFormatted = name;
        if (abbr.length() > 0) {
            if (mode == 1) {
                nameFormatted += " <font color='#3b97d3'>(" + abbr + ")</font>";
            } else if (mode == 2) {
                nameFormatted = abbr;
            }
        }
        nameFormatted = Utils.replaceToStepen(nameFormatted);
        return Html.fromHtml(nameFormatted);
    }

    /**
     * Returns false when newAnswer equals the current formatted answer (including both null), so
     * callers can skip redundant updates. Otherwise both answer and answerFormatted take the new
     * string and it returns true.
     */
    public boolean setNewAnswer(String newAnswer) {
        if (this.answerFormatted != null && this.answerFormatted.equals(newAnswer) || this.answerFormatted == null && newAnswer == null) {
            return false;
        } else {
            this.answer = newAnswer;
            this.answerFormatted = newAnswer;
            return true;
        }
    }

    /**
     * Sorts in place: visible units first, then ascending npp. Arrays.sort on objects is stable,
     * so units with equal visibility and npp keep their previous relative order.
     */
    public static void sorted(Unit[] units) {
        if (units != null && units.length > 0) {
            Arrays.sort(units, new Comparator<Unit>() {
                @Override
                public int compare(Unit u1, Unit u2) {
                    if (u1.visible && !u2.visible) {
                        return -1;
                    } else if (!u1.visible && u2.visible) {
                        return 1;
                    } else if (u1.npp < u2.npp) {
                        return -1;
                    } else if (u1.npp > u2.npp) {
                        return 1;
                    } else
                        return 0;
                }
            });
        }
    }

    /**
     * Returns the same array when every unit is visible, and a new, shorter array otherwise.
     * Example: 5 units with 2 hidden give a new array of 3. A null array or one with all units
     * hidden gives an empty array.
     */
    public static Unit[] filterVisible(Unit[] units) {
        if (units != null) {
            int invisible = 0;
            for (Unit u1 : units) {
                if (!u1.visible) invisible++;
            }
            if (invisible == 0) {
                return units;
            } else if (units.length > invisible) {
                Unit[] filteredUnits = new Unit[units.length - invisible];
                int iNew = 0;
                for (Unit xunit : units) {
                    if (xunit.visible) {
                        filteredUnits[iNew] = xunit;
                        iNew++;
                    }
                }
                return filteredUnits;
            }
        }
        return new Unit[0];
    }

    /**
     * Linear scan that returns the first unit with the id, or null when there is none or the array
     * is null or empty.
     */
    public static Unit filterById(int id, Unit[] units) {
        if (units != null && units.length > 0) {
            for (Unit unit : units) {
                if (unit.id == id) {
                    return unit;
                }
            }
        }
        return null;
    }

    public static Unit filterById(int id, ArrayList<Unit> units) {
        if (units != null && units.size() > 0) {
            for (int i = 0; i < units.size(); i++) {
                Unit unit = units.get(i);
                if (unit.id == id) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first unit with the id, or -1.
     */
    public static int getPosById(int id, Unit[] units) {
        if (units != null && units.length > 0) {
            int pos = 0;
            for (Unit unit : units) {
                if (unit.id == id) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    public static int getPosById(int id, ArrayList<Unit> units) {
        if (units != null && units.size() > 0) {
            int pos = 0;
            for (Unit unit : units) {
                if (unit.id == id) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    /**
     * Returns one more than the largest id, with 0 as the floor, so an empty array gives 1 and ids
     * 3 and 7 give 8. Negative ids are ignored.
     */
    public static int generateNewId(Unit[] units) {
        int id = 0;
        for (Unit unit : units) {
            if (id < unit.id) id = unit.id;
        }
        return ++id;
    }

    public static int generateNewId(ArrayList<Unit> units) {
        int id = 0;
        for (Unit unit : units) {
            if (id < unit.id) id = unit.id;
        }
        return ++id;
    }

    /**
     * Merges currencies from every bank into a single list in which each charcode appears once,
     * with the first bank to supply a charcode taking precedence. Banks with no currencies are
     * skipped and do not use up the base role.
     */
    public static Unit[] getAllCurrencies(Context context) {
        MoneyBank[] banks = MoneyBank.getAll(context);
        ArrayList<Unit> units = new ArrayList<>();
        HashSet<String> charcodes = new HashSet<>();
        boolean base = true;

        for (MoneyBank bank : banks) {
            MoneyCurrency currRUB = bank.getCurrency(context);
            MoneyCurrency[] currencies = bank.getCurrencies(context);
            if (currencies.length > 0) {
                boolean valid = false;
                // The first bank with currencies is the base: its own currency becomes a unit
                // whose generateUnit arguments are its own id and 1, 1.
                if (base) {
                    valid = true;
                    units.add(currRUB.generateUnit(currRUB.id, 1, 1));
                    charcodes.add(currRUB.charcode);
                } else if (!charcodes.contains(currRUB.charcode)) {
                    for (MoneyCurrency currency : currencies) {
                        if (charcodes.contains(currency.charcode)) {
                            valid = true;
                            units.add(currRUB.generateUnit(currency.id, currency.nominal, currency.value));
                            charcodes.add(currRUB.charcode);
                            break;
                        }
                    }
                } else {
                    // The bank's own currency is already in the list, so its other currencies can
                    // be linked to it directly.
                    valid = true;
                }
                if (valid) {
                    // Adds each currency with a not-yet-seen charcode, linked to the bank's own
                    // currency id; note the value and nominal argument order differs from the call
                    // above.
                    for (MoneyCurrency currency : currencies) {
                        if (!charcodes.contains(currency.charcode)) {
                            units.add(currency.generateUnit(currRUB.id, currency.value, currency.nominal));
                            charcodes.add(currency.charcode);
                        }
                    }
                }
                base = false;
            }
        }
        return units.toArray(new Unit[0]);
    }

    /**
     * Id 0 means all units, and this overload also attaches categories.
     */
    public static Unit[] getAll(Context context) {
        return getAll(context, 0, true);
    }

    public static Unit[] getAll(Context context, int id) {
        return getAll(context, id, false);
    }

    public static Unit[] getAll(Context context, int id, boolean loadCategories) {
        // A nonzero id becomes a one-element filter; 0 becomes null, meaning no id filter.
        return getAll(context, id == 0 ? null : new int[]{id}, null, loadCategories);
    }

    public static Unit[] getAll(Context context, int[] ids, int[] categoryIds, boolean loadCategories) {
        // Units are fetched in the language held by DbSetting.
        DataUnit[] dataUnits = DataUnits.getDataUnits(context, DbSetting.getInstance(context).lang, ids, categoryIds);
        Map<Integer, DataCategory> dataCategories = null;
        // Categories are indexed by id so each unit can look up its own in constant time; a unit
        // whose category is absent keeps category null.
        if (loadCategories) {
            DataCategory[] dataCategoriesArray = DataUnits.getDataCategories(context, DbSetting.getInstance(context).lang, new int[]{1, 2}, null);
            dataCategories = new HashMap<>(dataCategoriesArray.length);
            for (DataCategory category : dataCategoriesArray) {
                dataCategories.put(category.id, category);
            }
        }
        Unit[] units = new Unit[dataUnits.length];
        int i = 0;
        for (DataUnit unit : dataUnits) {
            units[i] = new Unit(context, unit);
            if (loadCategories && dataCategories.containsKey(units[i].categoryId)) {
                units[i].category = new Category(context, dataCategories.get(units[i].categoryId));
            }
            i++;
        }
        // Abbreviations stored in the sokrash table override those parsed from the resource names.
        loadAbbreviation(context, units);

        // A single requested id (or an empty id array) is returned unsorted; otherwise units are
        // ordered by name, ignoring case.
        if (ids == null || ids.length > 1) {
            Arrays.sort(units, new Comparator<Unit>() {
                @Override
                public int compare(Unit lhs, Unit rhs) {
                    return lhs.name.compareToIgnoreCase(rhs.name);
                }
            });
        }
        return units;
    }

    /**
     * Reads user-defined rows whose idelements equals id, ordered by id, with columns renamed to
     * the names the loop reads. The array is sized from the cursor row count, and each row is read
     * before moving to the next. No rows gives an empty array, never null.
     */
    public static Unit[] getAllMy(Context context, int id) {
        DbUserConvert dbMy = DbUserConvert.getInstance(context);
        Cursor cursor = dbMy.openDB("getAllMy").query("myedenica", new String[]{"id", "idelements as category_id", "name", "linkID as calculated_from_id", "formula", "formulaBack as formula_back"}, "idelements = ?", new String[]{String.valueOf(id)}, null, null, "id");
        Unit[] destUnits = null;
        if (cursor.moveToFirst()) {
            destUnits = new Unit[cursor.getCount()];
            for (int i = 0; i < destUnits.length; i++) {
                destUnits[i] = new Unit();
                destUnits[i].id = cursor.getInt(cursor.getColumnIndex("id"));
                destUnits[i].categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                destUnits[i].nameFromDB = cursor.getString(cursor.getColumnIndex("name"));
                destUnits[i].initNameAbbr();
                destUnits[i].linkId = cursor.getInt(cursor.getColumnIndex("calculated_from_id"));
                destUnits[i].formula = cursor.getString(cursor.getColumnIndex("formula"));
                destUnits[i].formulaBack = cursor.getString(cursor.getColumnIndex("formula_back"));
                // User-defined units all get the same fixed set of allowed input characters.
                destUnits[i].symbols = "0123456789.-";
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbMy.closeDB("getListUnit");
        if (destUnits == null)
            return new Unit[0];
        else
            return destUnits;
    }

    /**
     * Rewrites stored visibility for every category that appears in units. Only hidden units get a
     * row (visible = 0), so a visible unit is recorded by having no row.
     */
    public static void saveVisibility(Context context, Unit[] units) {

        DbSetting db = DbSetting.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.openDB("saveVisibility");

        StringBuilder categoriesIds = new StringBuilder();
        HashSet<Integer> _categoriesIds = new HashSet<>();
        ArrayList<ContentValues> visibilities = new ArrayList<>();
        for (Unit unit : units) {
            if (!_categoriesIds.contains(unit.categoryId)) {
                _categoriesIds.add(unit.categoryId);
                if (categoriesIds.length() > 0) categoriesIds.append(",");
                categoriesIds.append(unit.categoryId);
            }
            if (!unit.visible) {
                ContentValues visible = new ContentValues();
                visible.put("category_id", unit.categoryId);
                visible.put("unit_id", unit.id);
                visible.put("visible", 0);
                visibilities.add(visible);
            }
        }

        // Deleting and inserting happen in one transaction, so a failure part way leaves the old
        // rows in place. Any exception skips setTransactionSuccessful, and endTransaction then
        // rolls back; the exception itself is swallowed.
        sqLiteDatabase.beginTransaction();
        try {
            if (categoriesIds.length() > 0) {
                sqLiteDatabase.delete("visible", "category_id in (" + categoriesIds + ")", null);
            }
            if (visibilities.size() > 0) {
                for (ContentValues visible : visibilities) {
                    sqLiteDatabase.insert("visible", null, visible);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            sqLiteDatabase.endTransaction();
        }
        db.closeDB("saveVisibility");
    }

    /**
     * Collects the distinct category ids of units into a comma list, which is used as the IN
     * filter of the query.
     */
    public static void loadVisibility(Context context, Unit[] units) {

        StringBuilder categoriesIds = new StringBuilder();
        HashSet<Integer> _categoriesIds = new HashSet<>();
        for (Unit unit : units) {
            if (!_categoriesIds.contains(unit.categoryId)) {
                _categoriesIds.add(unit.categoryId);
                if (categoriesIds.length() > 0) categoriesIds.append(",");
                categoriesIds.append(unit.categoryId);
            }
        }

        // Maps category id to a map of unit id to visible flag, built from the stored rows.
        HashMap<Integer, HashMap<Integer, Boolean>> mapVisible = new HashMap<>();
        DbSetting db = DbSetting.getInstance(context);
        Cursor cursor = db.openDB("loadVisibility").query("visible", new String[]{"category_id", "unit_id", "visible"}, "category_id in (" + categoriesIds + ")", null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
                int unit_id = cursor.getInt(cursor.getColumnIndex("unit_id"));
                boolean visible = cursor.getInt(cursor.getColumnIndex("visible")) == 1;
                HashMap<Integer, Boolean> mapVisibleCurrent = mapVisible.get(category_id);
                if (mapVisibleCurrent == null) {
                    mapVisibleCurrent = new HashMap<>();
                    mapVisible.put(category_id, mapVisibleCurrent);
                }
                mapVisibleCurrent.put(unit_id, visible);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.closeDB("loadVisibility");

        // Every unit is reset to visible first, so a unit without a stored row becomes visible
        // even if it was hidden in memory.
        for (Unit unit : units) {
            unit.visible = true;
            HashMap<Integer, Boolean> mapVisibleCurrent = mapVisible.get(unit.categoryId);
            if (mapVisibleCurrent != null) {
                Boolean visible = mapVisibleCurrent.get(unit.id);
                if (visible != null) {
                    unit.visible = visible;
                }
            }
        }
    }

    /**
     * Unlike saveVisibility, every unit gets a row holding its current npp, after all rows for its
     * categories are deleted in one transaction. A failure rolls the transaction back and is
     * swallowed.
     */
    public static void saveSort(Context context, Unit[] units) {

        DbSetting db = DbSetting.getInstance(context);
        SQLiteDatabase sqLiteDatabase = db.openDB("saveSort");

        StringBuilder categoriesIds = new StringBuilder();
        HashSet<Integer> _categoriesIds = new HashSet<>();
        ArrayList<ContentValues> sortings = new ArrayList<>();
        for (Unit unit : units) {
            if (!_categoriesIds.contains(unit.categoryId)) {
                _categoriesIds.add(unit.categoryId);
                if (categoriesIds.length() > 0) categoriesIds.append(",");
                categoriesIds.append(unit.categoryId);
            }
            ContentValues sort = new ContentValues();
            sort.put("category_id", unit.categoryId);
            sort.put("unit_id", unit.id);
            sort.put("npp", unit.npp);
            sortings.add(sort);
        }

        sqLiteDatabase.beginTransaction();
        try {
            if (categoriesIds.length() > 0) {
                sqLiteDatabase.delete("sort", "category_id in (" + categoriesIds + ")", null);
            }
            if (sortings.size() > 0) {
                for (ContentValues sort : sortings) {
                    sqLiteDatabase.insert("sort", null, sort);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            sqLiteDatabase.endTransaction();
        }
        db.closeDB("saveSort");
    }

    /**
     * Reads stored npp values for the categories present in units, then reorders the array in
     * place.
     */
    public static void loadSort(Context context, Unit[] units) {
        StringBuilder categoriesIds = new StringBuilder();
        HashSet<Integer> _categoriesIds = new HashSet<>();
        for (Unit unit : units) {
            if (!_categoriesIds.contains(unit.categoryId)) {
                _categoriesIds.add(unit.categoryId);
                if (categoriesIds.length() > 0) categoriesIds.append(",");
                categoriesIds.append(unit.categoryId);
            }
        }

        HashMap<Integer, HashMap<Integer, Integer>> mapSort = new HashMap<>();

        DbSetting db = DbSetting.getInstance(context);
        Cursor cursor = db.openDB("loadSort").query("sort", new String[]{"category_id", "unit_id", "npp"}, "category_id in (" + categoriesIds + ")", null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
                int unit_id = cursor.getInt(cursor.getColumnIndex("unit_id"));
                int npp = cursor.getInt(cursor.getColumnIndex("npp"));
                HashMap<Integer, Integer> mapSortCurrent = mapSort.get(category_id);
                if (mapSortCurrent == null) {
                    mapSortCurrent = new HashMap<>();
                    mapSort.put(category_id, mapSortCurrent);
                }
                mapSortCurrent.put(unit_id, npp);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.closeDB("loadSort");

        // A unit without a stored row keeps its current npp rather than being reset.
        for (Unit unit : units) {
            HashMap<Integer, Integer> mapSortCurrent = mapSort.get(unit.categoryId);
            if (mapSortCurrent != null) {
                Integer npp = mapSortCurrent.get(unit.id);
                if (npp != null) {
                    unit.npp = npp;
                }
            }
        }
        // Sorting uses the visible flags the units hold at this point, so hidden units move to the
        // end only if their visibility is already loaded.
        Unit.sorted(units);
    }

    /**
     * With fewer than 30 units the query is restricted to their ids, e.g. ids 5, 7, 9 give
     * "edenica in (5,7,9)". With 30 or more, the selection is left empty and every row of the
     * table is read. Units without a row keep their current abbr; if one unit id has several rows,
     * the last row read wins.
     */
    public static void loadAbbreviation(Context context, Unit[] units) {
        StringBuilder whereClause = new StringBuilder();
        if (units.length < 30) {
            whereClause.append("edenica in (");
            int pos = 0;
            for (Unit unit : units) {
                if (pos++ > 0) whereClause.append(",");
                whereClause.append(unit.id);
            }
            whereClause.append(")");
        }
        HashMap<Integer, String> mapAbbreviation = new HashMap<>();
        DbSetting db = DbSetting.getInstance(context);
        Cursor cursor = db.openDB("loadAbbreviation").query("sokrash", new String[]{"edenica", "abbr"}, whereClause.toString(), null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int edenica = cursor.getInt(cursor.getColumnIndex("edenica"));
                String abbr = cursor.getString(cursor.getColumnIndex("abbr"));
                mapAbbreviation.put(edenica, abbr);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.closeDB("loadAbbreviation");

        for (Unit unit : units) {
            String abbreviation = mapAbbreviation.get(unit.id);
            if (abbreviation != null) {
                unit.abbr = abbreviation;
            }
        }
    }
}
