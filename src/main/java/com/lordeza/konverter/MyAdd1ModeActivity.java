/*
 * Shows an editable list of unit rows that make up one group of units, loads an existing group
 * into it, and saves the group to the user database. When the intent carries an id, onCreate reads
 * the group name and its units from the built-in reference (joined with the language table) or
 * from the user tables, and turns each formula into a row through addEdenica. Each row's link
 * spinner lists the names of all rows, and updateAllSpinner rebuilds those lists whenever rows are
 * added, removed or renamed, taking the names from getAllElements. Saving validates every row and
 * rejects a clashing group name. It replaces the old group when editing, inserts the group and its
 * units, then in a second pass writes each unit's linkID from the row chosen in its spinner. It
 * returns the new group id as the activity result.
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

public class MyAdd1ModeActivity extends FragmentActivity {

	/**
	 * Built-in reference database, opened for the language read from settings; it is closed once
	 * the built-in group has been loaded.
	 */
	DbConvert dbConvert; 			
	DbUserConvert dbUserConvert;
	DbSetting dbSetting;
	
	int theme = 0;
	/**
	 * Default passed to the settings lookup; replaced in onCreate by the stored language, which
	 * also names the lang_ table used in the joins.
	 */
	String lang = "ru";
	
	/**
	 * Id of the group being edited or copied; -1 means a new, empty group.
	 */
	int elementsID = -1;
	/**
	 * When true the loaded group is a template: the name gets a suffix and saving never replaces
	 * the source group.
	 */
	boolean createNewFromExist = false;
	/**
	 * Name of the loaded group, used on save to allow an edited group to keep its own name.
	 */
	String elementsName = "";
	/**
	 * Selects the source of the loaded group: the user tables when true, the built-in reference
	 * otherwise.
	 */
	boolean isMyelements = false;
	
	EditText activeEdit = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Settings are read and the theme applied before setContentView, so the layout is inflated
		// with the chosen theme.
		super.onCreate(savedInstanceState);
		
		dbSetting = DbSetting.getInstance(this);
		dbConvert = new DbConvert(this, dbSetting.getSetting("lang", lang));
		dbUserConvert = DbUserConvert.getInstance(this);
		
		theme = dbSetting.getSetting("theme", theme);	
		lang = dbSetting.getSetting("lang", lang);
		AndroidUtils.applyTheme(this);
		
		setContentView(R.layout.activity_my_add);
		
		Intent intent = getIntent();
		elementsID = intent.getIntExtra("elementsID", -1);
		createNewFromExist = intent.getBooleanExtra("createNewFromExist", false);
		isMyelements = intent.getBooleanExtra("isMyelements", false);
		
		if (elementsID != -1) {
			System.out.println("elementsID "+elementsID);
			System.out.println("createNewFromExist "+createNewFromExist);
			
			if (!isMyelements) {
				//из основного справочника
				String table2 = "elements as ELEM inner join lang_"+this.lang+" as LANG on ELEM.name = LANG.name"; 
				String[] columns2 = new String[] {
						"ELEM.id as ELEMid",
						"LANG.translate as LANGtranslate",
	                    "LANG.tables as LANGtables"}; 
				String selection2 = "LANGtables = ? AND ELEMid = ?"; 
				String[] selectionArgs2 = new String[] {"elements",""+elementsID};
				Cursor k2 = dbConvert.getDb().query(table2, columns2, selection2, selectionArgs2, null, null, null);
				if (k2.moveToFirst()) {
					elementsName = k2.getString(k2.getColumnIndex("LANGtranslate"));
					((EditText)findViewById(R.id.editText1header)).setText(elementsName);
				}
				k2.close();
				
				table2 = "edenica as EDEN inner join lang_"+this.lang+" as LANG on EDEN.name = LANG.name"; 
				columns2 = new String[] {
						"EDEN.id as id",
						"EDEN.idelements as idelements",
						"EDEN.linkID as linkID",
						"EDEN.formula as formula",
						"EDEN.formulaBack as formulaBack",
						"LANG.id as LANGid",
						"LANG.translate as LANGtranslate",
	                    "LANG.tables as LANGtables"}; 
				selection2 = "LANGtables = ? AND idelements = ?"; 
				selectionArgs2 = new String[] {"edenica",""+elementsID};
				// Units are ordered by their translated name, which sets the order of the rows on
				// screen.
				k2 = dbConvert.getDb().query(table2, columns2, selection2, selectionArgs2, null, null, "LANGtranslate");
				if (k2.moveToFirst()) {
					do {
						System.out.println(k2.getString(k2.getColumnIndex("LANGtranslate"))+" |"+k2.getString(k2.getColumnIndex("formula"))+"| ["+k2.getInt(k2.getColumnIndex("linkID"))+"]");
						
						// Defaults for formulas not of the form x*N or x/N. For example, tokens x,
						// * and 1000 give action "*" and value "1000", while any other shape gives
						// "*" and "0".
						String zn = "*";
						String val = "0";
						Calc3 calc = new Calc3();
						List<String> ff = Arrays.asList(calc.parseString(k2.getString(k2.getColumnIndex("formula"))));
						if (ff.size()==3 && (ff.get(0).equals("x") && ff.get(1).equals("/") || ff.get(0).equals("x") && ff.get(1).equals("*"))) {
							zn = ff.get(1);
							val = ff.get(2);				
						}
						
						// Rows are added with updatespinner false, and the spinners are rebuilt
						// once after the loop. With add true, that rebuild reselects each row's
						// link by the name resolved from linkID.
						addEdenica(dbSetting.get_name(k2.getString(k2.getColumnIndex("LANGtranslate"))),
								dbSetting.get_sokr(k2.getString(k2.getColumnIndex("LANGtranslate")), k2.getInt(k2.getColumnIndex("id")), false),
								dbSetting.get_name(get_name_from_id(dbConvert.getDb(), k2.getInt(k2.getColumnIndex("linkID")))),
								zn, 
								val, 
								false);
					} while (k2.moveToNext());
					updateAllSpinner(true);
				}
				k2.close();					
				// All lookups against the built-in database happen above, inside the loop, so it
				// can be closed here.
				dbConvert.close();				
			} else {
				//из пользовательского справочника
				Cursor c = dbUserConvert.getDb().query("myelements", null, "id == "+elementsID, null, null, null, null);
				if (c.moveToFirst()) {
					elementsName = c.getString(c.getColumnIndex("name"));
					((EditText)findViewById(R.id.editText1header)).setText(elementsName);
				}
				
				c.close();
				c = dbUserConvert.getDb().query("myedenica", null, "idelements == "+elementsID, null, null, null, "name");
				if (c.moveToFirst()) {
					do {
						String zn = "*";
						String val = "0";
						Calc3 calc = new Calc3();
						List<String> ff = Arrays.asList(calc.parseString(c.getString(c.getColumnIndex("formula"))));
						// The tokens are logged whole; tokens 0 and 1 are read only after the size
						// check below, as a formula "x" has one token.
						System.out.println(c.getString(c.getColumnIndex("formula"))+" "+ff);
						if (ff.size()==3 && (ff.get(0).equals("x") && ff.get(1).equals("/") || ff.get(0).equals("x") && ff.get(1).equals("*"))) {
							zn = ff.get(1);
							val = ff.get(2);				
						}	
						// The last get_sokr argument is true here and false for the built-in
						// branch, matching the database the unit id comes from.
						addEdenica(dbSetting.get_name(c.getString(c.getColumnIndex("name"))),
								dbSetting.get_sokr(c.getString(c.getColumnIndex("name")), c.getInt(c.getColumnIndex("id")), true),
								dbSetting.get_name(get_name_from_id_my(dbUserConvert.getDb(), c.getInt(c.getColumnIndex("linkID")))),
								zn, 
								val, 
								false);
					} while (c.moveToNext());
					updateAllSpinner(true);
				}
				
				c.close();
				
				dbUserConvert.close();
			}
			
			// A copy gets "_2" appended, because on save any existing group with the same name is
			// rejected when copying.
			if (createNewFromExist) {
				((EditText)findViewById(R.id.editText1header)).append("_2");
			}
		}
	}
	
	/**
	 * Returns the name of the user unit with this id, or an empty string when no row matches, for
	 * example a stored linkID of -1.
	 */
	public String get_name_from_id_my (SQLiteDatabase db, int id) {
		String s = "";
		Cursor k3 = db.query("myedenica", null, "id == ?", new String[] {""+id}, null, null, null);
		if (k3.moveToFirst()) {
			s = k3.getString(k3.getColumnIndex("name"));
		}
		k3.close();
		
		return s;
	}
	
	/**
	 * Returns the translated name of the built-in unit with this id in the current language, or an
	 * empty string when none matches; the query runs on the built-in database.
	 */
	public String get_name_from_id (SQLiteDatabase db, int id) {
		String s = "";
		String table2 = "edenica as EDEN inner join lang_"+this.lang+" as LANG on EDEN.name = LANG.name"; 
		String[] columns2 = new String[] {
				"EDEN.id as EDENid",
				"EDEN.idelements as idelements",
				"LANG.translate as LANGtranslate",
				"LANG.tables as LANGtables" 
		}; 
		String selection2 = "LANGtables = ? AND EDENid == ?"; 
		String[] selectionArgs2 = new String[] {"edenica",""+id};
		Cursor k3 = dbConvert.getDb().query(table2, columns2, selection2, selectionArgs2, null, null, null);
		if (k3.moveToFirst()) {
			s = k3.getString(k3.getColumnIndex("LANGtranslate"));
		}
		k3.close();
		
		return s;
	}
	
	/**
	 * Inflates one unit row, fills its fields and spinners, and appends it to the mainmylay
	 * container. updatespinner true rebuilds every row's link list so the new name appears in all
	 * of them.
	 */
	void addEdenica(String name, String sokr, String linkelem, String znak, String value, boolean updatespinner) {
		//////////// добавление единицы /////////////////
		LinearLayout.LayoutParams linearlayout1_par = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, 
		        LinearLayout.LayoutParams.WRAP_CONTENT); 
		linearlayout1_par.setMargins(
				Utils.DPtoPX(this,1), 
				Utils.DPtoPX(this,1), 
				Utils.DPtoPX(this,1), 
				Utils.DPtoPX(this,1));
		LinearLayout line_add_unitForm = (LinearLayout) this.getLayoutInflater().inflate( R.layout.inflate_form_addunit1, null); 
		
		EditText crn_edenica = (EditText) line_add_unitForm.findViewById(R.id.crn_edenica);
		EditText crn_sokrash = (EditText) line_add_unitForm.findViewById(R.id.crn_sokrash);
		LinearLayout crn_delete = (LinearLayout) line_add_unitForm.findViewById(R.id.crn_delete);
		Spinner crn_edenica_spin = (Spinner) line_add_unitForm.findViewById(R.id.crn_edenica_spin);
		Spinner crn_action_spin = (Spinner) line_add_unitForm.findViewById(R.id.crn_action_spin);
		EditText crn_value = (EditText) line_add_unitForm.findViewById(R.id.crn_value);
		
		crn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row itself is the grandparent of the delete control, so this removes the
				// whole row. The spinners are then rebuilt by name, because removing a row shifts
				// every later position.
				LinearLayout porent = (LinearLayout)v.getParent().getParent();
				((LinearLayout)porent.getParent()).removeView(porent);
				updateAllSpinner(true);
			}
		});
		
		crn_edenica.setText(name);
		crn_sokrash.setText(sokr);
		crn_value.setText(value);
		
		{
			//spinner dejstvi
			String[] elements = new String[] {
					getText(R.string.crn_znak).toString(),
					"*",
					"/"};
			ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int k2 = 0; k2 < elements.length; k2++) {
				if (elements[k2]!=null) {
					Map<String, Object> m;
					m = new HashMap<String, Object>();
					m.put("name", elements[k2]);
					data.add(m);
				}
			}
			String[] from = { "name" };
			int[] to = { R.id.spinner_text };
			SimpleAdapter sAdapter;
			sAdapter = new SimpleAdapter(this, data, R.layout.adapter_simple, from,
				    to);
			crn_action_spin.setAdapter(sAdapter);
			// Any sign other than "*" or "/", including the empty one from the add dialog, leaves
			// the placeholder selected.
			if (znak.equals("/")) {
				crn_action_spin.setSelection(2);
			} else
				if (znak.equals("*")) {
					crn_action_spin.setSelection(1);
				} else {
					crn_action_spin.setSelection(0);
				}
		}
		
		{
			//spinner name of linkelement
			String[] elements = new String[] {linkelem};
			ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			
			{
				Map<String, Object> m;
				m = new HashMap<String, Object>();
				m.put("name", getText(R.string.selectedenica).toString());
				data.add(m);
			}
			
			for (int k2 = 0; k2 < elements.length; k2++) {
				if (elements[k2]!=null) {
					Map<String, Object> m;
					m = new HashMap<String, Object>();
					m.put("name", elements[k2]);
					data.add(m);
				}
			}
			String[] from = { "name" };
			int[] to = { R.id.spinner_text };
			SimpleAdapter sAdapter;
			sAdapter = new SimpleAdapter(this, data, R.layout.adapter_simple, from,
			    to);
			crn_edenica_spin.setAdapter(sAdapter);
			if (!TextUtils.isEmpty(linkelem)) {
				crn_edenica_spin.setSelection(1);
			}
		}
		
		TextWatcher addkatmtextwatcherStritl = new TextWatcher() {
			  public void afterTextChanged(Editable arg0) {
			  }

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Each keystroke in a name rebuilds all link lists by position (add false), so a link
			// to the renamed row follows it to its new text.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateAllSpinner(false);
			}
		};
		crn_edenica.addTextChangedListener(addkatmtextwatcherStritl);
		
		
		((LinearLayout)findViewById(R.id.mainmylay)).addView(line_add_unitForm, linearlayout1_par);	
		// Loading passes false and rebuilds once after all rows exist; the add dialog passes true.
		if (updatespinner)
			updateAllSpinner(true);
	}
	
	/**
	 * For each row, replaces the link spinner's adapter with the placeholder followed by every
	 * row's name, including its own. add true restores the selection by matching the previous
	 * name; add false keeps the previous position.
	 */
	void updateAllSpinner(boolean add) {
		LinearLayout main = (LinearLayout)findViewById(R.id.mainmylay);
		
		String[] elements = getAllElements();
		
		for (int i = 0; i < main.getChildCount(); i++) {
			LinearLayout line_unitForm = (LinearLayout)main.getChildAt(i);
			
			Spinner crn_edenica_spin = (Spinner) line_unitForm.findViewById(R.id.crn_edenica_spin);
			
			int select = 0;
			String spinner_items_temp = "";
			
			if (!add) {
				// keep the current selection position
				select = crn_edenica_spin.getSelectedItemPosition();
				if (select<0)
					select = 0;
			}
			
			// The selected name must be read before the adapter is replaced, as the new adapter
			// resets the selection.
			if (crn_edenica_spin.getSelectedItem() != null && crn_edenica_spin.getSelectedItemPosition()>=0)
				spinner_items_temp = ((HashMap)crn_edenica_spin.getSelectedItem()).get("name").toString();
			System.out.println("["+i+"/"+(main.getChildCount()-1)+"]");
			
			System.out.println("[add:"+add+"]");
			System.out.println("[select:"+select+"]");
			System.out.println("[spinner_items_temp:"+spinner_items_temp+"]");
			
			
			// Item i+1 is the name of row i, because item 0 is the placeholder.
			ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			
			{
				Map<String, Object> m;
				m = new HashMap<String, Object>();
				m.put("name", getText(R.string.selectedenica).toString());
				data.add(m);
			}
			
			for (int k = 0; k < elements.length; k++) {
				if (elements[k]!=null) {
					Map<String, Object> m;
					m = new HashMap<String, Object>();
					m.put("name", elements[k]);
					data.add(m);
				}
			}
				
			String[] from = { "name" };
			int[] to = { R.id.spinner_text };
			SimpleAdapter sAdapter;
			sAdapter = new SimpleAdapter(this, data, R.layout.adapter_simple, from,
				    to);
			crn_edenica_spin.setAdapter(sAdapter);
			
			if (add) {
				// reselect the previously chosen name in the rebuilt list
				select = 0;
				// Example: names "m" and "km" with "km" previously selected give select 2. A name
				// no longer present, such as a deleted row, falls back to the placeholder at 0.
				for (int j = 0; j < elements.length; j++) {
					System.out.println("----[elements["+j+"]: "+elements[j]+"=="+spinner_items_temp+"]");
					if (elements[j].trim().equals(spinner_items_temp.trim())) {
						select = j+1;
						System.out.println("----[select:"+select+"]");
						break;
					}
				}
				crn_edenica_spin.setSelection(select);
			} else {
				crn_edenica_spin.setSelection(select);
			}
			
			System.out.println("[===============================]");
		}
	}
	
	/**
	 * Returns the current name text of every row in on-screen order; the array has one entry per
	 * row and never holds null.
	 */
	String[] getAllElements() {
		LinearLayout main = (LinearLayout)findViewById(R.id.mainmylay);
		
		String[] elements = new String[main.getChildCount()];
		
		for (int i = 0; i < main.getChildCount(); i++) {
			LinearLayout line_unitForm = (LinearLayout)main.getChildAt(i);
			EditText crn_edenica = (EditText) line_unitForm.findViewById(R.id.crn_edenica);
			elements[i] = crn_edenica.getText().toString();
		}
		
		return elements;
	}

	/**
	 * Dispatches on the clicked view's id: add a unit through the dialog, cancel without a result,
	 * or validate and save.
	 */
	public void OnClick (View v) {
		if (v.getId()==R.id.addunit) {
			InterfaceAT atask = new InterfaceAT() {
				@Override
				public void returnResult(String[] name) {
					// A dialog result adds a row with its name and abbreviation, no link, no
					// action and no value, and refreshes every link list.
					addEdenica(name[0],name[1], "","","", true);
				}
				@Override
				public void returnResult(boolean result) {
				}
				@Override
				public void endAsyncTask() {
				}
				@Override
				public void startAsyncTask() {
				}
			};
			FragmentManager fm = getSupportFragmentManager();
			Dialog_addunits dlg3 = new Dialog_addunits();
			dlg3.init(atask);
			dlg3.show(fm, "");
		} else
			if (v.getId()==R.id.mycancel) {
				// Finishing without setResult leaves the activity's default result.
				finish();
			} else
				if (v.getId()==R.id.myfinish) {
					int idElementa = 0;
					
					LinearLayout main = (LinearLayout)findViewById(R.id.mainmylay);
					
					// A group needs at least two unit rows, since each unit is defined against
					// another one.
					if (main.getChildCount()<2) {
						Toast.makeText(this, getText(R.string.min2), Toast.LENGTH_SHORT).show();
					} else {
						boolean err2 = false;
						// Placeholder text; it is replaced whenever err2 is set, and err2 is set
						// only by an empty header.
						String errString = "string err";
						{				
							//сохраняем данные
							//--[0]=name
							//--[1]=sokrash
							//--[2]=valuesznak
							//--[3]=valueslink
							//--[4]=value
							String names = ((EditText)findViewById(R.id.editText1header)).getText().toString().trim();
							if (TextUtils.isEmpty(names)) {							
								err2 = true;
								errString = getText(R.string.noalleditsfull).toString();
							}
							
							
							
							if (!err2) {
								// One slot per row; a slot stays null when its spinner is still at
								// the placeholder, and validation below returns on that.
								String elements[][] = new String[main.getChildCount()][6];
								for (int i = 0; i < main.getChildCount(); i++) {
									LinearLayout line_unitForm = (LinearLayout)main.getChildAt(i);
									
									EditText crn_edenica = (EditText) line_unitForm.findViewById(R.id.crn_edenica);
									EditText crn_sokrash = (EditText) line_unitForm.findViewById(R.id.crn_sokrash);
									Spinner crn_edenica_spin = (Spinner) line_unitForm.findViewById(R.id.crn_edenica_spin);
									Spinner crn_action_spin = (Spinner) line_unitForm.findViewById(R.id.crn_action_spin);
									EditText crn_value = (EditText) line_unitForm.findViewById(R.id.crn_value);

									elements[i][0] = crn_edenica.getText().toString();
									elements[i][1] = crn_sokrash.getText().toString();
									elements[i][4] = crn_value.getText().toString();
									
									if (crn_action_spin.getSelectedItemPosition()>0 && crn_action_spin.getSelectedItem()!=null)
										elements[i][2] = ((HashMap)crn_action_spin.getSelectedItem()).get("name").toString();
									if (crn_edenica_spin.getSelectedItemPosition()>0 && crn_edenica_spin.getSelectedItem()!=null)
										elements[i][3] = ((HashMap)crn_edenica_spin.getSelectedItem()).get("name").toString();
									
									
									// Name, action, link and value are required, while the
									// abbreviation may be empty. The first failing row shows a
									// message and aborts the save before anything is written.
									if (TextUtils.isEmpty(elements[i][0]) 
											|| TextUtils.isEmpty(elements[i][2])
											|| TextUtils.isEmpty(elements[i][3])
											|| TextUtils.isEmpty(elements[i][4])
											) {							
										Toast.makeText(this, getText(R.string.noalleditsfull), Toast.LENGTH_SHORT).show();
										return;
									} else {
										if (!Calc3.isDouble(elements[i][4])) {
											Toast.makeText(this, getString(R.string.crn_valueisnumber, ""+(elements[i][0])), Toast.LENGTH_SHORT).show();							
											return;
										}
									}
								}
								
								// Blocks the save when a group with this name exists, unless an
								// edit keeps the name it was loaded with, since that group is
								// deleted just below.
								Cursor c = dbUserConvert.getDb().query("myelements", null, "name == ?", new String[]{names}, null, null, null);
								if (c.moveToFirst() 
										&& (createNewFromExist
										|| !createNewFromExist && elementsID != -1 && !elementsName.equals(names)
										|| !createNewFromExist && elementsID == -1)) {
									//проверяем существует ли группа
									Toast.makeText(this, getText(R.string.sovpadkateggroup), Toast.LENGTH_SHORT).show();
									c.close();
									dbUserConvert.close();
									return;
								}
								c.close();
								
								// Editing replaces the group: its units and the group row are
								// deleted and inserted again, so the group receives a new id.
								if (elementsID != -1 && !createNewFromExist) {
									dbUserConvert.getDb().delete("myedenica", "idelements = "+elementsID, null);
									dbUserConvert.getDb().delete("myelements", "id = "+elementsID, null);
								}
		    					
								ContentValues cv = new ContentValues();
								cv.put("name", names);
								// The new row id becomes the idelements of every unit and the
								// value returned to the caller.
								idElementa = (int) dbUserConvert.getDb().insert("myelements", null, cv);		

		    					for (int i3 = 0; i3 < elements.length; i3++) {
		    						// The stored unit name carries the abbreviation in brackets,
		    						// for example "kilometer" and "km" give "kilometer[km]".
		    						String elems_name = elements[i3][0];
		    						if (elements[i3][1].trim().length()>0) {
		    							elems_name += "["+elements[i3][1].trim()+"]";
		    						}
		    						
									String selection = "name == ? AND idelements == ?";
									String selection_args3[] = new String[] {elems_name,""+idElementa};
									Cursor c2 = dbUserConvert.getDb().query("myedenica", null, selection, selection_args3, null, null, null);
		    						if (!c2.moveToFirst()) {
			    						ContentValues cv1 = new ContentValues();
			    						cv1.put("idelements", idElementa);
			    						cv1.put("name", elems_name);
			    						String formula;
			    						String formulaBack;
			    						
			    						// Action "*" with value 1000 gives formula "x*1000" and
			    						// back formula "x/1000"; action "/" gives the reverse
			    						// pair.
			    						if (elements[i3][2].equals("*")) {
			    							formula = "x*"+elements[i3][4];
			    							formulaBack = "x/"+elements[i3][4];
			    						} else {
			    							formula = "x/"+elements[i3][4];
			    							formulaBack = "x*"+elements[i3][4];
			    						}
			    						cv1.put("formula", formula);
			    						cv1.put("formulaBack", formulaBack);
			    						// Every unit is saved with the same fixed symbol set.
			    						cv1.put("symvol", "0|1|2|3|4|5|6|7|8|9|.|-");
			    						
			    						// Column 5 holds the new row id as text. It stays null
			    						// when a row with the same stored name already exists for
			    						// this group, and the linking loop skips that row.
			    						elements[i3][5] = ""+dbUserConvert.getDb().insert("myedenica", null, cv1);
		    						}
		    						c2.close();
		    					}
		    					
		    					// link each unit to the id of the unit chosen in its spinner
		    					for (int i3 = 0; i3 < elements.length; i3++) {
		    						// a repeated unit was not inserted (its id is null): nothing to update
		    						if (elements[i3][5] == null) continue;
		    						// Links are matched against the plain row names shown in the
		    						// spinners, not the stored names with brackets; the first row
		    						// with a matching name wins, and no match leaves "-1".
		    						String id = "-1";
		    						for (int j3 = 0; j3 < elements.length; j3++) {
		    							if (elements[i3][3].equals(elements[j3][0])) {
		    								id = elements[j3][5];
		    								break;
		    							}
		    						}
		    						ContentValues cv1 = new ContentValues();
		    						cv1.put("linkID", id);
		    						String selection = "id == ?";
		    						String selection_args2[] = new String[] {elements[i3][5]};
		    						// Each inserted unit is updated by its own row id, so units
		    						// inserted earlier in the first pass can link to units
		    						// inserted later.
		    						dbUserConvert.getDb().update("myedenica", cv1, selection, selection_args2);
		    					}
		    					// Closed only after both passes, since the update loop still uses
		    					// the user database.
		    					dbUserConvert.close();
							}
							
						}
						
						
						
						// Reached only through the empty group name, as all other failures return
						// earlier with their own message.
						if (err2) {
							Toast.makeText(getBaseContext(), errString+"", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), getText(R.string.finish), Toast.LENGTH_SHORT).show();
							
							Intent intent = new Intent();		  	 	
						  	// The caller receives the id of the newly inserted group under the
						  	// "napravlenie" extra.
						  	intent.putExtra("napravlenie", idElementa);
						  	setResult(RESULT_OK, intent);
						  	finish();
						}
					}
				}
	}
}
