/*
 * Lets the user edit the abbreviations (sokr) of one converter's units. onCreate takes the unit
 * array, name, icon and flags from the intent. It copies only the visible units into
 * dataSmallConverter, which the adapter displays. On accept, each unit's sokr is written to
 * DbSetting by id and isMyelements, the database is closed and RESULT_OK is returned. Back closes
 * the screen without saving.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.konverter.adapters.adapter_konverterSokrash;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.myobject.EdenicaSmall;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;

public class KonverterSokrashActivity extends Activity {
	int theme = 0;
	String lang = "ru";
	
	adapter_konverterSokrash sAdapter;
	ArrayList<EdenicaSmall> dataSmallConverter;
	String name;
	String icon;
	boolean isMyelements;
	int napravlenie;	
	DbSetting dbSetting;
	ListView sList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbSetting = DbSetting.getInstance(this);
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		
		Intent intent = getIntent();
		this.napravlenie = intent.getIntExtra("napravlenie", -1);
		// Read as a boolean extra here, and later passed to set_sokr in that form.
		this.isMyelements = intent.getBooleanExtra("isMyelements", false);
		this.name = intent.getStringExtra("name");
		this.icon = intent.getStringExtra("icon");
		
		// The intent must carry "dataConverter"; without it dataParcelable is null and reading its
		// length throws.
		Parcelable[] dataParcelable = intent.getParcelableArrayExtra("dataConverter");
		EdenicaFull dataConverter[] = new EdenicaFull[dataParcelable.length];
		// Copies into a typed array; every element must be an EdenicaFull, or arraycopy throws
		// ArrayStoreException.
		System.arraycopy(dataParcelable, 0, dataConverter, 0, dataParcelable.length);
		
		// Must run before the adapter is built, because the adapter is given dataSmallConverter.
		createArrayForAdapter(dataConverter);
		
		AndroidUtils.applyTheme(KonverterSokrashActivity.this);
		setContentView(R.layout.activity_konverter_edit_sokr);
		
		((TextView) findViewById(R.id.konverter_namecateg)).setText(this.name);		
		((ImageView) findViewById(R.id.konverter_iconcateg)).setImageDrawable(Utils.getDrawableAssets(this, this.icon));
		((LinearLayout) findViewById(R.id.konverter_addcontrols)).setVisibility(View.GONE);
				
		// настраиваем список
		sList = (ListView) findViewById(R.id.konverter_listview);	
		sList.setCacheColorHint(Color.parseColor("#00000000"));		
		sList.setDividerHeight(0);
		
		sAdapter = new adapter_konverterSokrash(this, dataSmallConverter);
		sList.setAdapter(sAdapter);
		
	}
	
	public void OnClick(View v) {
		if (v.getId()==R.id.konverter_accept) {
			//Сохраняем сокращения в БД по elements_id и isMyelements
			for (int p=0; p<dataSmallConverter.size(); p++) {
				EdenicaSmall temp = dataSmallConverter.get(p);
				// Saves the sokr value each list entry holds at the moment accept is pressed.
				dbSetting.set_sokr(temp.sokr, temp.id, isMyelements);
			}
			dbSetting.close();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}		
		if (v.getId()==R.id.konverter_back) {
			finish();
		}
	}
	
	/**
	 * Rebuilds the visible-unit list and returns the number of hidden units. For example, 5 units
	 * with 2 hidden give a list of 3 and a return value of 2.
	 */
	public int createArrayForAdapter(EdenicaFull[] dataConverter){
		if (dataSmallConverter==null) {
			dataSmallConverter = new ArrayList<EdenicaSmall>();
		}
		// Clearing first makes a repeat call replace the list rather than append to it.
		dataSmallConverter.clear();
		int vis = 0;
		for (int j=0; j<dataConverter.length; j++) {
			if (dataConverter[j].visible) {
				EdenicaSmall temp = new EdenicaSmall();
				temp.id = dataConverter[j].id;
				temp.name = dataConverter[j].name;
				temp.sokr = dataConverter[j].sokr;
				temp.symvol = dataConverter[j].symvol;
				temp.npp = dataConverter[j].npp;
				temp.answer = dataConverter[j].answer;			
				temp.tag = dataConverter[j].tag;
				dataSmallConverter.add(temp);
			}
			else {
				vis++;
			}
		}
		return vis;
	}
}
