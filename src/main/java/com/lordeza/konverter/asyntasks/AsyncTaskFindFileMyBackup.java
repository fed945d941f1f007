/*
 * Scans external storage recursively for backup files ending in ".conv" and reports each one to
 * the listener as soon as it is found. findFile walks directories depth-first and reads each
 * match. It parses the file as a JSON array of category objects to fill a count and a
 * comma-separated list of names. Every match is published even when it cannot be read or parsed,
 * with zero categories and an empty list in that case, and onFinish follows once the walk ends.
 */
package com.lordeza.konverter.asyntasks;

import android.os.AsyncTask;
import android.os.Environment;

import com.lordeza.konverter.models.BackupFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskFindFileMyBackup extends AsyncTask<Void, BackupFile, Void> {

    private OnEventListener listener;

    public AsyncTaskFindFileMyBackup(OnEventListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(null != listener) listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The walk starts at the root of external storage, so every folder there is visited, not
        // only the folder that backups are written to.
        findFile(Environment.getExternalStorageDirectory().getAbsolutePath());
        return null;
    }

    @Override
    protected void onProgressUpdate(BackupFile... backupFile) {
        super.onProgressUpdate(backupFile);
        // publishProgress hands over one file per call, so only the first element is read.
        if(null != listener) listener.onFind(backupFile[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(null != listener) listener.onFinish();
    }

    private void findFile(String dir) {
        File fDir = new File(dir);
        File[] list = fDir.listFiles();

        // listFiles gives null for a folder it cannot list. Such folders, and empty ones, end this
        // branch of the walk.
        if(null == list || list.length <= 0) return;

        for (File item : list) {
            if (item.isDirectory()) findFile(item.getAbsolutePath());
            else if (item.getName().endsWith(".conv")) {

                BackupFile backupFile = new BackupFile();
                backupFile.name = item.getName();
                // path holds the containing folder, and name holds the file name with its
                // extension.
                backupFile.path = item.getParent();

                backupFile.countCategory = 0;
                backupFile.categories = "";

                // чтение файла
                StringBuilder text = new StringBuilder();
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(item.getAbsoluteFile()));
                    try {
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without separators, which still parses because JSON
                            // ignores line breaks between tokens.
                            text.append(line);
                        }
                    }
                    finally {
                        // Closing in finally releases the reader even when a read fails. A missing
                        // file throws from the FileReader constructor before br is set, and that
                        // exception is caught below.
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (text.length() > 0){
                    JSONArray jCats = null;
                    try {
                        jCats = new JSONArray(text.toString());
                        StringBuilder categories = new StringBuilder();
                        for (int i = 0; i < jCats.length(); i++) {
                            try {
                                JSONObject jCat = jCats.getJSONObject(i);
                                // Example: entries named "Length" and "Mass" give "Length, Mass".
                                if(categories.length() > 0) categories.append(", ");
                                categories.append(jCat.getString("name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Counts every array entry, including any whose name could not be read.
                        backupFile.countCategory = jCats.length();
                        backupFile.categories = categories.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                publishProgress(backupFile);
            }
        }
    }

    public interface OnEventListener {
        void onStart();
        void onFind(BackupFile backupFile);
        void onFinish();
    }
}
