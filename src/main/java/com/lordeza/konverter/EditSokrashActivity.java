package com.lordeza.konverter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;

//редактирование сокращений единиц измерения одного направления
public class EditSokrashActivity extends Activity {
	/**
	 * Edits the abbreviations of the units of one conversion direction and saves them to the
	 * sokrash table.
	 */
	DbSetting dbSetting; //база данных для сохранения
	DbConvert dbConvert; //база данных конвертатор
	DbUserConvert dbUserConvert; //база данных пользователя
	
	int theme =0; //не темная тема
	String lang = "ru";//язык приложения
	int elementsID = -1;//какие таблицы показывать
	boolean isMyelements = false;//корректировать таблицы пользователя
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		dbSetting = DbSetting.getInstance(this);
		dbConvert = new DbConvert(this, dbSetting.getSetting("lang", lang));
		dbUserConvert = DbUserConvert.getInstance(this);
		/*изечение установок*/
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		
		AndroidUtils.applyTheme(this);/*выбор темы*/
		setContentView(R.layout.activity_my_edit_sokr);//разметка для корректировки данных одного направления
		
		Intent intent = getIntent();
		// -1 means no direction was passed; then no rows are built and Save stores nothing.
		elementsID = intent.getIntExtra("elementsID", -1);//получение id направления
		isMyelements = intent.getBooleanExtra("isMyelements", false);//получили таблица пользователя или нет
		
		//по элементу заполняем значения-------------------------------------------таблица или вообще аблиц нет-------------------+
		if(elementsID!=-1)
		{
			Cursor e;//подключили курсор		
			
			// User units come from myedenica; built-in units are joined with the lang_<lang> table
			// so name holds the translated text.
			if(isMyelements)e = dbUserConvert.getDb().query("myedenica", null, "idelements == " + elementsID, null, null, null, null);
			else{
				String tableJoin = "edenica as EDEN inner join lang_"+lang+" as LANG " +"on EDEN.name = LANG.name";
				String [] columns = new String []{"EDEN.id as id", "EDEN.idelements as idelements", "EDEN.name as EDENname", "EDEN.linkID as linkID", 
						"EDEN.formula as formula", "EDEN.formulaBack as formulaBack", "EDEN.symvol as symvol",				
						"LANG.id as LANGid", "LANG.name as LANGname", "LANG.translate as name", "LANG.tables as LANGtables"};
				
				// Only translation rows for the edenica table are used, so names of other tables
				// with the same key do not duplicate units.
				String selection = "LANGtables = ? AND idelements = ?";
				String[] selectionArgs = new String[]{"edenica", ""+elementsID};
	      
				e = dbConvert.getDb().query(tableJoin, columns, selection, selectionArgs, null, null, null);
			}
				
			if (e.moveToFirst()) 
			{
				do
				{   //показываем только видимые единицы измерения
					
					// Units hidden in settings get no row, so Save never writes their
					// abbreviation.
					if(dbSetting.get_visible(e.getInt(e.getColumnIndex("id")),""+isMyelements))
					{
						 String name = dbSetting.get_name(e.getString(e.getColumnIndex("name"))); 
						 String ed = dbSetting.get_sokr(e.getString(e.getColumnIndex("name")), e.getInt(e.getColumnIndex("id")), isMyelements);
						 
						 // The unit id becomes the row's view id; Save reads it back as unikid.
						 addEdenica(name, ed, e.getInt(e.getColumnIndex("id")));	
					}
				} while(e.moveToNext());
			}
			e.close();	
		}//загрузили по элементу значения--------------------------------------их нет--------------------------------------
		
		// The databases are closed once the form is filled.
		dbSetting.close();//закрыли все базы данных
		dbConvert.close();
		dbUserConvert.close();
	}

	

	/*добавляем строку редактирования единицы измерения*/
	void addEdenica(String name, String sokr, int id)
	{
		//переписываем ширину и высоту в формат px из dp-----------+
		int i =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 10.0, getResources().getDisplayMetrics());
		
		LinearLayout.LayoutParams linearlayout1_par = new LinearLayout.LayoutParams(
  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		linearlayout1_par.setMargins(i, 0, i, 0);
		
		LinearLayout linearlayout1 =  (LinearLayout) getLayoutInflater().inflate(R.layout.inflate_form_editsokr, null);
		linearlayout1.setId(id);//id единицы измерения
		
		EditText es_nameunit = (EditText) linearlayout1.findViewById(R.id.es_nameunit);//поле названия
		EditText es_sokr = (EditText) linearlayout1.findViewById(R.id.es_sokr);//поле сокращения
		
		es_nameunit.setText(name);
		es_sokr.setText(sokr);
			
		((LinearLayout) findViewById(R.id.mainmylay)).addView(linearlayout1, linearlayout1_par); //добавили на форму
	}
	
	
	//кнопки
	public void OnClick(View v)
	{
		if(v.getId() == R.id.mycancel)//кнопка Отмена
		{
			finish();
		}
		else if(v.getId() == R.id.myfinish)//кнопка Сохранить
		{
			//сбор значений каждой строки формы
			LinearLayout main = (LinearLayout) findViewById(R.id.mainmylay);
			// One entry per form row: name, abbreviation, unit id as text.
			String[][] elements = new String[main.getChildCount()][3];
			int i;
			for(i=0;i<main.getChildCount (); i++) {
				LinearLayout temp1 = (LinearLayout) main.getChildAt(i);
				
				EditText es_nameunit = (EditText) temp1.findViewById(R.id.es_nameunit);//поле названия
				EditText es_sokr = (EditText) temp1.findViewById(R.id.es_sokr);//поле сокращения
				
				elements[i][0] = ""+es_nameunit.getText().toString();
				elements[i][1] = ""+es_sokr.getText().toString();
				elements[i][2] = ""+temp1.getId(); 
			}
			
			//сохранили в таблице sokrash----------------------------------------
			for (i = 0; i<elements.length; i++) 
			{
				ContentValues cvl = new ContentValues();
				
				// This copy's table keys a user's own unit by its id negated (see DbSetting).
				cvl.put("edenica", (isMyelements ? "-" : "")+elements[i][2]);
				// Abbreviations are trimmed before saving; the name field is collected but not
				// written.
				cvl.put("abbr", elements[i][1].trim());
							
				String selection3 = "edenica = ?";
				String[] selection_args3 = new String[]{(isMyelements ? "-" : "")+elements[i][2]};
				
				// Update first and insert only when no row matched, so each unit and table kind
				// keeps a single abbreviation row.
				if(dbSetting.getDb().update("sokrash", cvl, selection3, selection_args3)==0)
				{
					dbSetting.getDb().insert("sokrash", null, cvl);//добавили новую запись
				}
			}
			
			dbSetting.close();
			
			//выходные сообщения
			Toast.makeText(getBaseContext(), getText(R.string.finish), Toast.LENGTH_SHORT).show();//показали финишное соощение			
			//вернули результат в предыдущую активность
			Intent intent = new Intent();
			// The caller gets back the direction and table kind so it can reload that direction.
			intent.putExtra("napravlenie", elementsID);
			intent.putExtra("isMyelements", isMyelements);
			
			setResult(RESULT_OK, intent);
			finish();		
		}
	}
	
}
