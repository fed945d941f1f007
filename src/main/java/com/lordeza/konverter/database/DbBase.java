/*
 * Base for SQLite helpers that share one open database among nested callers through a counter.
 * openDB opens on first use and counts each further call, while closeDB decrements and closes only
 * when the count returns to zero, so each openDB is meant to be matched by one closeDB. Creation
 * and upgrade both run the subclass's checkTable.
 */
package com.lordeza.konverter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class DbBase extends SQLiteOpenHelper {
    protected DbBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        cnt = context;
    }

    //Контрекс вызываемого окна (используется в дочернем классе)
    protected Context cnt;
    //База (используется в дочернем классе)
    protected SQLiteDatabase db;
    //Переключатель открытия
    private int open = 0;

    @Override
    public void onCreate(SQLiteDatabase db) {
        checkTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        checkTable(db);
    }

    //Проверяет таблицы и создаёт при необходимости
    protected abstract void checkTable(SQLiteDatabase db);

    //Открывает базу
    public synchronized SQLiteDatabase openDB(String where) {
        // Reuses the open handle, so nested callers share one database; a reopen resets the count
        // to 1.
        if (db != null && db.isOpen()) {
            open++;
        } else {
            Log.d("dbBase", "База открылась (" + where + ")");
            db = getWritableDatabase();
            open = 1;
        }
        return db;
    }

    //Закрывает базу
    public synchronized void closeDB(String where) {
        open--;
        // The database closes only once the last outstanding openDB is balanced, and db is cleared
        // so the next openDB reopens.
        if (db != null && db.isOpen() && open == 0) {
            Log.d("dbBase", "База закрылась (" + where + ")");
            db.close();
            db = null;
        }
    }
}
