/*
 * Shows the user's favorite elements as rows of a list, drawing built-in ones from DbConvert and
 * user-made ones from DbUserConvert. onCreate reads theme, language and row mode from DbSetting.
 * onResume calls initListview each time the screen comes to the front. initListview cuts the
 * favorites into arrays of Elements, one array per list row: mode 2 uses a fixed count per row,
 * and any other mode packs rows by measured pixel width, up to six per row. If there are no
 * favorites it shows a toast and closes.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.adapters.adapter_napravlenie;
import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.myobject.Elements;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;

public class FavoriteActivity extends Activity {
	int theme = 0;
	String lang = "ru";
	
	adapter_napravlenie sAdapter;
	ArrayList<Elements[]> data;
	DbSetting dbSetting;
	DbConvert dbConvert;
	DbUserConvert dbUserConvert;	
	/**
	 * A value of 2 selects fixed-count rows; any other value selects width-packed rows.
	 */
	int mode_line = 0;
	/**
	 * Used only in mode 2, where it is replaced by the stored per-orientation count.
	 */
	int count_line = 2;
	/**
	 * Starts at -1 so that the first initListview call always builds the rows.
	 */
	int countElem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbSetting = DbSetting.getInstance(this);
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);		
		mode_line = dbSetting.getSetting("mode_line", mode_line);
		// In mode 2 the per-row count depends on the current orientation, so rotating the device
		// can give a different row layout.
		if (mode_line==2) {
			if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
				count_line = dbSetting.getSetting("orient_hor", count_line);
			}
			else {			
				count_line = dbSetting.getSetting("orient_ver", count_line);
			}
		}
		
		dbConvert = new DbConvert(this, lang);
		dbUserConvert = DbUserConvert.getInstance(this);
		AndroidUtils.applyTheme(FavoriteActivity.this);
		setContentView(R.layout.activity_napravlenie_fav);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initListview();
	}
	
	private void initListview() {
		ArrayList<Elements> elements = dbConvert.getListFavElements(dbSetting.getFavIDS("ELEM.id", false));
		// Built-in favorites come first and user-made ones are appended after them, which fixes
		// their order in the rows.
		elements.addAll(dbUserConvert.getListFavElements(dbSetting.getFavIDS("id", true)));
		// Rows are rebuilt only on the first run or when the number of favorites has changed; a
		// change that keeps the same count leaves the list as it was.
		if (data==null || countElem!=elements.size()) {
			countElem = elements.size();
			if (data==null) {
				data = new ArrayList<Elements[]>();
			}
			else {
				if (data.size()>0){
					data.clear();
				}
			}
			if (mode_line==2) {
				int i = 0;
				int column = 0;
				Elements temp_elements[] = new Elements[count_line];
				// With 5 elements and count_line 2 this gives the rows [a,b], [c,d] and [e,null].
				// The last row can therefore hold trailing nulls.
				while (i<elements.size()) {
					Elements element = elements.get(i);
					temp_elements[column] = element;				
					column++;
					i++;
					if (column==count_line) {
						data.add(temp_elements);
						temp_elements = new Elements[count_line];
						column = 0;
					}
				}
				if (column<count_line && column>0) {
					data.add(temp_elements);
				}
			}
			else {
				TextView tv = new TextView(this);
				TypedArray a = this.obtainStyledAttributes(new int[] { R.attr.sizeText });
				// Falls back to 16 px if the theme does not define sizeText.
				float default_size = (float) a.getDimensionPixelSize(0, 16); //Используем размер самой маленькой надписи
				a.recycle();						
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_size);	
				//получим ширину экрана			
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int column = 0;
				int maxcolumn = 6;
				Elements temp_elements[] = new Elements[maxcolumn];
				int width_line_summ = 0;
				for (int i=0; i<elements.size(); i++) {
					Elements element = elements.get(i);
					float size_text = tv.getPaint().measureText(getbigSubString(element.name));
					// Fixed part of the width: 45 + 2 + 20 dp plus the width of the first letter.
					// The width of the longer half of the name, from getbigSubString, is added to
					// it.
					float default_width = Utils.DPtoPX(this, 45)+Utils.DPtoPX(this, 2)+Utils.DPtoPX(this, 20)+tv.getPaint().measureText(element.name.substring(0, 1));
					int line_px = (int) (default_width+size_text);
					// Closes the current row when this element no longer fits in the screen width
					// left, or when six are already placed. The column>0 check lets an element
					// wider than the screen still take a row of its own.
					if (((metrics.widthPixels-width_line_summ) < line_px && column>0) || column==maxcolumn) {
						data.add(temp_elements);
						column = 0;
						width_line_summ = 0;
						temp_elements = new Elements[maxcolumn];
					}
					temp_elements[column] = element;
					// The computed pixel width is stored on the element itself so the adapter can
					// size the item.
					temp_elements[column].size = line_px;
					width_line_summ = width_line_summ+line_px;				
					column++;
				}
				if (column<maxcolumn && column>0) {
					data.add(temp_elements);
				}
			}
			
			// создаем адаптер				
			sAdapter = new adapter_napravlenie(this, data, mode_line, false);

			// настраиваем список
			ListView lvMain = (ListView) findViewById(R.id.napravlenie_listview);			
			lvMain.setCacheColorHint(Color.parseColor("#00000000"));	
			lvMain.setDividerHeight(0);
			lvMain.setAdapter(sAdapter);
			// The adapter is already attached when the activity closes on an empty list.
			if (data.size()==0) {
				Toast.makeText(this, R.string.noelements, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * Splits the text at the space nearest its middle and returns the longer side. For "ab cd efg"
	 * (length 9) the distances are 5, 1 and 9. The rise at the third word gives count=2, so "ab
	 * cd" is returned, since 4 is not greater than 5. A single word is returned unchanged.
	 */
	public String getbigSubString(String text) {
		String temps = "";
		String[] temp = text.split(" ");
		if (temp.length>1) {		
			int sum1 = 0;
			int raznica1 = -1;
			int raznica2 = -1;
			int count = 0;
			
			for (int i=0; i<temp.length; i++) {
				if (sum1>0)
					sum1++;
				sum1 = sum1+temp[i].length();
				raznica1 = raznica2;
				// This is the distance between the text length and twice the length of the prefix,
				// so it is smallest at the midpoint.
				raznica2 = Math.abs(text.length()-sum1-sum1);
				if (raznica1!=-1 && raznica2!=-1 && raznica1<raznica2) {
					count = i;
					break;   
				}
			}
			for (int i=0; i<count; i++) {
				if (temps.length()>0) {
					temps = temps+" ";
				}
				temps = temps+temp[i];
			}
			// If the right part is longer, it is returned instead, including its leading space.
			// For example "a bbbbbbb" returns " bbbbbbb".
			if (text.length()-temps.length()>temps.length()) {
				temps = text.substring(temps.length());
			}	
			return temps;
		}
		else {
			return text;
		}
	}


	/**
	 * Only the back button is handled; it closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.napravlenie_back:
			finish();
			break;
		}
	}
}
