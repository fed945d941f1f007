/*
 * Keeps the app's user settings in a singleton SQLite helper. The constructor reads the options
 * from the setting table into public fields, and createTables builds the settings schema, moving
 * rows from earlier visible and sort layouts into the current ones. Each option is stored as text
 * under a key in the options column, and getIntSetting parses it back, falling back to the field's
 * current value. updateOrientation derives orientation from lineMode and the device configuration,
 * so loadSettings calls it only after those options have been read.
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
import com.lordeza.konverter.components.UnitCatalog;
import com.lordeza.konverter.model.TableSchema;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingsDb extends BaseDbHelper {
    /**
     * Held statically so every getInstance call shares one helper and one set of loaded fields for
     * the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static SettingsDb instance;

    public int roundDigits = 4;
    public int theme = 0;
    /**
     * Not read from the setting table. Only updateOrientation assigns it, and only in line mode 2,
     * so in any other mode it keeps this starting value of 3.
     */
    public int orientation = 3;
    public int openInApp = 0;
    /**
     * Has no starting value. loadSettings fills it with the stored lang option or, when that row
     * is missing, with the R.string.lang resource.
     */
    public String lang;
    public int abbreviation = 1;
    public int lineMode = 1;
    public int orientVertical = 2;
    public int orientHorizontal = 3;
    public boolean showImages = true;

    /**
     * Settings are loaded during construction, so the public fields already hold stored values
     * when getInstance first returns.
     */
    private SettingsDb(Context context) {
        super(context, "dbSetting", 16);
        Log.d("testLordezaDB", "DbSetting.DbSetting");
        loadSettings();
    }

    /**
     * The default is passed through getSetting as text, so a missing row round-trips it: default 4
     * becomes "4" and parses back to 4. A stored value such as "x" makes parseInt throw, and the
     * default is returned instead.
     */
    private int getIntSetting(String nameSetting, int defaultValue) {
        int result;
        try {
            result = Integer.parseInt(getSetting(nameSetting, String.valueOf(defaultValue)));
        } catch (Exception exception) {
            exception.printStackTrace();
            result = defaultValue;
        }
        return result;
    }

    /**
     * The context argument is used only on the first call, which builds the instance; later calls
     * return that instance and ignore the context they pass.
     */
    public static synchronized SettingsDb getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDb(context);
        }
        return instance;
    }

    private String getSetting(String option, String defValue) {
        SQLiteDatabase database = openDatabase("getSetting");
        Cursor cursor = database.query("setting", null, "options = ?", new String[]{option}, null, null, null);
        // If several rows share the key, only the first one read is used; with no row, the
        // caller's default comes back unchanged.
        if (cursor.moveToFirst()) {
            defValue = cursor.getString(cursor.getColumnIndex("value"));
        }
        cursor.close();
        closeDatabase("getSetting");
        return defValue;
    }

    public final void loadSettings() {
        Log.d("testLordezaDB", "DbSetting.loadSetting");
        // Opened once around all the reads below, each of which also opens and closes the database
        // under its own tag.
        openDatabase("loadSetting");

        // Each read passes the field's current value as its fallback, so a missing or unparsable
        // row leaves that field unchanged.
        roundDigits = getIntSetting("round", roundDigits);
        theme = getIntSetting("theme", theme);
        openInApp = getIntSetting("inopen", openInApp);
        abbreviation = getIntSetting("sokrashen", abbreviation);
        lineMode = getIntSetting("mode_line", lineMode);
        orientVertical = getIntSetting("orient_ver", orientVertical);
        orientHorizontal = getIntSetting("orient_hor", orientHorizontal);
        lang = getSetting("lang", context.getString(R.string.lang));
        // Uses the literal 1 as fallback rather than the field, and any stored number other than
        // 1, such as 0 or 2, makes showImages false.
        showImages = getIntSetting("showimg", 1) == 1;

        // Must run after lineMode and both orientation options are read, since it uses all three.
        updateOrientation();
        closeDatabase("loadSetting");
    }
    /**
     * Works in three stages. It first reads hidden units and sort positions out of any visible or
     * sort table matching a known legacy layout and drops that table. It then ensures every
     * current table. Finally it reinserts the collected rows with each unit's category, carrying
     * them between stages as string maps keyed unitId and npp.
     */
    @Override
    protected final void createTables(SQLiteDatabase database) {
        // Collect hidden units from the old table layouts before they are dropped
        ArrayList<HashMap<String, String>> listVisibleAfterFix =
                new ArrayList<>();
        // Legacy visible layout with integer columns; only rows with visible = 0, the hidden
        // units, are carried over.
        TableSchema tableSchemaVisibleHistory =
                new TableSchema("visible",
                        new TableSchema.Column[]{
                                new TableSchema.Column("edenica", "integer"),
                                new TableSchema.Column("visible", "integer"),
                        });

        if (tableSchemaVisibleHistory.matches(database)) {
            Cursor cursorVisibleHistory = database.query("visible", null,
                    "visible = 0", null, null, null, null);

            if (cursorVisibleHistory.moveToFirst()) {
                // After moveToFirst the loop steps getCount times, so a cursor of 3 rows reads
                // rows 0, 1 and 2 and then moves past the end.
                for (int i = 0; i < cursorVisibleHistory.getCount(); i++) {
                    HashMap<String, String> tempListMap = new HashMap<>();
                    tempListMap.put("unitId", String.valueOf(cursorVisibleHistory
                            .getInt(cursorVisibleHistory.getColumnIndex("edenica"))));
                    listVisibleAfterFix.add(tempListMap);
                    cursorVisibleHistory.moveToNext();
                }
            }
            cursorVisibleHistory.close();
            // The old table is dropped once read, so the name is free for the new layout ensured
            // further down.
            database.execSQL("DROP TABLE visible");
        }

        // This check runs after the first one, so it only matches a visible table that the first
        // check did not drop.
        TableSchema tableSchemaVisibleFive =
                new TableSchema("visible",
                        new TableSchema.Column[]{
                                new TableSchema.Column("unikid", "int"),
                                new TableSchema.Column("ismyelement", "text"),
                                new TableSchema.Column("visible", "text"),
                        });

        if (tableSchemaVisibleFive.matches(database)) {
            // Flags are stored as text, so only rows whose ismyelement and visible columns both
            // hold "false" are collected.
            Cursor cursorVisibleFive = database.query("visible", null,
                    "ismyelement = ? AND visible = ?", new String[] {"false", "false"}, null, null, null);

            if (cursorVisibleFive.moveToFirst()) {
                for (int i = 0; i < cursorVisibleFive.getCount(); i++) {
                    HashMap<String, String> tempListMap = new HashMap<>();
                    tempListMap.put("unitId", String.valueOf(cursorVisibleFive
                            .getInt(cursorVisibleFive.getColumnIndex("unikid"))));
                    listVisibleAfterFix.add(tempListMap);
                    cursorVisibleFive.moveToNext();
                }
            }
            cursorVisibleFive.close();
            database.execSQL("DROP TABLE visible");
        }

        // Collect unit sort order from the old table layouts before they are dropped
        ArrayList<HashMap<String, String>> listSortAfterFix =
                new ArrayList<>();
        // Every row of this layout is taken, with nomer carried over as the npp position.
        TableSchema tableSchemaSortHistory =
                new TableSchema("sort",
                        new TableSchema.Column[]{
                                new TableSchema.Column("edenica", "integer"),
                                new TableSchema.Column("nomer", "integer"),
                        });

        if (tableSchemaSortHistory.matches(database)) {
            Cursor cursorSortHistory = database.query("sort", null,
                    null, null, null, null, null);

            if (cursorSortHistory.moveToFirst()) {
                for (int i = 0; i < cursorSortHistory.getCount(); i++) {
                    HashMap<String, String> tempListMap = new HashMap<>();
                    tempListMap.put("unitId", String.valueOf(cursorSortHistory
                            .getInt(cursorSortHistory.getColumnIndex("edenica"))));
                    tempListMap.put("npp", String.valueOf(cursorSortHistory
                            .getInt(cursorSortHistory.getColumnIndex("nomer"))));
                    listSortAfterFix.add(tempListMap);
                    cursorSortHistory.moveToNext();
                }
            }
            cursorSortHistory.close();
            database.execSQL("DROP TABLE sort");
        }

        TableSchema tableSchemaSortFive =
                new TableSchema("sort",
                        new TableSchema.Column[]{
                                new TableSchema.Column("unikid", "int"),
                                new TableSchema.Column("ismyelement", "text"),
                                new TableSchema.Column("npp", "int"),
                        });

        // Only rows whose ismyelement column holds the text "false" are carried over, with their
        // npp position.
        if (tableSchemaSortFive.matches(database)) {
            Cursor cursorSortHistory = database.query("sort", null,
                    "ismyelement = ?", new String[] {"false"}, null, null, null);

            if (cursorSortHistory.moveToFirst()) {
                for (int i = 0; i < cursorSortHistory.getCount(); i++) {
                    HashMap<String, String> tempListMap = new HashMap<>();
                    tempListMap.put("unitId", String.valueOf(cursorSortHistory
                            .getInt(cursorSortHistory.getColumnIndex("unikid"))));
                    tempListMap.put("npp", String.valueOf(cursorSortHistory
                            .getInt(cursorSortHistory.getColumnIndex("npp"))));
                    listSortAfterFix.add(tempListMap);
                    cursorSortHistory.moveToNext();
                }
            }
            cursorSortHistory.close();
            database.execSQL("DROP TABLE sort");
        }

        Log.d("testLordezaDB", "DbSetting.checkTable");
        Log.d("checkTable", "checkTable");

        // The current tables are ensured only after the legacy ones have been read and dropped, so
        // the new visible and sort layouts can take those names.
        new TableSchema("lastopen",
                new TableSchema.Column[]{
                        new TableSchema.Column("konverter", "integer"),
                        new TableSchema.Column("dateadd", "integer"),
                }).ensureTable(database);

        new TableSchema("visible",
                new TableSchema.Column[]{
                        new TableSchema.Column("category_id", "integer"),
                        new TableSchema.Column("unit_id", "integer"),
                        new TableSchema.Column("visible", "integer"),
                }).ensureTable(database);

        new TableSchema("sort",
                new TableSchema.Column[]{
                        new TableSchema.Column("category_id", "integer"),
                        new TableSchema.Column("unit_id", "integer"),
                        new TableSchema.Column("npp", "integer"),
                }).ensureTable(database);

        new TableSchema("sort_ingrid",
                new TableSchema.Column[]{
                        new TableSchema.Column("ingrid_id", "integer"),
                        new TableSchema.Column("views", "integer"),
                }).ensureTable(database);

        new TableSchema("sokrash",
                new TableSchema.Column[]{
                        new TableSchema.Column("edenica", "integer"),
                        new TableSchema.Column("abbr", "text"),
                }).ensureTable(database);

        new TableSchema("favorit",
                new TableSchema.Column[]{
                        new TableSchema.Column("konverter", "integer"),
                }).ensureTable(database);

        new TableSchema("simple",
                new TableSchema.Column[]{
                        new TableSchema.Column("category", "integer"),
                        new TableSchema.Column("unit1", "integer"),
                        new TableSchema.Column("unit2", "integer"),
                        new TableSchema.Column("answer1", "text"),
                        new TableSchema.Column("answer2", "text"),
                        new TableSchema.Column("dateadd", "integer"),
                }).ensureTable(database);

        // The default rows below use the same values as the field initializers, so loadSettings
        // yields the same settings whether a key is missing or still holds its inserted default.
        TableSchema settingSchema = new TableSchema("setting",
                new TableSchema.Column[]{
                        new TableSchema.Column("options", "text"),
                        new TableSchema.Column("value", "text"),
                });
        // Default rows for a freshly created settings table
        settingSchema.extraSql = new String[]{
                        "INSERT INTO setting (options, value) VALUES('round','4');",
                        "INSERT INTO setting (options, value) VALUES('theme','0');",
                        "INSERT INTO setting (options, value) VALUES('inopen','0');",
                        "INSERT INTO setting (options, value) VALUES('lang','" + context.getText(R.string.lang) + "');",
                        "INSERT INTO setting (options, value) VALUES('sokrashen','1');",
                        "INSERT INTO setting (options, value) VALUES('mode_line','1');",
                        "INSERT INTO setting (options, value) VALUES('orient_ver','2');",
                        "INSERT INTO setting (options, value) VALUES('orient_hor','3');",
                        "INSERT INTO setting (options, value) VALUES('showimg','1');",
                };
        settingSchema.ensureTable(database);

        // Move the collected data into the new tables, resolving each unit's category
        if ((listSortAfterFix.size() > 0) || (listVisibleAfterFix.size() > 0)) {
            // The unit catalog is fetched only when there is legacy data to move, since it serves
            // solely to find each unit's category.
            UnitCatalog.Unit[] extractedData = UnitCatalog.getUnits(null);

            if (listSortAfterFix.size() > 0) {
                // Sort rows and visible rows are committed in separate transactions, so one group
                // can be kept even if the other is rolled back.
                database.beginTransaction();
                try {
                    for (HashMap<String, String> iter : listSortAfterFix) {
                        try {
                            // A row whose npp entry is absent makes parseInt throw, and the inner
                            // catch then skips just that row.
                            int unitId = Integer.parseInt(iter.get("unitId"));
                            int nomerNPP = Integer.parseInt(iter.get("npp"));
                            int category_id = UnitCatalog.Unit.findGroup(unitId, extractedData);

                            // Rows whose unit gets -1 from findGroup are left out rather than
                            // stored with that category.
                            if (category_id != -1) {
                                ContentValues cv = new ContentValues();
                                cv.put("category_id", category_id);
                                cv.put("unit_id", unitId);
                                cv.put("npp", nomerNPP);
                                database.insert("sort", null, cv);
                            }
                        } catch (Exception mException) {
                            System.out.println("ok");
                        }
                    }
                    // Reached once the loop ends, since per-row failures are caught inside it.
                    // endTransaction in the finally block then commits, or rolls back if an
                    // exception escaped the loop first.
                    database.setTransactionSuccessful();
                } catch (Exception mException) {
                } finally {
                    database.endTransaction();
                }
            }

            if (listVisibleAfterFix.size() > 0) {
                database.beginTransaction();
                try {
                    for (HashMap<String, String> iter : listVisibleAfterFix) {
                        try {
                            int unitId = Integer.parseInt(iter.get("unitId"));
                            int category_id = UnitCatalog.Unit.findGroup(unitId, extractedData);
                            if (category_id != -1) {
                                ContentValues cv = new ContentValues();
                                cv.put("category_id", category_id);
                                cv.put("unit_id", unitId);
                                // Only hidden units were collected, so every migrated visible row
                                // is written with 0.
                                cv.put("visible", 0);
                                database.insert("visible", null, cv);
                            }
                        } catch (Exception mException) {
                            System.out.println("ok");
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception mException) {
                } finally {
                    database.endTransaction();
                }
            }
            System.out.println("ok");
        }
    }

    /**
     * Sets orientation to orientHorizontal when the device is in landscape and to orientVertical
     * otherwise, giving 3 or 2 with the default settings.
     */
    public final void updateOrientation() {
        // The orientation is only picked from the settings in line mode 2
        if (lineMode != 2) {
            return;
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = orientHorizontal;
        } else {
            orientation = orientVertical;
        }
    }
}
