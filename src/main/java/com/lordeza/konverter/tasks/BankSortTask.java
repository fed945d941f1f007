/*
 * Stores a new bank order in a background task: each Bank's decimals field is written as the
 * priority of the "banks" row whose id matches, one update per bank and with no transaction around
 * them. The listener hears onStart before the updates and onFinish after them.
 */
package com.lordeza.konverter.tasks;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lordeza.konverter.database.MoneyDatabase;
import com.lordeza.konverter.model.Bank;

public final class BankSortTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Kept as a strong reference for the task's lifetime; the annotation only silences the lint
     * warning about holding a context in a task.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private Bank[] banks;
    private SortListener listener;

    public BankSortTask(Context context, Bank[] banks, SortListener listener)
    {
        this.context = context;
        this.banks = banks;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        MoneyDatabase moDb = MoneyDatabase.getInstance(context);
        SQLiteDatabase db = moDb.openDatabase("AsyncTaskSaveBankSort");

        for (Bank bank : banks)
        {
            ContentValues cv = new ContentValues();
            cv.put("priority", bank.decimals);
            // A bank whose id has no row updates nothing and raises no error.
            db.update("banks", cv, "id = ?", new String[]{String.valueOf(bank.id)});
        }

        moDb.closeDatabase("AsyncTaskSaveBankSort");

        return null;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if(listener != null)
            listener.onStart();
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        if(listener != null)
            listener.onFinish();
    }

    public interface SortListener
    {
        void onStart();
        void onFinish();
    }
}
