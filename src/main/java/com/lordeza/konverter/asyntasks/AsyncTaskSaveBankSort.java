/*
 * Saves the display order of money banks by writing each bank's priority into the banks table on a
 * background thread. The listener hears onStart before the writes and onFinish after them.
 */
package com.lordeza.konverter.asyntasks;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lordeza.konverter.database.DbMoney;
import com.lordeza.konverter.models.MoneyBank;

public class AsyncTaskSaveBankSort extends AsyncTask<Void, Void, Void> {

    private OnTaskSaveBankSortListener listener;

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private MoneyBank[] banks;

    public AsyncTaskSaveBankSort(Context context, MoneyBank[] banks, OnTaskSaveBankSortListener listener) {
        super();
        this.context = context;
        this.banks = banks;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(null != listener) listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        DbMoney dbMoney = DbMoney.getInstance(context);
        // The same tag is passed to openDB and closeDB, so the two calls pair up.
        SQLiteDatabase db = dbMoney.openDB("AsyncTaskSaveBankSort");

        for (MoneyBank bank : banks) {
            ContentValues cv = new ContentValues();
            cv.put("priority", bank.priority);

            // Runs one update per bank, keyed by id. A bank id that is not in the table changes no
            // rows and raises no error.
            db.update("banks", cv, "id = ?", new String[]{String.valueOf(bank.id)});
        }

        dbMoney.closeDB("AsyncTaskSaveBankSort");

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(null != listener) listener.onFinish();
    }

    public interface OnTaskSaveBankSortListener {
        void onStart();
        void onFinish();
    }
}
