/*
 * Gives read access to a converter database shipped in the app's assets. It is copied into the
 * app's databases folder and recopied whenever its stored user_version differs from DB_VERS. Each
 * query except the icon and otherFunc lookups joins its table with the translation table
 * lang_<code> on name and table name, returning translated names. Query methods get their
 * connection through getDb, which reopens it when needed, and call close after reading, so the
 * connection is normally open only during a call.
 */
package com.lordeza.konverter.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.myobject.Elements;
import com.lordeza.konverter.components.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DbConvert extends SQLiteOpenHelper {
	/**
	 * Name of both the asset file and the local database file.
	 */
	private static String DB_NAME = "dbConvert_new.db";
	/**
	 * Compared with the local file's user_version; any difference makes the constructor overwrite
	 * the file with the asset copy.
	 */
	private static int DB_VERS = 83;
	/**
	 * Databases folder under the app's data directory; the copy and every direct open use DB_PATH
	 * + DB_NAME.
	 */
	private String DB_PATH = ""; // путь к папке баз данных
	/**
	 * Appended to "lang_" and concatenated into SQL to pick the translation table, so it must be a
	 * valid table-name suffix.
	 */
	private String lang = "";
	/**
	 * Null or closed between calls; openDataBase reopens it.
	 */
	public SQLiteDatabase mDataBase = null;
	private final Context mContext;

	public DbConvert(Context context, String lang_code) {
		super(context, DB_NAME, null, DB_VERS);
		// base path
		DB_PATH = context.getApplicationInfo().dataDir + "/" + "databases" + "/";
		this.mContext = context;
		lang = lang_code;
		String mPath = DB_PATH + DB_NAME;
		// проверяю есть ли база?
		boolean checkDB = checkDataBase();
		// If the file exists, only its stored version decides whether to recopy; if it does not,
		// the asset is always copied.
		if (checkDB) {
			mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			int getvers = mDataBase.getVersion();
			if (getvers != DB_VERS) {
				// иначе обновим
				mDataBase.close();
				// Copy failures inside createDataBase are rethrown as an Error, which this catch
				// does not handle, so they propagate out of the constructor.
				try {
					createDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
				// The copied file gets DB_VERS (83) here whatever version it carried, so later
				// constructions skip copying until DB_VERS changes.
				mDataBase.setVersion(DB_VERS);
				mDataBase.close();
			}
			// Releases both the direct connection and the helper's own, so the constructor leaves
			// nothing open.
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

	/**
	 * Every query goes through here, so a connection closed by the previous query is reopened
	 * first.
	 */
	public SQLiteDatabase getDb() {
		openDataBase();
		return mDataBase;
	}

	// Создает пустую базу данных и перезаписывает ее собственной базой
	public void createDataBase() throws IOException {
		// Lets SQLiteOpenHelper create the database file and its folder if missing. Closing
		// releases that file before copyDataBase overwrites it.
		getReadableDatabase();
		close();
		try {
			copyDataBase();
		} catch (IOException mIOException) {
			// An IOException while copying becomes an unchecked Error with this message instead of
			// the declared IOException.
			throw new Error("ErrorCopyingDataBase");
		}
	}

	// Проверяет, существует ли уже эта база
	private boolean checkDataBase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	// Копирует базу из папки assets вместо локальной БД
	private void copyDataBase() throws IOException {
		// Copies byte for byte in 1 KB chunks until read returns 0 or -1, overwriting any existing
		// local file.
		InputStream mInput = mContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream mOutput = new FileOutputStream(outFileName);
		byte[] mBuffer = new byte[1024];
		int mLength;
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	public boolean openDataBase() throws SQLException {
		String mPath = DB_PATH + DB_NAME;
		// Opens when there is no connection or the previous one was closed. With
		// CREATE_IF_NECESSARY an empty file is created if none exists. Returns true once a
		// connection object is held.
		if (mDataBase == null) {
			mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		} else if (mDataBase != null && !mDataBase.isOpen()) {
			mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		}
		return mDataBase != null;
	}

	@Override
	public synchronized void close() {
		// Clears the field so openDataBase knows to reopen, then lets the helper close its own
		// connection.
		if (mDataBase != null) {
			mDataBase.close();
			mDataBase = null;
		}

		super.close();
	}

	/**
	 * Empty because the schema comes from the asset copy.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty because version changes are handled by recopying in the constructor.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public ArrayList<Elements> getListCategory() {
		ArrayList<Elements> myArrayList = new ArrayList<Elements>();
		// The inner join leaves out categories without a translation row where LANG.tables is
		// "category"; rows are sorted by translated name.
		String table = "category as CAT inner join lang_" + lang + " as LANG on CAT.name = LANG.name and LANG.tables=\"category\"";
		String[] columns = new String[] { "CAT.id as CATid", "CAT.icon as CATicon", "LANG.translate as LANGtranslate" };
		String selection = null;
		String[] selectionArgs = null;
		Cursor k = getDb().query(table, columns, selection, selectionArgs, null, null, "LANG.translate");
		if (k.moveToFirst()) {
			do {
				Elements temp = new Elements();
				// Values are read by the aliases from the column list; this class sets level to 0
				// for categories and 1 for elements.
				temp.id = k.getInt(k.getColumnIndex("CATid"));
				temp.name = k.getString(k.getColumnIndex("LANGtranslate"));
				temp.icon = k.getString(k.getColumnIndex("CATicon"));
				temp.level = 0;
				temp.my = false;
				myArrayList.add(temp);
			} while (k.moveToNext());
		}
		k.close();
		close();
		return myArrayList;
	}

	/**
	 * Returns one category's elements, sorted by translation. With a null or empty search every
	 * element is returned and search stays null. Otherwise an element is kept when its translated
	 * name or any translated name from getListEdenica contains the search text, ignoring case. Its
	 * search field then holds those matching names joined by ", ".
	 */
	public ArrayList<Elements> getListElements(int idCategory, String search) {
		ArrayList<Elements> myArrayList = new ArrayList<Elements>();
		// получаю элементы
		String table2 = "elements as ELEM inner join lang_" + lang + " as LANG on ELEM.name = LANG.name AND LANG.tables=\"elements\"";
		String[] columns2 = new String[] { "ELEM.id as ELEMid", "ELEM.icon as ELEMicon", "LANG.translate as LANGtranslate" };
		String selection2 = "ELEM.idcateg = ?";
		String[] selectionArgs2 = new String[] { String.valueOf(idCategory) };
		Cursor e = getDb().query(table2, columns2, selection2, selectionArgs2, null, null, "LANGtranslate");
		if (e.moveToFirst()) {
			do {
				boolean add = false;
				String search_temp = null;
				if (search == null || search.length() == 0) {
					add = true;
				} else {
					// Example: search "met" on an element "Length" whose getListEdenica names are
					// "Meter" and "Kilometer" builds "Meter, Kilometer, ", later trimmed to
					// "Meter, Kilometer".
					String nameLower = e.getString(e.getColumnIndex("LANGtranslate")).toLowerCase(Locale.getDefault());
					boolean nashol_elem = nameLower.indexOf(search.toLowerCase(Locale.getDefault())) > -1;
					if (nashol_elem) {
						add = true;
					}
					if (nashol_elem) {
						if (search_temp == null) {
							search_temp = new String();
						}
						search_temp += e.getString(e.getColumnIndex("LANGtranslate")) + ", ";
					}
					// Runs one extra query per element whenever a search is given.
					EdenicaFull[] eden = getListEdenica(e.getInt(e.getColumnIndex("ELEMid")));
					if (eden != null) {
						for (int i = 0; i < eden.length; i++) {
							nameLower = eden[i].namefromdb.toLowerCase(Locale.getDefault());
							boolean nashol = nameLower.indexOf(search.toLowerCase(Locale.getDefault())) > -1;
							if (nashol) {
								add = true;
							}
							if (nashol) {
								if (search_temp == null) {
									search_temp = new String();
								}
								search_temp += eden[i].namefromdb + ", ";
							}
						}
					}
					// Drops the final ", ", then passes the text to Utils.replaceToStepen and to
					// Utils.replaceUnderlineFound together with the search text.
					if (search_temp != null && search_temp.length() > 2) {
						search_temp = search_temp.substring(0, search_temp.length() - 2);
						search_temp = Utils.replaceToStepen(search_temp);
						search_temp = Utils.replaceUnderlineFound(search_temp, search);
					}
				}
				if (add) {
					Elements temp2 = new Elements();
					temp2.id = e.getInt(e.getColumnIndex("ELEMid"));
					temp2.name = e.getString(e.getColumnIndex("LANGtranslate"));
					temp2.icon = e.getString(e.getColumnIndex("ELEMicon"));
					temp2.level = 1;
					temp2.my = false;
					temp2.search = search_temp;
					myArrayList.add(temp2);
				}
			} while (e.moveToNext());
		}
		e.close();
		close();
		return myArrayList;
	}

	public ArrayList<Elements> getListFavElements(String favIDS) {
		ArrayList<Elements> myArrayList = new ArrayList<Elements>();
		// получаю элементы
		String table2 = "elements as ELEM inner join lang_" + lang + " as LANG on ELEM.name = LANG.name AND LANG.tables=\"elements\"";
		String[] columns2 = new String[] { "ELEM.id as ELEMid", "ELEM.icon as ELEMicon", "LANG.translate as LANGtranslate" };
		// favIDS is used as the whole WHERE clause with no arguments, so the caller must supply a
		// complete condition on the joined columns; null returns every translated element.
		String selection2 = favIDS;
		String[] selectionArgs2 = null;
		Cursor e = getDb().query(table2, columns2, selection2, selectionArgs2, null, null, "LANGtranslate");
		if (e.moveToFirst()) {
			do {
				Elements temp2 = new Elements();
				temp2.id = e.getInt(e.getColumnIndex("ELEMid"));
				temp2.name = e.getString(e.getColumnIndex("LANGtranslate"));
				temp2.icon = e.getString(e.getColumnIndex("ELEMicon"));
				temp2.level = 1;
				temp2.my = false;
				myArrayList.add(temp2);
			} while (e.moveToNext());
		}
		e.close();
		close();
		return myArrayList;
	}

	/**
	 * Returns null when no element with this id has a translation row.
	 */
	public Elements getElement(int id) {
		Elements myElement = null;
		// получаю элемент
		String table2 = "elements as ELEM inner join lang_" + lang + " as LANG on ELEM.name = LANG.name AND LANG.tables=\"elements\"";
		String[] columns2 = new String[] { "ELEM.id as ELEMid", "ELEM.icon as ELEMicon", "LANG.translate as LANGtranslate" };
		String selection2 = "ELEM.id = ?";
		String[] selectionArgs2 = new String[] { String.valueOf(id) };
		Cursor e = getDb().query(table2, columns2, selection2, selectionArgs2, null, null, null);
		if (e.moveToFirst()) {
			myElement = new Elements();
			myElement.id = e.getInt(e.getColumnIndex("ELEMid"));
			myElement.name = e.getString(e.getColumnIndex("LANGtranslate"));
			myElement.icon = e.getString(e.getColumnIndex("ELEMicon"));
			myElement.level = 1;
			myElement.my = false;
		}
		e.close();
		close();
		return myElement;
	}

	/**
	 * Rows come ordered by defNpp, and the result is null rather than an empty array when there
	 * are none. The array is sized from getCount, and the cursor advances once per slot. round is
	 * true only when the column holds 1.
	 */
	public EdenicaFull[] getListEdenica(int id) {
		EdenicaFull[] myList = null;
		// получаю эдеинцы
		String table = "edenica as EDEN inner join lang_" + lang + " as LANG on EDEN.name = LANG.name AND LANG.tables=\"edenica\"";
		String[] columns = new String[] { "EDEN.id as id", "EDEN.linkID as linkID", "EDEN.formula as formula", "EDEN.formulaBack as formulaBack", "EDEN.symvol as symvol", "LANG.translate as LANGtranslate",
				"EDEN.defNpp as defNpp", "EDEN.round as round" };
		String selection = "idelements = ?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor e = getDb().query(table, columns, selection, selectionArgs, null, null, "defNpp");
		if (e.moveToFirst()) {
			myList = new EdenicaFull[e.getCount()];
			for (int i = 0; i < myList.length; i++) {
				myList[i] = new EdenicaFull();
				myList[i].id = e.getInt(e.getColumnIndex("id"));
				myList[i].namefromdb = e.getString(e.getColumnIndex("LANGtranslate"));
				myList[i].linkID = e.getInt(e.getColumnIndex("linkID"));
				myList[i].formula = e.getString(e.getColumnIndex("formula"));
				myList[i].formulaBack = e.getString(e.getColumnIndex("formulaBack"));
				myList[i].symvol = e.getString(e.getColumnIndex("symvol"));
				myList[i].round = e.getInt(e.getColumnIndex("round")) == 1;
				e.moveToNext();
			}
		}
		e.close();
		close();
		return myList;
	}

	/**
	 * Возвращает строку с названием тип конвертера
	 * 
	 * @param id
	 *            идентификатор типа конвертера
	 * @return названиет типа конвертера
	 */
	public String getNameConvert(int id) {
		// Stays null when the element or its translation is missing.
		String nameConvert = null;
		String table = "elements as ELEM inner join lang_" + lang + " as LANG on ELEM.name = LANG.name AND LANG.tables=\"elements\"";
		String[] columns = new String[] { "LANG.translate as LANGtranslate" };
		String selection = "ELEM.id = ?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor k = getDb().query(table, columns, selection, selectionArgs, null, null, null);
		if (k.moveToFirst()) {
			nameConvert = k.getString(k.getColumnIndex("LANGtranslate"));
		}
		k.close();
		close();
		return nameConvert;
	}

	/**
	 * Возвращает строку с названием иконки
	 * 
	 * @param id
	 *            идентификатор типа конвертера
	 * @return названиет иконки
	 */
	public String getIconConvert(int id) {
		String iconConvert = null;
		// Reads elements directly without the translation join, so the icon is returned even when
		// no translation exists; null when the id is missing.
		String table = "elements";
		String[] columns = new String[] { "icon" };
		String selection = "id = ?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor k = getDb().query(table, columns, selection, selectionArgs, null, null, null);
		if (k.moveToFirst()) {
			iconConvert = k.getString(k.getColumnIndex("icon"));
		}
		k.close();
		close();
		return iconConvert;
	}

	/**
	 * Другие функции
	 * 
	 * @param id
	 *            идентификатор типа конвертера
	 * @return значение поля otherFunc
	 */
	public String getOtherFunc(int id) {
		String otherFunc = null;
		// Same direct lookup as the icon, returning the raw otherFunc text or null when the id is
		// missing.
		String table = "elements";
		String[] columns = new String[] { "otherFunc" };
		String selection = "id = ?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		Cursor k = getDb().query(table, columns, selection, selectionArgs, null, null, null);
		if (k.moveToFirst()) {
			otherFunc = k.getString(k.getColumnIndex("otherFunc"));
		}
		k.close();
		close();
		return otherFunc;
	}
}
