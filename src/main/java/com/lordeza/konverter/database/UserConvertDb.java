/*
 * Singleton SQLite helper for user-defined conversions. Its createTables ensures a myelements
 * table with a name column and a myedenica table with idelements, name, linkID, formula and
 * formulaBack columns.
 */
package com.lordeza.konverter.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordeza.konverter.model.TableSchema;

public final class UserConvertDb extends BaseDbHelper {
    @SuppressLint("StaticFieldLeak")
    private static UserConvertDb instance;

    private UserConvertDb(Context context) {
        super(context, "dbUserConvert", 6);
    }

    /**
     * The context is used only on the first call; every later call returns the same instance.
     */
    public static synchronized UserConvertDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserConvertDb(context);
        }
        return instance;
    }

    @Override
    protected final void createTables(SQLiteDatabase database) {
        Log.d("checkTable", "checkTable");

        new TableSchema("myelements",
                new TableSchema.Column[]{new TableSchema.Column("name", "text")}).ensureTable(database);

        new TableSchema("myedenica",
                new TableSchema.Column[] {
                    new TableSchema.Column("idelements", "integer"),
                    new TableSchema.Column("name", "text"),
                    new TableSchema.Column("linkID", "integer"),
                    new TableSchema.Column("formula", "text"),
                    new TableSchema.Column("formulaBack", "text"),
        }).ensureTable(database);
    }
}
