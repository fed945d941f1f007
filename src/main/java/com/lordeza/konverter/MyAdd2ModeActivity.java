/*
 * Lets the user build a group of units, or edit or copy an existing one, and saves it to the user
 * database. When the intent carries a group id, onCreate loads that group's units from the
 * built-in conversion database (joined with a per-language translation table) or from the user
 * database. It turns each simple formula back into a pair of values and adds one form row per
 * unit. Each row holds a name, an abbreviation, two values and a spinner for the unit it links to.
 * updateAllSpinner rebuilds every spinner from the current row names. OnClick adds rows through a
 * dialog, cancels, or validates and writes the group in two passes: first the units, then their
 * links.
 */
package com.lordeza.konverter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.othermodules.Dialog_addunits;
import com.lordeza.konverter.othermodules.InterfaceAT;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdd2ModeActivity extends FragmentActivity {
	DbSetting dbSetting;
	DbConvert dbConvert;
	DbUserConvert dbUserConvert;
	int theme=0;
	/**
	 * Default language code; it is replaced from settings in onCreate and used to build the table
	 * name lang_<lang> in the join queries.
	 */
	String lang = "ru";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbSetting = DbSetting.getInstance(this);
		// The converter is opened with the language setting before the lang field itself is
		// refreshed two lines below.
		dbConvert = new DbConvert(this, dbSetting.getSetting("lang", lang));
		dbUserConvert = DbUserConvert.getInstance(this);
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		AndroidUtils.applyTheme(this);
		setContentView(R.layout.activity_my_add);
		Intent intent = getIntent();
		// An id of -1 means a new, empty group; any other value loads that group's units.
		elementsID = intent.getIntExtra("elementsID", -1);
		createNewFromExist = intent.getBooleanExtra("createNewFromExist", false);
		isMyelements = intent.getBooleanExtra("isMyelements", false);
		if (elementsID != -1){
			System.out.println("elementsID "+elementsID);
			System.out.println("createNewFromExist "+createNewFromExist);
			if (!isMyelements){
				
					
				// Gets the translated group name by joining elements to the language table and
				// keeping only translation rows tagged "elements".
				Cursor k = dbConvert.getDb().query("elements as ELEM " +
						"inner join lang_"+lang+" as LANG " +
						"on ELEM.name = LANG.name", 
						new String[]{"ELEM.id as ELEMid", "LANG.translate as LANGtranslate","LANG.tables as LANGtables"},
						"LANGtables = ? AND ELEMid = ?", new String[]{"elements","" + elementsID}, null, null, null);
				if (k.moveToFirst()){
					elementsName = k.getString(k.getColumnIndex("LANGtranslate"));
					((EditText) findViewById(R.id.editText1header)).setText(elementsName);
				}
		        k.close();
		        
				// Loads every unit of the group with its formula and link id, sorted by translated
				// name.
				k = dbConvert.getDb().query("edenica as EDEN " +
						"inner join lang_"+lang+" as LANG " +
						"on EDEN.name = LANG.name", 
						new String[]{"EDEN.id as id", "EDEN.idelements as idelements", "EDEN.linkID as linkID", 
								"EDEN.formula as formula", "EDEN.formulaBack as formulaBack", 
								"LANG.id as LANGid", "LANG.translate as LANGtranslate", "LANG.tables as LANGtables"},
						"LANGtables = ? AND idelements = ?", new String[]{"edenica","" + elementsID}, null, null,"LANGtranslate");
				
				if (k.moveToFirst()){
					do{
						
						String val1 = "1";
						String val2 = "1";
						// If Calc3.parseString yields exactly the three tokens x, * or /, and a
						// number, the factor goes into one value field. For example "x*1000" gives
						// value1 1000 and value2 1, and "x/100" gives 1 and 100. Any other formula
						// leaves both fields at 1.
						List<String> ff2 = Arrays.asList(Calc3.parseString(k.getString(k.getColumnIndex("formula"))));
						if (ff2.size() == 3 &&  (( ff2.get(0).equals("x") && ff2.get(1).equals("/")) ||  (ff2.get(0).equals("x")&&ff2.get(1).equals("*")) ) ){
							
							if (ff2.get(1).equals("*"))
								val1 = ff2.get(2);
							else
								val2 = ff2.get(2);
							
						}
						
						// Rows are added with updatespinner false, so the spinners are rebuilt
						// only once after the loop.
						addEdenica(	
								dbSetting.get_name(k.getString(k.getColumnIndex("LANGtranslate"))), 
								dbSetting.get_sokr(k.getString(k.getColumnIndex("LANGtranslate")),k.getInt(k.getColumnIndex("id")), false),
								dbSetting.get_name(get_name_from_id(dbConvert.getDb(),k.getInt(k.getColumnIndex("linkID")))),
								val1, 
								val2,
								false);
					} while (k.moveToNext());
					// With add true, each spinner is reselected by the link name that addEdenica
					// put into it, now inside the full list of row names.
					updateAllSpinner(true);
				}
		        k.close();
		        // Only dbUserConvert is used after loading, so the built-in database is closed
		        // here.
		        dbConvert.close();
			}else{
				// User groups are read from myelements and myedenica, where names are stored
				// untranslated.
				Cursor k = dbUserConvert.getDb().query("myelements", null, "id == "+elementsID, null, null, null, null);
				if (k.moveToFirst()){
					elementsName = k.getString(k.getColumnIndex("name"));
					((EditText) findViewById(R.id.editText1header)).setText(elementsName);
				}
				
				k = dbUserConvert.getDb().query("myedenica", null, "idelements == "+elementsID, null, null, null, "name");
				if (k.moveToFirst()){
					do{
						System.out.println( k.getString(k.getColumnIndex("name")) + " " + k.getString(k.getColumnIndex("formula")) + " " + k.getString(k.getColumnIndex("formulaBack")));
						
						String val1 = "1";
						String val2 = "1";
						// Same formula-to-values parsing as for built-in units.
						List<String> ff2 = Arrays.asList(Calc3.parseString(k.getString(k.getColumnIndex("formula"))));
						if (ff2.size() == 3 &&  (( ff2.get(0).equals("x") && ff2.get(1).equals("/")) ||  (ff2.get(0).equals("x")&&ff2.get(1).equals("*")) ) ){
							
							if (ff2.get(1).equals("*"))
								val1 = ff2.get(2);
							else
								val2 = ff2.get(2);
							
						}
						
						addEdenica(	
								dbSetting.get_name(k.getString(k.getColumnIndex("name"))), 
								dbSetting.get_sokr(k.getString(k.getColumnIndex("name")),k.getInt(k.getColumnIndex("id")), true),
								dbSetting.get_name(get_name_from_id_my(dbUserConvert.getDb(),k.getInt(k.getColumnIndex("linkID")))),
								val1, 
								val2,
								false);
					} while (k.moveToNext());
					updateAllSpinner(true);
				}
				
				k.close();
				dbUserConvert.close();
					
			}
			// A copy gets "_2" appended so its default name differs from the source group's name;
			// finish rejects any existing name when copying.
			if (createNewFromExist){
				((EditText)findViewById(R.id.editText1header)).append("_2");
			}
		}
		
	}
	
	int elementsID = -1;
	boolean createNewFromExist = false;
	String elementsName = "";
	boolean isMyelements = false;
	/**
	 * Returns the name of the user unit with this id, or an empty string when no row matches; this
	 * is used to show a unit's link target.
	 */
	public String get_name_from_id_my(SQLiteDatabase db, int id){
	    String ret = "";
	    Cursor k = db.query("myedenica", null, "id == ?", new String[]{""+id}, null, null, null);
	    if (k.moveToFirst()){
	        ret = k.getString(k.getColumnIndex("name"));
	    }
	    k.close();
	    return ret;
	}
	/**
	 * Returns the translated name of a built-in unit by id through the language join, queried on
	 * dbConvert's database, or an empty string when nothing matches.
	 */
	public String get_name_from_id(SQLiteDatabase db, int id){
        String ret = "";
        Cursor k = dbConvert.getDb().query("edenica as EDEN " +
				"inner join lang_"+lang+" as LANG " +
				"on EDEN.name = LANG.name", 
				new String[]{"EDEN.id as EDENid", "EDEN.idelements as idelements",  
						"LANG.translate as LANGtranslate", "LANG.tables as LANGtables"},
				"LANGtables = ? AND EDENid == ?", new String[]{"edenica","" + id}, null, null, null);
        if (k.moveToFirst()){
            ret = k.getString(k.getColumnIndex("LANGtranslate"));
        }
        k.close();
        return ret;
    }
	
	EditText activeEdit = null;
	/**
	 * Inflates one unit row, fills its fields and gives its spinner a two-entry list: a
	 * placeholder and the link name. It then appends the row to mainmylay. Pass updatespinner true
	 * to rebuild every spinner with all row names right away.
	 */
	void addEdenica(String name, String sokr, String linkelem, String value1, String value2, boolean updatespinner ){
		LinearLayout.LayoutParams linearlayout1_par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearlayout1_par.setMargins(	Utils.DPtoPX(MyAdd2ModeActivity.this,1), 
										Utils.DPtoPX(MyAdd2ModeActivity.this,1), 
										Utils.DPtoPX(MyAdd2ModeActivity.this,1), 
										Utils.DPtoPX(MyAdd2ModeActivity.this,1));
		
		LinearLayout line_add_unitForm = (LinearLayout) MyAdd2ModeActivity.this.getLayoutInflater().inflate(R.layout.inflate_form_addunit2, null);
		final EditText crn_value = (EditText) ((View) line_add_unitForm).findViewById(R.id.crn_value);
		final EditText crn_edenica = (EditText) ((View) line_add_unitForm).findViewById(R.id.crn_edenica);
		final EditText crn_sokrash = (EditText) ((View) line_add_unitForm).findViewById(R.id.crn_sokrash);
		
		final EditText crn_value2 = (EditText) ((View) line_add_unitForm).findViewById(R.id.crn_value2);
		
		Spinner crn_edenica_spin = (Spinner) ((View) line_add_unitForm).findViewById(R.id.crn_edenica_spin);
		
		LinearLayout crn_delete = (LinearLayout) ((View) line_add_unitForm).findViewById(R.id.crn_delete);
		
		
		crn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete view's grandparent is the whole row and that row's parent is the
				// container. After removal the spinners are rebuilt, so links to the removed name
				// fall back to the placeholder.
				LinearLayout form = (LinearLayout) v.getParent().getParent();
					LinearLayout par2 = (LinearLayout) form.getParent();
						par2.removeView(form);
						updateAllSpinner(true);
				
			}
		});
		
		crn_edenica.setText(name);
		crn_sokrash.setText(sokr);
		crn_value.setText(value1);
		crn_value2.setText(value2);
		

		//spinner
				String[] elements2 = new String[1];
				
				// The only real entry is the link name. The null check does not drop an empty
				// string, so an empty link still adds a blank item at position 1.
				elements2[0] = linkelem;
				
				
				// заполняем коллекцию
				
				ArrayList<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
				Map<String, Object> m2;
				
				// первый в списке - просто текст
				m2 = new HashMap<String, Object>();
				// Position 0 is always the placeholder, so a name at array index j appears at
				// spinner position j+1.
				m2.put("name", MyAdd2ModeActivity.this.getText(R.string.selectedenica).toString());
				data2.add(m2);
				// остальные из массива
				for (int i = 0; i < elements2.length; i++) {
					if (elements2[i] != null) {
						m2 = new HashMap<String, Object>();
						m2.put("name", elements2[i]);
						data2.add(m2);
					}
				}

				// массив имен атрибутов, из которых берем данные
				String[] from2 = new String[] { "name" };
				// массив ID View-компонентов, в которые пойдут данные
				int[] to2 = new int[] { R.id.spinner_text };

				
				// создаем адаптер
				SimpleAdapter sAdapter2 = new SimpleAdapter(MyAdd2ModeActivity.this, data2, R.layout.adapter_simple, from2,  to2);
				
				// определяем список и присваиваем ему адаптер
				crn_edenica_spin.setAdapter(sAdapter2);
				// Preselect the link so that updateAllSpinner(true) can read its name back and
				// find it again among all rows.
				if (!TextUtils.isEmpty(linkelem)){
					crn_edenica_spin.setSelection(1);
				}
				
				
				crn_edenica.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// While a name is typed, spinners keep their selected positions (add
						// false), so every row linked to this unit follows the rename.
						updateAllSpinner(false);
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
						
					}
				});
		
		
		((LinearLayout)findViewById(R.id.mainmylay)).addView(line_add_unitForm,linearlayout1_par);
		
		if (updatespinner)
		updateAllSpinner(true);
		
	}
	//добавляет новые значения в спинеры для единицы
			void updateAllSpinner(boolean add){
						
						LinearLayout main = (LinearLayout)findViewById(R.id.mainmylay);
						
						// Names are read once, before any spinner is replaced, so all rows get the
						// same list.
						String [] elements = getAllElements();
						
						
						for(int i = 0; i<main.getChildCount(); i++){
							
							//выбираем единичку
							Spinner crn_edenica_spin = (Spinner)((LinearLayout)main.getChildAt(i)).findViewById(R.id.crn_edenica_spin);
							
							String spinner_items_temp = "";

							int select = 0;
							// The old position is only kept in position mode; -1 (nothing
							// selected) is clamped to the placeholder.
							if (!add){
								select = crn_edenica_spin.getSelectedItemPosition();
								if (select<0) select=0;
							}
							
							// The selected name must be captured before setAdapter replaces the
							// list it comes from.
							if (crn_edenica_spin.getSelectedItem()!=null && crn_edenica_spin.getSelectedItemPosition()>=0)
								spinner_items_temp = ((HashMap<String, Object>)crn_edenica_spin.getSelectedItem()).get("name").toString();

						
							
							System.out.println("["+i+"/"+(main.getChildCount()-1)+"]");
							System.out.println("[add:"+add+"]");
							System.out.println("[select:"+select+"]");
							System.out.println("[spinner_items_temp:"+spinner_items_temp+"]");
							
							ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
							Map<String, Object> m;
							
							// первый в списке - просто текст
							m = new HashMap<String, Object>();
							m.put("name", getText(R.string.selectedenica).toString());
							data.add(m);
							// остальные из массива
							for (int k = 0; k < elements.length; k++) {
								if (elements[k] != null) {
									m = new HashMap<String, Object>();
									m.put("name", elements[k]);
									data.add(m);
								}
							}
							// массив имен атрибутов, из которых берем данные
							String[] from = new String[] { "name" };
							// массив ID View-компонентов, в которые пойдут данные
							int[] to = new int[] { R.id.spinner_text };
							// создаем адаптер
							SimpleAdapter sAdapter = new SimpleAdapter(MyAdd2ModeActivity.this, data, R.layout.adapter_simple, from, to);
							crn_edenica_spin.setAdapter(sAdapter);	
							
							//обновляем элементы в спинере
							if (add){
								// Name mode: the first row whose trimmed name equals the old
								// selection wins, and its index is shifted by one for the
								// placeholder. For example, rows [m, cm, km] with "cm" selected
								// give position 2. With no match the spinner shows the
								// placeholder.
								select = 0;
								for (int j = 0; j < elements.length; j++) {
									System.out.println("----[elements["+j+"]: "+elements[j]+"=="+spinner_items_temp+"]");
									if (elements[j ].trim().equals(spinner_items_temp.trim())){
										select = j+1;
										System.out.println("----[select:"+select+"]");
										break;
									}
								}
								
								crn_edenica_spin.setSelection(select);
								
								
							}else{
								
								//если пересчитываем, то берем позицию , а если добавляем, то позицию не берем, а ищем по имени, иначе если добавть меньше чем позиция по которой нашли,то спинер укажет на последний элемент
								crn_edenica_spin.setSelection(select);
							}
							
							
							System.out.println("[===============================]");
							
						}
						
					}
		
			/**
			 * Returns one entry per row, in row order, taken from each row's unit name field; the
			 * array length equals the row count.
			 */
			String [] getAllElements(){
				LinearLayout main = (LinearLayout)findViewById(R.id.mainmylay);
				String [] elements = new String [main.getChildCount()];
				for(int i = 0; i<main.getChildCount(); i++){
					elements[i] = ((EditText)((LinearLayout)main.getChildAt(i)).findViewById(R.id.crn_edenica)).getText().toString();
				}
				return elements;
			}
	
	public void OnClick(View v){
		
		if (v.getId() == R.id.addunit){
			InterfaceAT at = new InterfaceAT(){


				@Override
				public void returnResult(boolean res) {
					
				}

				@Override
				public void returnResult(String[] args) {
					// The dialog returns the name and abbreviation. Link and values start empty,
					// so finish rejects the row until the user fills them.
					addEdenica(args[0], args[1],"","","",true);
				}

				@Override
				public void startAsyncTask() {
					
				}

				@Override
				public void endAsyncTask() {
					
				}
				
			};
					
			
			FragmentManager fm = getSupportFragmentManager();		
			Dialog_addunits dlg3 = new Dialog_addunits();
			dlg3.init(at);
			dlg3.show(fm, "");			
		}
		
		if (v.getId() == R.id.mycancel){
			finish();
		}	
		
			
		if(v.getId() == R.id.myfinish){
			LinearLayout main = (LinearLayout)findViewById(R.id.mainmylay);
			// A group needs at least two units.
			if (main.getChildCount()<2) {
				Toast.makeText(MyAdd2ModeActivity.this,MyAdd2ModeActivity.this.getText(R.string.min2),Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			//заголовок группы
			String names = ((EditText)findViewById(R.id.editText1header)).getText().toString().trim();
			if (TextUtils.isEmpty(names)){
				Toast.makeText(getBaseContext(),MyAdd2ModeActivity.this.getText(R.string.noalleditsfull),Toast.LENGTH_SHORT).show();
				return;
			}

			// Columns per row: 0 name, 1 abbreviation, 2 linked unit name, 3 value1, 4 value2, 5
			// id of the inserted unit as text (it stays null when no insert happens).
			String [][] elements = new String [main.getChildCount()][6];
			//читаем формы единиц и заполняем таблицу
			for(int i = 0; i<main.getChildCount(); i++){
				LinearLayout line_unitForm = (LinearLayout)main.getChildAt(i);
				
					final EditText crn_value = (EditText) ((View) line_unitForm).findViewById(R.id.crn_value);
					final EditText crn_edenica = (EditText) ((View) line_unitForm).findViewById(R.id.crn_edenica);
					final EditText crn_sokrash = (EditText) ((View) line_unitForm).findViewById(R.id.crn_sokrash);
					
					final EditText crn_value2 = (EditText) ((View) line_unitForm).findViewById(R.id.crn_value2);
					
					Spinner crn_edenica_spin = (Spinner) ((View) line_unitForm).findViewById(R.id.crn_edenica_spin);
					
					elements[i][0] = crn_edenica.getText().toString();
					elements[i][1] = crn_sokrash.getText().toString();
					elements[i][3] = crn_value.getText().toString();
					elements[i][4] = crn_value2.getText().toString();
					// The placeholder at position 0 counts as no link, which leaves column 2 null
					// and fails the check below.
					if (crn_edenica_spin.getSelectedItemPosition()>0 && crn_edenica_spin.getSelectedItem()!=null){
						elements[i][2] = ((HashMap<String, Object>)crn_edenica_spin.getSelectedItem()).get("name").toString();
					}
					
					boolean err = false;
					if (TextUtils.isEmpty(elements[i][0])) err = true;
					if (TextUtils.isEmpty(elements[i][2])) err = true;
					if (TextUtils.isEmpty(elements[i][3])) err = true;
					if (TextUtils.isEmpty(elements[i][4])) err = true;
					
					if (err){
						Toast.makeText(MyAdd2ModeActivity.this,MyAdd2ModeActivity.this.getText(R.string.noalleditsfull),Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Both values must pass Calc3.isDouble, because they go through
					// Double.parseDouble when the formulas are built.
					if (Calc3.isDouble(elements[i][3]) == false || Calc3.isDouble(elements[i][4]) == false){
						Toast.makeText(MyAdd2ModeActivity.this,getString(R.string.crn_valueisnumber, elements[i][0]),Toast.LENGTH_SHORT).show();
						return;
					}
					
			}
			Cursor c;
			
			
			// Rejects the name if a user group already has it when copying, when editing under a
			// changed name, or when creating a new group. Only an edit that keeps its original
			// name gets through, because that row is deleted next.
			c = dbUserConvert.getDb().query("myelements", null, "name == ?",new String[]{names}, null, null, null);
			if (c.moveToFirst()){  //если найдена то
				if (
					createNewFromExist || 
					!createNewFromExist && elementsID != -1 && !elementsName.equals(names)|| 
					!createNewFromExist && elementsID == -1){
					Toast.makeText(MyAdd2ModeActivity.this,MyAdd2ModeActivity.this.getText(R.string.sovpadkateggroup),Toast.LENGTH_SHORT).show();
					c.close();
					dbUserConvert.close();
					return;
				}
			}
			c.close();
			
			
			
			//---------erase
			if (elementsID != -1){
			// An edit replaces the group: its units and group row are deleted and written again
			// under a new id.
			if (!createNewFromExist ){ //если редактируем существующую группу
				dbUserConvert.getDb().delete("myedenica", "idelements = "+elementsID, null);
				dbUserConvert.getDb().delete("myelements", "id = "+elementsID, null);
			}
			} 
			
			//----- fill -------
			ContentValues cv=null;
			
			//имя элемента
			cv = new ContentValues();
			cv.put("name", names);
			// The new group id from insert is cast to int and used as idelements for every unit.
			int idElementa = (int)dbUserConvert.getDb().insert("myelements", null, cv);
			
			//заполняем все значения и прокси для линков, пока без линков
			for (int i = 0; i < elements.length; i++) {
				String elems_name = elements[i][0];
				// A non-empty abbreviation is appended in brackets, so "metre" with "m" is stored
				// as "metre[m]".
				if(elements[i][1].trim().length()>0){
					elems_name += ("[" + elements[i][1].trim() + "]");
				}
				
				// A unit whose full name already exists in this group is not inserted again, and
				// its column 5 stays null.
				c = dbUserConvert.getDb().query("myedenica", null, "name == ? AND idelements == ?", new String[]{elems_name,""+idElementa}, null, null, null);
				if (!c.moveToFirst()){ //если не найдена, то
					
					cv = new ContentValues();
					cv.put("idelements", idElementa);
					cv.put("name", elems_name);
					
					String formula;
					String formulaBack;
					// The factor is always the larger value divided by the smaller one. For
					// example, value1 1000 and value2 1 give "x*1000.0" with back formula
					// "x/1000.0". Value1 1 and value2 100 give "x/100.0" and "x*100.0". Equal
					// values take the else branch and give "x/1.0".
					if (  (Double.parseDouble(elements[i][3]) > Double.parseDouble(elements[i][4]))  ){
						formula = "x*"+(Double.parseDouble(elements[i][3]) / Double.parseDouble(elements[i][4]));
						formulaBack = "x/"+(Double.parseDouble(elements[i][3]) / Double.parseDouble(elements[i][4]));
					}else{
						formula = "x/"+(Double.parseDouble(elements[i][4]) / Double.parseDouble(elements[i][3]));
						formulaBack = "x*"+(Double.parseDouble(elements[i][4]) / Double.parseDouble(elements[i][3]));
					}
					
					cv.put("formula", formula);
					cv.put("formulaBack", formulaBack);
					// The same fixed symbol list is stored with each inserted unit.
					cv.put("symvol", "0|1|2|3|4|5|6|7|8|9|.|-");
					elements[i][5] = ""+dbUserConvert.getDb().insert("myedenica", null, cv);
				}
				c.close();
			}
			
			//заполняем линки проксями
			for (int i = 0; i < elements.length; i++) {
				// повторяющаяся единица не вставлялась, обновлять нечего
				if (elements[i][5] == null) continue;
				
				// Links are written in a second pass because unit ids exist only after all
				// inserts. The link name is matched against the plain row names in column 0, first
				// match wins, and "-1" is kept when nothing matches.
				String linkid = "-1";
				for (int j = 0; j < elements.length; j++) {
					if (elements[i][2].equals(elements[j][0])){
						linkid = elements[j][5];
						break;
					}
				}
				cv = new ContentValues();
				cv.put("linkID", linkid);
				// Each inserted unit is updated by its own id to store the id of the unit it links
				// to.
				dbUserConvert.getDb().update("myedenica", cv, "id == ?", new String[]{elements[i][5]});
			}
			
			
			dbUserConvert.close();
			
			
			Toast.makeText(getBaseContext(), MyAdd2ModeActivity.this.getText(R.string.finish), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// The new group id goes back to the caller under "napravlenie" with RESULT_OK.
			intent.putExtra("napravlenie", idElementa);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		}//end onClick
		
}
