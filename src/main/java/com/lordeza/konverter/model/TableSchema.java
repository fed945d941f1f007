/*
 * Describes the expected columns of one SQLite table and checks a live database against it. The
 * constructor always puts an integer autoincrement primary key named id in front of the given
 * columns. matches only reports whether the table exists with every expected column present and of
 * the same type, ignoring case. ensureTable runs the same check and, on any mismatch, drops and
 * recreates the table from the column list and then runs extraSql. Columns that exist in the table
 * but not in the schema never cause a mismatch.
 */
package com.lordeza.konverter.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

/**
 * Для проверки и синхронизации структуры таблиц в БД.
 */
public final class TableSchema {
    /**
     * Описание столбца.
     */
    public static final class Column {
        public String name;
        public String type;
        /**
         * Optional text placed after the type in create table, such as a default or not null
         * clause; null adds nothing.
         */
        public String constraints;

        public Column(String name, String type) {
            this(name, type, null);
        }

        public Column(String name, String type, String constraints) {
            this.name = name;
            this.type = type;
            this.constraints = constraints;
        }
    }

    public String tableName;
    public Column[] columns;
    /**
     * These statements run only right after ensureTable creates or recreates the table, not when
     * the existing table already matches.
     */
    public String[] extraSql;

    /**
     * @param name Название таблицы
     * @param columns Столбцы
     */
    public TableSchema(String name, Column[] columns) {
        this.tableName = name;
        this.columns = new Column[columns.length + 1];
        this.columns[0] = new Column("id", "integer", "primary key autoincrement");
        // The given columns shift one place right, so two given columns make an array of three
        // with id first; passing an id column again would list id twice.
        System.arraycopy(columns, 0, this.columns, 1, columns.length);
    }

    /**
     * Проверяет структуру таблицы.
     * @param db Подключение к БД.
     * @return Совпадает ли структура таблицы?
     */
    public boolean matches(SQLiteDatabase db) {
        // Таблица существует?
        Cursor tables = db.query("sqlite_master", null,
                "name LIKE ?", new String[] { tableName }, null, null, null);
        if (!tables.moveToFirst()) return false;

        // Читаем столбцы таблицы
        HashMap<String, String> tableColumns = new HashMap<>();
        Cursor columns = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (columns.moveToFirst()) {
            do {
                tableColumns.put(
                        columns.getString(columns.getColumnIndex("name")),
                        columns.getString(columns.getColumnIndex("type"))
                );
            } while (columns.moveToNext());
        }
        columns.close();

        // Проверка столбцов
        for (Column column : this.columns) {
            String type = tableColumns.get(column.name);
            if (type == null) return false;
            // Types compare case-insensitively, so a declared INTEGER matches the schema's
            // integer.
            if (!type.toLowerCase().equals(column.type.toLowerCase())) return false;
        }

        // Соответствует
        tables.close();
        return true;
    }

    /**
     * Проверяет структуру таблицы внимательно и
     * правит если нужно.
     * @param db Подключение к БД.
     */
    @SuppressWarnings("Convert2streamapi")
    public void ensureTable(SQLiteDatabase db) {
        boolean match = true;
        boolean create = false;

        // Таблица существует?
        final String TAG = "checkTable";
        // SQLite's LIKE is case-insensitive for ASCII and treats _ and % in the table name as
        // wildcards.
        Cursor tables = db.query("sqlite_master", null,
                "name LIKE ?", new String[] { tableName }, null, null, null);
        if (tables.moveToFirst()) {
            // Читаем столбцы таблицы
            HashMap<String, String> tableColumns = new HashMap<>();
            Cursor columns = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (columns.moveToFirst()) {
                do {
                    tableColumns.put(
                            columns.getString(columns.getColumnIndex("name")),
                            columns.getString(columns.getColumnIndex("type"))
                    );
                } while (columns.moveToNext());
            }
            columns.close();

            // Проверка столбцов
            for (Column column : this.columns) {
                String type = tableColumns.get(column.name);
                if (type == null) {
                    match = false;
                    Log.d(TAG, "Столбца в таблице нет (Таблица: " + tableName + ", Столбец: " + column.name + ")");
                    // Stops at the first missing or mistyped column, since one failure is enough
                    // to rebuild.
                    break;
                } else if (!type.toLowerCase().equals(column.type.toLowerCase())) {
                    match = false;
                    Log.d(TAG, "Не совпал тип (Таблица: " + tableName + ", Столбец: " + column.name + ", Тип: " + type + ")");
                    break;
                }
            }
        } else {
            // Таблицы нет
            create = true;
            Log.d(TAG, "Таблицы нет (Таблица: " + tableName + ")");
        }
        tables.close();

        // Данные в таблице не совпадают?
        if (!match){
            // Удаляем
            Log.d(TAG, "Удаляем " + tableName);
            // Reached only when the table existed and failed the check, because match is set false
            // only in that branch; dropping discards all rows.
            db.execSQL("DROP TABLE " + tableName);
        }

        // Нужно создать?
        if (create || !match){
            // Создаём
            Log.d(TAG, "Создаем " + tableName);
            StringBuilder sql = new StringBuilder();
            sql.append("create table ");
            sql.append(tableName);
            sql.append(" (");
            // Here columns is the schema array field, since the cursor of the same name is scoped
            // to the earlier block. A schema for table rates with Column("code", "text") yields
            // "create table rates (id integer primary key autoincrement, code text);".
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) sql.append(", ");
                sql.append(columns[i].name);
                sql.append(" ");
                sql.append(columns[i].type);
                if (columns[i].constraints != null) {
                    sql.append(" ");
                    sql.append(columns[i].constraints);
                }
            }
            sql.append(");");
            db.execSQL(sql.toString());

            // Дополнительные скрипты
            if (extraSql != null) {
                for (String sqlString : extraSql) db.execSQL(sqlString);
            }
        }
    }
}
