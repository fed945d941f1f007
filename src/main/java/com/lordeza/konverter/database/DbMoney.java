/*
 * Keeps the money database as a process-wide singleton and, at creation or upgrade, declares three
 * tables through DbTable: banks, currency rows carrying a bank_id, and char codes. Which changes
 * DbTable.process makes to each table is decided inside that class.
 */
package com.lordeza.konverter.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordeza.konverter.models.DbTable;

public class DbMoney extends DbBase {

    @SuppressLint("StaticFieldLeak")
    private static DbMoney ourInstance = null;

    /**
     * Synchronized lazy creation; the first caller's context is kept for the life of the process
     * and later calls ignore their argument.
     */
    public static synchronized DbMoney getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new DbMoney(context);
        }
        return ourInstance;
    }

    public DbMoney(Context context) {
        // Database version 2: raising it makes the helper call onUpgrade, which reruns checkTable
        // on the existing file.
        super(context, "dbMoney", null, 2);
    }

    @Override
    protected void checkTable(SQLiteDatabase db) {
        Log.d("checkTable", "checkTable");

        //Банки
        new DbTable("banks", true, new DbTable.DbColumn[] {
                new DbTable.DbColumn("tag", "text"),
                new DbTable.DbColumn("title", "text"),
                new DbTable.DbColumn("charcode", "text"),
                new DbTable.DbColumn("date_update", "text"),
                new DbTable.DbColumn("priority", "integer")
        }).process(db);
        //Валюты
        new DbTable("currency", true, new DbTable.DbColumn[] {
                new DbTable.DbColumn("bank_id", "integer"),
                new DbTable.DbColumn("charcode", "text"),
                new DbTable.DbColumn("value", "real"),
                new DbTable.DbColumn("nominal", "real")
        }).process(db);
        //Чаркоды
        new DbTable("charcodes", true, new DbTable.DbColumn[] {
                new DbTable.DbColumn("charcode", "text")
        }).process(db);
    }
}
