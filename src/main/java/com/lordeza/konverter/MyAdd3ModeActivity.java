/*
 * Builds or edits a user-defined conversion category: a header name plus one inflated form per
 * unit, each holding a unit name, an abbreviation, a spinner that picks the linked unit, and a
 * forward and a back formula in x. When an id is passed, onCreate loads an existing category
 * either from the built-in tables through dbConvert or from the user tables myelements and
 * myedenica, adding one form per unit through addEdenica. updateAllSpinner rebuilds every form's
 * spinner from the unit names currently typed in all forms, and updateFormulaTest previews both
 * formulas with x set to 1. OnClick adds units, cancels, or saves; saving validates every form,
 * checks the category name, rewrites the category in the user database, links units by name in a
 * second pass, and returns the new category id.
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
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.util.HashMap;
import java.util.Map;

public class MyAdd3ModeActivity extends FragmentActivity {
	DbSetting dbSetting;
	DbConvert dbConvert;
	DbUserConvert dbUserConvert;
	/**
	 * Both theme and lang are overwritten from DbSetting in onCreate; the literals are only
	 * defaults passed to getSetting.
	 */
	int theme = 0;
	String lang = "ru";
	/**
	 * -1 means a brand-new category; any other value is the id of the category to load.
	 */
	int elementsID = -1;
	/**
	 * True when the loaded category is to be saved as a new copy instead of replacing the
	 * original.
	 */
	boolean createNewFromExist = false;
	/**
	 * Name loaded for the category, compared with the header on save so that an in-place edit may
	 * keep its own name.
	 */
	String elementsName = "";
	/**
	 * Selects the source on load: true reads the user tables myelements/myedenica, false reads the
	 * built-in tables joined with the language table.
	 */
	boolean isMyelements = false;
	EditText activeEdit = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbSetting = DbSetting.getInstance(this);
		dbConvert = new DbConvert(this, dbSetting.getSetting("lang", lang));
		dbUserConvert = DbUserConvert.getInstance(this);

		theme = dbSetting.getSetting("theme", theme);
		// The lang field is refreshed here, after dbConvert is built from the same setting, so the
		// lang_<lang> joins below use the stored language.
		lang = dbSetting.getSetting("lang", lang);
		AndroidUtils.applyTheme(this);
		setContentView(R.layout.activity_my_add);
				
		Intent intent = getIntent();
		elementsID = intent.getIntExtra("elementsID", -1);
		createNewFromExist = intent.getBooleanExtra("createNewFromExist", false);
		isMyelements = intent.getBooleanExtra("isMyelements", false);
		if(elementsID!=-1){
			System.out.println("elementsID "+elementsID);
			System.out.println("createNewFromExist "+createNewFromExist);
			if(!isMyelements){
				// Built-in names are stored as keys; joining with lang_<lang> gives the translated
				// name, and the LANG.tables column filters which kind of row the translation
				// belongs to.
				String table="elements as ELEM inner join lang_"+lang+" as LANG on ELEM.name = LANG.name";
				String[] columns = new String[] {"ELEM.id as ELEMid","LANG.translate as LANGtranslate",
		                "LANG.tables as LANGtables"};
				String selection = "LANGtables = ? AND ELEMid = ?";
				String[] selectionArgs = new String[] {"elements",""+elementsID};
				Cursor cursor = dbConvert.getDb().query(table,columns,selection,selectionArgs,null,null,null);
				if(cursor.moveToFirst() ) {
					elementsName=cursor.getString( cursor.getColumnIndex( "LANGtranslate") );
					((EditText)findViewById(R.id.editText1header)).setText(elementsName);
				}
				cursor.close();
				
				// Unit rows of the category, each joined to its translation and ordered by it, so
				// forms are added alphabetically by translated name.
				table="edenica as EDEN inner join lang_"+lang+" as LANG on EDEN.name = LANG.name";
				columns = new String[] {"EDEN.id as id","EDEN.idelements as idelements",
						"EDEN.linkID as linkID","EDEN.formula as formula",
						"EDEN.formulaBack as formulaBack","LANG.id as LANGid","LANG.translate as LANGtranslate",
		                "LANG.tables as LANGtables"};
				selection = "LANGtables = ? AND idelements = ?";
				selectionArgs = new String[] {"edenica",""+elementsID};
				cursor = dbConvert.getDb().query(table,columns,selection,selectionArgs,null,
						null,"LANGtranslate" );
				if(cursor.moveToFirst() ) {
					do {
						// Each unit is added with updatespinner false; the link name is resolved
						// from linkID by a separate query and placed as the spinner's only real
						// entry, so it can be matched by name once all forms exist.
						addEdenica(
								dbSetting.get_name( cursor.getString( cursor.getColumnIndex( "LANGtranslate") ) ), 
								dbSetting.get_sokr( cursor.getString( cursor.getColumnIndex( "LANGtranslate") ) , 
										cursor.getInt( cursor.getColumnIndex( "id") ),false),
										cursor.getString( cursor.getColumnIndex( "formula") ), 
										cursor.getString( cursor.getColumnIndex( "formulaBack") ),
										dbSetting.get_name(get_name_from_id( dbConvert.getDb(),
												cursor.getInt( cursor.getColumnIndex( "linkID") ) ) ),
										false);
					} while (cursor.moveToNext());
					// With add true every spinner is rebuilt from all loaded unit names and
					// reselects the entry whose text equals the link name set by addEdenica.
					updateAllSpinner(true);
				}
				cursor.close();
				dbConvert.close();
			}else{
				// User categories are looked up by their own id; the unit query below filters on
				// idelements and orders by stored name.
				Cursor cursor = dbUserConvert.getDb().query("myelements",
						null,"id == "+elementsID,null,null,null,null);
				if(cursor.moveToFirst()  ){
					elementsName=cursor.getString(cursor.getColumnIndex("name"));
					((EditText)findViewById(R.id.editText1header)).setText(elementsName);
				}
				cursor = dbUserConvert.getDb().query("myedenica",
						null,"idelements == "+elementsID,null,null,null,"name");
				if(cursor.moveToFirst()  ) {
					do {
						addEdenica(
								dbSetting.get_name( cursor.getString( cursor.getColumnIndex( "name") ) ), 
								dbSetting.get_sokr( cursor.getString( cursor.getColumnIndex( "name") ) , 
										cursor.getInt( cursor.getColumnIndex( "id") ),true),
										cursor.getString( cursor.getColumnIndex( "formula") ), 
										cursor.getString( cursor.getColumnIndex( "formulaBack") ),
										dbSetting.get_name(get_name_from_id_my( dbUserConvert.getDb(),
												cursor.getInt( cursor.getColumnIndex( "linkID") ) ) ),
										false);
					} while (cursor.moveToNext());
					updateAllSpinner(true);
				}
				cursor.close();
				dbUserConvert.close();
			}
			
			// A copy gets "_2" appended to its header name, because saving a copy under a name
			// that already exists in myelements is rejected.
			if(createNewFromExist){
				((EditText)findViewById(R.id.editText1header)).append("_2");
			}
		}
	}
	
	/**
	 * Returns the stored name of the myedenica row with this id, or an empty string when no row
	 * matches, for example a linkID of -1.
	 */
	public String get_name_from_id_my(SQLiteDatabase database,int id){
		String ret="";
		Cursor cursor = database.query("myedenica",
				null,"id == ?",new String[] {""+id},null,null,null);
		if(cursor.moveToFirst()  )
			ret=cursor.getString(cursor.getColumnIndex("name"));
		cursor.close();
		return ret;
	}
	
	/**
	 * Returns the translated name of the built-in unit with this id, or an empty string when none
	 * matches; the query runs through dbConvert with the current lang.
	 */
	public String get_name_from_id(SQLiteDatabase database,int id){
		String ret="";
		String table;
		String[] columns;
		String selection;
		String[] selectionArgs;
			table="edenica as EDEN inner join lang_"+lang+" as LANG on EDEN.name = LANG.name";
			columns = new String[] {"EDEN.id as EDENid","EDEN.idelements as idelements",
					"LANG.translate as LANGtranslate","LANG.tables as LANGtables"};
			selection = "LANGtables = ? AND EDENid == ?";
			selectionArgs = new String[] {"edenica",""+id};
			Cursor cursor = dbConvert.getDb().query(table,columns,selection,selectionArgs,
					null,null,null);
			if(cursor.moveToFirst() ) {
				ret=cursor.getString(cursor.getColumnIndex("LANGtranslate"));
			}
			cursor.close();
		return ret;
	}
	
	/**
	 * Inflates one unit form, fills its fields, wires its delete, focus and text listeners, and
	 * appends it to mainmylay. The spinner starts with only the placeholder and linkelem, so the
	 * link survives until updateAllSpinner(true) rebuilds the list and reselects it by name. The
	 * formula preview is filled at the end.
	 */
	void addEdenica(String name,String sokr,String form1,String form2,String linkelem,boolean updatespinner){
		LinearLayout.LayoutParams linearlayout1_par = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every form gets a 1dp margin on all sides, converted to pixels by Utils.DPtoPX.
		linearlayout1_par.setMargins(
				Utils.DPtoPX(this, 1),
				Utils.DPtoPX(this, 1),
				Utils.DPtoPX(this, 1),
				Utils.DPtoPX(this, 1));
		final LinearLayout line_add_unitForm = (LinearLayout) getLayoutInflater().inflate(
				R.layout.inflate_form_addunit3, null);
		EditText crn_edenica= (EditText) line_add_unitForm.findViewById(R.id.crn_edenica);
		EditText crn_sokrash= (EditText) line_add_unitForm.findViewById(R.id.crn_sokrash);
		Spinner crn_edenica_spin= (Spinner) line_add_unitForm.findViewById(R.id.crn_edenica_spin);
		EditText crn_formula1= (EditText) line_add_unitForm.findViewById(R.id.crn_formula1);
		EditText crn_formula2= (EditText) line_add_unitForm.findViewById(R.id.crn_formula2);
		LinearLayout crn_delete = (LinearLayout) line_add_unitForm.findViewById(R.id.crn_delete);
		crn_delete.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The delete control's grandparent is taken as the whole form; after removing it,
                // every spinner is rebuilt so the deleted unit's name disappears from all lists.
                LinearLayout  for_delete_form=(LinearLayout)v.getParent().getParent();
                ((LinearLayout)(for_delete_form.getParent())).removeView(for_delete_form);
                updateAllSpinner(true);
            }
        });
		
		crn_edenica.setText(name);
		crn_sokrash.setText(sokr);
		crn_formula1.setText(form1);
		crn_formula2.setText(form2);
		
		// refresh the formula check of the whole unit form once a formula field loses focus
		View.OnFocusChangeListener updInf=new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v!=null){
					if(!hasFocus){
						// Walks up three levels from the formula field to the form row that
						// updateFormulaTest expects.
						updateFormulaTest((LinearLayout)v.getParent().getParent().getParent());
					}
				}
			}
		};
		
		crn_formula1.setOnFocusChangeListener(updInf);
		crn_formula2.setOnFocusChangeListener(updInf);
		
		// A one-entry list holding just the link name; a null entry is skipped, while an empty
		// string is added but not selected below.
		String[] groupNames=new String[1];
		groupNames[0]=linkelem;
		
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m = new HashMap<String, Object>();
		// Position 0 is always the placeholder; the rest of this class treats position 0 as "no
		// link" and real names as positions 1 and up.
		m.put("name", getText(R.string.selectedenica).toString());
		data.add(m);
		for(int i = 0;i<groupNames.length;i++){
			if(groupNames[i]!=null){
				m = new HashMap<String, Object>();
				m.put("name", groupNames[i]);
				data.add(m);
			}
        }
		String[] from = {"name" };
		int[] to = { R.id.spinner_text };
		SimpleAdapter sAdapter = new SimpleAdapter(this, data, R.layout.adapter_simple,
				from, to);

		crn_edenica_spin.setAdapter(sAdapter);
		// Selecting position 1 lets a later updateAllSpinner(true) read the link name back as the
		// current selection.
		if(!TextUtils.isEmpty(linkelem))
			crn_edenica_spin.setSelection(1);
		
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to a unit name rebuilds all spinners with add false, which keeps each
				// spinner's position, so a link follows its unit through a rename; for rows m, km
				// with km selected at position 2, renaming km to kilometre keeps position 2.
				updateAllSpinner(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};
		crn_edenica.addTextChangedListener(tw);
		
		((LinearLayout)findViewById(R.id.mainmylay)).addView(line_add_unitForm, linearlayout1_par);
		// Loaders pass false and refresh once after adding all rows, instead of once per row.
		if(updatespinner)
			updateAllSpinner(true);
		updateFormulaTest(line_add_unitForm);
	}
	
	/**
	 * Shows a two-line check for one form: with the linked unit equal to 1 it evaluates form1, and
	 * with this unit equal to 1 it evaluates form2. Every lowercase x in the formula is replaced
	 * by 1 for Calc3 and by " 1" for display; for example, x*1000 is evaluated as 1*1000, giving
	 * 1000 rounded by Utils.roundFormat with 5. Without a selected link, only the noalleditsfull
	 * message is shown.
	 */
	void updateFormulaTest(LinearLayout main){
		EditText crn_edenica= (EditText) main.findViewById(R.id.crn_edenica);
		Spinner crn_edenica_spin= (Spinner) main.findViewById(R.id.crn_edenica_spin);
		EditText crn_formula1= (EditText) main.findViewById(R.id.crn_formula1);
		EditText crn_formula2= (EditText) main.findViewById(R.id.crn_formula2);
		TextView crn_dataupd= (TextView) main.findViewById(R.id.crn_dataupd);
		
		String name=crn_edenica.getText().toString();
		String linkName="";
		// Position 0 is the placeholder, so only a real entry yields a link name.
		if(crn_edenica_spin.getSelectedItem()!=null&&crn_edenica_spin.getSelectedItemPosition()>0){
			linkName = ((HashMap<String,String>)crn_edenica_spin.getSelectedItem()).get("name")
					.toString();
		}
		String form1=crn_formula1.getText().toString();
		String form2=crn_formula2.getText().toString();
		
		String html="";
		if(!TextUtils.isEmpty(linkName)){
			html += getText(R.string.crn_if)+" "+linkName+" = 1 "+getText(R.string.crn_to)+"<br>";
			Calc3 cl=new Calc3();
			String otv=Utils.roundFormat(cl.calculate(form1.replaceAll("x", "1")),
					5);
			
			// The same Calc3 instance is reused, so error is read right after each calculate call.
			if(cl.error)
				otv="<font color='#ff0000'>"+getText(R.string.error)+" !!!</font>";
			
			html += name+" = "+form1.replaceAll("x", " 1")+" = "+otv+"<br>"+
					"<br>";
			
			html += getText(R.string.crn_if)+" "+name+" = 1 "+getText(R.string.crn_to)+"<br>";
			otv=Utils.roundFormat(cl.calculate(form2.replaceAll("x", "1")),
					5);
			
			if(cl.error)
				otv="<font color='#ff0000'>"+getText(R.string.error)+" !!!</font>";
			
			html += linkName+" = "+form2.replaceAll("x", " 1")+" = "+otv;
		}else{
			html+=getText(R.string.noalleditsfull);
		}
		
		crn_dataupd.setText(Html.fromHtml(html));
		
		
	}
	
	/**
	 * Rebuilds every form's spinner from the current unit names of all forms, including the form's
	 * own. With add true, the selection is restored by matching the previous entry's text; with
	 * add false, the previous position index is kept. It also copies each form's unit name into
	 * its two label views.
	 */
	void updateAllSpinner(boolean add) {
		LinearLayout main = (LinearLayout) findViewById(R.id.mainmylay);
		String[] elements = getAllElements();

		for (int i = 0; i < main.getChildCount(); i++) {
			LinearLayout line_formUnits;
			line_formUnits = (LinearLayout) main.getChildAt(i);
			Spinner crn_edenica_spin = (Spinner) line_formUnits.findViewById(R.id.crn_edenica_spin);
			EditText crn_edenica = (EditText) line_formUnits.findViewById(R.id.crn_edenica);
			TextView crn_tv_edenica = (TextView) line_formUnits.findViewById(R.id.crn_tv_edenica);
			TextView crn_tv_edenica1 = (TextView) line_formUnits.findViewById(R.id.crn_tv_edenica1);
			TextView crn_tv_edenica2 = (TextView) line_formUnits.findViewById(R.id.crn_tv_edenica2);
			
			// The tag lets the shared item listener find the label that mirrors the chosen name.
			crn_edenica_spin.setTag(crn_tv_edenica2);
			
			String spinner_items_temp="";
			int select = 0;
			// The position has to be read before setAdapter replaces the list below.
			if(!add){
				select = crn_edenica_spin.getSelectedItemPosition();
				if(select<0)
					select=0;
			}
			// The selected text is captured before the adapter is replaced, and it is the
			// placeholder text when position 0 is selected.
			if (crn_edenica_spin.getSelectedItem()!=null&&
					crn_edenica_spin.getSelectedItemPosition()>=0){
				spinner_items_temp = ((HashMap<String,String>)crn_edenica_spin.getSelectedItem()).get("name")
						.toString();
			}
			System.out.println("[" + i + "/" + (main.getChildCount() - 1) + "]");
			System.out.println("[add:" + add + "]");
			System.out.println("[select:" + select + "]");
			System.out.println("[spinner_items_temp:" + spinner_items_temp + "]");

			ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("name", getText(R.string.selectedenica).toString());
			data.add(m);
			
			for(int k = 0;k<elements.length;k++){
				if(elements[k]!=null){
					m = new HashMap<String, Object>();
					m.put("name", elements[k]);
					data.add(m);
				}
            }
			String[] from = { "name" };
			int[] to = { R.id.spinner_text };
			SimpleAdapter sAdapter = new SimpleAdapter(this, data, R.layout.adapter_simple,
					from, to);

			crn_edenica_spin.setAdapter(sAdapter);

			crn_edenica_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(parent.getTag() instanceof TextView){
							TextView tved2=(TextView) parent.getTag();
							if(parent.getSelectedItem()!=null&&
									parent.getSelectedItemPosition()>=0){
								String items_temp = ((HashMap<String,String>)parent.getSelectedItem()).get("name")
										.toString();
								tved2.setText(items_temp);
							}
						}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			if (add) {
				select = 0;
				for (int j = 0; j < elements.length; j++) {
					System.out.println("----[elements[" + j + "]: " + elements[j]+"=="+spinner_items_temp+ "]");
					// Names are compared after trimming; a match at index j maps to position j + 1
					// because of the placeholder. For example, with elements {"m","km"} and a
					// previous selection "km", position 2 is chosen; with no match, position 0.
					if (elements[j].trim().equals(spinner_items_temp.trim())) {
						select = j + 1;
						System.out.println("----[select:" + select + "]");
						break;
					}
				}
				crn_edenica_spin.setSelection(select);
			} else {
				crn_edenica_spin.setSelection(select);
			}
			System.out.println("[===============================]");
			String edname=crn_edenica.getText().toString();
			crn_tv_edenica.setText(edname);
			crn_tv_edenica1.setText(edname);

		}
	}
	
	/**
	 * Returns the unit-name text of every form in display order, so index i corresponds to spinner
	 * position i + 1.
	 */
	String[] getAllElements() {
		LinearLayout main = (LinearLayout) findViewById(R.id.mainmylay);
		String[] elements = new String[main.getChildCount()];
		for (int i = 0; i < main.getChildCount(); i++) {
			elements[i] = ((EditText) ((LinearLayout) main.getChildAt(i)).findViewById(R.id.crn_edenica)).getText().toString();
		}
		return elements;
	}
	
	/**
	 * Dispatches by view id among the add-unit, cancel and finish controls; other ids do nothing.
	 */
	public void OnClick(View v){
		if(v.getId()==R.id.addunit){
			InterfaceAT at=new InterfaceAT() {
				
				@Override
				public void startAsyncTask() {}
				
				@Override
				public void returnResult(String[] args) {
					// The dialog returns the name in args[0] and the abbreviation in args[1]; the
					// new form starts with no formulas and no link, and all spinners are refreshed
					// so it can be linked at once.
					addEdenica(args[0], args[1], "", "", "", true);
				}
				
				@Override
				public void returnResult(boolean res) {}
				
				@Override
				public void endAsyncTask() {}
			};
			FragmentManager fm = getSupportFragmentManager();
			Dialog_addunits dlg = new Dialog_addunits();
			dlg.init(at);
			dlg.show(fm, "");
			
		}else
		if(v.getId()==R.id.mycancel){
			finish();
		}else if(v.getId()==R.id.myfinish){
			boolean err=false;
			LinearLayout main = (LinearLayout) findViewById(R.id.mainmylay);
			// At least two units are required, since every unit must link to another one.
			if(main.getChildCount()<2){
				Toast.makeText(this, getText(R.string.min2), Toast.LENGTH_SHORT).show();
			}else{
				String names=((EditText)findViewById(R.id.editText1header)).getText().toString().trim();
				if(TextUtils.isEmpty(names)){
					Toast.makeText(getBaseContext(), getText(R.string.noalleditsfull), Toast.LENGTH_SHORT).show();
				}else{
					//NAME,SOKR,LINK NAME,formula,formulaBack,inserted id
					String[][] elements=new String[main.getChildCount()][6];
					for (int i = 0; i < main.getChildCount(); i++) {
						LinearLayout line_unitForm;
						line_unitForm = (LinearLayout) main.getChildAt(i);

						EditText crn_edenica= (EditText) line_unitForm.findViewById(R.id.crn_edenica);
						EditText crn_sokrash= (EditText) line_unitForm.findViewById(R.id.crn_sokrash);
						Spinner crn_edenica_spin= (Spinner) line_unitForm.findViewById(R.id.crn_edenica_spin);
						EditText crn_formula1= (EditText) line_unitForm.findViewById(R.id.crn_formula1);
						EditText crn_formula2= (EditText) line_unitForm.findViewById(R.id.crn_formula2);
						
						elements[i][0]=crn_edenica.getText().toString();
						elements[i][1]=crn_sokrash.getText().toString();
						elements[i][3]=crn_formula1.getText().toString();
						elements[i][4]=crn_formula2.getText().toString();
						// The link name is stored only for a real entry; otherwise index 2 stays
						// null and fails the emptiness check below.
						if(crn_edenica_spin.getSelectedItemPosition()>0&&
								crn_edenica_spin.getSelectedItem()!=null){
							elements[i][2]=((HashMap<String,String>)crn_edenica_spin.getSelectedItem()).get("name")
									.toString();
						}
						
						// The flag is reset for each form; any empty name, link or formula stops
						// the whole save with one toast before anything is written.
						err=false;
						if(TextUtils.isEmpty(elements[i][0])){
							err=true;
							
						}if(TextUtils.isEmpty(elements[i][2])){
							err=true;
						}if(TextUtils.isEmpty(elements[i][3])){
							err=true;
						}if(TextUtils.isEmpty(elements[i][4])){
							err=true;
						}
						
						if(err){
							Toast.makeText(this, getText(R.string.noalleditsfull), Toast.LENGTH_SHORT).show();
							return;
						}else{
							Calc3 cl=new Calc3();
							// Each formula must evaluate with x set to 1; the first failure
							// reports the unit name and formula and aborts before the database
							// changes.
							cl.calculate(elements[i][3].replaceAll("x", "1"));
							if(cl.error){
								Toast.makeText(this, getString(R.string.crn_errorformul,elements[i][0],elements[i][3]), Toast.LENGTH_LONG)
								.show();
								return;
							}
							cl.calculate(elements[i][4].replaceAll("x", "1"));
							if(cl.error){
								Toast.makeText(this, getString(R.string.crn_errorformul,elements[i][0],elements[i][4]), Toast.LENGTH_LONG)
								.show();
								return;
							}
						}
					}
					
					
					// An existing row with the header name is accepted only during an in-place
					// edit that kept its loaded name; a copy, a new category, or a rename onto an
					// existing name is rejected.
					Cursor nameCursor = dbUserConvert.getDb().query(
							"myelements",null,
							"name == ?",new String[] {names},null,
							null,null);
					if(nameCursor.moveToFirst()){
						if(createNewFromExist||
								(!createNewFromExist&&(elementsID!=-1&&!elementsName.equals(names)))||
								(!createNewFromExist&&elementsID==-1)){
							Toast.makeText(this, getText(R.string.sovpadkateggroup), Toast.LENGTH_SHORT).show();
							nameCursor.close();
							dbUserConvert.close();
							return;
						}
					}
					nameCursor.close();
					
					// An in-place edit deletes the old category and its units and then reinserts
					// everything, so the saved category receives a new id.
					if(elementsID!=-1&&!createNewFromExist){
						dbUserConvert.getDb().delete("myedenica", "idelements = "+elementsID, null);
						dbUserConvert.getDb().delete("myelements", "id = "+elementsID, null);
					}
					
					ContentValues cv = new ContentValues();
					cv.put("name", names);
					// The row id returned by insert is narrowed to int and later stored as
					// idelements and returned to the caller.
					int idElementa=(int)dbUserConvert.getDb().insert("myelements", null, cv);
					
					// The stored name is name[sokr], or just the name when the abbreviation is
					// blank. If two forms produce the same stored name, only the first is
					// inserted, and elements[i][5] stays null for the rest, which the second pass
					// skips.
					for(int i=0;i<elements.length;i++){
						String elems_name=elements[i][0]
										+((elements[i][1].trim().length()>0)?("["+elements[i][1].trim()+"]"):(""));
						
						String selection = "name == ? AND idelements == ?";
						String[] selectionArgs = new String[] {elems_name,idElementa+""};
						Cursor edenicaCursor = dbUserConvert.getDb()
								.query("myedenica",null,
										selection,selectionArgs,null,
										null,null);
						if(!edenicaCursor.moveToFirst()){
							ContentValues cve = new ContentValues();
							cve.put("idelements", idElementa);
							cve.put("name", elems_name);
							cve.put("formula", elements[i][3]);
							cve.put("formulaBack", elements[i][4]);
							// Every unit stored here gets the same fixed symvol string.
							cve.put("symvol", "0|1|2|3|4|5|6|7|8|9|.|-");
							elements[i][5]=""+dbUserConvert.getDb().insert("myedenica", null, cve);
						}
						edenicaCursor.close();
					}
					
					String id;
					// Second pass, needed because link targets only have ids after every insert:
					// linkID becomes the inserted id of the first form whose plain unit name
					// equals the link name, or "-1" when none does.
					for(int i=0;i<elements.length;i++){
						// a repeated unit was not inserted (its id is null): nothing to bind
						if(elements[i][5]==null) continue;
						id="-1";
						for(int j=0;j<elements.length;j++){
							if(elements[i][2].equals(elements[j][0])){
								id=elements[j][5];
								break;
							}
						}
						
						cv = new ContentValues();
						cv.put("linkID", id);
						// The update targets the row by the id that insert returned in the first
						// pass.
						dbUserConvert.getDb().update("myedenica", cv, "id == ?",new String[]{elements[i][5]});
					}
					dbUserConvert.close();
					Toast.makeText(getBaseContext(), getText(R.string.finish),
							0).show();
					Intent intent = new Intent();
					// The new category id is returned under the extra "napravlenie" with
					// RESULT_OK.
					intent.putExtra("napravlenie",idElementa);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
				
		}
	}
}
