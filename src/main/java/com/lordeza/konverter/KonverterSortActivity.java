/*
 * Lets the user reorder one converter's units by drag and drop. onCreate copies the unit array
 * from the intent and zeroes each npp. It then gives the array to adapter_konverterSort on a
 * DragNDropListView, along with the "sokrashen" setting. On accept, each unit's position in
 * dataConverter is written to DbSetting as its sort value, the database is closed and RESULT_OK is
 * returned. Back closes the screen without saving.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeza.konverter.adapters.adapter_konverterSort;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;

public class KonverterSortActivity extends Activity {
	int theme = 0;
	/**
	 * Read from settings and passed to the adapter.
	 */
	int sokrashen = 0;
	String lang = "ru";
	
	adapter_konverterSort sAdapter;
	EdenicaFull dataConverter[];
	String name;
	String icon;
	String isMyelements;
	int napravlenie;
	DbSetting dbSetting;
	DragNDropListView sList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbSetting = DbSetting.getInstance(this);
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		sokrashen = dbSetting.getSetting("sokrashen", sokrashen);
		
		Intent intent = getIntent();
		this.napravlenie = intent.getIntExtra("napravlenie", -1);
		// Read as a string extra here and passed unchanged to set_sort.
		this.isMyelements = intent.getStringExtra("isMyelements");
		this.name = intent.getStringExtra("name");
		this.icon = intent.getStringExtra("icon");
		
		Parcelable[] dataParcelable = intent.getParcelableArrayExtra("dataConverter");
		// As in the other editors, a missing "dataConverter" extra leaves dataParcelable null, and
		// the length read throws.
		dataConverter = new EdenicaFull[dataParcelable.length];
		System.arraycopy(dataParcelable, 0, dataConverter, 0, dataParcelable.length);
		for (int i=0; i<dataConverter.length; i++) {
			dataConverter[i].npp = 0;
		}
		
		AndroidUtils.applyTheme(KonverterSortActivity.this);
		setContentView(R.layout.activity_konverter_edit_sort);
		
		((TextView) findViewById(R.id.konverter_namecateg)).setText(this.name);		
		((ImageView) findViewById(R.id.konverter_iconcateg)).setImageDrawable(Utils.getDrawableAssets(this, this.icon));

		
		// настраиваем список
		sList = (DragNDropListView) findViewById(R.id.konverter_listview);	
		sList.setCacheColorHint(Color.parseColor("#00000000"));		
		sList.setDividerHeight(0);
		
		sAdapter = new adapter_konverterSort(this, dataConverter, sokrashen);
		sList.setDragNDropAdapter(sAdapter);
	}
	
	public void OnClick(View v) {
		if (v.getId()==R.id.konverter_accept) {
			//Сохраняем порядок в БД по elements_id и isMyelements
			for (int p=0; p<dataConverter.length; p++) {
				// The sort value is the array index when accept is pressed: the first unit gets 0,
				// the third gets 2.
				dbSetting.set_sort(dataConverter[p].id, isMyelements, p);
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
