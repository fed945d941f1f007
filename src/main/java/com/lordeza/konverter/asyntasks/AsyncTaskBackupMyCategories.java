/*
 * Writes the selected categories and their units to a JSON backup file on external storage, off
 * the UI thread. The listener gets onStart before work begins, then either onFinish or onError
 * with a message from string resources. doInBackground checks storage and the name, builds the
 * JSON, then creates the folder and the file. The first failing step sets error and returns false.
 */
package com.lordeza.konverter.asyntasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lordeza.konverter.R;
import com.lordeza.konverter.models.Category;
import com.lordeza.konverter.models.Unit;

import java.io.File;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskBackupMyCategories extends AsyncTask<Void, Void, Boolean> {

    private OnTaskBackupMyCategoriesListener listener;

    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns. It stays null when the run succeeds.
     */
    private String error;

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private String fileName;
    private Category[] categories;

    public AsyncTaskBackupMyCategories(
            Context context,
            String fileName,
            Category[] categories,
            OnTaskBackupMyCategoriesListener listener
    ){
        super();
        this.context = context;
        this.fileName = fileName;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(null != listener) listener.onStart();
        error = null;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            error = context.getText(R.string.backup_error_no_sdcard).toString();
            return false;
        }

        if(0 == fileName.length()) {
            error = context.getText(R.string.backup_error_enter_name).toString();
            return false;
        }

        JSONArray jsonCat = new JSONArray();

        try {
            // The output is an array of {name, units} objects. Each unit carries id, the database
            // name, linkId, formula and formulaBack.
            for (Category category : categories) {

                // tag marks the categories chosen for backup; unselected ones are skipped.
                if(!(boolean)category.tag) continue;

                JSONObject jsonObjCat = new JSONObject();
                jsonObjCat.put("name", category.name);

                JSONArray jsonUnits = new JSONArray();

                // Units are loaded here so that category.units is filled before it is read.
                category.initData(context);
                for (Unit unit : category.units) {
                    JSONObject jsonUnit = new JSONObject();
                    jsonUnit.put("id", unit.id);
                    jsonUnit.put("name", unit.nameFromDB);
                    jsonUnit.put("linkId", unit.linkId);
                    jsonUnit.put("formula", unit.formula);
                    jsonUnit.put("formulaBack", unit.formulaBack);
                    jsonUnits.put(jsonUnit);
                }

                jsonObjCat.put("units", jsonUnits);
                jsonCat.put(jsonObjCat);
            }

            // Having no selected category means there is nothing to write. This is reported as its
            // own error instead of writing an empty file.
            if(0 == jsonCat.length()) {
                error = context.getText(R.string.backup_error_select_categories).toString();
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            error = context.getText(R.string.backup_error_json).toString();
            return false;
        }

        File sd = Environment.getExternalStorageDirectory();
        // Example: fileName "cats" gives the path <external
        // storage>/BestConverter/backup/cats.conv.
        File sdPath = new File(sd.getAbsolutePath() + "/BestConverter/backup");

        if (!sdPath.exists()) {
            if (!sdPath.mkdirs()) {
                Log.d("writefile", "!sdPath.mkdirs");
                error = context.getText(R.string.backup_error_file_write).toString();
                return false;
            }
        }

        File file = new File(sdPath, fileName + ".conv");

        // An existing file is never overwritten, so the user has to pick another name.
        if (file.exists()) {
            error = context.getText(R.string.backup_error_file_exist).toString();
            return false;
        }

        try (PrintWriter out = new PrintWriter(file)) {
            out.print(jsonCat.toString());
            // PrintWriter does not throw on print, so its error flag tells a failed write.
            if (!out.checkError()) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the writer's error flag is set or when opening or writing the file threw.
        error = context.getText(R.string.backup_error_file_write).toString();
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(null != listener) {
            // result is false only on paths that set error first, so onError always receives a
            // message here.
            if(result) listener.onFinish();
            else listener.onError(error);
        }
    }

    public interface OnTaskBackupMyCategoriesListener{
        void onStart();
        void onFinish();
        void onError(String error);
    }
}
