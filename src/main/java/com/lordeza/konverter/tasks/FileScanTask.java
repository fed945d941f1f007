/*
 * Walks the whole external storage tree in the background, looking for files whose names end in
 * ".conv". Each match is read as a JSON array and turned into a UnitInfo that is handed to the
 * listener's onEntry on the main thread as soon as it is found, between onStart and onFinish.
 */
package com.lordeza.konverter.tasks;

import android.os.AsyncTask;
import android.os.Environment;

import com.lordeza.konverter.model.UnitInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileScanTask extends AsyncTask<Void, UnitInfo, Void>
{
    private ScanListener listener;

    public FileScanTask(ScanListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        return scanStorage();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if(listener != null)
        {
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(UnitInfo... values)
    {
        super.onProgressUpdate(values);

        // publishProgress below sends one UnitInfo per call, so only the first value is used.
        if(listener != null)
            listener.onEntry(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        if(listener != null)
            listener.onFinish();
    }

    private Void scanStorage()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        scanDirectory(path);
        return null;
    }

    /**
     * Recurses depth-first into every subdirectory; a directory that cannot be listed returns null
     * and is skipped, and an empty one adds nothing.
     */
    private void scanDirectory(String path)
    {
        File folder = new File(path);
        File[] entries = folder.listFiles();

        if(entries != null && entries.length > 0)
        {
            for (File entry : entries)
            {
                if(entry.isDirectory())
                {
                    scanDirectory(entry.getAbsolutePath());
                }
                else if(entry.getName().endsWith(".conv"))
                {
                    UnitInfo info = new UnitInfo();
                    // The file name goes into symbol and the parent directory path into title;
                    // type and description keep 0 and "" if the file cannot be read or parsed.
                    info.symbol = entry.getName();
                    info.title = entry.getParent();
                    info.type = 0;
                    info.description = "";

                    StringBuilder sb = new StringBuilder();

                    try(BufferedReader br = new BufferedReader(new FileReader(entry.getAbsoluteFile())))
                    {
                        String line;
                        while ((line = br.readLine()) != null)
                        {
                            // Lines are joined without newlines; JSON does not need them between
                            // tokens.
                            sb.append(line);
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if(sb.length() > 0) // not empty
                    {
                        try
                        {
                            JSONArray jArr = new JSONArray(sb.toString());
                            StringBuilder descBuilder = new StringBuilder();
                            // Builds a comma-separated list of each element's "name"; an element
                            // that is not an object or has no name is skipped here but still
                            // counted in type. For example [{"name":"Meter"},5,{"name":"Foot"}]
                            // gives type 3 and description "Meter, Foot".
                            for (int i = 0; i < jArr.length(); i++)
                            {
                                try
                                {
                                    JSONObject jObj = jArr.getJSONObject(i);
                                    if(descBuilder.length() > 0)
                                        descBuilder.append(", ");
                                    descBuilder.append(jObj.getString("name"));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            info.type = jArr.length();
                            info.description = descBuilder.toString();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Published even when reading or parsing failed, so every ".conv" file found
                    // shows up exactly once.
                    publishProgress(info);
                }
            }
        }
    }

    public interface ScanListener
    {
        void onStart();
        void onEntry(UnitInfo entry);
        void onFinish();
    }
}
