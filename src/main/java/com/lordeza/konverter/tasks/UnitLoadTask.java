/*
 * Loads units in the background and hands them to the listener's onResult on the main thread,
 * after onStart. A categoryId of 0 takes a different path from any other id.
 */
package com.lordeza.konverter.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

public final class UnitLoadTask extends AsyncTask<Void, Void, UnitItem[]>
{
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private int categoryId;
    private LoadListener listener;

    public UnitLoadTask(Context context, int categoryId, LoadListener listener)
    {
        this.context = context;
        this.categoryId = categoryId;
        this.listener = listener;
    }

    @Override
    protected UnitItem[] doInBackground(Void... voids)
    {
        // For 0, the ids of the categories returned by loadByIds for id 1 are collected into an
        // array and units for all of them are loaded with details; otherwise only the units of
        // categoryId are loaded.
        if(categoryId == 0)
        {
            ConverterItem[] categories = ConverterItem.loadByIds(context, new int[]{1});

            int[] ids = new int[categories.length];
            int i = 0;
            for (ConverterItem item : categories)
            {
                ids[i++] = item.id;
            }

            return UnitItem.loadUnitsWithDetails(context, ids, true);
        }
        else
        {
            return UnitItem.loadUnits(context, categoryId);
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if(listener != null)
            listener.onStart();
    }

    @Override
    protected void onPostExecute(UnitItem[] units)
    {
        super.onPostExecute(units);

        // Receives the array exactly as doInBackground returned it.
        if(listener != null)
            listener.onResult(units);
    }

    public interface LoadListener
    {
        void onStart();
        void onResult(UnitItem[] units);
    }
}
