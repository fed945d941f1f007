/*
 * Loads the units to show for a category in the background and hands them to the listener on the
 * UI thread. A category id of 0 gathers units from several categories, and any other id loads that
 * single category.
 */
package com.lordeza.konverter.asyntasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lordeza.konverter.models.Category;
import com.lordeza.konverter.models.Unit;

public class AsyncTaskLoadUnits extends AsyncTask<Void, Void, Unit[]> {

    private OnTaskLoadListener listener;

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private int categoryId;

    public AsyncTaskLoadUnits(Context context, int categoryId, OnTaskLoadListener listener) {
        super();
        this.context = context;
        this.categoryId = categoryId;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(null != listener) listener.onStart();
    }

    @Override
    protected Unit[] doInBackground(Void... voids) {
        // For id 0, the categories returned by Category.getAll with the filter {1} are collected,
        // and all their ids are passed together to Unit.getAll.
        if(0 == categoryId){
            Category[] cats = Category.getAll(context, new int[]{1}, null);

            int[] ids = new int[cats.length];
            int i = 0;
            for (Category cat : cats) ids[i++] = cat.id;

            return  Unit.getAll(context, ids, null, true);

        } else {
            return Unit.getAll(context, categoryId);
        }
    }

    @Override
    protected void onPostExecute(Unit[] data) {
        super.onPostExecute(data);
        // data is passed to onFinish exactly as Unit.getAll returned it.
        if(null != listener) listener.onFinish(data);
    }

    public interface OnTaskLoadListener{
        void onStart();
        void onFinish(Unit[] data);
    }
}
