/*
 * Start screen of the app. onCreate loads theme, language and the start-up choice, opens both
 * databases, shows an Appodeal banner and then lets myOnstart jump to another screen. onResume
 * restarts the activity if the theme or language has changed since onCreate. It then calls
 * refreshButton, which shows or hides the favorites button and rebuilds a row of recently opened
 * converters sized to the screen width. Menu clicks open the direction list, favorites or
 * settings, or exit. Recent buttons open KonverterActivity for their element.
 */
package com.lordeza.konverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.myobject.Elements;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {

	int theme = 0;
	String lang = "ru";
	/**
	 * 0 opens nothing, 1 reopens the last converter, 2 opens favorites and 3 opens the direction
	 * list.
	 */
	int inopen = 0;

	DbSetting dbSetting;
	DbConvert dbConvert;
	DbUserConvert dbUserConvert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dbSetting = DbSetting.getInstance(this);
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		inopen = dbSetting.getSetting("inopen", inopen);

		dbConvert = new DbConvert(this, lang);
		dbUserConvert = DbUserConvert.getInstance(this);

		AndroidUtils.applyTheme(MainActivity.this);
		setContentView(R.layout.activity_main);
		
		String appKey = "YOUR_APPODEAL_APP_KEY";
		Appodeal.setBannerViewId(R.id.ads);
		Appodeal.initialize(this, appKey, 4);
		Appodeal.show(this, Appodeal.BANNER_VIEW);
		
		// Runs from onCreate, so the jump happens each time this activity is created.
		myOnstart();
	}

	public void myOnstart() {
		Intent intent;
		switch (inopen) {
		case 0:
			break;
		case 1:
			//Если нужно открыть последнее конвертируемое
			Elements elem[] = dbSetting.getLastOpen();
			// getLastOpen can return null; only its first entry is used here.
			if (elem!=null) {
				intent = new Intent(this, KonverterActivity.class);
				intent.putExtra("isMyelements", elem[0].my);
				intent.putExtra("napravlenie", elem[0].id);
				startActivity(intent);
			}
			break;
		case 2:
			//Если нужно открыть Избранное
			intent = new Intent(this, FavoriteActivity.class);
			startActivity(intent);
			break;
		case 3:
			//Если нужно открыть Направление
			intent = new Intent(this, NapravlenieActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The banner is set up and shown again on every resume.
		Appodeal.setBannerViewId(R.id.ads);
		Appodeal.show(this, Appodeal.BANNER_VIEW);
		
		//Перезагружаем экран если выбрана другая тема или Язык
		if (theme != dbSetting.getSetting("theme", theme)
				|| !lang.equals(dbSetting.getSetting("lang", lang))) {
			AndroidUtils.restartActivity(MainActivity.this);
		}
		refreshButton();		
	}

	public void OnClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.main_napravlenie:
			intent = new Intent(this, NapravlenieActivity.class);
			startActivity(intent);
			break;
		case R.id.main_izbrannoe:
			intent = new Intent(this, FavoriteActivity.class);
			startActivity(intent);
			break;
		case R.id.main_setting:
			intent = new Intent(this, SettingActivity.class);
			// Opened with request code 10; on return, onResume's comparison decides whether to
			// restart.
			startActivityForResult(intent, 10);
			break;
		case R.id.main_exit:
			finish();
			break;
		}
	}
	
	View.OnClickListener oclButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the full Elements object stored by refreshButton.
			Elements elem = (Elements) v.getTag();
			Intent intent = new Intent(MainActivity.this, KonverterActivity.class);
			intent.putExtra("isMyelements", elem.my);
			intent.putExtra("napravlenie", elem.id);
			startActivity(intent);
		}
	};

	@SuppressLint("InflateParams")
	public void refreshButton() {
		///////ИЗБРАННОЕ///////////////////////////////////////

		if (dbSetting.getFavCounts()>0) {
			((LinearLayout) findViewById(R.id.main_izbrannoe)).setVisibility(View.VISIBLE);
		}
		else {
			((LinearLayout) findViewById(R.id.main_izbrannoe)).setVisibility(View.GONE);
		}

		///////ПОСЛЕДНИЕ///////////////////////////////////////
		LinearLayout lllast = (LinearLayout) findViewById(R.id.main_last);
		// Clearing first keeps repeated resumes from stacking duplicate buttons.
		lllast.removeAllViews();

		Elements elem[] = dbSetting.getLastOpen();
		if (elem!=null) {	
			TextView tv = new TextView(this);
			TypedArray a = this.obtainStyledAttributes(new int[] { R.attr.sizeText });
			float default_size = (float) a.getDimensionPixelSize(0, 16); //Используем размер самой маленькой надписи
			a.recycle();						
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, default_size);	
			//получим ширину экрана			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width_line_summ = 0;
			for (int i=0; i<elem.length; i++) {
				// Each recent entry is reloaded by id from its own database according to its my
				// flag; entries that come back null are skipped.
				if (elem[i].my) {
					elem[i] = dbUserConvert.getElement(elem[i].id);
				}
				else {
					elem[i] = dbConvert.getElement(elem[i].id);
				}
				if (elem[i]!=null) {
					float size_text = tv.getPaint().measureText(Utils.getBigSubString(elem[i].name));
					float default_width = Utils.DPtoPX(this, 45)+Utils.DPtoPX(this, 2)+Utils.DPtoPX(this, 20)+tv.getPaint().measureText(elem[i].name.substring(0, 1));
					int line_px = (int) (default_width+size_text);
					// Stops at the first element that does not fit, so later ones are never shown
					// even if they are narrower. With a width of 1080 and three 400 px items, the
					// third fails because 280 < 400.
					if ((metrics.widthPixels-width_line_summ) < line_px) {
						break;
					}
					View button1 = getLayoutInflater().inflate(R.layout.inflate_main_lastopen, null, false);
					((ImageView) button1.findViewById(R.id.item_button_image)).setImageDrawable(getDrawableAssets(elem[i].icon));
					((TextView) button1.findViewById(R.id.item_button_text)).setText(elem[i].name);
					button1.setTag(elem[i]);
					button1.setOnClickListener(oclButton);
					// Inserting at index 0 places each new button before the earlier ones, so the
					// last one processed ends up first.
					lllast.addView(button1, 0);
					// The layout params are read after addView, when the LinearLayout has assigned
					// them; the width is then set to the measured line_px.
					LinearLayout.LayoutParams linearlayoutparams1 = (LinearLayout.LayoutParams) button1.getLayoutParams();
					linearlayoutparams1.width = line_px;
					linearlayoutparams1.height = LinearLayout.LayoutParams.MATCH_PARENT;
					linearlayoutparams1.weight = 1;
					width_line_summ = width_line_summ+line_px;
				}
			}
		}
	}

	/**
	 * Loads an icon from the assets "icon/" folder and falls back to the launcher icon if opening
	 * it throws IOException.
	 */
	public Drawable getDrawableAssets(String name) {
		Drawable drawable;
		InputStream ims;
		try {
			ims = getAssets().open("icon/"+name);
			drawable = Drawable.createFromStream(ims, null);
		} catch (IOException e) {
			drawable = getResources().getDrawable(R.drawable.ic_launcher);
		}		
		return drawable;
	}
}
