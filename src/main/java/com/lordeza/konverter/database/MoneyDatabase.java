/*
 * Currency database helper kept as a single process-wide instance, stored under the name dbMoney
 * at schema version 2. Its createTables describes the banks, currency and charcodes tables and
 * passes each description to TableSchema.ensureTable. The base class runs createTables both when
 * the database is created and when it is upgraded.
 */
package com.lordeza.konverter.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordeza.konverter.model.TableSchema;

/**
 * Класс для взаимодействия с базой валют
 */

public final class MoneyDatabase extends BaseDbHelper {

    /**
     * The single instance keeps the Context from the first getInstance call for the rest of the
     * process, and later calls ignore their argument.
     */
    @SuppressLint("StaticFieldLeak")
    private static MoneyDatabase instance = null;

    private MoneyDatabase(Context appContext)
    {
        super(appContext, "dbMoney", 2);
    }

    /**
     * Synchronized so that concurrent first calls can't create two helpers.
     */
    public synchronized static MoneyDatabase getInstance(Context applicationContext)
    {
        if (instance == null)
        {
            instance = new MoneyDatabase(applicationContext);
        }
        return instance;
    }

    @Override
    protected final void createTables(SQLiteDatabase db)
    {
        Log.d("checkTable", "checkTable");

        (new TableSchema("banks", new TableSchema.Column[] {
            new TableSchema.Column("tag", "text"),
            new TableSchema.Column("title", "text"),
            new TableSchema.Column("charcode", "text"),
            new TableSchema.Column("date_update", "text"),
            new TableSchema.Column("priority", "integer"),
        })).ensureTable(db);

        (new TableSchema("currency", new TableSchema.Column[] {
                new TableSchema.Column("bank_id", "integer"),
                new TableSchema.Column("charcode", "text"),
                new TableSchema.Column("value", "real"),
                new TableSchema.Column("nominal", "real")
        })).ensureTable(db);

        (new TableSchema("charcodes", new TableSchema.Column[] {
                new TableSchema.Column("charcode", "text")
        })).ensureTable(db);
    }
}
