/*
 * Serves an SQLite database shipped in the app's assets. It copies that database into the app's
 * databases directory on first use, or whenever the stored version differs from DB_VERS. The
 * constructor does this check eagerly and leaves no connection open. getDb then opens the file
 * directly by path and caches the handle in mDataBase until close. get_translate looks up
 * localized names in the per-language tables of that database.
 */
package com.lordeza.konverter.othermodules;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbConvert extends SQLiteOpenHelper {
	/**
	 * Filled by the constructor with dataDir plus "/databases/"; it is static, so every instance
	 * shares the path set by the latest construction.
	 */
	private static String DB_PATH = "";
	private static String DB_NAME = "dbConvert_new";
	/**
	 * Raising this makes the next constructor call overwrite the on-device copy with the asset.
	 */
	private static int DB_VERS = 59;
	public SQLiteDatabase mDataBase = null;

	private final Context mContext;

	public DbConvert(Context context) {
		super(context, DB_NAME, null, DB_VERS);
		DB_PATH = new StringBuilder(String.valueOf(context.getApplicationInfo().dataDir)).append("/databases/").toString();
		mContext = context;
		String mPath = new StringBuilder(String.valueOf(DB_PATH)).append(DB_NAME).toString();
		if (checkDataBase()) {
			mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			int getvers = mDataBase.getVersion();

			// Replace the database from assets when its version is outdated
			if (getvers != DB_VERS) {
				mDataBase.close();
				try {
					createDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
				// Stamps the copied file with DB_VERS so the next construction sees a match and
				// skips the copy.
				mDataBase.setVersion(DB_VERS);
				mDataBase.close();
			}
			close();
		} else {
			try {
				createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			mDataBase.setVersion(DB_VERS);
			mDataBase.close();
		}

	}

	public SQLiteDatabase getDb() {
		openDataBase();
		return mDataBase;
	}

	public void createDataBase() throws IOException {
		// Lets the helper create the databases directory and a file there before copyDataBase
		// overwrites that file.
		this.getReadableDatabase();
		this.close();
		try {
			copyDataBase();
		} catch (IOException mIOException) {
			// A copy failure is rethrown as an Error, which the constructor's IOException catch
			// does not handle.
			throw new Error("ErrorCopyingDataBase");
		}
	}

	private boolean checkDataBase() {
		File dbFile = new File(new StringBuilder(String.valueOf(DB_PATH)).append(DB_NAME).toString());
		return dbFile.exists();
	}

	private void copyDataBase() throws IOException {
		InputStream mInput = mContext.getAssets().open(DB_NAME);
		String outFileName = new StringBuilder(String.valueOf(DB_PATH)).append(DB_NAME).toString();
		OutputStream mOutput = new FileOutputStream(outFileName);
		byte[] mBuffer = new byte[1024];

		int mLength;
		// Copies in 1 KB chunks until read returns no more bytes.
		while ((mLength = mInput.read(mBuffer)) > 0)
			mOutput.write(mBuffer, 0, mLength);

		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	public boolean openDataBase() throws SQLException {
		String mPath = new StringBuilder(String.valueOf(DB_PATH)).append(DB_NAME).toString();

		// Reopens only when no handle is cached or the cached one has been closed.
		if (mDataBase == null || (mDataBase != null && !mDataBase.isOpen()))
			mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);

		return mDataBase != null;
	}

	@Override
	public synchronized void close() {
		if (mDataBase != null) {
			mDataBase.close();
			mDataBase = null;
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public String get_translate(SQLiteDatabase db, String table, String name, String lang) {
		String ret = name;
		// The table name comes from lang, e.g. lang "en" queries lang_en. When no row matches both
		// table and name, name is returned unchanged.
		Cursor k = db.query("lang_" + lang, null, "tables == ? AND name = ?", new String[] { table, name }, null, null, null);
		if (k.moveToFirst()) {
			ret = k.getString(k.getColumnIndex("translate"));
		}
		k.close();

		return ret;
	}

}
