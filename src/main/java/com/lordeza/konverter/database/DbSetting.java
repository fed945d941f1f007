/*
 * Holds the app's settings and per-unit preferences in one SQLite helper, shared as a single
 * instance. Construction checks the schema first, then loads the setting rows into the public
 * fields. checkTable copies rows out of two older layouts of the visible and sort tables and drops
 * them. It then has DbTable recreate every table and re-inserts those rows under the category that
 * DataUnits gives for each unit. Settings are text option/value rows that getSetting reads and
 * setSetting upserts, by default reloading every field. The members for the oldest screens tell a
 * user's own converter or unit from a built-in one by the sign of the stored id.
 */
package com.lordeza.konverter.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.DataUnits;
import com.lordeza.konverter.models.DbTable;
import com.lordeza.konverter.myobject.Elements;

import java.util.ArrayList;
import java.util.HashMap;

public class DbSetting extends DbBase
{
	/**
	 * The instance keeps the Context given to the first getInstance call; every later call ignores
	 * its ctx argument and returns that same object.
	 */
	@SuppressLint("StaticFieldLeak")
    private static DbSetting ourInstance = null;

    /**
     * Synchronized, so two threads that both find the instance null cannot each build a helper.
     */
    public static synchronized DbSetting getInstance(Context ctx)
    {
        if (ourInstance == null)
        {
            ourInstance = new DbSetting(ctx);
        }
        return ourInstance;
    }

    private DbSetting(Context context)
    {
        // The database name and schema version 16 are passed to the helper base class.
        super(context, "dbSetting", null, 16);
        Log.d("testLordezaDB", "DbSetting.DbSetting");
        // SettingsDb shares the file and may have created it without the money tables
        checkTable(openDB("DbSetting"));
        // The tables are checked before loadSetting so the setting table can be queried.
        closeDB("DbSetting");
        // Java runs the field initializers right after super(), so by this point they hold the
        // defaults that loadSetting falls back on for options with no row.
        loadSetting();
    }

    /**
     * Defaults that loadSetting replaces with stored values; the public fields are read directly
     * by callers.
     */
    public int round = 4;
    public int theme = 0;
    public String lang;
    public int inOpen = 0;
    public int abbreviation = 1;
    public int modeLine = 1;
    /**
     * Column counts for portrait and landscape; loadSettingItemInLine copies one into
     * countItemInLine only when modeLine is 2.
     */
    public int orientVer = 2;
    public int orientHor = 3;
    /**
     * Stays at 3, or at its last value, whenever modeLine is not 2.
     */
    public int countItemInLine = 3;
    public boolean showImg = true;

    /**
     * Each integer read falls back to the field's current value, so a missing or non-numeric row
     * leaves that field unchanged.
     */
    private void loadSetting()
    {
        Log.d("testLordezaDB", "DbSetting.loadSetting");
        openDB("loadSetting");
        round = getSetting("round", round);
        theme = getSetting("theme", theme);
        inOpen = getSetting("inopen", inOpen);
        abbreviation = getSetting("sokrashen", abbreviation);
        modeLine = getSetting("mode_line", modeLine);
        orientVer = getSetting("orient_ver", orientVer);
        orientHor = getSetting("orient_hor", orientHor);
        // Without a stored language, the value comes from the lang string resource.
        lang = getSetting("lang", cnt.getString(R.string.lang));
        // showImg is true only when the stored value parses to 1; a missing row gives 1, so true.
        showImg = getSetting("showimg", 1) == 1;
        // This runs after modeLine, orientVer and orientHor are read, so it uses the values just
        // loaded.
        loadSettingItemInLine();
        closeDB("loadSetting");
    }

    /**
     * Public so callers can redo the choice when the orientation changes; e.g. modeLine 2 in
     * landscape with orientHor 3 gives countItemInLine 3.
     */
    public void loadSettingItemInLine()
    {
        if (modeLine == 2)
        {
            if (cnt.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                countItemInLine = orientHor;
            else
                countItemInLine = orientVer;
        }
    }


    /**
     * Runs in three phases. Rows are read out of the old layouts and those tables are dropped.
     * Every current table is then created through DbTable.process. Finally the saved rows are
     * re-inserted with a category id.
     */
    @Override
    protected void checkTable(SQLiteDatabase db)
    {

        // Shared by both old visible layouts; each entry holds only the unitId of a hidden unit.
        ArrayList<HashMap<String, String>> visibleOld = new ArrayList<HashMap<String, String>>();
        DbTable tvOld = new DbTable("visible", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("edenica", "integer"),
                new DbTable.DbColumn("visible", "integer")});
        // When the visible table is in this earliest layout, only its hidden rows (visible = 0)
        // are kept. It is dropped so that process can recreate it with category_id and unit_id.
        if(tvOld.issetTable(db)){
            Cursor cursor = db.query("visible", null, "visible = 0", null, null, null, null);
            if (cursor.moveToFirst()) {
                // Iterates getCount times from the first row, advancing once per pass.
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("unitId", String.valueOf(cursor.getInt(cursor.getColumnIndex("edenica"))));
                    visibleOld.add(map);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // Dropped before the later process call, so the table comes back empty in the new
            // columns and is refilled from visibleOld.
            db.execSQL("DROP TABLE visible");
        }

        // A second old layout stored booleans as the text "true"/"false". Only hidden rows of
        // built-in units (ismyelement = "false") are carried over.
        DbTable tvOld2 = new DbTable("visible", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("unikid", "int"),
                new DbTable.DbColumn("ismyelement", "text"),
                new DbTable.DbColumn("visible", "text")});
        if(tvOld2.issetTable(db)){
            Cursor cursor = db.query("visible", null, "ismyelement = ? AND visible = ?",
                    new String[] {"false", "false"}, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap< String, String > map = new HashMap<String, String>();
                    map.put("unitId", String.valueOf(cursor.getInt(cursor.getColumnIndex("unikid"))));
                    visibleOld.add(map);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.execSQL("DROP TABLE visible");
        }


        // Entries from either old sort layout hold unitId and its position npp, both kept as
        // strings.
        ArrayList<HashMap<String, String>> sortOld = new ArrayList<HashMap<String, String>>();
        DbTable ts1 = new DbTable("sort", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("edenica", "integer"),
                new DbTable.DbColumn("nomer", "integer")});
        // Every row of the earliest sort layout is copied, since that layout has no flag for user
        // units.
        if(ts1.issetTable(db)){
            Cursor cursor = db.query("sort", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("unitId", String.valueOf(cursor.getInt(cursor.getColumnIndex("edenica"))));
                    map.put("npp", String.valueOf(cursor.getInt(cursor.getColumnIndex("nomer"))));
                    sortOld.add(map);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.execSQL("DROP TABLE sort");
        }

        DbTable ts2 = new DbTable("sort", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("unikid", "int"),
                new DbTable.DbColumn("ismyelement", "text"),
                new DbTable.DbColumn("npp", "int")});
        // Only built-in units' positions are copied from this layout; rows with ismyelement other
        // than "false" are left out.
        if(ts2.issetTable(db)){
            Cursor cursor = db.query("sort", null, "ismyelement = ?",
                    new String[] {"false"}, null, null, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap< String, String > map = new HashMap<String, String>();
                    map.put("unitId", String.valueOf(cursor.getInt(cursor.getColumnIndex("unikid"))));
                    map.put("npp", String.valueOf(cursor.getInt(cursor.getColumnIndex("npp"))));
                    sortOld.add(map);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.execSQL("DROP TABLE sort");
        }

        Log.d("testLordezaDB", "DbSetting.checkTable");
        Log.d("checkTable", "checkTable");
        //region 0 История. Последние открытые конвертера
        DbTable lastopen = new DbTable("lastopen", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("konverter", "integer"),
                new DbTable.DbColumn("dateadd", "integer")});
        // Recently opened converters, stamped with a time by addLastOpen and read newest first by
        // getLastOpen.
        lastopen.process(db);
        //endregion
    	
    	//region 1 Хранит настройки раскрывающихся списков конвертеров
        DbTable visible = new DbTable("visible", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("category_id", "integer"),
                new DbTable.DbColumn("unit_id", "integer"),
                new DbTable.DbColumn("visible", "integer")});
        // Visibility is now keyed by category and unit together; the oldest screens use
        // category_id 0.
        visible.process(db);
        //endregion
    	
    	//region 2 Хранит настройки упорядченности разделов
        DbTable sort = new DbTable("sort", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("category_id", "integer"),
                new DbTable.DbColumn("unit_id", "integer"),
                new DbTable.DbColumn("npp", "integer")});
        // Positions are keyed the same way as visible, with npp as the order.
        sort.process(db);
        //endregion
        
        //region 3 Сортировка ингридиентов
        DbTable sort_ingrid = new DbTable("sort_ingrid", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("ingrid_id", "integer"),
                new DbTable.DbColumn("views", "integer")});
        sort_ingrid.process(db);
        //endregion
        
        //region 4 Хранит сокращения для элементов
        DbTable sokrash = new DbTable("sokrash", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("edenica", "integer"),
                new DbTable.DbColumn("abbr", "text")});
        // Rows are keyed by edenica, which set_sokr fills with the signed id from key.
        sokrash.process(db);
        //endregion
        
        //region 5 Избранное
        DbTable favorit = new DbTable("favorit", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("konverter", "integer")});
        // konverter holds the signed id from key: negative for a user's own converter.
        favorit.process(db);
        //endregion
        
        //region 6 Описание формул пользователей, маленький конвертор
        DbTable simple = new DbTable("simple", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("category", "integer"),
                new DbTable.DbColumn("unit1", "integer"),
                new DbTable.DbColumn("unit2", "integer"),
                new DbTable.DbColumn("answer1", "text"),
                new DbTable.DbColumn("answer2", "text"),
                new DbTable.DbColumn("dateadd", "integer")});
        simple.process(db);
        //endregion
        
        //region 7 Запросы на добаление настроечных параметров
        DbTable setting = new DbTable("setting", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("options", "text"),
                new DbTable.DbColumn("value", "text")});

        //можно добавлять инициализируещие настройки:
        //1) округление числа цифр
        //2) тема
        //3) конвертер для мгновения ока
        //4) язык
        //5) сокращение названий для секции
        //7) режим вывода: при разном расположении телефона
        //8) кол-во столбцов
        //9) показать изображения
        setting.defQueries = new String[]{
                "INSERT INTO setting (options, value) VALUES('round','4');",
                "INSERT INTO setting (options, value) VALUES('theme','0');",
                "INSERT INTO setting (options, value) VALUES('inopen','0');",
                "INSERT INTO setting (options, value) VALUES('lang','" + cnt.getText(R.string.lang) + "');",
                "INSERT INTO setting (options, value) VALUES('abbreviation','1');",
                "INSERT INTO setting (options, value) VALUES('mode_line','1');",
                "INSERT INTO setting (options, value) VALUES('orient_ver','2');",
                "INSERT INTO setting (options, value) VALUES('orient_hor','3');",
                "INSERT INTO setting (options, value) VALUES('showimg','1');"
        };

        // defQueries carries the seed rows. Their values mirror the field defaults, and lang comes
        // from the string resource.
        setting.process(db);
        //endregion

        //region 8 Bank rates of the oldest money converter (modules/ModuleMoney)
        DbTable money_channel = new DbTable("money_channel", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("site", "text"),
                new DbTable.DbColumn("title", "text"),
                new DbTable.DbColumn("defvalute", "text"),
                new DbTable.DbColumn("dateupdate", "text")});
        // Two tables for bank rates, linked by the site column.
        money_channel.process(db);
        DbTable money_ch_kyrs = new DbTable("money_ch_kyrs", true, new DbTable.DbColumn[]{
                new DbTable.DbColumn("site", "text"),
                new DbTable.DbColumn("sokr", "text"),
                new DbTable.DbColumn("val", "text")});
        money_ch_kyrs.process(db);
        //endregion

        if(sortOld.size() > 0 || visibleOld.size() > 0) {
            // The unit catalogue is loaded only when there is something to migrate. It uses lang,
            // which loadSetting has not yet filled when this runs from the constructor.
            DataUnits.DataUnit[] mArray = DataUnits.getDataUnits(cnt, lang, null, null);
            if (sortOld.size() > 0) {
                // All sort inserts go in one transaction, so they commit together at
                // endTransaction.
                db.beginTransaction();
                try {
                    for (HashMap<String, String> map : sortOld) {
                        // A failure on one row is caught here, so one bad row does not stop the
                        // rest.
                        try {
                            int idUnit = Integer.parseInt(map.get("unitId"));
                            int npp = Integer.parseInt(map.get("npp"));
                            // A unit id the catalogue does not know gives -1, and its position is
                            // dropped rather than filed under a wrong category.
                            int idCategory = DataUnits.DataUnit.getCategoryIdByUnitId(idUnit, mArray);
                            if (idCategory != -1) {
                                ContentValues rec = new ContentValues();
                                rec.put("category_id", idCategory);
                                rec.put("unit_id", idUnit);
                                rec.put("npp", npp);
                                // вставляем запись
                                db.insert("sort", null, rec);
                            }
                        }catch (Exception ignored){
                            System.out.println("ok");
                        }
                    }
                    // Marking success before endTransaction is what makes the inserts commit; if
                    // the outer catch is reached first, they roll back.
                    db.setTransactionSuccessful();
                } catch (Exception ignored) {
                } finally {
                    // In finally, so the transaction is always closed, even after an exception.
                    db.endTransaction();
                }
            }
            // Same pattern as the sort migration; each row is written with visible 0, since only
            // hidden units were collected.
            if (visibleOld.size() > 0) {
                db.beginTransaction();
                try {
                    for (HashMap<String, String> map : visibleOld) {
                        try {
                            int idUnit = Integer.parseInt(map.get("unitId"));
                            // Returns -1 for a unit missing from the catalogue, and that row is
                            // skipped.
                            int idCategory = DataUnits.DataUnit.getCategoryIdByUnitId(idUnit, mArray);
                            if (idCategory != -1) {
                                ContentValues rec = new ContentValues();
                                rec.put("category_id", idCategory);
                                rec.put("unit_id", idUnit);
                                rec.put("visible", 0);
                                // вставляем запись
                                db.insert("visible", null, rec);
                            }
                        }catch (Exception ignored){
                            System.out.println("ok");
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ignored) {

                } finally {
                    db.endTransaction();
                }
            }
            System.out.println("ok");
        }
    }

    /**
     * Returns the value of the first row for the option; with no row, defaultVal is returned
     * unchanged. A row whose value is SQL NULL yields null.
     */
    public String getSetting(String options, String defaultVal)
    {
        String result = defaultVal;
        SQLiteDatabase db = openDB("getSetting");
        // делаем запрос параметра из таблицы setting, получаем Cursor
        Cursor c = db.query("setting", null, "options = ?", new String[]{options}, null, null, null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst())
        {
            // определяем номера столбцов по имени в выборке
            int columnIndex = c.getColumnIndex("value");
            result= c.getString(columnIndex);
        }
        c.close();
        closeDB("getSetting");

        return result;
    }

    /**
     * Any failure, such as a missing row giving back the default text, a stored "abc" or a null
     * value, ends in the catch and returns defaultValue. For example, stored "6" gives 6.
     */
    public int getSetting(String options, int defaultValue)
    {
        try{
            String res = getSetting(options, String.valueOf(defaultValue));
            return Integer.parseInt(res);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * The two-argument form always reloads all the setting fields afterwards.
     */
    public void setSetting(String options, String value) {setSetting(options, value, true);}
    /**
     * Updates the option's row when a query finds one; otherwise it inserts a new row.
     */
    public void setSetting(String options, String value, boolean reset)
    {
        SQLiteDatabase db = openDB("setSetting");

        // делаем запрос параметра из таблицы setting, получаем Cursor
        Cursor cquery = db.query("setting", null, "options = ?", new String[]{options}, null, null, null);

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (cquery.moveToFirst())
        {
            ContentValues rec = new ContentValues();
            rec.put("value", value);
            // обновляем запись по условию
            db.update("setting", rec, "options = ?", new String[]{options});
        } else
        {
            ContentValues rec = new ContentValues();
            rec.put("value", value);
            rec.put("options", options);
            // вставляем новую запись
            db.insert("setting", null, rec);
        }
        cquery.close();
        closeDB("setSetting");
        // With reset false, the public fields keep their old values until a later setSetting call
        // with reset true reloads them.
        if (reset) loadSetting();
    }

    /**
     * An abbreviation that trims to empty, or null, deletes an existing row. With no existing row,
     * a row is inserted whatever abbr is, and get_sokr ignores an empty one.
     */
    public void setAbbr(int idUnit, String abbr)
    {
        SQLiteDatabase db = openDB("setAbbr");
        if(abbr != null)
            abbr = abbr.trim();
        Cursor cquery = db.query("sokrash", null, "edenica = ?",
                new String[]{String.valueOf(idUnit)}, null, null, null);
        if (cquery.moveToFirst())
        {
            if(abbr == null || abbr.length() == 0)
                db.delete("sokrash", "edenica = ?",
                        new String[]{String.valueOf(idUnit)});
            else
            {
                ContentValues rec = new ContentValues();
                rec.put("abbr", abbr);
                db.update("sokrash", rec, "edenica = ?",
                        new String[]{String.valueOf(idUnit)});
            }
        } else
        {
            ContentValues rec = new ContentValues();
            rec.put("edenica", idUnit);
            rec.put("abbr", abbr);
            db.insert("sokrash", null, rec);
        }
        cquery.close();
        closeDB("setAbbr");
    }

    //region Members the oldest screens call, moved from othermodules/DbSetting or written from
    // their callers, on this copy's tables. These tables have no "ismyelement" column: the id of a
    // user's own converter or unit is stored negated, a built-in one as is; the visible and sort
    // rows of the oldest screens go under category_id 0, which no built-in category uses.
    private static int key(int id, boolean ismyelement)
    {
        // For example, a user's converter 5 is stored as -5 and a built-in 5 as 5; readers undo
        // this with Math.abs and the sign.
        return ismyelement ? -id : id;
    }

    /**
     * The caller ends with close(), which closes the database for every holder.
     */
    public SQLiteDatabase getDb()
    {
        // Each caller gets the database from openDB directly, without the closeDB pairing the
        // other members use.
        return openDB("getDb");
    }

    /**
     * The converters opened recently, the latest first, with only id and my set; null when none.
     */
    public Elements[] getLastOpen()
    {
        // Ordered by time, newest first, with id DESC breaking ties between rows stamped in the
        // same millisecond.
        Elements[] result = null;
        SQLiteDatabase db = openDB("getLastOpen");
        Cursor c = db.query("lastopen", new String[]{"konverter"}, null, null, null, null, "dateadd DESC, id DESC");
        if (c.moveToFirst())
        {
            result = new Elements[c.getCount()];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = new Elements();
                // A stored -7 gives id 7 with my true; a stored 7 gives id 7 with my false.
                result[i].id = Math.abs(c.getInt(0));
                result[i].my = c.getInt(0) < 0;
                c.moveToNext();
            }
        }
        c.close();
        closeDB("getLastOpen");
        return result;
    }

    /**
     * Keeps one row per converter, stamped with the time of its latest opening.
     */
    public void addLastOpen(int id, boolean ismyelement)
    {
        // Deleting first means reopening a converter moves it to the top instead of adding a
        // second row.
        SQLiteDatabase db = openDB("addLastOpen");
        db.delete("lastopen", "konverter = ?", new String[]{String.valueOf(key(id, ismyelement))});
        ContentValues rec = new ContentValues();
        rec.put("konverter", key(id, ismyelement));
        rec.put("dateadd", System.currentTimeMillis());
        db.insert("lastopen", null, rec);
        closeDB("addLastOpen");
    }

    /**
     * Counts both built-in and user favourites, since no filter is applied.
     */
    public int getFavCounts()
    {
        SQLiteDatabase db = openDB("getFavCounts");
        Cursor c = db.query("favorit", null, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        closeDB("getFavCounts");
        return count;
    }

    /**
     * A selection naming the favourite built-in converters (or the user's own ones) by the given id
     * column, e.g. "ELEM.id in (1,17)"; with none it is "ELEM.id in ()", which selects nothing.
     */
    public String getFavIDS(String column, boolean ismyelement)
    {
        StringBuilder ids = new StringBuilder();
        SQLiteDatabase db = openDB("getFavIDS");
        // The sign splits the two kinds; Math.abs below turns stored -3 back into 3 in the list.
        Cursor c = db.query("favorit", new String[]{"konverter"}, ismyelement ? "konverter < 0" : "konverter >= 0", null, null, null, null);
        while (c.moveToNext())
        {
            if (ids.length() > 0) ids.append(",");
            ids.append(Math.abs(c.getInt(0)));
        }
        c.close();
        closeDB("getFavIDS");
        return column + " in (" + ids + ")";
    }

    /**
     * True when a favorit row exists for the signed id.
     */
    public boolean isFav(int id, boolean ismyelement)
    {
        SQLiteDatabase db = openDB("isFav");
        Cursor c = db.query("favorit", null, "konverter = ?", new String[]{String.valueOf(key(id, ismyelement))}, null, null, null);
        boolean result = c.moveToFirst();
        c.close();
        closeDB("isFav");
        return result;
    }

    /**
     * Adds the converter to favourites or removes it: returns 1 when added, 2 when removed.
     */
    public int setFav(int id, boolean ismyelement)
    {
        // Toggles: isFav decides whether the row is deleted or inserted.
        int result;
        SQLiteDatabase db = openDB("setFav");
        if (isFav(id, ismyelement))
        {
            db.delete("favorit", "konverter = ?", new String[]{String.valueOf(key(id, ismyelement))});
            result = 2;
        } else
        {
            ContentValues rec = new ContentValues();
            rec.put("konverter", key(id, ismyelement));
            db.insert("favorit", null, rec);
            result = 1;
        }
        closeDB("setFav");
        return result;
    }

    /**
     * ismyelement is the text "true" for a user's own unit; with no row the unit is visible.
     */
    public boolean get_visible(int unikID, String ismyelement)
    {
        // Boolean.parseBoolean treats only "true", ignoring case, as a user unit; null or any
        // other text means built-in. A unit with no row counts as visible, and a stored 1 as
        // visible.
        boolean ret = true;
        SQLiteDatabase db = openDB("get_visible");
        Cursor k = db.query("visible", null, "category_id = 0 AND unit_id = ?", new String[]{String.valueOf(key(unikID, Boolean.parseBoolean(ismyelement)))}, null, null, null);
        if (k.moveToFirst())
            ret = k.getInt(k.getColumnIndex("visible")) == 1;
        k.close();
        closeDB("get_visible");
        return ret;
    }

    public int get_sort(int unikID, String ismyelement)
    {
        // A unit with no sort row gets position 1.
        int ret = 1;
        SQLiteDatabase db = openDB("get_sort");
        Cursor k = db.query("sort", null, "category_id = 0 AND unit_id = ?", new String[]{String.valueOf(key(unikID, Boolean.parseBoolean(ismyelement)))}, null, null, null);
        if (k.moveToFirst())
            ret = k.getInt(k.getColumnIndex("npp"));
        k.close();
        closeDB("get_sort");
        return ret;
    }

    public void set_visible(int unikID, String ismyelement, boolean visible)
    {
        ContentValues rec = new ContentValues();
        // Stored as 1 or 0, matching how get_visible reads it back.
        rec.put("visible", visible ? 1 : 0);
        setUnitRow("visible", unikID, ismyelement, rec);
    }

    public void set_sort(int unikID, String ismyelement, int npp)
    {
        ContentValues rec = new ContentValues();
        rec.put("npp", npp);
        setUnitRow("sort", unikID, ismyelement, rec);
    }

    /**
     * Updates the unit's row of the table, or inserts one when it has none.
     */
    private void setUnitRow(String table, int unikID, String ismyelement, ContentValues rec)
    {
        // The unit id is signed by key exactly as in get_visible and get_sort, so reads and writes
        // find the same row.
        int unitId = key(unikID, Boolean.parseBoolean(ismyelement));
        SQLiteDatabase db = openDB("setUnitRow");
        // update returns the number of rows changed, so 0 means the unit has no row under category
        // 0 yet.
        if (db.update(table, rec, "category_id = 0 AND unit_id = ?", new String[]{String.valueOf(unitId)}) == 0)
        {
            // The key columns are added only for the insert, because the update's where clause
            // already names them.
            rec.put("category_id", 0);
            rec.put("unit_id", unitId);
            db.insert(table, null, rec);
        }
        closeDB("setUnitRow");
    }

    /**
     * The default abbreviation is the text between the first "[" and "]" of str; a stored
     * non-empty one overrides it.
     */
    public String get_sokr(String str, int unikID, boolean ismyelement)
    {
        // For "Metre [m]" the default is "m"; a str without "[" starts from an empty string.
        String g = "";
        if (str.indexOf("[") > -1)
            g = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
        SQLiteDatabase db = openDB("get_sokr");
        Cursor k = db.query("sokrash", null, "edenica = ?", new String[]{String.valueOf(key(unikID, ismyelement))}, null, null, null);
        if (k.moveToFirst())
        {
            String temp = k.getString(k.getColumnIndex("abbr"));
            // setAbbr, and the newest layer's abbreviation screen, may store a null abbr here.
            if (temp != null && temp.length() > 0)
                g = temp;
        }
        k.close();
        closeDB("get_sokr");
        return g.trim();
    }

    public void set_sokr(String sokr, int unikID, boolean ismyelement)
    {
        // The signed id is passed as setAbbr's idUnit, so get_sokr, which also looks up by key,
        // finds the same row.
        setAbbr(key(unikID, ismyelement), sokr);
    }

    /**
     * Returns the text before the first "[", trimmed: "Metre [m]" gives "Metre", and a str without
     * "[" comes back only trimmed.
     */
    public String get_name(String str)
    {
        String g = str;
        if (str.indexOf("[") > -1)
            g = str.substring(0, str.indexOf("["));
        return g.trim();
    }
    //endregion
}
