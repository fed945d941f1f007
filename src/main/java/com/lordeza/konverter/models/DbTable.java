/*
 * Describes one SQLite table as a name and an ordered set of column definitions, and brings a
 * database in line with it. The constructors build the column array, optionally putting an
 * autoincrement id column first. issetTable only checks the table. process checks it too, then
 * drops and recreates the table when it is absent or a declared column is missing or has another
 * type. After a create it runs defQueries in order and then calls the listener.
 */
package com.lordeza.konverter.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

public class DbTable {

    /**
     * Column definition whose type is compared with the stored SQLite type ignoring case; params,
     * when not null, is appended after the type in the create statement.
     */
    public static class DbColumn {
        public String name;
        public String type;
        public String params;

        public DbColumn(String name, String type) {
            this(name, type, null);
        }

        public DbColumn(String name, String type, String  params) {
            this.name = name;
            this.type = type;
            this.params = params;
        }
    }

    public String name;
    public DbColumn[] columns;
    /**
     * Run in array order only right after a create; null means none.
     */
    public String[] defQueries;

    public interface OnDbTableListener {
        void onCreate();
    }

    public OnDbTableListener listener;

    public DbTable(String name, boolean addIdColumn, DbColumn[] columns, OnDbTableListener listener) {
        this(name, addIdColumn, columns);
        this.listener = listener;
    }

    public DbTable(String name, boolean addIdColumn, DbColumn[] columns) {
        this.name = name;

        // With three given columns the array gets four slots: id at index 0 and the given ones
        // copied to indexes 1 to 3. Without the flag the caller's array is kept as is.
        if (addIdColumn) {
            this.columns = new DbColumn[columns.length + 1];
            this.columns[0] = new DbColumn("id", "integer", "primary key autoincrement");
            System.arraycopy(columns, 0, this.columns, 1, columns.length);
        }
        else this.columns = columns;
    }


    public boolean issetTable(SQLiteDatabase db) {
        Cursor cursor = db.query("sqlite_master", null, "name LIKE ?",
                new String[] { name }, null, null, null);

        if ( cursor.moveToFirst() ) {
            HashMap<String, String> columns = new HashMap<>();
            Cursor cursorCol = db.rawQuery("PRAGMA table_info(" + name + ")", null);
            if ( cursorCol.moveToFirst() ) {
                do {
                    columns.put(
                            cursorCol.getString( cursorCol.getColumnIndex("name") ),
                            cursorCol.getString( cursorCol.getColumnIndex("type") ) );
                } while ( cursorCol.moveToNext() );
            }
            cursorCol.close();

            for (DbColumn col: this.columns) {
                String type = columns.get(col.name);
                if (type == null) return false;
                else
                if (!type.toLowerCase().equals( col.type.toLowerCase() )) return false;
            }
        }
        else return false;
        cursor.close();

        return true;
    }


    public void process(SQLiteDatabase db) {
        // Определим, что нужно, а что нет
        boolean needCreate = false;
        boolean needDelete = false;

        Cursor cursor = db.query("sqlite_master", null, "name LIKE ?",
                new String[] { name }, null, null, null);

        if ( cursor.moveToFirst() ) {
            HashMap<String, String> columns = new HashMap<>();
            Cursor cursorCol = db.rawQuery("PRAGMA table_info(" + this.name + ")", null);
            if ( cursorCol.moveToFirst() ) {
                do {
                    columns.put(
                            cursorCol.getString( cursorCol.getColumnIndex("name") ),
                            cursorCol.getString( cursorCol.getColumnIndex("type") ) );
                } while ( cursorCol.moveToNext() );
            }
            cursorCol.close();

            // Stops at the first declared column that is missing, or whose type differs (say
            // integer declared but text stored), and marks the table for deletion.
            for (DbColumn col: this.columns) {
                String type = columns.get(col.name);
                if (type == null) {
                    Log.d("checkTable", "Столбца в таблице нет (Таблица: " + name + ", Столбец: " + col.name + ")");
                    needDelete = true;
                    break ;
                }
                else
                if ( !type.toLowerCase().equals( col.type.toLowerCase() ) ) {
                    Log.d("checkTable", "Не совпал тип (Таблица: " + name + ", Столбец: " + col.name + ", Тип: " + type + ")");
                    needDelete = true;
                    break ;
                }
            }
        }
        else {
            Log.d("checkTable", "Таблицы нет (Таблица: " + name + ")");
            needCreate = true;
        }
        cursor.close();

        // Dropping discards all rows, so any schema mismatch costs the stored data; needCreate
        // makes the rebuild follow.
        if (needDelete) {
            Log.d("checkTable", "Удаляем " + name);
            db.execSQL("DROP TABLE " + name);
            needCreate = true;
        }

        if (needCreate || needDelete) {
            Log.d("checkTable", "Создаем " + name);

            StringBuilder query = new StringBuilder();
            query.append("create table " + name + " (");
            // Here columns is the field, since the map of that name lives only inside the branch
            // above; columns id integer primary key autoincrement and title text yield create
            // table name (id integer primary key autoincrement, title text);
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    query.append(", ");
                }
                query.append(columns[i].name + " " + columns[i].type);
                if (columns[i].params != null) query.append(" " + columns[i].params);
            }
            query.append(");");
            db.execSQL(query.toString());

            if (defQueries != null) {
                for (String defQuery: defQueries) {
                    db.execSQL(defQuery);
                }
            }
            if (listener != null) listener.onCreate();
        }


    }


}
