/*
 * Initializes the data of each given category on a background thread while one database connection
 * is held open. onStart runs before the work. Then each category's initData is called between
 * openDB and closeDB, which share the same tag. Finally, onFinish receives the same array that was
 * passed in.
 */
package com.lordeza.konverter.asyntasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Category;

@SuppressWarnings("ALL")
public class AsyncTaskLoadCategoryUnits extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private Category[] categories;
    private OnTaskLoadListener listener;

    public AsyncTaskLoadCategoryUnits(Context context, Category[] categories, OnTaskLoadListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) this.listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        DbSetting db = DbSetting.getInstance(context);
        db.openDB("AsyncTaskLoadCategoryUnits");
        // Categories are updated in place, so onFinish gets the same array and objects that the
        // constructor received.
        for (Category category : categories) {
            category.initData(context);
        }
        db.closeDB("AsyncTaskLoadCategoryUnits");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (this.listener != null) this.listener.onFinish(categories);
    }

    public interface OnTaskLoadListener {
        void onStart();

        void onFinish(Category[] categories);
    }
}
