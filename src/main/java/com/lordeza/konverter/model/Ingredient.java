/*
 * Holds one ingredient's conversion data and a view count kept in the sort_ingrid table of
 * SettingsDb. addView adds one to the stored count for this id. loadSort reads all the counts into
 * an array of ingredients and sorts it, most chosen first, with IngredientComparator. Each
 * database use opens and closes the database under its own tag ("saveSort" or "loadSort").
 */
package com.lordeza.konverter.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordeza.konverter.database.SettingsDb;

import java.util.Arrays;
import java.util.HashMap;

/**
 * An ingredient with its density in grams per millilitre, calories and a name resource. views
 * counts how often it was chosen and drives the sort order.
 */
public class Ingredient {
    public int id;
    /**
     * The constructor's grInMl, in grams per millilitre.
     */
    public double factor;
    public double calories;
    public int nameRes;

    /**
     * 0 until loadSort copies a stored count into it. addView changes only the table, not this
     * field.
     */
    public int views = 0;

    public Ingredient(int id, int nameRes, double grInMl, double calories) {
        this.id = id;
        this.nameRes = nameRes;
        this.factor = grInMl;
        this.calories = calories;
    }


    /**
     * Отсортировать массив
     */
    public static void sorted(Ingredient[] arr) {
        if (arr == null) return ;
        if (arr.length > 0) {
            // Arrays.sort on objects is stable, so ingredients with equal counts keep their order
            // in arr.
            Arrays.sort(arr, new IngredientComparator());
        }
    }

    /**
     * Добавить просмотр
     */
    public void addView(Context context) {
        SettingsDb dbSetting = SettingsDb.getInstance(context);
        SQLiteDatabase db = dbSetting.openDatabase("saveSort");
        Cursor cursor = db.query("sort_ingrid",
                null, "ingrid_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        // Read then write outside a transaction, so two concurrent calls can lose one increment.
        if (cursor.moveToFirst()) {
            int views = cursor.getInt( cursor.getColumnIndex("views") );
            ContentValues values = new ContentValues();
            // Example: a stored count of 4 becomes 5.
            values.put("views", views + 1);
            db.update("sort_ingrid", values, "ingrid_id = ?", new String[] { String.valueOf(id) });
        }
        else {
            // There is no row yet for this id, so the first view is stored as 1.
            ContentValues values = new ContentValues();
            values.put("ingrid_id", id);
            values.put("views", 1);
            db.insert("sort_ingrid", null, values);
        }
        cursor.close();
        // Closed with the same tag it was opened with.
        dbSetting.closeDatabase("saveSort");
    }

    /**
     * Установить сортировку (б/д)
     */
    public static void loadSort(Context context, Ingredient[] arr) {
        // Maps id to views, so each ingredient needs one lookup.
        HashMap<Integer, Integer> map = new HashMap<>();
        SettingsDb dbSetting = SettingsDb.getInstance(context);
        SQLiteDatabase db = dbSetting.openDatabase("loadSort");
        Cursor cursor = db.query("sort_ingrid",
                new String[] { "ingrid_id", "views" }, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                int id = cursor.getInt( cursor.getColumnIndex("ingrid_id") );
                int views = cursor.getInt( cursor.getColumnIndex("views") );
                map.put(id, views);
                cursor.moveToNext();
            }
        }
        cursor.close();
        dbSetting.closeDatabase("loadSort");

        // A null arr throws here, even though sorted itself accepts null.
        for (Ingredient i: arr) {
            Integer v = map.get(i.id);
            // Ingredients without a stored row keep their current views. Example: counts {3: 5, 7:
            // 2} and ids 1, 3, 7 give views 0, 5 and 2, and the sort orders them 3, 7, 1.
            if (v != null) i.views = v;
        }

        sorted(arr);
    }

}
