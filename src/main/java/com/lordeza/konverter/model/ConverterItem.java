/*
 * Describes one converter or category entry and gathers the ways to list, open, search and track
 * it. Built-in entries are wrapped from UnitCatalog categories, user-made ones come from the
 * myelements table of UserConvertDb, and favorites and recent opens are rows in SettingsDb tables
 * keyed by the converter id. loadUnits fills units, or combo for the combo type, and
 * initCalculator and matchesQuery then read those fields. The type field chooses the screen
 * openActivity starts and the branch that loadUnits and matchesQuery take. searchMatch is shared
 * scratch state: it holds an open time after loadRecent and a highlighted match text after
 * matchesQuery.
 */
package com.lordeza.konverter.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import com.lordeza.konverter.components.CalcListener;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.components.UnitCatalog;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.database.UserConvertDb;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Модель данных конвертера
 */
public final class ConverterItem {

	/**
	 * Values of type, which the catalog constructor copies from a category's flags; each value
	 * picks a separate branch in openActivity, loadUnits and matchesQuery.
	 */
	public static final int TYPE_CALC = 1;
	public static final int TYPE_CALC_CUSTOM = 2;
	public static final int TYPE_COMBO = 3;
	public static final int TYPE_KOC = 4;

	public static final int MODE_CALC = 0;

	/**
	 * id строки в базе данных
	 */
	public int id;

	/**
	 * Тип конвертера
	 * 1. simple
	 * 2. custom
	 * 3. combo
	 * 4. koc
	 */
	public int type = TYPE_CALC;

	/**
	 * Имя файла иконки (если имеется)
	 */
	public String iconName;

	/**
	 * Для типа 4: 0 - список категорий, иначе экран расчёта
	 */
	public int kind;

	/**
	 * Starts at MODE_CALC and nothing in this class changes it.
	 */
	public int calcMode = MODE_CALC;

	/**
	 * Название конвертера
	 */
	public String name;

	/**
	 * true - пользовательская
	 */
	public boolean isCustom = false;

	/**
	 * Null when the category has no info resource; matchesQuery searches it and shows it in
	 * brackets after the name.
	 */
	public String subtitle;
	/**
	 * Set only by loadUnits for the combo type, and stays null for every other type.
	 */
	public ComboItem combo;
	/**
	 * Filled by loadUnits, which also points each unit's details back at this item.
	 */
	public UnitItem[] units;

	/**
	 * Дочерние конвертеры (для категории)
	 */
	public ConverterItem[] children;

	/**
	 * Built by initCalculator from whatever units holds at that moment.
	 */
	public CalcListener calculator;

	/**
	 * Разное
	 */
	public Object module;
	/**
	 * A Long open time in milliseconds after loadRecent, or the comma-joined match text after a
	 * successful matchesQuery; matchesQuery resets it to null first, so after a failed search it
	 * is null.
	 */
	public Object searchMatch;

	/**
	 * Used by the user-converter loaders, which set id, name, iconName and isCustom themselves.
	 */
	public ConverterItem() {
	}

	/**
	 * The category's flags are used as the converter type and its layoutRes as kind; subtitle stays
	 * null when infoRes is 0.
	 */
	public ConverterItem(Context context, UnitCatalog.Category parent) {
		this.id = parent.id;
		this.type = parent.flags;
		this.iconName = parent.iconPath;
		this.kind = parent.layoutRes;
		this.name = context.getText(parent.nameRes).toString();
		this.subtitle = parent.infoRes != 0 ? context.getText(parent.infoRes).toString() : null;
	}

	/**
	 * Linear scan over the catalog categories fetched with -1 as the second argument; returns null
	 * when no category has that id. SettingsDb.getInstance is called before the catalog is read
	 * here and in the other catalog lookups, and its return value is discarded.
	 */
	public static ConverterItem findById(Context context, int parentId) {
		SettingsDb.getInstance(context);
		UnitCatalog.Category[] categories = UnitCatalog.getCategories(null, -1);
		for (UnitCatalog.Category category : categories) {
			if (category.id == parentId) {
				return new ConverterItem(context, category);
			}
		}

		return null;
	}

	/**
	 * Creates a module lazily for only two built-in ids, 13 and 14; custom converters and every
	 * other id keep module null. Once set, the module is reused on later calls.
	 */
	private Object createModule() {
		if (this.module == null) {
			if (!this.isCustom && this.id == 13) {
				this.module = new ModuleNumber();
			}

			if (!this.isCustom && this.id == 14) {
				this.module = new ModuleMoshnost();
			}
		}
		return this.module;
	}

	/**
	 * Ищет и возвращает конвертеры по списку идентификаторов.
	 * Конвертеры сортируются в алфавитном порядке.
	 *
	 * @param context  контекст
	 * @param parentIds список идентификаторов категорий
	 * @return массив конвертеров
	 */
	public static ConverterItem[] loadByIds(Context context, int[] parentIds) {
		SettingsDb.getInstance(context);
		// The catalog does the filtering; whatever order it returns in is replaced by a
		// case-insensitive name sort, so "ampere", "Bar", "candela" come out in that order.
		UnitCatalog.Category[] categories = UnitCatalog.getCategories(parentIds, 0);
		int index = 0;
		ConverterItem[] data = new ConverterItem[categories.length];
		for (UnitCatalog.Category category : categories) {
			data[index] = new ConverterItem(context, category);
			index++;
		}
		Arrays.sort(data, new Comparator<ConverterItem>() {
			@Override
			public int compare(ConverterItem i1, ConverterItem i2) {
				return i1.name.compareToIgnoreCase(i2.name);
			}
		});

		return data;
	}

	/**
	 * Returns null when no row has this id. Only id and name are read; type keeps its default
	 * TYPE_CALC and isCustom is set, so openActivity sends this item to ActivityCalculateMy.
	 */
	public static ConverterItem loadMyById(Context context, int id) {
		UserConvertDb userConvertDb = UserConvertDb.getInstance(context);

		SQLiteDatabase database = userConvertDb.openDatabase("getByIdMy(" + id + ")");
		Cursor cursor = database.query("myelements", new String[]{"id", "name"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		ConverterItem result = null;
		if (cursor.moveToFirst()) {
			result = new ConverterItem();
			result.id = cursor.getInt(cursor.getColumnIndex("id"));
			result.name = cursor.getString(cursor.getColumnIndex("name"));
			result.iconName = "mycateg.png";
			result.isCustom = true;
		}

		cursor.close();
		userConvertDb.closeDatabase("getByIdMy(" + id + ")");
		return result;
	}

	/**
	 * Ищет и возвращает конвертеры, которые принадлежат определнной категории.
	 * Конвертеры сортируются в алфавитном порядке.
	 *
	 * @param context      контекст
	 * @param categoryName идентификатор категории
	 * @return массив конвертеров
	 */
	public static ConverterItem[] loadByCategory(Context context, int categoryName) {
		SettingsDb.getInstance(context);
		UnitCatalog.Category[] categories = UnitCatalog.getCategories(null, categoryName);
		List<ConverterItem> data = new ArrayList<>();

		for (UnitCatalog.Category category : categories) {
			// Only categories whose parentId equals the given id are kept, that is its direct
			// children.
			if (category.parentId == categoryName) {
				data.add(new ConverterItem(context, category));
			}
		}

		Collections.sort(data, new Comparator<ConverterItem>() {
			@Override
			public int compare(ConverterItem i1, ConverterItem i2) {
				return i1.name.compareToIgnoreCase(i2.name);
			}
		});

		// Returns an empty array, not null, when the category has no direct children.
		return data.toArray(new ConverterItem[0]);
	}

	/**
	 * Returns up to limit recently opened built-in converters, newest first, or an empty array
	 * when the lastopen table has no rows. The query already orders by time and applies the limit.
	 * Each id's time is kept in a map, and matching catalog categories are wrapped with that time
	 * stored in searchMatch so the array can be sorted by it.
	 */
	public static ConverterItem[] loadRecent(Context context, int limit) {
		ConverterItem[] data = null;

		SettingsDb settingsDb = SettingsDb.getInstance(context);
		SQLiteDatabase database = settingsDb.openDatabase("getLastOpens");
		Cursor cursor = database.query("lastopen", new String[]{"lastopen.konverter as id", "lastopen.dateadd dateadd"}, null, null, null, null, "lastopen.dateadd DESC", String.valueOf(limit));
		if (cursor.moveToFirst()) {
			Map<Integer, Long> openedCategoryIds = new HashMap<>(cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++) {
				openedCategoryIds.put(cursor.getInt(cursor.getColumnIndex("id")), cursor.getLong(cursor.getColumnIndex("dateadd")));
				cursor.moveToNext();
			}

			SettingsDb.getInstance(context);
			UnitCatalog.Category[] categories = UnitCatalog.getCategories(null, -1);
			List<ConverterItem> items = new ArrayList<>();
			for (UnitCatalog.Category category : categories) {
				// Ids with no catalog category are dropped, so fewer than limit items can come
				// back.
				if (openedCategoryIds.containsKey(category.id)) {
					ConverterItem item = new ConverterItem(context, category);
					item.searchMatch = openedCategoryIds.get(category.id);
					items.add(item);
				}
			}
			data = items.toArray(new ConverterItem[0]);

			// Descending by time: with times 100 and 200, the item opened at 200 comes first. The
			// casts unbox the Long stored in searchMatch above.
			Arrays.sort(data, new Comparator<ConverterItem>() {
				@Override
				public int compare(ConverterItem i1, ConverterItem i2) {
					long d1 = (long) i1.searchMatch;
					long d2 = (long) i2.searchMatch;

					if (d1 < d2) {
						return 1;
					} else if (d1 > d2) {
						return -1;
					}
					return 0;
				}
			});
		}
		cursor.close();
		settingsDb.closeDatabase("getLastOpens");

		if (data == null) {
			return new ConverterItem[0];
		}

		return data;
	}

	/**
	 * Возвращает все пользовательские конвертеры.
	 * Конвертеры сортируются в алфавитном порядке.
	 *
	 * @param context контекст
	 * @return массив конвертеров
	 */
	public static ConverterItem[] loadAllMy(Context context) {
		UserConvertDb userConvertDb = UserConvertDb.getInstance(context);
		SQLiteDatabase database = userConvertDb.openDatabase("getAllMy");

		// Sorted by name in SQL with SQLite's default binary collation, which is case-sensitive,
		// unlike the case-insensitive sorts of the built-in lists.
		Cursor cursor = database.query("myelements", new String[]{"id", "name"}, null, null, null, null, "name");
		ConverterItem[] data = null;
		if (cursor.moveToFirst()) {
			data = new ConverterItem[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				data[i] = new ConverterItem();
				data[i].id = cursor.getInt(cursor.getColumnIndex("id"));
				data[i].name = cursor.getString(cursor.getColumnIndex("name"));
				data[i].iconName = "mycateg.png";
				data[i].isCustom = true;
				cursor.moveToNext();
			}
		}

		cursor.close();
		userConvertDb.closeDatabase("getAllMy");

		if (data == null) {
			return new ConverterItem[0];
		}

		return data;
	}

	/**
	 * Возвращает конвертеры из списка "Мне нравится".
	 * Конвертеры сортируются в алфавитном порядке.
	 *
	 * @param context контекст
	 * @return массив конвертеров
	 */
	public static ConverterItem[] loadFavorites(Context context) {
		ConverterItem[] data = null;

		SettingsDb settingsDb = SettingsDb.getInstance(context);
		SQLiteDatabase database = settingsDb.openDatabase("getFavorites");
		// Only ids are read here; names and icons come from the catalog, so a favorite id with no
		// catalog category is skipped.
		Cursor cursor = database.query("favorit", new String[]{"favorit.konverter as id"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			// The set collapses duplicate rows for the same id into one entry.
			Set<Integer> ids = new HashSet<>(cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++) {
				ids.add(cursor.getInt(cursor.getColumnIndex("id")));
				cursor.moveToNext();
			}

			SettingsDb.getInstance(context);
			UnitCatalog.Category[] categories = UnitCatalog.getCategories(null, -1);
			List<ConverterItem> items = new ArrayList<>();
			for (UnitCatalog.Category category : categories) {
				if (ids.contains(category.id)) {
					items.add(new ConverterItem(context, category));
				}
			}

			data = items.toArray(new ConverterItem[0]);
			Arrays.sort(data, new Comparator<ConverterItem>() {
				@Override
				public int compare(ConverterItem i1, ConverterItem i2) {
					return i1.name.compareToIgnoreCase(i2.name);
				}
			});
		}

		cursor.close();
		settingsDb.closeDatabase("getFavorites");

		if (data == null) {
			return new ConverterItem[0];
		}

		return data;
	}

	/**
	 * Открывает нужный экран в зависимости от типа конвертера.
	 *
	 * @param context контекст
	 */
	public void openActivity(Context context) {
		// The checks are independent ifs. When none of them matches, for example a
		// TYPE_CALC_CUSTOM item whose id is not 43, intent stays null and no screen is started.
		Intent intent = null;

		if (this.type == TYPE_CALC) {
			if (!this.isCustom) {
				if (this.id == 42) { // Валюты
					intent = new Intent(context, ActivityCalculateMoney.class);
				} else {
					intent = new Intent(context, ActivityCalculate.class);
				}
			} else {
				intent = new Intent(context, ActivityCalculateMy.class);
			}
		}

		if (this.type == TYPE_CALC_CUSTOM && this.id == 43) {
			intent = new Intent(context, ActivityCalculateCooking.class);
		}

		if (this.type == TYPE_COMBO) {
			intent = new Intent(context, ActivityCalculateCombo.class);
		}

		if (this.type == TYPE_KOC) {
			// kind holds the category's layoutRes, so a zero layout opens the category list and
			// any other value opens the calculation screen.
			if (this.kind == 0) intent = new Intent(context, ActivityCategoriesXML.class);
			if (this.kind != 0) intent = new Intent(context, ActivityCalculateXML.class);
		}

		if (intent != null) {
			// Every target screen receives this item's id under the key category_id.
			intent.putExtra("category_id", this.id);
			context.startActivity(intent);
		}
	}

	/**
	 * Passes the roundDigits setting, the lazily built module and units as they stand, so
	 * loadUnits must run first for the calculator to get the units.
	 */
	public void initCalculator(Context context, CalcListener.LoadListener listener) {
		SettingsDb settingsDb = SettingsDb.getInstance(context);
		this.calculator = new CalcListener(settingsDb.roundDigits, this.units, this.createModule(), listener);
	}

	/**
	 * Загружает единицы измерения данного конвертера (без сортировки и видимости).
	 *
	 * @param context контекст
	 * @return true - если единицы загружены
	 */
	public boolean loadUnitsDefault(Context context) {
		return loadUnits(context, false);
	}

	/**
	 * Custom converters are never favorites and open no database. A built-in one is a favorite
	 * when at least one favorit row holds its id.
	 */
	public boolean isFavorite(Context context) {
		boolean result = false;
		if (!this.isCustom) {
			SettingsDb settingsDb = SettingsDb.getInstance(context);
			SQLiteDatabase database = settingsDb.openDatabase("isFavorites(" + this.id + ")");
			Cursor cursor = database.query("favorit", null, "konverter = ?", new String[]{String.valueOf(this.id)}, null, null, null);
			result = cursor.moveToFirst();
			cursor.close();
			settingsDb.closeDatabase("isFavorites(" + this.id + ")");
		}

		return result;
	}

	/**
	 * Добавляет или удаляет текущий конвертер из списка избранных.
	 * Ничего не происходит, если конвертер пользовательский.
	 *
	 * @param context контекст
	 * @return true - добавлен, false - удален или конвертер пользовательский
	 */
	public boolean toggleFavorite(Context context, MainApp application) {
		boolean added = false;
		if (!this.isCustom) {
			SettingsDb settingsDb = SettingsDb.getInstance(context);
			SQLiteDatabase database = settingsDb.openDatabase("setFavorites(" + this.id + ")");
			// The current state is read through isFavorite, so two calls in a row add the row and
			// then remove it.
			if (this.isFavorite(context)) {
				database.delete("favorit", "konverter = ?", new String[]{String.valueOf(this.id)});
			} else {
				ContentValues object = new ContentValues();
				object.put("konverter", this.id);
				database.insert("favorit", null, object);
				added = true;
			}
			settingsDb.closeDatabase("setFavorites(" + this.id + ")");

			// Set on every toggle of a built-in converter, whether it was added or removed.
			application.ratingShown = true;
		}

		return added;
	}

	/**
	 * Загружает единицы измерения конвертера.
	 *
	 * @param context  контекст
	 * @param sort     true - загрузить также сортировку и видимость
	 * @return true - если единицы загружены
	 */
	public boolean loadUnits(Context context, boolean sort) {
		if (this.type == TYPE_CALC || this.type == TYPE_CALC_CUSTOM) {
			if (this.isCustom) {
				this.units = UnitItem.loadCustomUnits(context, this.id);
			} else {
				// This id loads every unit through loadAllUnits and, unlike the other built-ins,
				// skips the empty-result check.
				if (id == 42) {
					this.units = UnitItem.loadAllUnits(context);
				} else {
					this.units = UnitItem.loadUnits(context, this.id);
					// A built-in converter with no units returns false before any unit gets its
					// details link.
					if (units == null || units.length == 0) {
						return false;
					}
				}
			}

			for (UnitItem unit : this.units) {
				unit.details = this;
			}

			// Sort order and visibility are applied only to built-in converters and only when sort
			// is true.
			if (!this.isCustom && sort) {
				UnitItem.loadSort(context, this.units);
				UnitItem.loadVisibility(context, this.units);
			}

			return true;
		}

		// Combo converters keep units null and hand off to ComboItem, which loads its three parts
		// with the same sort flag.
		if (this.type == TYPE_COMBO) {
			this.combo = ComboItem.findById(this.id);
			if (this.combo == null) {
				return false;
			}

			return this.combo.loadItems(context, sort);
		}

		// Any other type, including the category type, loads nothing and reports false.
		return false;
	}

	/**
	 * Reads the asset at icon/ plus iconName. If it cannot be opened, the bundled mycateg drawable
	 * is used instead, with the theme-aware getDrawable on Lollipop and newer.
	 */
	public Drawable loadIcon(Context context) {
		Drawable icon = null;
		try {
			InputStream inputStream = context.getAssets().open("icon/" + this.iconName);
			icon = Drawable.createFromStream(inputStream, null);
		} catch (IOException exception) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				icon = context.getResources().getDrawable(R.drawable.mycateg, context.getTheme());
			} else {
				icon = context.getResources().getDrawable(R.drawable.mycateg);
			}
		}

		return icon;
	}

	/**
	 * Keeps at most one lastopen row per built-in converter by deleting the old row before
	 * inserting the current time in milliseconds, which loadRecent sorts by. Custom converters are
	 * not recorded.
	 */
	public void recordOpen(Context context) {
		if (!this.isCustom) {
			SettingsDb settingsDb = SettingsDb.getInstance(context);
			SQLiteDatabase database = settingsDb.openDatabase("addOpen(" + this.id + ")");
			database.delete("lastopen", "konverter = ?", new String[]{String.valueOf(this.id)});

			ContentValues object = new ContentValues();
			object.put("konverter", this.id);
			object.put("dateadd", System.currentTimeMillis());
			database.insert("lastopen", null, object);
			settingsDb.closeDatabase("addOpen(" + this.id + ")");
		}
	}

	/**
	 * True when every query term appears in the name or subtitle, or when any unit, combo part or
	 * child matches. On success, searchMatch holds the matched pieces joined with ", ". Searching
	 * may load units, combo or children lazily and keeps them on this item.
	 */
	public boolean matchesQuery(Context context, String query) {
		boolean result = false;

		this.searchMatch = null;

		final StringBuilder matchString = new StringBuilder();
		// Splits on runs of backslashes, spaces, hyphens, commas, dots and slashes, so "km/h"
		// gives "km" and "h". A leading separator yields an empty first term, which the length
		// check below skips.
		final String[] queryTerms = query.toLowerCase().split("[\\\\ \\-,./]+");
		final String mainLower = this.name.toLowerCase();
		String mainHighlighted;
		final String descrLower = (this.subtitle != null ? this.subtitle.toLowerCase() : null);

		// Shows the name with the subtitle in brackets, and each found term is highlighted in it.
		// The match test checks the lower-cased name and subtitle separately, so a term spanning
		// both does not count.
		mainHighlighted = this.name + (this.subtitle != null ? " (" + this.subtitle + ")" : "");
		boolean termFoundInLine;

		// Starts true, so a query with no non-empty terms, such as "/", matches on the name line.
		termFoundInLine = true;
		for (String term : queryTerms) {
			if (term.length() > 0) {
				if (mainLower.contains(term) || (descrLower != null && descrLower.contains(term))) {
					mainHighlighted = TextUtil.highlightMatch(mainHighlighted, term);
				} else {
					termFoundInLine = false;
				}
			}
		}

		if (termFoundInLine) {
			if (matchString.length() > 0) matchString.append(", ");
			matchString.append(mainHighlighted);
			result = true;
		}

		if (this.type == TYPE_CALC || this.type == TYPE_CALC_CUSTOM) {
			// On the first search, units are loaded without sorting and then kept for later
			// searches.
			if (this.units == null) {
				this.loadUnits(context, false);
			}

			if (this.units != null) {
				for (UnitItem unit : this.units) {
					if (unit.matchesQuery(query)) {
						// Only a non-empty String match text is added to the summary, but any
						// matching unit still makes the result true.
						if (unit.matchText instanceof String && ((String) unit.matchText).length() > 0) {
							if (matchString.length() > 0) matchString.append(", ");
							matchString.append((String) unit.matchText);
						}

						result = true;
					}
				}
			}
		}

		if (this.type == TYPE_COMBO) {
			if (this.combo == null) {
				this.loadUnits(context, false);
			}

			if (this.combo != null) {
				for (int i = 0; i < 3; i++) {
					// Each combo part searches itself with this same method, and its resulting
					// searchMatch text is reused here.
					if (this.combo.items[i] != null && this.combo.items[i].matchesQuery(context, query)) {
						if (this.combo.items[i].searchMatch instanceof String && ((String) this.combo.items[i].searchMatch).length() > 0) {
							if (matchString.length() > 0) matchString.append(", ");
							matchString.append((String) this.combo.items[i].searchMatch);
						}

						result = true;
					}
				}
			}
		}

		if (this.type == TYPE_KOC) {
			// Children are loaded once as the direct children of this id. Each child searches
			// recursively, so nested categories are searched at every depth.
			if (this.children == null) {
				this.children = ConverterItem.loadByCategory(context, this.id);
			}

			if (this.children != null && this.children.length > 0) {
				for (ConverterItem child : this.children) {
					if (child != null && child.matchesQuery(context, query)) {
						if (child.searchMatch instanceof String && ((String) child.searchMatch).length() > 0) {
							if (matchString.length() > 0) matchString.append(", ");
							matchString.append((String) child.searchMatch);
						}

						result = true;
					}
				}
			}
		}

		if (result) {
			this.searchMatch = matchString.toString();
		}

		return result;
	}

}
