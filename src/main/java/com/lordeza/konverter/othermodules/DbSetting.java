/*
 * Stores user preferences and per-item display state in a writable SQLite database managed by
 * SQLiteOpenHelper. onCreate lays out the tables and seeds the setting table with defaults;
 * onUpgrade adds the money tables to databases older than version 5. The getter, setter and
 * abbreviation methods open the shared handle through getDb and close it again, so each call opens
 * and releases the database. get_visible and get_sort instead use a handle the caller supplies and
 * leave it open. Setting values are stored as text and parsed when read.
 */
package com.lordeza.konverter.othermodules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordeza.konverter.R;

public class DbSetting extends SQLiteOpenHelper {
	private static String DB_NAME = "dbSetting";
	private static int DB_VERS = 5;
	/**
	 * Cached writable handle, reset to null by close.
	 */
	public SQLiteDatabase mDataBase = null;
	Context cont = null;

	public DbSetting(Context context) {
		super(context, DB_NAME, null, DB_VERS);
		cont = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table visible (id integer primary key autoincrement,unikid int,ismyelement text,visible text);");
		db.execSQL("create table sort (id integer primary key autoincrement,unikid int,ismyelement text,npp int);");
		db.execSQL("create table sokrash (id integer primary key autoincrement,unikid int,ismyelement text,sokr text);");
		db.execSQL("create table favorit (id integer primary key autoincrement,ismyelement text,idelem int);");
		db.execSQL("create table setting (id integer primary key autoincrement,options text,value text);");

		// Seeded rows get explicit ids 0 to 11; rows that set_setting inserts later get
		// autoincrement ids.
		db.execSQL("INSERT INTO setting VALUES(0, 'round','4');");
		db.execSQL("INSERT INTO setting VALUES(1, 'sizebtn','10');");
		db.execSQL("INSERT INTO setting VALUES(2, 'sizetext','14');");
		db.execSQL("INSERT INTO setting VALUES(3, 'theme','0');");
		db.execSQL("INSERT INTO setting VALUES(4, 'inopen','0');");
		db.execSQL("INSERT INTO setting VALUES(5, 'lastopen','0');");
		db.execSQL("INSERT INTO setting VALUES(6, 'lastopenIsMy','false');");
		// The default language comes from the R.string.lang resource and is placed straight into
		// the SQL text.
		db.execSQL("INSERT INTO setting VALUES(7, 'lang','" + cont.getText(R.string.lang) + "');");
		db.execSQL("INSERT INTO setting VALUES(8, 'sokrashen','1');");

		db.execSQL("INSERT INTO setting VALUES(9, 'orient_ver','2');");
		db.execSQL("INSERT INTO setting VALUES(10, 'orient_hor','3');");
		db.execSQL("INSERT INTO setting VALUES(11, 'mode_line','1');");

		// The same definitions as in onUpgrade, so fresh and upgraded databases end up with the
		// same tables.
		db.execSQL("create table money_channel(id integer primary key autoincrement,site text,title text,defvalute text,dateupdate text);");
		db.execSQL("create table money_ch_kyrs (id integer primary key autoincrement,site text,sokr text,val text);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Databases created before version 5 lack the money tables. Any exception here, such as a
		// table that already exists, is logged and ignored.
		if (oldVersion < 5) {
			try {
				db.execSQL("create table money_channel(id integer primary key autoincrement,site text,title text,defvalute text,dateupdate text);");
				db.execSQL("create table money_ch_kyrs (id integer primary key autoincrement,site text,sokr text,val text);");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public SQLiteDatabase getDb() {
		openDataBase();
		return mDataBase;
	}

	public boolean openDataBase() throws SQLException {

		// While the helper is open, getWritableDatabase hands back its cached database.
		if (mDataBase == null || (mDataBase != null && !mDataBase.isOpen()))
			mDataBase = this.getWritableDatabase();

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

	/**
	 * Returns def when no row exists; a stored value that is not numeric makes Integer.parseInt
	 * throw NumberFormatException. It closes the database before returning, so a handle a caller
	 * got earlier from getDb is closed as well.
	 */
	public int get_setting(String params, int def) {
		int ret = def;
		Cursor k = getDb().query("setting", null, "options == ?", new String[] { params }, null, null, null);
		if (k.moveToFirst()) {
			ret = Integer.parseInt(k.getString(k.getColumnIndex("value")));
		}
		k.close();
		close();

		return ret;
	}

	public String get_setting(String params, String def) {
		String ret = def;
		Cursor k = getDb().query("setting", null, "options == ?", new String[] { params }, null, null, null);
		if (k.moveToFirst()) {
			ret = k.getString(k.getColumnIndex("value"));
		}
		k.close();
		close();

		return ret;
	}

	/**
	 * Upsert: updates the row for params, and if no row matched, inserts a new row with both the
	 * options and value columns.
	 */
	public void set_setting(String params, String value) {
		ContentValues cv = new ContentValues();
		cv.put("value", value);

		if (getDb().update("setting", cv, "options == ?", new String[] { params }) == 0) {
			cv.put("options", params);
			getDb().insert("setting", null, cv);
		}
		close();
	}

	public String getLang() {
		String ret = "ru";
		SQLiteDatabase db = getDb();
		Cursor k = db.query("setting", null, "options == ?", new String[] { "lang" }, null, null, null);
		if (k.moveToFirst()) {
			ret = k.getString(k.getColumnIndex("value"));
		}
		k.close();

		// Closes the handle directly instead of through close(), so mDataBase stays set but
		// closed, and the next getDb sees it is not open and reopens it.
		db.close();
		return ret;
	}

	/**
	 * A missing row counts as visible; the stored text is parsed, so only "true" in any letter
	 * case gives true.
	 */
	public boolean get_visible(SQLiteDatabase db, int unikID, String ismyelement) {
		boolean ret = true;
		Cursor k = db.query("visible", null, "unikid == ? AND ismyelement = ?", new String[] { "" + unikID, "" + ismyelement }, null, null, null);
		if (k.moveToFirst()) {
			ret = Boolean.parseBoolean(k.getString(k.getColumnIndex("visible")));
		}
		k.close();
		return ret;
	}

	/**
	 * Returns 1 when no sort row exists for the item.
	 */
	public int get_sort(SQLiteDatabase db, int unikID, String ismyelement) {
		int ret = 1;
		Cursor k = db.query("sort", null, "unikid == ? AND ismyelement = ?", new String[] { "" + unikID, "" + ismyelement }, null, null, null);
		if (k.moveToFirst()) {
			ret = k.getInt(k.getColumnIndex("npp"));
		}
		k.close();
		System.out.println("unikID: " + unikID + ", ismyelement: " + ismyelement + ", ret: " + ret);

		return ret;
	}

	/**
	 * The default abbreviation is the text between the first [ and the first ]; e.g. "Meter [m]"
	 * gives "m". A non-empty stored sokr replaces it, and the boolean is bound as the text "true"
	 * or "false".
	 */
	public String get_sokr(String str, int unikID, boolean ismyelement) {
		String g = "";
		if (str.indexOf("[") > -1)
			g = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
		Cursor k = getDb().query("sokrash", null, "unikid = ? AND ismyelement = ?", new String[] { "" + unikID, "" + ismyelement }, null, null, null);
		if (k.moveToFirst()) {
			String temp = k.getString(k.getColumnIndex("sokr"));
			System.out.println("[" + unikID + "] get_sokr [" + temp + "]");

			if (temp.length() > 0) {
				g = temp;
			}
		}
		k.close();
		close();

		return g.trim();
	}

	/**
	 * Keeps the text before the first [ and trims it, so "Meter [m]" gives "Meter"; a string with
	 * no bracket comes back whole but trimmed.
	 */
	public String get_name(String str) {
		String g = str;
		if (str.indexOf("[") > -1)
			g = str.substring(0, str.indexOf("["));
		return g.trim();

	}

}
