/*
 * Holds user-defined element groups and their units in a writable SQLite database at schema
 * version 6. getDb caches the handle and close releases it. backupDB and restoreDB copy the raw
 * database file between the app's databases directory and the root of external storage, under the
 * same name, and show a toast for each outcome. Both do the file copy and show their toasts on the
 * calling thread.
 */
package com.lordeza.konverter.othermodules;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import com.lordeza.konverter.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DbUserConvert extends SQLiteOpenHelper {
	static final String DB_NAME = "dbUserConvert";
	public SQLiteDatabase mDataBase = null;
	Context cont = null;

	public DbUserConvert(Context context) {
		super(context, DB_NAME, null, 6);
		cont = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table myelements (id integer primary key autoincrement,name text);");
		// Each myedenica row points to its group in myelements through idelements; formula and
		// formulaBack are kept as plain text.
		db.execSQL("create table myedenica (id integer primary key autoincrement,idelements int,name text,linkID int,formula text,formulaBack text,symvol text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public SQLiteDatabase getDb() {
		openDataBase();
		return mDataBase;
	}

	public boolean openDataBase() throws SQLException {

		if (mDataBase == null || (mDataBase != null && !mDataBase.isOpen()))
			mDataBase = this.getWritableDatabase();

		return mDataBase != null;
	}

	public void backupDB() {
		try {
			File sd = Environment.getExternalStorageDirectory();

			// canWrite checks the storage root itself; when it is false, backupNoWrite is shown
			// and nothing is copied.
			if (sd.canWrite()) {

				// The path is built from the data directory, the package name and DB_NAME, not
				// taken from the helper.
				File currentDB = new File(Environment.getDataDirectory() + "/data/" + cont.getApplicationInfo().packageName + "/databases/" + DB_NAME);
				File backupDB = new File(sd, DB_NAME);

				if (currentDB.exists()) {
					Toast.makeText(cont, cont.getText(R.string.backupStart), Toast.LENGTH_SHORT).show();

					// The whole file is copied in a single transferFrom call starting at offset 0.
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();

					Toast.makeText(cont, cont.getText(R.string.backupFinish) + "(sd/" + DB_NAME + ")", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(cont, cont.getText(R.string.backupNoBD), Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(cont, cont.getText(R.string.backupNoWrite), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any exception during the backup ends here, and only the backupError toast is shown.
			Toast.makeText(cont, cont.getText(R.string.backupError), Toast.LENGTH_SHORT).show();
		}
	}

	public void restoreDB() {
		// Opening and then closing the helper makes sure the databases directory and file exist,
		// and that this helper holds no handle while the file is overwritten.
		this.getWritableDatabase();
		this.close();

		try {
			File sd = Environment.getExternalStorageDirectory();
			if (sd.canRead()) {

				File currentDB = new File(Environment.getDataDirectory() + "/data/" + cont.getApplicationInfo().packageName + "/databases/" + DB_NAME);
				File backupDB = new File(sd, DB_NAME);

				if (backupDB.exists()) {
					Toast.makeText(cont, cont.getText(R.string.restoreStart), Toast.LENGTH_SHORT).show();

					// The names are reversed compared with backupDB: here src writes the app
					// database and dst reads the backup. Opening the output stream truncates the
					// current file before the copy.
					FileChannel src = new FileOutputStream(currentDB).getChannel();
					FileChannel dst = new FileInputStream(backupDB).getChannel();
					src.transferFrom(dst, 0, dst.size());
					src.close();
					dst.close();

					Toast.makeText(cont, cont.getText(R.string.restoreFinish), Toast.LENGTH_SHORT).show();
				} else {
					// Reuses the backupNoBD text for a missing backup file and appends the place
					// where the backup was expected.
					Toast.makeText(cont, cont.getText(R.string.backupNoBD) + "(sd/" + DB_NAME + ")", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(cont, cont.getText(R.string.restoreNoRead), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(cont, cont.getText(R.string.restoreError), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public synchronized void close() {
		if (mDataBase != null) {
			mDataBase.close();
			mDataBase = null;
		}
		super.close();
	}

}
