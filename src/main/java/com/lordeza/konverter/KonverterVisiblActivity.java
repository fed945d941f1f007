/*
 * Lets the user show or hide each unit of one converter. onCreate copies the unit array from the
 * intent and hands it to adapter_konverterVisibl. On accept, every unit's visible flag is written
 * to DbSetting by id and isMyelements, the database is closed and RESULT_OK is returned. Back
 * closes the screen without writing.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeza.konverter.adapters.adapter_konverterVisibl;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;

public class KonverterVisiblActivity extends Activity {
	int theme = 0;
	String lang = "ru";
	
	adapter_konverterVisibl sAdapter;
	EdenicaFull dataConverter[];
	String name;
	String icon;
	/**
	 * Read as a string extra and passed unchanged to set_visible.
	 */
	String isMyelements;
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
		this.isMyelements = intent.getStringExtra("isMyelements");
		this.name = intent.getStringExtra("name");
		this.icon = intent.getStringExtra("icon");
		
		Parcelable[] dataParcelable = intent.getParcelableArrayExtra("dataConverter");
		dataConverter = new EdenicaFull[dataParcelable.length];
		// Copies into a typed array; every element must be an EdenicaFull, and a missing extra
		// makes the length read throw.
		System.arraycopy(dataParcelable, 0, dataConverter, 0, dataParcelable.length);
		
		AndroidUtils.applyTheme(KonverterVisiblActivity.this);
		setContentView(R.layout.activity_konverter_edit_vis);
		
		((TextView) findViewById(R.id.konverter_namecateg)).setText(this.name);		
		((ImageView) findViewById(R.id.konverter_iconcateg)).setImageDrawable(Utils.getDrawableAssets(this, this.icon));
		
		// настраиваем список
		sList = (ListView) findViewById(R.id.konverter_listview);	
		sList.setCacheColorHint(Color.parseColor("#00000000"));		
		sList.setDividerHeight(0);
		
		sAdapter = new adapter_konverterVisibl(this, dataConverter);
		sList.setAdapter(sAdapter);
		
	}
	
	public void OnClick(View v) {
		if (v.getId()==R.id.konverter_accept) {
			//Сохраняем видимость в БД по elements_id и isMyelements
			for (int p=0; p<dataConverter.length; p++) {
				// Writes every unit, including those whose flag was not changed.
				dbSetting.set_visible(dataConverter[p].id, isMyelements, dataConverter[p].visible);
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
}
