/*
 * Base SQLite helper that shares one writable database handle among callers by reference counting.
 * openDatabase hands out the open handle and counts its users, and closeDatabase closes it only
 * when the last user leaves. Both creation and version upgrade delegate to the subclass's
 * createTables.
 */
package com.lordeza.konverter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Содержит необходимые ф-ии для базы данных проекта
 */

public abstract class BaseDbHelper extends SQLiteOpenHelper {

    protected BaseDbHelper(Context appContext, String dbName, int dbVersion)
    {
        super(appContext, dbName, null, dbVersion);

        context = appContext;
    }

    /**
     * Number of unmatched openDatabase calls; each open must be paired with exactly one close. For
     * example, open, open, close leaves 1 and the handle stays open, and the next close reaches 0
     * and closes it.
     */
    private int openCount = 0;

    /**
     * Подключение к базе
     * @return - готовая база
     */
    public final synchronized SQLiteDatabase openDatabase(String owner)
    {
        if (database != null && database.isOpen())
        {
            openCount ++;
        }
        else
        {
            Log.d("dbBase", "База открылась (" + owner + ")");
            database = getWritableDatabase();
            openCount = 1;
        }
        return database;
    }

    protected abstract void createTables(SQLiteDatabase db);

    /**
     * Отключение от базы
     */
    public final synchronized void closeDatabase(String owner)
    {
        openCount--;
        if (database != null && database.isOpen() && openCount==0)
        {
            Log.d("dbBase", "База закрылась (" + owner + ")");
            database.close();
            database = null;
        }
    }

    protected Context context;
    protected SQLiteDatabase database;

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        createTables(db);
    }
}
