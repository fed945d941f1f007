/*
 * Saves user abbreviations for units in the background: for each unit it looks up the "sokrash"
 * row whose "edenica" equals the unit id, then updates, deletes or inserts that row. The
 * listener's onStart runs on the main thread before the work and onFinish after it, whatever was
 * written.
 */
package com.lordeza.konverter.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.UnitItem;

import java.lang.ref.WeakReference;

public final class AbbreviationSaveTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Held weakly so a pending task does not keep the context alive; if it has been collected by
     * the time the background work runs, nothing is written but onFinish is still called.
     */
    private WeakReference<Context> contextRef;
    private UnitItem[] units;
    private AbbreviationListener listener;

    public AbbreviationSaveTask(Context context, UnitItem[] units, AbbreviationListener listener)
    {
        this.contextRef = new WeakReference<>(context);
        this.units = units;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        Context context = contextRef.get();
        if(context != null)
        {
            SettingsDb setBase = SettingsDb.getInstance(context);
            // Opened once around the whole loop, while each unit below opens and closes its own
            // handle under a different tag.
            setBase.openDatabase("doInBackground");

            for (UnitItem unit : units)
            {
                int id = unit.unitId;
                String abbr = unit.abbreviation;

                SQLiteDatabase db = setBase.openDatabase("setAbbr");

                // Trimming makes an abbreviation of only spaces count as empty, so "  " on an
                // existing row deletes that row.
                if(abbr != null)
                    abbr = abbr.trim();

                Cursor c = db.query("sokrash", null, "edenica = ?", new String[] { String.valueOf(id) }, null, null, null);
                // An existing row is either removed or rewritten; a missing row is inserted with
                // whatever abbreviation the unit carries.
                if(c.moveToFirst())
                {
                    if(abbr == null || abbr.length() == 0)
                    {
                        db.delete("sokrash", "edenica = ?", new String[]{ String.valueOf(id) });
                    }
                    else
                    {
                        ContentValues cv = new ContentValues();
                        cv.put("abbr", abbr);
                        db.update("sokrash", cv, "edenica = ?", new String[]{ String.valueOf(id) });
                    }
                }
                else
                {
                    ContentValues row = new ContentValues();
                    row.put("edenica", id);
                    row.put("abbr", abbr);

                    db.insert("sokrash", null, row);
                }

                c.close();
                setBase.closeDatabase("setAbbr");
            }

            setBase.closeDatabase("doInBackground");
        }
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

    public interface AbbreviationListener
    {
        void onStart();
        void onFinish();
    }
}
