/*
 * Represents one unit of measure or currency, built from the compiled unit catalog, a user-defined
 * units table or bank currency lists, and carried between screens as a Parcel. Each item keeps
 * ids, a full name split into a display name and a bracketed abbreviation, and conversion formulas
 * tied to another unit through calculatedFromId. The static helpers read and write per-category
 * settings in SettingsDb: visibility, sort position and abbreviation overrides are overlaid onto
 * arrays in place. loadSort orders by the visible flag, so loadVisibility should run before it.
 * matchesQuery and setQuery keep per-item search state for list filtering.
 */
package com.lordeza.konverter.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.components.UnitCatalog;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.database.UserConvertDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Fields are public and mutable, and the static helpers below change the items of the arrays they
 * are given (visible, sortOrder, abbreviation) instead of returning modified copies.
 */
public final class UnitItem implements Parcelable {

    /**
     * -1 means no id has been assigned yet; nextId produces ids for new items from the largest
     * existing one.
     */
    public  int           unitId           = -1;
    public  int           categoryId       = -1;
    public  String        fullName         = null;
    public  String        name             = null;
    public  String        abbreviation     = null;
    /**
     * Id of the unit that formula converts into and formulaBack converts from; it stays -1 when
     * the source supplies no link.
     */
    public  int           calculatedFromId = -1;
    public  String        formula          = null;
    public  String        formulaBack      = null;
    public  String        hint             = null;
    public  boolean       visible          = true;
    /**
     * 999 is the position a unit keeps when no saved npp exists, so after loadSort it lands behind
     * units with smaller stored positions.
     */
    public  int           sortOrder        = 999;

    /**
     * The search state below is never parcelled or copied; setQuery sets query and queryValue, and
     * matchesQuery stores its highlighted caption in matchText.
     */
    public  Object        queryValue       = null;
    public  String        query            = "";
    public  Object        matchText        = null;

    /**
     * Only loadUnitsWithDetails fills this, and only when fillDetails is true and the unit's
     * category is among the fetched categories; otherwise it stays null.
     */
    public  ConverterItem details          = null;

    /**
     * Used by loadCustomUnits, which assigns every field from the cursor right after construction.
     */
    public UnitItem(){};

    public UnitItem(int unitId) {
        this.unitId       = unitId;
    }

    /**
     * Constructor for code model
     */
    private UnitItem(Context context, UnitCatalog.Unit unit) {
        // splitName must run after fullName is set, because it derives name and abbreviation from
        // it; loadAbbreviations may later replace the bracket abbreviation.
        unitId           = unit.id;
        categoryId       = unit.group;
        fullName         = context.getText(unit.nameRes).toString();
        splitName();
        calculatedFromId = unit.baseUnitId;

        formula          = unit.toBaseFormula;
        formulaBack      = unit.fromBaseFormula;
        hint             = unit.symbols;
        sortOrder        = unit.order;
    }

    /**
     * Copy constructor (visibility and sort order keep their defaults)
     */
    public UnitItem(UnitItem unit) {
        // visible, sortOrder, the query fields and details are not copied, so the copy starts
        // visible with position 999 and no search state.
        unitId           = unit.unitId;
        categoryId       = unit.categoryId;
        fullName         = unit.fullName;
        name             = unit.name;
        abbreviation     = unit.abbreviation;
        calculatedFromId = unit.calculatedFromId;
        formula          = unit.formula;
        formulaBack      = unit.formulaBack;
        hint             = unit.hint;
    }

    // -------------------
    // Parcelable
    // -------------------

    public static final Parcelable.Creator<UnitItem> CREATOR
            = new Parcelable.Creator<UnitItem>() {
        /**
        * Метод, который отвечает за создание объекта UnitItem
        * из сохраненного набора байт
        */
        public UnitItem createFromParcel(Parcel in) {
            return new UnitItem(in);
        }

        /**
         * Метод, который отвечает за создание набора объектов UnitItem
         */
        public UnitItem[] newArray(int size) {
            return new UnitItem[size];
        }
    };

    /**
     * Constructor from Parcelable
     */
    private UnitItem(Parcel in) {
        // The read order must match writeToParcel field for field, or every following value is
        // shifted; visible travels as a byte, 1 for true and 0 for false.
        unitId           = in.readInt();
        categoryId       = in.readInt();
        fullName         = in.readString();
        name             = in.readString();
        abbreviation     = in.readString();
        calculatedFromId = in.readInt();
        formula          = in.readString();
        formulaBack      = in.readString();
        hint             = in.readString();
        visible          = in.readByte() == 1;
        sortOrder        = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Keep this order in step with the Parcel constructor; query, queryValue, matchText and
        // details are not written, so they return to their defaults on the receiving side.
        parcel.writeInt(unitId);
        parcel.writeInt(categoryId);
        parcel.writeString(fullName);
        parcel.writeString(name);
        parcel.writeString(abbreviation);
        parcel.writeInt(calculatedFromId);
        parcel.writeString(formula);
        parcel.writeString(formulaBack);
        parcel.writeString(hint);
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeInt(sortOrder);
    }

    // -------------------------
    // methods
    // -------------------------

    /**
     * Find next Id
     */
    public static int nextId(ArrayList<UnitItem> list) {
        // Starting at 0 makes an empty list yield 1 and keeps negative ids from lowering the
        // result; ids 3, 7, 5 give 8.
        int current = 0;
        for (UnitItem unit:list) {
            if (current < unit.unitId) current = unit.unitId;
        }
        return current + 1;
    }

    /**
     * Find by Id in list
     */
    public static UnitItem findById(int id, ArrayList<UnitItem> units) {
        // Linear scan that returns the first item with the id, so with duplicate ids the earliest
        // one wins; null, empty and not-found all return null.
        if (units != null && units.size() > 0) {
            for (int i = 0; i < units.size(); i++) {
                UnitItem unit = units.get(i);
                if (unit.unitId == id) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Find by Id in array
     */
    public static UnitItem findById(int id, UnitItem[] units) {
        if (units != null && units.length > 0) {
            // Same search over an array: the first matching item or null.
            for (UnitItem unitItem : units) {
                if (unitItem.unitId == id) {
                    return unitItem;
                }
            }
        }
        return null;
    }

    /**
     * save visible state to database
     */
    public static void saveVisibility(Context context, UnitItem[] units) {
        // Collects distinct category ids into a comma list for the delete; units in categories 4,
        // 4, 9 give "4,9".
        SettingsDb db = SettingsDb.getInstance(context);
        SQLiteDatabase dbw = db.openDatabase("saveVisibility");
        StringBuilder sb = new StringBuilder();
        HashSet<Integer> cats = new HashSet<>();
        // Lets gather all categories together
        ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
        for (UnitItem unit:units) {
            if (!cats.contains(unit.categoryId)) {
                cats.add(unit.categoryId);
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(unit.categoryId);
            }
            // Only hidden units are stored; a visible unit is the absence of a row, which
            // loadVisibility reads as true.
            if (!unit.visible) {
                ContentValues cv = new ContentValues();
                cv.put("category_id", unit.categoryId);
                cv.put("unit_id", unit.unitId);
                cv.put("visible", 0);
                cvList.add(cv);
            }
        }
        // save only units that are not visible
        dbw.beginTransaction();
        try {
            // First delete all old entries for this categories in gategories
            if (sb.length() > 0) {
                // The delete covers whole categories, so units of these categories that are not in
                // the array lose any stored hidden flag.
                dbw.delete("visible", "category_id in (" + sb + ")", null);
            }
            // insert new entries
            if (cvList.size() > 0) {
                for (ContentValues cv:cvList) {
                    dbw.insert("visible", null, cv);
                }
            }
            dbw.setTransactionSuccessful();
        } catch (Exception ex) {
            // do nothing
        } finally {
            dbw.endTransaction();
        }
        // Closed under the same tag it was opened with.
        db.closeDatabase("saveVisibility");
    }

    /**
     * return currency units from all banks
     */
    public static UnitItem[] loadAllUnits(Context context) {
        // Banks with no currencies are skipped and do not clear the first flag. The first bank
        // with currencies contributes its own base currency at 1 to 1; later banks must connect
        // through a char code already collected.
        Bank[] banks = Bank.loadBanks(context);
        boolean first = true;
        HashSet<String> names = new HashSet<>();
        ArrayList<UnitItem> result = new ArrayList<>();
        for (Bank bank:banks) {
            // base currency of the bank
            Currency2 baseCurr = bank.toCurrency(context);
            // load all currencies registered for this bank
            Currency2[] currencies = bank.loadCurrencies(context);
            if (currencies.length > 0) {
                boolean found = true;
                if (first) {
                    // For the first bank only, the base currency is described against itself,
                    // giving the common reference the later currencies build on.
                    result.add(baseCurr.describeRate(baseCurr.id, 1.0, 1.0));
                    names.add(baseCurr.charCode);
                } else if (!names.contains(baseCurr.charCode)) {
                    // Find basecurr amoung exits currencies
                    found = false;
                    for (Currency2 curr : currencies) {
                        if (names.contains(curr.charCode)) {
                            result.add(baseCurr.describeRate(curr.id, curr.nominal, curr.value));
                            names.add(baseCurr.charCode);
                            found = true;
                            break;
                        }
                    }
                }
                // add the bank's currencies only if its base currency is linked to the collected ones
                if (found) {
                    for (Currency2 curr:currencies) {
                        if (!names.contains(curr.charCode)) {
                            result.add(curr.describeRate(baseCurr.id, curr.value, curr.nominal));
                            names.add(curr.charCode);
                        }
                    }
                }
                first = false;
            }
        }
        // All Units have been collected
        return result.toArray(new UnitItem[0]);
    }

    /**
     * Load units for specific category
     */
    public static UnitItem[] loadUnits(Context context, int catId) {
        // A catId of 0 loads every category by passing null, which also enables the name sort in
        // loadUnitsWithDetails.
        return loadUnitsWithDetails(context, catId != 0 ? new int[]{catId} : null, false);
    }

    /**
     * Load units for specific categories, optionally with category details
     */
    public static UnitItem[] loadUnitsWithDetails(Context context, int[] categoryIds, boolean fillDetails) {
        SettingsDb.getInstance(context);
        UnitCatalog.Unit[] units = UnitCatalog.getUnits(categoryIds);
        HashMap<Integer, UnitCatalog.Category> categories = null;
        if (fillDetails) {
            SettingsDb.getInstance(context);
            // Detail categories are requested with the fixed ids and argument shown; units whose
            // category id is not in the returned map keep details null.
            UnitCatalog.Category[] cats = UnitCatalog.getCategories(
                    new int[]{
                        1,
                        2,
                    }, 0);
            categories = new HashMap<>(cats.length);
            for (UnitCatalog.Category cat : cats) {
                categories.put(cat.id, cat);
            }
        }
        // create default array
        UnitItem[] result = new UnitItem[units.length];
        int count = 0;
        for (UnitCatalog.Unit unit:units) {
            // The private catalog constructor resolves the name resource through the context and
            // splits it into name and abbreviation.
            result[count] = new UnitItem(context, unit);
            if (fillDetails && categories.containsKey(result[count].categoryId)) {
                result[count].details = new ConverterItem(context, categories.get(result[count].categoryId));
            }
            count++;
        }
        // load unit abbreviations
        loadAbbreviations(context, result);

        // sort array
        if (categoryIds== null || categoryIds.length > 1)
            Arrays.sort(result, new Comparator<UnitItem>() {
                @Override
                public int compare(UnitItem o1, UnitItem o2) {
                    // Name sort runs only for all categories or several categories; a single
                    // category keeps the catalog's order. name is never null here because
                    // splitName always assigns it.
                    return o1.name.compareToIgnoreCase(o2.name);
                }
            });
        // return the result
        return result;
    }

    /**
     * remove invisible units
     */
    public static UnitItem[] filterVisible(UnitItem[] units) {
        // First pass counts hidden units, second copies visible ones in their original order; 5
        // units with 2 hidden give a new array of 3.
        if (units != null) {
            // Количество скрытых элементов
            int count = 0;
            for (UnitItem unit:units) {
                if (!unit.visible) count++;
            }
            // Если нечего убирать - возвращаем сразу
            if (count == 0) {
                // With nothing hidden the same array is returned, not a copy, so later changes to
                // it affect the caller's array.
                return units;
            }
            // Если остаются видимые элементы
            if (units.length > count) {
                UnitItem[] result = new UnitItem[units.length - count];
                count = 0;
                for (UnitItem unit:units) {
                    if (unit.visible) {
                        result[count] = unit;
                        count++;
                    }
                }
                return result;
            }
        }
        // Reached for a null input or when every unit is hidden; both yield an empty array.
        return new UnitItem[0];
    }

    /**
     * Return index of the unit in array
     */
    public static int indexOfId(int id, UnitItem[] units) {
        // Returns the position of the first match, or -1 for null, empty or missing.
        if (units != null && units.length > 0) {
            int result = 0;
            for (UnitItem unit:units) {
                if (unit.unitId == id) {
                    return result;
                }
                result++;
            }
        }
        return -1;
    }

    /**
     * Load visibility for all units
     */
    public static void loadVisibility(Context context, UnitItem[] units) {
        // Построим набор для выборки из базы
        StringBuilder sb = new StringBuilder();
        // Same distinct category list as saveVisibility, used to read only the rows of these
        // categories.
        HashSet<Integer> cats = new HashSet<>();
        for (UnitItem unit : units) {
            if (!cats.contains(unit.categoryId)) {
                cats.add(unit.categoryId);
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(unit.categoryId);
            }
        }

        // выберем настройки из базы
        HashMap<Integer, HashMap<Integer, Boolean>> entries = new HashMap<>();
        SettingsDb db = SettingsDb.getInstance(context);
        SQLiteDatabase dbr = db.openDatabase("loadVisibility");
        Cursor cu = dbr.query("visible", new String[]{"category_id", "unit_id", "visible"},
                "category_id in (" + sb + ")",
                null, null, null, null);
        if (cu.moveToFirst()) {
            int idxCategoryId = cu.getColumnIndex("category_id");
            int idxUnitId = cu.getColumnIndex("unit_id");
            int idxVisible = cu.getColumnIndex("visible");
            int i = 0;
            // The loop is bounded by getCount, so it stops after the last row regardless of
            // moveToNext's result.
            while (i < cu.getCount()) {
                int cat_id = cu.getInt(idxCategoryId);
                int unit_id = cu.getInt(idxUnitId);
                boolean visible = cu.getInt(idxVisible) == 1;

                HashMap<Integer, Boolean> values = entries.get(cat_id);
                if (values == null) {
                    values = new HashMap<>();
                    entries.put(cat_id, values);
                }
                // If a category and unit pair appears twice, the later row overwrites the earlier.
                values.put(unit_id, visible);
                i++;
                cu.moveToNext();
            }
        }
        cu.close();
        db.closeDatabase("loadVisibility");

        // Проставим видимость в списке
        for (UnitItem unit:units) {
            // Reset before lookup, so a unit hidden in memory but without a stored row becomes
            // visible again.
            unit.visible = true;
            HashMap<Integer, Boolean> values = entries.get(unit.categoryId);
            if (values != null) {
                Boolean vis = values.get(unit.unitId);
                if (vis != null) {
                    unit.visible = vis;
                }
            }
        }

    }

    /**
     * Reads user-defined units of one category, aliasing columns to the field names used below and
     * ordering by id. Hint stays null, visible true and sortOrder 999; no rows yields an empty
     * array.
     */
    public static UnitItem[] loadCustomUnits(Context context, int catId) {
        UserConvertDb db = UserConvertDb.getInstance(context);
        SQLiteDatabase dbr = db.openDatabase("getAllMy");
        Cursor cu = dbr.query("myedenica", new String[] {"id",
                "idelements as category_id",
                "name",
                "linkID as calculated_from_id",
                "formula",
                "formulaBack as formula_back"}, "idelements = ?", new String[]{String.valueOf(catId)},
                null, null, "id");
        UnitItem[] myUnits = null;
        if (cu.moveToFirst()) {
            myUnits = new UnitItem[cu.getCount()];
            for (int i = 0; i < myUnits.length; i++) {
                myUnits[i] = new UnitItem();
                myUnits[i].unitId = cu.getInt(cu.getColumnIndex("id"));
                myUnits[i].categoryId = cu.getInt(cu.getColumnIndex("category_id"));
                myUnits[i].fullName = cu.getString(cu.getColumnIndex("name"));
                // Custom names go through the same bracket split as catalog names, so "Name
                // [abbr]" gives both parts.
                myUnits[i].splitName();
                myUnits[i].calculatedFromId = cu.getInt(cu.getColumnIndex("calculated_from_id"));
                myUnits[i].formula = cu.getString(cu.getColumnIndex("formula"));
                myUnits[i].formulaBack = cu.getString(cu.getColumnIndex("formula_back"));
                cu.moveToNext();
            }
        }
        cu.close();
        db.closeDatabase("getListUnit");
        if (myUnits == null) myUnits = new UnitItem[0];
        return myUnits;
    }

    /**
     * Keeps the text before the first "[" and trims it; "Meter [m]" gives "Meter", and a name
     * without brackets is only trimmed.
     */
    private String extractBaseName() {
        String result = fullName;
        if (result.contains("[")) {
            result = result.substring(0, fullName.indexOf("["));
        }
        return result.trim();
    }

    /**
     * Save sort to database
     */
    public static void saveSort(Context context, UnitItem[] units) {
        // Unlike saveVisibility, every unit gets a row here, carrying its current sortOrder as
        // npp.
        SettingsDb db = SettingsDb.getInstance(context);
        SQLiteDatabase dbw = db.openDatabase("saveSort");
        StringBuilder sb = new StringBuilder();
        HashSet<Integer> cats = new HashSet<>();
        // Lets gather all categories together
        ArrayList<ContentValues> cvList = new ArrayList<ContentValues>();
        for (UnitItem unit:units) {
            if (!cats.contains(unit.categoryId)) {
                cats.add(unit.categoryId);
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(unit.categoryId);
            }
            // gather new values for save
            ContentValues cv = new ContentValues();
            cv.put("category_id", unit.categoryId);
            cv.put("unit_id", unit.unitId);
            cv.put("npp", unit.sortOrder);
            cvList.add(cv);
        }
        // save sort order of all units
        dbw.beginTransaction();
        try {
            // First delete all old entries for this categories in gategories
            if (sb.length() > 0) {
                // The whole-category replace inside the transaction works as in saveVisibility:
                // rows for units missing from the array are dropped.
                dbw.delete("sort", "category_id in (" + sb + ")", null);
            }
            // insert new entries
            if (cvList.size() > 0) {
                for (ContentValues cv:cvList) {
                    dbw.insert("sort", null, cv);
                }
            }
            dbw.setTransactionSuccessful();
        } catch (Exception ex) {
            // do nothing
        } finally {
            dbw.endTransaction();
        }
        db.closeDatabase("saveSort");
    }

    /**
     * Load sort position for all units
     */
    public static void loadSort(Context context, UnitItem[] units) {
        // Построим набор для выборки из базы
        StringBuilder sb = new StringBuilder();
        HashSet<Integer> cats = new HashSet<>();
        for (UnitItem unit : units) {
            if (!cats.contains(unit.categoryId)) {
                cats.add(unit.categoryId);
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(unit.categoryId);
            }
        }

        // выберем настройки из базы
        HashMap<Integer, HashMap<Integer, Integer>> entries = new HashMap<>();
        SettingsDb db = SettingsDb.getInstance(context);
        SQLiteDatabase dbr = db.openDatabase("loadSort");
        Cursor cu = dbr.query("sort", new String[]{"category_id", "unit_id", "npp"},
                "category_id in (" + sb + ")",
                null, null, null, null);
        if (cu.moveToFirst()) {
            int idxCategoryId = cu.getColumnIndex("category_id");
            int idxUnitId = cu.getColumnIndex("unit_id");
            int idxNpp = cu.getColumnIndex("npp");
            int i = 0;
            // The loop is bounded by the row count, with the same stop rule as in loadVisibility.
            while (i < cu.getCount()) {
                int cat_id = cu.getInt(idxCategoryId);
                int unit_id = cu.getInt(idxUnitId);
                int npp = cu.getInt(idxNpp);

                HashMap<Integer, Integer> values = entries.get(cat_id);
                if (values == null) {
                    values = new HashMap<>();
                    entries.put(cat_id, values);
                }
                values.put(unit_id, npp);
                i++;
                cu.moveToNext();
            }
        }
        cu.close();
        db.closeDatabase("loadSort");

        // Проставим порядок в списке
        for (UnitItem unit:units) {
            // Units without a stored position keep their current sortOrder, which is 999 for
            // freshly built items.
            HashMap<Integer, Integer> values = entries.get(unit.categoryId);
            if (values != null) {
                Integer npp = values.get(unit.unitId);
                if (npp != null) {
                    unit.sortOrder = npp;
                }
            }
        }
        // Sort new positions
        if (units != null && units.length > 0)
            Arrays.sort(units, new Comparator<UnitItem>() {
                // Visible units sort before hidden ones, then by ascending sortOrder; Arrays.sort
                // on objects is stable, so units with equal keys keep their previous relative
                // order.
                @Override
                public int compare(UnitItem o1, UnitItem o2) {
                    // Сначала видимые, потом скрытые
                    if (o1.visible && !o2.visible) return -1;
                    if (!o1.visible && o2.visible) return 1;
                    // Потом сравниваем по порядку
                    if (o1.sortOrder < o2.sortOrder) return -1;
                    if (o1.sortOrder > o2.sortOrder) return 1;
                    return 0;
                }
            });
    }

    /**
     * Load abbreviation for units
     */
    public static void loadAbbreviations(Context context, UnitItem[] units) {
        // Построим набор для выборки из базы
        StringBuilder sb = new StringBuilder();
        // Заполним набор идентификаторов
        if (units.length < 30) {
            // Below 30 units the query is limited to their ids, for example "edenica in (5,8)";
            // with 30 or more no id filter is added, and only rows whose ids match an item are
            // applied below.
            sb.append("edenica in (");
            int i = 0;
            for (UnitItem unit : units) {
                if (i++ > 0) {
                    sb.append(",");
                }
                sb.append(unit.unitId);
            }
            sb.append(")");
        }
        // выберем сокращения из базы
        HashMap<Integer, String> entries = new HashMap<>();
        SettingsDb db = SettingsDb.getInstance(context);
        SQLiteDatabase dbr = db.openDatabase("loadAbbreviation");
        Cursor cu = dbr.query("sokrash", new String[]{"edenica", "abbr"},
                        sb.toString(),
                        null, null, null, null);
        if (cu.moveToFirst()) {
            int idxEdenica = cu.getColumnIndex("edenica");
            int idxBrev = cu.getColumnIndex("abbr");
            int i = 0;
            while (i < cu.getCount()) {
                int unit_id = cu.getInt(idxEdenica);
                String brev = cu.getString(idxBrev);
                // A repeated unit id keeps the abbreviation from the last row read.
                entries.put(unit_id, brev);
                i++;
                cu.moveToNext();
            }
        }
        cu.close();
        db.closeDatabase("loadAbbreviation");

        // Проставим новые аббревиатуры
        for (UnitItem unit:units) {
            // Only ids with a stored abbreviation are overridden; the others keep the one taken
            // from the brackets in fullName.
            String srv = entries.get(unit.unitId);
            if (srv != null) {
                unit.abbreviation = srv;
            }
        }
    }

    /**
     * Mode 1 or 3 appends the abbreviation in parentheses inside a colored font tag, mode 2 shows
     * the abbreviation alone, and any other mode or an empty abbreviation shows just the name. The
     * string is passed through TextUtil.toSuperscript before Html.fromHtml parses it.
     */
    public Spanned formatHtml(int mode) {
        String caption = name;
        // no abbreviation, return simple caption
        if (abbreviation.length() > 0) {
            switch (mode) {
                case 3:
                case 1:
                    caption += " <font color='#3b97d3'>(" + abbreviation + ")</font>";
                    break;
                case 2:
                    caption = abbreviation;
                    break;
            }
        }
        return Html.fromHtml(TextUtil.toSuperscript(caption));
    }

    /**
     * Must be called again whenever fullName changes, since name and abbreviation are derived from
     * it and not kept in step automatically.
     */
    public void splitName() {
        // Extract name and abbreviation
        name = extractBaseName();
        abbreviation = extractAbbreviation();
    }

    public boolean matchesQuery(String query) {
        // The query splits on runs of backslash, space, hyphen, comma, dot or slash, so "km/h"
        // gives "km" and "h". Empty parts, such as one before a leading separator, are skipped.
        final String[] parts = query.toLowerCase().split("[\\\\ \\-,./]+");
        final String name = this.name.toLowerCase();
        final String abbr = this.abbreviation.toLowerCase();
        // Get caption
        String caption = this.name + (this.abbreviation.length() > 0 ? " (" + this.abbreviation + ")" : "");
        // Highlight query parts
        for(String part:parts) {
            if (part.length() > 0) {
                // Every non-empty part must occur in the lowercased name or abbreviation, or the
                // item is rejected. Highlights build on the previous caption, so each matched part
                // is marked in turn.
                if (name.contains(part) || abbr.contains(part)) {
                    // Highlight matched query part
                    caption = TextUtil.highlightMatch(caption, part);
                } else {
                    return false;
                }
            }
        }
        // matchText changes only on success; an empty query matches and stores the plain caption.
        this.matchText = caption;
        return true;
    }

    /**
     * Takes the text between the first "[" and the next "]" after it, trimmed; "Meter [ m ]" gives
     * "m", and a missing bracket gives an empty abbreviation.
     */
    public String extractAbbreviation() {
        String abbr = "";
        int start = fullName.indexOf("[");
        if (start >= 0) {
            int end = fullName.indexOf("]", start);
            if (end >= 0) {
                abbr = fullName.substring(start+1, end);
            }
        }
        return abbr.trim();
    }

    /**
     * Returns true only when the value changes, covering null to text and text to a different
     * value or to null. Because query starts as "", setting "" first returns false, and null over
     * null also returns false.
     */
    public boolean setQuery(String query) {
        if (this.query == null && query != null
                || this.query != null && !this.query.equals(query)) {
            this.queryValue = query;
            this.query = query;
            return true;
        }
        return false;
    }
}
