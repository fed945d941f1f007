/*
 * Shows the conversion categories and their elements as a list whose rows are built on a
 * background thread. initScreen marks the search button as busy and starts a worker that turns
 * each category into a one-element header row followed by element rows. Rows hold either a fixed
 * number of columns or as many items as fit the measured screen width. The worker posts the rows
 * to a Handler, which refills the shared data list and creates or refreshes the adapter. The
 * search text, panel visibility and line mode decide what each rebuild produces, and onClick and
 * onResume start new rebuilds.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.lordeza.konverter.adapters.adapter_napravlenie;
import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.myobject.Elements;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;

public class NapravlenieActivity extends Activity{
	DbConvert dbConvert;
	DbSetting dbSetting;
	DbUserConvert dbUserConvert;
	ArrayList<Elements[]> data;
	adapter_napravlenie sAdapter;
	/**
	 * The banner view gets this id in two places: in the ad library's view lookup in onResume, and
	 * on the footer view added to the list.
	 */
	final int ID_BANNER = R.id.ads;
	/**
	 * Set false whenever the list is scrolled away from its end, so the banner is shown again only
	 * once each time the user comes back to the bottom.
	 */
	boolean show_ads = true;

	int theme = 0;
	String lang = "ru";
	/**
	 * A value of 2 means a fixed column count per row; any other value means rows are filled by
	 * measured text width.
	 */
	int mode_line = 0;
	/**
	 * Columns per row, used only when mode_line is 2; read from orient_hor or orient_ver, and
	 * stays 2 if nothing is stored.
	 */
	int count_line = 2;
	boolean showFindLin = false;
	/**
	 * Filter passed to every element lookup; null or empty counts as no search.
	 */
	String lastSearchText = null;
	boolean issearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The search text is restored only when the panel was open, so recreating the screen with
		// the panel closed rebuilds the unfiltered list.
		if(savedInstanceState != null){
			showFindLin = savedInstanceState.getBoolean("showFindLin", false);
			if(showFindLin){
				lastSearchText = savedInstanceState.getString("lastSearchText");
			}
		}
		
		dbSetting = DbSetting.getInstance(this);
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		mode_line = dbSetting.getSetting("mode_line", mode_line);
		if(mode_line == 2){
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				count_line = dbSetting.getSetting("orient_hor", count_line);
			else 
					
				count_line = dbSetting.getSetting("orient_ver", count_line);
		}

		dbConvert = new DbConvert(this, lang);	
		dbUserConvert = DbUserConvert.getInstance(this);
		
		// The theme is applied before setContentView so the layout and the later
		// obtainStyledAttributes calls for sizeText, imgFind and imgProgressCircle resolve against
		// it.
		AndroidUtils.applyTheme(this);
		setContentView(R.layout.activity_napravlenie);

		LinearLayout findlay = (LinearLayout) findViewById(R.id.napravlenie_findlay);
		if(showFindLin){
			findlay.setVisibility(View.VISIBLE);
		}else{
			findlay.setVisibility(View.GONE);
		}
		initScreen();
		((Konverter)getApplicationContext()).setAddeditkonverter(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Appodeal.setBannerViewId(ID_BANNER);
		Appodeal.show(this, Appodeal.BANNER_VIEW);
		// If the flag was set while this screen was hidden, the list is rebuilt with the current
		// search text and the flag is cleared.
		if(((Konverter)getApplicationContext()).getAddeditkonverter()){
			((Konverter)getApplicationContext()).setAddeditkonverter(false);
			initScreen();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showFindLin", showFindLin);
		// Saved even when the panel is closed, but onCreate reads it back only when showFindLin is
		// true.
		outState.putString("lastSearchText", lastSearchText);
	}

	private void initScreen() {
		// Created on the UI thread, since initScreen is only called from onCreate, onResume and
		// onClick, so handleMessage runs there too.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The rows built by the worker thread are handed over here, so the shown list
				// changes only on this thread.
				data.clear();
				data.addAll((ArrayList<Elements[]>) msg.obj);
				// The adapter takes this flag in its constructor, so switching between filtered
				// and unfiltered needs a new adapter below rather than a refresh.
				issearch = lastSearchText != null && lastSearchText.length() > 0;
				// The footer banner and scroll listener are attached only on the first build; the
				// footer is added before setAdapter, which older platform versions require.
				if(sAdapter == null){
					sAdapter = new adapter_napravlenie(NapravlenieActivity.this, data, mode_line, issearch);
					final ListView lv = (ListView) findViewById(R.id.napravlenie_listview);
					View ads = Appodeal.getBannerView(NapravlenieActivity.this);
					ads.setId(ID_BANNER);
					lv.addFooterView(ads);
					Appodeal.show(NapravlenieActivity.this, Appodeal.BANNER_VIEW);
					lv.setOnScrollListener(new AbsListView.OnScrollListener() {
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}

						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// True when the last visible item is the last one, which is the footer
							// banner.
							if (firstVisibleItem+visibleItemCount == totalItemCount) {
								if(!show_ads){
									Appodeal.show(NapravlenieActivity.this, Appodeal.BANNER_VIEW);
									show_ads = true;
								}
							}else{
								show_ads = false;
							}
						}
					});
					lv.setCacheColorHint(Color.parseColor("#00000000"));
					lv.setDividerHeight(0);
					lv.setAdapter(sAdapter);
				}else{
					if (sAdapter.search == issearch){
						sAdapter.notifyDataSetChanged();
					}else{
						sAdapter = new adapter_napravlenie(NapravlenieActivity.this, data, mode_line, issearch);
						final ListView lv = (ListView) findViewById(R.id.napravlenie_listview);
						lv.setAdapter(sAdapter);
					}
				}

				// Undoes the busy state set at the end of initScreen: both search buttons are
				// enabled again and the progress image is swapped back for the search icon.
				findViewById(R.id.napravlenie_find).setEnabled(true);
				findViewById(R.id.napravlenie_findlay_find).setEnabled(true);

				TypedArray array = obtainStyledAttributes(new int[] { R.attr.imgFind }); 
				Drawable imgFind = array.getDrawable(0);
				array.recycle();
				((ImageButton) NapravlenieActivity.this.findViewById(R.id.napravlenie_find)).setImageDrawable(imgFind);
			}

		};

		int widthScreen = 0;
		TextPaint textPaint = null;
		// The measuring tools are needed only in width mode; in mode 2 paint stays null, and the
		// worker uses it only in the width branch.
		if (mode_line != 2){
			TextView tv = new TextView(this);
			TypedArray array = obtainStyledAttributes(new int[] { R.attr.sizeText }); 
			// The theme's text size in pixels, or 16 px when the attribute gives none; the
			// TextView exists only to supply a TextPaint at that size.
			float textSize = (float) array.getDimensionPixelSize(0, 16);
			array.recycle();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			widthScreen = displaymetrics.widthPixels;
			textPaint = tv.getPaint(); 
		}

		// The same list object is refilled rather than replaced, so an existing adapter still
		// points at it when notifyDataSetChanged runs.
		if(data == null){ 
			data = new ArrayList<Elements[]>();
		}

		final TextPaint paint = textPaint;
		final int screenWidth = widthScreen;
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The worker fills its own list; the shared data field is changed only in
				// handleMessage on the UI thread.
				final ArrayList<Elements[]> data = new ArrayList<Elements[]>();
				ArrayList<Elements>  category = dbConvert.getListCategory();
				// A pseudo-category with id -1 is appended last; its elements come from
				// dbUserConvert instead of dbConvert, filtered by the same search text.
				Elements temp_myElem = new Elements();
				temp_myElem.id = -1;
				temp_myElem.name = (String) getText(R.string.my);
				temp_myElem.icon = "mygroup.png";
				temp_myElem.level = 0;
				temp_myElem.my = true;
				category.add(temp_myElem);

				if (mode_line == 2){
					for(int i = 0; i < category.size(); i++){
						Elements temp = category.get(i);
						Elements[] temp_category = new Elements[1];
						temp_category[0] = temp;
						data.add(temp_category);
						ArrayList<Elements> elements;
						if(!temp.my){
							elements = dbConvert.getListElements(temp_category[0].id, lastSearchText);
						}else{
							elements = dbUserConvert.getListElements(lastSearchText);
						}

						if(elements != null && elements.size() != 0){
							int column = 0;
							// Example: with count_line 3 and 7 elements, the rows hold 3, 3 and 1
							// items, and the last row is padded with nulls.
							Elements[] temp_elements = new Elements[count_line];
							for (int j = 0; j < elements.size(); j++) {
								Elements temp2 = elements.get(j);

								temp_elements[column] = temp2;

								column++;
								if(column == count_line){
									data.add(temp_elements);
									column = 0;
									temp_elements = new Elements[count_line];
								}
							}

							if(column < count_line && column > 0)
								data.add(temp_elements);
						}else{ 
							// When a category has no elements, or none match the search, the
							// header row just added is dropped, so empty categories do not appear.
							data.remove(data.size()-1);
						} 
					}
				}else{
					for(int i = 0; i < category.size(); i++){
						Elements temp = category.get(i);
						Elements[] temp_category = new Elements[1];
						temp_category[0] = temp;
						data.add(temp_category);
						ArrayList<Elements> elements;
						if(!temp.my){
							elements = dbConvert.getListElements(temp_category[0].id, lastSearchText);
						}else{
							elements = dbUserConvert.getListElements(lastSearchText);
						}

						if(elements != null && elements.size() != 0){
							int symbolString = 0;
							int column = 0;
							Elements[] temp_elements = new Elements[6]; 
							for (int liner = 0; liner < elements.size(); liner++) {
								Elements temp2 = elements.get(liner);
								// line_px is the item's width: the measured width of
								// Utils.getBigSubString(name), plus the width of the first
								// character, plus 67 dp of fixed space.
								float size_text = paint.measureText(Utils.getBigSubString(temp2.name));

								float size_text1 = paint.measureText(temp2.name.substring(0, 1));

								int line_px = (int) (size_text + Utils.DPtoPX(NapravlenieActivity.this, 45) + Utils.DPtoPX(NapravlenieActivity.this, 2) + Utils.DPtoPX(NapravlenieActivity.this, 20) + size_text1);

								// start a new row when the item does not fit into the remaining width or the row is full
								if(screenWidth-symbolString < line_px && column > 0 || column == temp_elements.length){
									data.add(temp_elements);
									symbolString = 0;
									column = 0;
									temp_elements = new Elements[6];
								}
								temp_elements[column] = temp2;
								temp_elements[column].size = line_px;

								symbolString += line_px;

								column++;
							}
							if(column < temp_elements.length && column > 0)
								data.add(temp_elements);
						}else{ 
							data.remove(data.size()-1);
						} 
					}
				}
				// Hands the finished rows to handleMessage on the UI thread.
				handler.obtainMessage(0, data).sendToTarget();
			}
		});

		// While rows are built, both search buttons are disabled and show a progress image, so no
		// new search or panel toggle starts until the Handler restores them.
		findViewById(R.id.napravlenie_find).setEnabled(false);
		findViewById(R.id.napravlenie_findlay_find).setEnabled(false);

		TypedArray array = obtainStyledAttributes(new int[] { R.attr.imgProgressCircle }); 
		Drawable imgProgressCircle = array.getDrawable(0);
		array.recycle();
		((ImageButton) NapravlenieActivity.this.findViewById(R.id.napravlenie_find)).setImageDrawable(imgProgressCircle);

		t.start();
	}

	public void onClick(View v) {
		if(v.getId() == R.id.napravlenie_find){
			LinearLayout findlay = (LinearLayout) findViewById(R.id.napravlenie_findlay);
			showFindLin = !showFindLin;
			if(showFindLin){
				findlay.setVisibility(View.VISIBLE);
			}else{
				findlay.setVisibility(View.GONE);
				((EditText) findViewById(R.id.napravlenie_findlay_edit)).setText("");

				// Closing the panel clears the field, and the list is reloaded only if a filter
				// was actually applied.
				if(lastSearchText != null && lastSearchText.length() > 0){
					lastSearchText = null;
					initScreen();
				}
			}
		}

		if(v.getId() == R.id.napravlenie_findlay_find){
			// The input is trimmed; a blank entry rebuilds with issearch false.
			lastSearchText = ((EditText) findViewById(R.id.napravlenie_findlay_edit)).getText().toString().trim();
			initScreen();
		}

		if(v.getId() == R.id.napravlenie_addnew){
			Intent intent = new Intent(NapravlenieActivity.this, MyAddrej1Activity.class);
			startActivity(intent);
		}

		if(v.getId() == R.id.napravlenie_back){
			finish();
		}
	}





}
