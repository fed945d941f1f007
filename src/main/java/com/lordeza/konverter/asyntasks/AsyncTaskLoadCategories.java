/*
 * Loads one of four category lists off the main thread and reports it to a listener. onPreExecute
 * calls onStart before the work, doInBackground picks the Category query that matches the type
 * constant, and onPostExecute hands the resulting array to onFinish. A null listener gets no
 * callbacks.
 */
package com.lordeza.konverter.asyntasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lordeza.konverter.models.Category;

@SuppressWarnings("ALL")
public class AsyncTaskLoadCategories extends AsyncTask<Void, Void, Category[]> {

    /**
     * These are the accepted type values. doInBackground compares the type against them, so any
     * other int yields an empty result.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_FAVORITES = 2;
    public static final int TYPE_LAST = 3;
    public static final int TYPE_MY = 4;

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private int type;
    private OnTaskLoadListener listener;

    public AsyncTaskLoadCategories(Context context, int type, OnTaskLoadListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) this.listener.onStart();
    }

    @Override
    protected Category[] doInBackground(Void... params) {
        // The result stays an empty array when the type matches none of the four constants, so
        // onFinish receives length 0 rather than null.
        Category[] result = new Category[0];

        if (type == TYPE_ALL) {
            result = Category.getAll(context, null, null);
        } else if (type == TYPE_FAVORITES) {
            result = Category.getFavorites(context);
        } else if (type == TYPE_LAST) {
            result = Category.getLastOpens(context, 7);
        } else if (type == TYPE_MY) {
            result = Category.getAllMy(context);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Category[] result) {
        super.onPostExecute(result);
        if (this.listener != null) this.listener.onFinish(result);
    }

    public interface OnTaskLoadListener {
        void onStart();

        void onFinish(Category[] result);
    }
}
