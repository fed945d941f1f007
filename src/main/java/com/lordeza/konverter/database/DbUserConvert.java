package com.lordeza.konverter.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordeza.konverter.models.DbTable;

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
		DbTable myelements = new DbTable("myelements", true,
            new DbTable.DbColumn("name", "text"));
		myelements.process(db);
		//endregion

		//region Добавление User`ских элементов. Список единиц в унутреннении разделах
		DbTable myedenica = new DbTable("myedenica", true,
															 new DbTable.DbColumn("idelements", "integer"),
															 new DbTable.DbColumn("name", "text"),
															 new DbTable.DbColumn("linkID", "integer"),
															 new DbTable.DbColumn("formula", "text"),
															 new DbTable.DbColumn("formulaBack", "text"));
		myedenica.process(db);
		//endregion
	}
}
