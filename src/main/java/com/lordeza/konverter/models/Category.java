/*
 * Models one converter category and what it can do. Built-in categories come from DataUnits data
 * for the current language; user-made ones (isMy) come from the myelements table through
 * DbUserConvert. initData fills units or a Combo according to type, and initCalculate then builds
 * a Calculate over those units. openActivity picks a screen from type, id, isMy and xmlRes. find
 * matches search text against the name, info, units, combo parts and sub-categories, and leaves a
 * summary in tag. The DbSetting tables lastopen and favorit record opens and favorites, but only
 * for built-in categories.
 */
package com.lordeza.konverter.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.lordeza.konverter.ActivityCalculate;
import com.lordeza.konverter.ActivityCalculateCombo;
import com.lordeza.konverter.ActivityCalculateCooking;
import com.lordeza.konverter.ActivityCalculateMoney;
import com.lordeza.konverter.ActivityCalculateMy;
import com.lordeza.konverter.ActivityCalculateXML;
import com.lordeza.konverter.ActivityCategoriesXML;
import com.lordeza.konverter.MainApp;
import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Calculate;
import com.lordeza.konverter.components.DataUnits;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.modules.ModuleMoshnost;
import com.lordeza.konverter.modules.ModuleNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Группа единиц измерений или калькулятор
 */
public class Category {
	
	public int id;
	public int type;
	public String name;
	public String info;
	public String icon;
	public int xmlRes;
	
	/**
	 * Scratch slot whose meaning depends on the caller: after find it holds the match summary
	 * String, and in getLastOpens it holds the Long open time.
	 */
	public Object tag;
	public int size = 0;
	public boolean isMy = false;
	
	/**
	 * Filled by initData for classic and with-addition types; stays null for combo and XML-table
	 * types.
	 */
	public Unit[] units;
	public Calculate calculate;
	public Combo combo;
	/**
	 * Child categories, loaded lazily by find for XML-table types.
	 */
	public Category[] sub;
	/**
	 * Created lazily by getModule.
	 */
	public Object module;
	
	/**
	 * Used for user-made categories; callers fill id, name, icon and isMy themselves.
	 */
	public Category(){
		type = DataUnits.DataCategory.TYPE_CLASSIC;
	}

	public Category(Context context, DataUnits.DataCategory dataCategory){
		id     = dataCategory.id;
		type   = dataCategory.type;
		name   = context.getText(dataCategory.nameRes).toString();
		// An infoRes of 0 means no info text, so info stays null.
		info   = dataCategory.infoRes != 0 ? context.getText(dataCategory.infoRes).toString() : null;
		icon   = dataCategory.icon;
		xmlRes = dataCategory.xmlRes;
	}
	
	/**
	 * Search words come from the lowercased text, split on backslash, space, hyphen, comma, dot
	 * and slash. For example, "Kilo-metre" gives "kilo" and "metre", and the name part matches
	 * only if every word is in the name or in info. Matched words are marked in the name text
	 * through Utils.replaceUnderlineFound. Empty words are skipped, so a search with no words
	 * counts as a name match. Any matching unit, combo part or sub-category also makes the result
	 * true. On success tag holds the comma-joined summary; otherwise it is null.
	 */
	public boolean find(Context context, String search){
		tag = null;
		StringBuilder stringBuilder = new StringBuilder();

		String[] findList = search.toLowerCase().split("[\\\\ \\-,./]+");
		String nameC      = name.toLowerCase();
		String infoC      = info != null ? info.toLowerCase() : null;

		String namespace  = name + ( info != null ? " (" + info + ")" : "" );

		boolean allWorkd = true;
		for(String findOne : findList)
			if(findOne.length()>0){
				if(!nameC.contains(findOne) && ( infoC==null || !infoC.contains(findOne)))
					allWorkd = false;
				else
					namespace = Utils.replaceUnderlineFound(namespace, findOne);
			}

		boolean founded = false;

		// Если все совпали в категории
		if(allWorkd) {
			founded = true;
			if(stringBuilder.length()>0)
				stringBuilder.append(", ");
			stringBuilder.append(namespace);
		}

		// Если калькулятор на единицы измерения
		if( type == DataUnits.DataCategory.TYPE_CLASSIC ||
			type == DataUnits.DataCategory.TYPE_WITH_ADDITION){
			// Units are loaded lazily, without sort or visibility data, so that search can look
			// into them.
			if(units == null)
				initData(context, false);
			if(units != null)
				for(Unit unit: units ) {
					if (unit.find(search)) {
						// Only non-empty String tags from matched units go into the summary; a
						// match still counts when its tag is empty.
						if (unit.tag instanceof String) {
							if (((String) unit.tag).length() > 0) {
								if (stringBuilder.length() > 0)
									stringBuilder.append(", ");
								stringBuilder.append((String) unit.tag);
							}
						}
						founded = true;
					}
				}
		}

		// Если комбо калькулятор
		if( type == DataUnits.DataCategory.TYPE_COMBO) {
			if(combo == null)
				initData(context, false);
			if(combo != null)
				for(int i = 0; i<3; i++)
					if (combo.categories[i] != null)
						if (combo.categories[i].find(context, search)) {
							if (combo.categories[i].tag instanceof String) {
								if (((String) combo.categories[i].tag).length() > 0) {
									if (stringBuilder.length() > 0)
										stringBuilder.append(", ");
									stringBuilder.append((String) combo.categories[i].tag);
								}
							}
							founded = true;
						}
		}

		// Если калькулятор с настраиваемым контентом
		if( type == DataUnits.DataCategory.TYPE_VIEW_XML_TABLE) {
			if (sub == null) {
				// Sub-categories are cached after the first search.
				this.sub = Category.getAllSub(context, this.id);
			}
			if (sub != null && sub.length > 0) {
				for (Category one : sub) {
					if (one != null)
						if (one.find(context, search)) {
							if (one.tag instanceof String) {
								if (((String) one.tag).length() > 0) {
									if (stringBuilder.length() > 0)
										stringBuilder.append(", ");
									stringBuilder.append(one.tag);
								}
							}
							founded = true;
						}
				}
			}
		}

		if(founded)
			tag = stringBuilder.toString();
		return founded;
	}

	/**
	 * Classic built-in id 42 opens ActivityCalculateMoney, and other classic ones open
	 * ActivityCalculate, or ActivityCalculateMy when isMy. TYPE_WITH_ADDITION opens a screen only
	 * for id 43. XML-table types open ActivityCategoriesXML when xmlRes is 0 and
	 * ActivityCalculateXML otherwise. Any other combination starts nothing. The id is sent as the
	 * "category_id" extra.
	 */
	public void openActivity(Context context){
		Intent intent = null;

		// Если это единици измерения или валюта не создание
		if( type == DataUnits.DataCategory.TYPE_CLASSIC && !isMy) {
			if(id==42)
				intent = new Intent(context, ActivityCalculateMoney.class);
			else
				intent = new Intent(context, ActivityCalculate.class);
		}

		// Если это единици измерения или валюта создание
		if( type == DataUnits.DataCategory.TYPE_CLASSIC && isMy ) {
			intent = new Intent(context, ActivityCalculateMy.class);
		}

		// Если это кулинария
		if( type == DataUnits.DataCategory.TYPE_WITH_ADDITION && id == 43 ) {
			intent = new Intent(context, ActivityCalculateCooking.class);
		}

		// Если это Совмещенный
		if( type == DataUnits.DataCategory.TYPE_COMBO ) {
			intent = new Intent(context, ActivityCalculateCombo.class);
		}

		// Если это XML или Категорий
		if( type == DataUnits.DataCategory.TYPE_VIEW_XML_TABLE ) {
			if(xmlRes==0)
				intent = new Intent(context, ActivityCategoriesXML.class);
			if(xmlRes!=0)
				intent = new Intent(context, ActivityCalculateXML.class);
		}

		if( intent != null ){
			intent.putExtra("category_id", id);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens icon/<icon> from assets. If that fails, for example when icon is null and the path
	 * becomes "icon/null", it falls back to the mycateg drawable, using the themed getDrawable on
	 * Lollipop and later.
	 */
	public Drawable getIcon(Context context){
		AssetManager am = context.getAssets();
		try {
			InputStream ims;
			ims = am.open("icon" + "/" + icon);
			return Drawable.createFromStream(ims, null);
		} catch (IOException e) {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				return context.getResources().getDrawable(R.drawable.mycateg, context.getTheme());
			else
				return context.getResources().getDrawable(R.drawable.mycateg);
		}
	}

	/**
	 * Only built-in ids 13 and 14 get a module; other categories return null. The created module
	 * is kept for later calls.
	 */
	public Object getModule(Context context){
		if(module==null){
			if(!isMy && id==13)
				module = new ModuleNumber();
			if(!isMy && id==14)
				module = new ModuleMoshnost();
		}
		return module;
	}

	/**
	 * Uses units, so initData must run first; the rounding setting comes from DbSetting.
	 */
	public void initCalculate(Context context, Calculate.OnCalcListener onCalcListener){
		calculate = new Calculate(
				DbSetting.getInstance(context).round,
				units,
				getModule(context),
				onCalcListener
		);
	}

	/**
	 * Loads without the saved sort order and visibility.
	 */
	public boolean initData(Context context) {
		return initData(context, false);
	}
	
	/**
	 * Returns false when a built-in unit list is null or empty, when no combo data exists or a
	 * combo part fails, and for any other type. For combos the result is whatever Combo.initData
	 * returns. When isFull is set, built-in categories also load the saved sort order and
	 * visibility.
	 */
	public boolean initData(Context context, boolean isFull){
		if( type == DataUnits.DataCategory.TYPE_CLASSIC || type == DataUnits.DataCategory.TYPE_WITH_ADDITION)
			// Единици измерения для своего калькулятора
			if( isMy)
				units = Unit.getAllMy(context, id);
			else
				// Валюты
				if( id == 42 )
					units = Unit.getAllCurrencies(context);
				else {
					// Единици измерения
					units = Unit.getAll(context, id);
					if (units == null || units.length == 0)
						return false;
				}
		else if( type == DataUnits.DataCategory.TYPE_COMBO) {
			// Комбо калькулятор
			combo = Combo.getByCategoryId(context, this.id);
			if (combo == null)
				return false;
			return combo.initData(context, isFull);
		} else
				return false;

		// Each unit gets this instance as its category.
		for(Unit unit : units)
			unit.category = this;

		if(!isMy && isFull) {
			Unit.loadSort(context, units);
			Unit.loadVisibility(context, units);
		}

		return true;
	}
	
	/**
	 * The old row for this id is deleted first, so reopening replaces the earlier row instead of
	 * adding a second one.
	 */
	public void addOpen(Context context){
		if(!isMy) {
			DbSetting dbSetting = DbSetting.getInstance(context);
			SQLiteDatabase db = dbSetting.openDB("addOpen("+id+")");

			db.delete("lastopen", "konverter = ?",
					new String[]{String.valueOf(id)});

			ContentValues args = new ContentValues();
			args.put("konverter", id);
			args.put("dateadd", System.currentTimeMillis());
			db.insert("lastopen", null, args);

			dbSetting.closeDB("addOpen("+id+")");
		}
	}
	
	/**
	 * Toggles the favorit row and returns true only when a row was added. User-made categories are
	 * never stored and return false. Either toggle sets mainApp.ratingShown.
	 */
	public boolean setFavorites(Context context, MainApp mainApp){
		if(!isMy) {
			DbSetting dbSetting = DbSetting.getInstance(context);
			SQLiteDatabase db = dbSetting.openDB("setFavorites("+id+")");

			boolean add = false;
			if (isFavorites(context))
				db.delete("favorit", "konverter = ?",
						new String[]{String.valueOf(id)});
			else {
				ContentValues args = new ContentValues();
				args.put("konverter", id);
				db.insert("favorit", null, args);
				add = true;
			}

			dbSetting.closeDB("setFavorites("+id+")");
			mainApp.ratingShown = true;

			return add;
		} else
			return false;
	}

	/**
	 * Always false for user-made categories; otherwise true when any favorit row holds this id.
	 */
	public boolean isFavorites(Context context) {
		if(!isMy) {
			DbSetting dbSetting = DbSetting.getInstance(context);
			SQLiteDatabase db = dbSetting.openDB("isFavorites("+id+")");

			Cursor cursor = db.query("favorit", null, "konverter = ?",
					new String[]{String.valueOf(id)}, null, null, null);
			boolean find = cursor.moveToFirst();
			cursor.close();

			dbSetting.closeDB("isFavorites("+id+")");

			return find;
		} else {
			return false;
		}
	}

	/**
	 * Removes the category's myedenica unit rows first, then its myelements row; built-in
	 * categories are left alone.
	 */
	public void delete(Context context){
		if(isMy) {
			DbUserConvert dbUser = DbUserConvert.getInstance(context);
			SQLiteDatabase db = dbUser.openDB("delete");
			db.delete("myedenica", "idelements = ?", new String[]{String.valueOf(id)});
			db.delete("myelements", "id = ?", new String[]{String.valueOf(id)});
			dbUser.closeDB("delete");
		}
	}
	
	/**
	 * Scans the DataUnits list for the current language and builds a Category for the first
	 * matching id; returns null when none matches.
	 */
	public static Category getById(Context context, int id){
		DbSetting dbSetting = DbSetting.getInstance(context);
		for(DataUnits.DataCategory dataCategory : DataUnits.getDataCategories(
				context,
				dbSetting.lang,
				null,
				null,
				-1
		))
			if(dataCategory.id == id)
				return new Category(context, dataCategory);
		return null;
	}
	
	/**
	 * Returns null when myelements has no row with this id.
	 */
	public static Category getByIdMy(Context context, int id){
		Category category = null;
		
		DbUserConvert dbUser = DbUserConvert.getInstance(context);
		SQLiteDatabase db = dbUser.openDB("getByIdMy("+id+")");
		Cursor cursor = db.query("myelements", new String[]{"id","name"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		if(cursor.moveToFirst()){
			category = new Category();
			category.id   = cursor.getInt(cursor.getColumnIndex("id"));
			category.name = cursor.getString(cursor.getColumnIndex("name"));
			category.icon  = "mycateg.png";
			category.isMy = true;
		}
		
		cursor.close();
		dbUser.closeDB("getByIdMy("+id+")");
		return category;
	}
	
	/**
	 * DataUnits applies the ids and exids filters; the result is sorted by name, ignoring case.
	 */
	public static Category[] getAll(Context context, int[] ids, int[] exids){
		DbSetting dbSetting = DbSetting.getInstance(context);

		DataUnits.DataCategory[] dataCategories = DataUnits.getDataCategories(
				context,
				dbSetting.lang,
				ids,
				exids
		);

		Category[] cs = new Category[dataCategories.length];
		int i = 0;
		for(DataUnits.DataCategory one : dataCategories)
			cs[i++] = new Category( context, one );

		Arrays.sort(cs, new Comparator<Category>() {
			@Override
			public int compare(Category lhs, Category rhs) {
				return lhs.name.compareToIgnoreCase(rhs.name);
			}
		});

		return cs;
	}

	/**
	 * Keeps only entries whose parentId equals parent_id, sorted by name ignoring case; returns an
	 * empty array when none match.
	 */
	public static Category[] getAllSub(Context context, int parent_id){
		DbSetting dbSetting = DbSetting.getInstance(context);

		DataUnits.DataCategory[] dataCategories = DataUnits.getDataCategories(
				context,
				dbSetting.lang,
				null,
				null,
				parent_id
		);

		ArrayList<Category> list = new ArrayList<>();
		for(DataUnits.DataCategory one : dataCategories)
			if (one.parentId == parent_id)
				list.add(new Category( context, one ));

		Collections.sort(list, new Comparator<Category>() {
			@Override
			public int compare(Category lhs, Category rhs) {
				return lhs.name.compareToIgnoreCase(rhs.name);
			}
		});

		return list.toArray(new Category[0]);
	}
	
	/**
	 * Rows come back ordered by name, and each gets the mycateg.png icon. An empty table gives an
	 * empty array, not null.
	 */
	public static Category[] getAllMy(Context context){
		Category[] cs = null;
		
		DbUserConvert dbUser = DbUserConvert.getInstance(context);
		SQLiteDatabase db = dbUser.openDB("getAllMy");
		Cursor cursor = db.query("myelements", new String[]{"id","name"}, null, null, null, null, "name");
		if(cursor.moveToFirst()){
			cs = new Category[cursor.getCount()];
			int i = 0;
			while(i<cursor.getCount()){
				cs[i] = new Category();
				cs[i].id   = cursor.getInt(cursor.getColumnIndex("id"));
				cs[i].name = cursor.getString(cursor.getColumnIndex("name"));
				cs[i].icon = "mycateg.png";
				cs[i].isMy = true;
				i++;
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		dbUser.closeDB("getAllMy");
		if(cs==null)
			cs = new Category[0];
		return cs;
	}
	
	/**
	 * Favorite ids go into a set, then the built-in categories with those ids are kept; ids with
	 * no matching category are dropped. The result is sorted by name.
	 */
	public static Category[] getFavorites(Context context){
		Category[] cs = null;
		
		DbSetting dbSetting = DbSetting.getInstance(context);
		SQLiteDatabase db = dbSetting.openDB("getFavorites");
		Cursor cursor = db.query("favorit", new String[]{"favorit.konverter as id"}, null, null, null, null, null);
		if(cursor.moveToFirst()){
			HashSet<Integer> ids = new HashSet<>(cursor.getCount());
			for(int i=0; i<cursor.getCount(); i++){
				ids.add(cursor.getInt(cursor.getColumnIndex("id")));
				cursor.moveToNext();
			}

            DataUnits.DataCategory[] dataCategories = DataUnits.getDataCategories(
                    context,
                    DbSetting.getInstance(context).lang,
                    null,
                    null,
                    -1
            );

			ArrayList<Category> list = new ArrayList<>();
            for(DataUnits.DataCategory dataCategory : dataCategories)
				if (ids.contains(dataCategory.id))
					list.add(new Category(context, dataCategory));

            cs = list.toArray(new Category[0]);
			Arrays.sort(cs, new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					return lhs.name.compareToIgnoreCase(rhs.name);
				}
			});
		}
		cursor.close();
		
		dbSetting.closeDB("getFavorites");
		if(cs==null)
			cs = new Category[0];
		return cs;
	}
	
	/**
	 * Reads up to limit lastopen rows, newest first, and stores each open time in tag as a Long.
	 */
	public static Category[] getLastOpens(Context context, int limit){
		Category[] cs = null;
		DbSetting dbSetting = DbSetting.getInstance(context);
		SQLiteDatabase db = dbSetting.openDB("getLastOpens");
		Cursor cursor = db.query("lastopen", new String[]{"lastopen.konverter as id", "lastopen.dateadd dateadd"}, null, null, null, null, "lastopen.dateadd DESC",String.valueOf(limit));
		if(cursor.moveToFirst()){
			HashMap<Integer, Long> map = new HashMap<>(cursor.getCount());
			for(int i=0; i<cursor.getCount(); i++){
				map.put(
						cursor.getInt(cursor.getColumnIndex("id")),
						cursor.getLong(cursor.getColumnIndex("dateadd"))
				);
				cursor.moveToNext();
			}

            DataUnits.DataCategory[] dataCategories = DataUnits.getDataCategories(
                    context,
                    DbSetting.getInstance(context).lang,
                    null,
                    null,
                    -1
            );

			ArrayList<Category> list = new ArrayList<>();
            for(DataUnits.DataCategory dataCategory : dataCategories)
				if (map.containsKey(dataCategory.id)) {
					Category category = new Category(context, dataCategory);
					category.tag = map.get(dataCategory.id);
					list.add(category);
				}

            cs = list.toArray(new Category[0]);
			Arrays.sort(cs, new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					// Sorts newest first, e.g. times 300, 100, 200 become 300, 200, 100.
					if((Long) lhs.tag < (Long) rhs.tag)
						return 1;
					else if((Long) lhs.tag > (Long) rhs.tag)
						return -1;
					else
						return 0;
				}
			});

		}
		cursor.close();
		
		dbSetting.closeDB("getLastOpens");
		if(cs==null)
			cs = new Category[0];
		return cs;
	}
}
