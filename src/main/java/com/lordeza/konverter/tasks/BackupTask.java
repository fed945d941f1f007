/*
 * Writes selected converter categories, each with its units' ids, names, links and formulas, as
 * one JSON array to a file on external storage, off the main thread. onPreExecute tells the
 * listener the backup has started and clears any earlier error. doInBackground runs saveBackup,
 * which stores a localized message in errorMessage before each false return. onPostExecute then
 * reports success or hands that message to the listener. An existing file is never overwritten,
 * and the run fails without writing when no category has searchMatch set.
 */
package com.lordeza.konverter.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lordeza.konverter.R;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

import java.io.File;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackupTask extends AsyncTask {

    /**
     * интерфейс для слушателя бэкапа таблиц
     */
    public interface BackupListener {
        /**
         * начало процесса бэкапа
         */
        void onBackupStarted ();

        /**
         * бэкап успешно завершен
         */
        void onBackupSucceeded();

        /**
         * бэкап не удался
         * @param errorMessage - текст ошибки
         */
        void onBackupFailed(String errorMessage);
    }

    /**
     * Used on the worker thread to read string resources and to load each category's units.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private String fileName;
    private ConverterItem[] categories;

    private BackupListener listener;

    /**
     * Set by saveBackup on the worker thread and read in onPostExecute on the main thread, which
     * AsyncTask runs only after doInBackground returns.
     */
    private String errorMessage;

    public BackupTask(Context context, String fileName, ConverterItem[] categories, BackupListener listener) {
        this.context = context;
        this.fileName = fileName;
        this.categories = categories;
        this.listener = listener;
    }

    /**
     * Резервное копирование
     *
     * @return  Boolean     - результат выполнения создания резервного архива
     */
    private Boolean saveBackup() {
        CharSequence message;

        // Checked first, so no JSON is built when external storage is not mounted.
        String sdState = Environment.getExternalStorageState();

        // если есть карта памяти
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            this.errorMessage = this.context.getText(R.string.backup_error_no_sdcard).toString();

            return false;
        }

        // если задано имя файла
        if (this.fileName.length() == 0) {
            this.errorMessage = this.context.getText(R.string.backup_error_enter_name).toString();

            return false;
        }

        // собираем данные для сериализации
        JSONArray serialize = new JSONArray();

        try {
            for (ConverterItem item: this.categories) {
                // Only categories whose searchMatch holds true are saved; the cast expects a
                // Boolean in that field.
                if ((Boolean) item.searchMatch) {
                    JSONObject currentObject = new JSONObject();

                    currentObject.put("name", item.name);

                    JSONArray unitArray = new JSONArray();

                    // Runs before item.units is read for each saved category.
                    item.loadUnitsDefault(this.context);

                    for (UnitItem unitItem: item.units) {
                        JSONObject unitObject = new JSONObject();

                        unitObject.put("id", unitItem.unitId);
                        unitObject.put("name", unitItem.fullName);
                        // linkId stores calculatedFromId, the unit this one is computed from
                        // through formula, with formulaBack as the reverse.
                        unitObject.put("linkId", unitItem.calculatedFromId);
                        unitObject.put("formula", unitItem.formula);
                        unitObject.put("formulaBack", unitItem.formulaBack);

                        unitArray.put(unitObject);
                    }

                    currentObject.put("units", unitArray);

                    serialize.put(currentObject);
                }
            }

            // An empty array means no category was selected, so no file is written.
            if (serialize.length() == 0) {
                this.errorMessage = this.context.getText(R.string.backup_error_select_categories).toString();

                return false;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            this.errorMessage = this.context.getText(R.string.backup_error_json).toString();

            return false;
        }

        // The path is a fixed folder under the external storage root; for example, fileName "home"
        // becomes .../BestConverter/backup/home.conv.
        File sdPath = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/BestConverter/backup");
        // mkdirs also creates missing parent folders; if it fails, the code falls through to the
        // write error.
        if (sdPath.exists() || sdPath.mkdirs()) {
            File sdFile = new File(sdPath, this.fileName + ".conv");

            // Existing backups are left untouched and reported with their own message.
            if (sdFile.exists()) {
                this.errorMessage = this.context.getText(R.string.backup_error_file_exist).toString();

                return false;
            }

            // try-with-resources closes the writer. PrintWriter does not throw on print, so
            // checkError is consulted before reporting success.
            try (PrintWriter out = new PrintWriter(sdFile);) {
                out.print(serialize.toString());

                // PrintWriter reports write failures only through checkError, so success is
                // returned only when it shows none.
                if (!out.checkError()) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d("writefile", "!sdPath.mkdirs");
        }

        // Reached when the folder cannot be created or the file cannot be opened or written.
        message = this.context.getText(R.string.backup_error_file_write);

        this.errorMessage = message.toString();

        return false;
    }

    /**
     * Runs on a worker thread; the Boolean from saveBackup is returned boxed as Object.
     */
    protected final Object doInBackground(Object[] paramArrayOfParams) {
        return saveBackup();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is always the Boolean that saveBackup returns.
        Boolean test = (Boolean) result;

        super.onPostExecute(test);

        if (this.listener != null) {
            if (test) {
                this.listener.onBackupSucceeded();
            } else {
                this.listener.onBackupFailed(this.errorMessage);
            }
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();

        if (this.listener != null) {
            this.listener.onBackupStarted();
        }

        // Reset before doInBackground runs, so only a message set during this run reaches
        // onBackupFailed.
        this.errorMessage = null;
    }
}
