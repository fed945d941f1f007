/*
 * Runs UnitItem.saveSort for the given units on a background thread, bracketed by the listener's
 * onStart and onFinish on the main thread. What gets written is decided inside saveSort; this task
 * only passes the array through.
 */
package com.lordeza.konverter.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lordeza.konverter.model.UnitItem;

public final class UnitDeleteTask extends AsyncTask<Void, Void, Void>
{
    /**
     * The context is held strongly until the task object itself is released.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private UnitItem[] units;
    private DeleteListener listener;

    public UnitDeleteTask(Context context, UnitItem[] units, DeleteListener listener)
    {
        this.context = context;
        this.units = units;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        UnitItem.saveSort(context, units);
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

    public interface DeleteListener
    {
        void onStart();
        void onFinish();
    }
}
