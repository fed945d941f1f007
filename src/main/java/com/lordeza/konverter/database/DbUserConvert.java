package com.lordeza.konverter.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.models.DbTable;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.myobject.Elements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

public class DbUserConvert extends DbBase
{
	@SuppressLint("StaticFieldLeak")
	private static DbUserConvert ourInstance = null;

	/**
	 * Single shared instance created on first use; synchronized so concurrent callers get the same
	 * object.
	 */
	public static synchronized DbUserConvert getInstance(Context ctx)
	{
		if (ourInstance == null)
		{
			ourInstance = new DbUserConvert(ctx);
		}
		return ourInstance;
	}

	private DbUserConvert(Context context)
	{
		// Version 6; changing it makes the base class rerun checkTable on the stored database.
		super(context, "dbUserConvert", null, 6);
	}

	@Override
	protected void checkTable(SQLiteDatabase db)
	{
		Log.d("checkTable", "checkTable");
		//region Добавление User`ских конвертеров, упоминание о разделах
		DbTable myelements = new DbTable("myelements", true, new DbTable.DbColumn[]{
            new DbTable.DbColumn("name", "text")});
		myelements.process(db);
		//endregion

		//region Добавление User`ских элементов. Список единиц в унутреннении разделах
		DbTable myedenica = new DbTable("myedenica", true, new DbTable.DbColumn[]{
															 new DbTable.DbColumn("idelements", "integer"),
															 new DbTable.DbColumn("name", "text"),
															 new DbTable.DbColumn("linkID", "integer"),
															 new DbTable.DbColumn("formula", "text"),
															 new DbTable.DbColumn("formulaBack", "text")});
		myedenica.process(db);
		//endregion
	}

	//region Members the oldest screens call, written from their callers on this copy's tables
	/**
	 * The caller ends with close(), which closes the database for every holder.
	 */
	public SQLiteDatabase getDb()
	{
		return openDB("getDb");
	}

	private static Elements toElement(Cursor c)
	{
		Elements temp = new Elements();
		temp.id = c.getInt(c.getColumnIndex("id"));
		temp.name = c.getString(c.getColumnIndex("name"));
		temp.icon = "mycateg.png";
		temp.level = 1;
		temp.my = true;
		return temp;
	}

	/**
	 * The user's converters by name. With a search text only those whose name or a unit name holds
	 * it, case-insensitively, are returned, each with the matched names marked in search.
	 */
	public ArrayList<Elements> getListElements(String search)
	{
		ArrayList<Elements> myArrayList = new ArrayList<Elements>();
		SQLiteDatabase db = openDB("getListElements");
		Cursor e = db.query("myelements", null, null, null, null, null, "name");
		while (e.moveToNext())
		{
			Elements temp = toElement(e);
			if (search != null && search.length() > 0)
			{
				String find = search.toLowerCase(Locale.getDefault());
				String found = null;
				if (temp.name.toLowerCase(Locale.getDefault()).contains(find))
					found = temp.name;
				Cursor u = db.query("myedenica", new String[]{"name"}, "idelements = ?", new String[]{String.valueOf(temp.id)}, null, null, null);
				while (u.moveToNext())
				{
					if (u.getString(0).toLowerCase(Locale.getDefault()).contains(find))
						found = (found == null ? "" : found + ", ") + u.getString(0);
				}
				u.close();
				if (found == null)
					continue;
				temp.search = Utils.replaceUnderlineFound(Utils.replaceToStepen(found), search);
			}
			myArrayList.add(temp);
		}
		e.close();
		closeDB("getListElements");
		return myArrayList;
	}

	/**
	 * favIDS is a selection such as "id in (2,5)"; null gives every converter.
	 */
	public ArrayList<Elements> getListFavElements(String favIDS)
	{
		ArrayList<Elements> myArrayList = new ArrayList<Elements>();
		SQLiteDatabase db = openDB("getListFavElements");
		Cursor e = db.query("myelements", null, favIDS, null, null, null, "name");
		while (e.moveToNext())
			myArrayList.add(toElement(e));
		e.close();
		closeDB("getListFavElements");
		return myArrayList;
	}

	/**
	 * Null when there is no such converter.
	 */
	public Elements getElement(int id)
	{
		Elements myElement = null;
		SQLiteDatabase db = openDB("getElement");
		Cursor e = db.query("myelements", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		if (e.moveToFirst())
			myElement = toElement(e);
		e.close();
		closeDB("getElement");
		return myElement;
	}

	public String getNameConvert(int id)
	{
		Elements element = getElement(id);
		return element == null ? null : element.name;
	}

	/**
	 * The converter's units in the order they were added, or null when it has none. Every unit
	 * takes the standard keys: the newest layer stores no keys, and the oldest screens store these.
	 */
	public EdenicaFull[] getListEdenica(int id)
	{
		EdenicaFull[] myList = null;
		SQLiteDatabase db = openDB("getListEdenica");
		Cursor e = db.query("myedenica", null, "idelements = ?", new String[]{String.valueOf(id)}, null, null, "id");
		if (e.moveToFirst())
		{
			myList = new EdenicaFull[e.getCount()];
			for (int i = 0; i < myList.length; i++)
			{
				myList[i] = new EdenicaFull();
				myList[i].id = e.getInt(e.getColumnIndex("id"));
				myList[i].namefromdb = e.getString(e.getColumnIndex("name"));
				myList[i].linkID = e.getInt(e.getColumnIndex("linkID"));
				myList[i].formula = e.getString(e.getColumnIndex("formula"));
				myList[i].formulaBack = e.getString(e.getColumnIndex("formulaBack"));
				myList[i].symvol = "0|1|2|3|4|5|6|7|8|9|.|-";
				e.moveToNext();
			}
		}
		e.close();
		closeDB("getListEdenica");
		return myList;
	}

	/**
	 * The oldest screens also store each unit's keys (symvol). The newest layer's UserConvertDb
	 * keeps the same file at the same version without that column, so it is added to the table
	 * when missing, keeping the rows (a rebuild by checkTable would drop them).
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		Cursor c = db.rawQuery("PRAGMA table_info(myedenica)", null);
		boolean symvol = false;
		while (c.moveToNext())
			symvol |= "symvol".equals(c.getString(c.getColumnIndex("name")));
		c.close();
		if (!symvol)
			db.execSQL("alter table myedenica add column symvol text");
	}

	static final String DB_NAME = "dbUserConvert";

	/**
	 * Copies the database file to the root of the external storage, overwriting an earlier copy.
	 */
	public void backupDB() {
		try {
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {

				// The helper's own file (the copy this was moved from put the path together by hand).
				File currentDB = cnt.getDatabasePath(DB_NAME);
				File backupDB = new File(sd, DB_NAME);

				if (currentDB.exists()) {
					Toast.makeText(cnt, cnt.getText(R.string.backupStart), Toast.LENGTH_SHORT).show();

					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					// Copies the whole file in one call; an existing backup file is overwritten.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();

					Toast.makeText(cnt, cnt.getText(R.string.backupFinish) + "(sd/" + DB_NAME + ")", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(cnt, cnt.getText(R.string.backupNoBD), Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(cnt, cnt.getText(R.string.backupNoWrite), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(cnt, cnt.getText(R.string.backupError), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the database file with the copy at the root of the external storage.
	 */
	public void restoreDB() {
		// Creates the database if needed and then closes it, so the file is not open while it is
		// overwritten.
		this.getWritableDatabase();
		this.close();

		try {
			File sd = Environment.getExternalStorageDirectory();
			if (sd.canRead()) {

				File currentDB = cnt.getDatabasePath(DB_NAME);
				File backupDB = new File(sd, DB_NAME);

				if (backupDB.exists()) {
					Toast.makeText(cnt, cnt.getText(R.string.restoreStart), Toast.LENGTH_SHORT).show();

					// The names are swapped here: src writes the live database and dst reads the
					// backup.
					FileChannel src = new FileOutputStream(currentDB).getChannel();
					FileChannel dst = new FileInputStream(backupDB).getChannel();
					src.transferFrom(dst, 0, dst.size());
					src.close();
					dst.close();

					Toast.makeText(cnt, cnt.getText(R.string.restoreFinish), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(cnt, cnt.getText(R.string.backupNoBD) + "(sd/" + DB_NAME + ")", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(cnt, cnt.getText(R.string.restoreNoRead), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(cnt, cnt.getText(R.string.restoreError), Toast.LENGTH_SHORT).show();
		}
	}
	//endregion
}
