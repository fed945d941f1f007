/*
 * Runs UnitItem.saveVisibility for the given units on a background thread, telling the listener
 * onStart before and onFinish after on the main thread. The task adds no checks of its own, so
 * what is stored depends on the units' state when the work starts.
 */
package com.lordeza.konverter.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lordeza.konverter.model.UnitItem;

public final class UnitSaveTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Strong reference kept for the task's lifetime; the annotation only silences lint.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private UnitItem[] units;
    private UnitSaveListener listener;

    public UnitSaveTask(Context context, UnitItem[] units, UnitSaveListener listener)
    {
        this.context = context;
        this.units = units;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        UnitItem.saveVisibility(context, units);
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

    public interface UnitSaveListener
    {
        void onStart();
        void onFinish();
    }
}
