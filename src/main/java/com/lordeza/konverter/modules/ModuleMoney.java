/*
 * Builds the money section of the converter: a list header holding an update button and a bank
 * spinner, backed by the money_channel and money_ch_kyrs tables of the settings database. Choosing
 * a bank turns its stored rates into an EdenicaFull array and hands it, with the bank's site key,
 * to intMix.setData. The base currency comes first with formula "x", and every other currency uses
 * "x/val" with "x*val" as the way back. The update button runs update_money, which downloads a
 * fixed list of bank feeds one after another and records changed dates and rates through
 * check_date_sourse and check_valute_kyrs. It then shows the collected OtchetUpdate report and
 * calls createSpinnerListBank again so the spinner reflects the refreshed tables.
 */
package com.lordeza.konverter.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.lordeza.konverter.KonverterActivity;
import com.lordeza.konverter.R;
import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.modules.money.InfoBanks;
import com.lordeza.konverter.modules.money.OtchetUpdate;
import com.lordeza.konverter.modules.money.adapter_listbank;
import com.lordeza.konverter.modules.money.adapter_otchet;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ModuleMoney {

	/**
	 * Language suffix for the "lang_" translation table read by get_nameVal; "ru" is only the
	 * fallback passed to getSetting when no "lang" setting is stored.
	 */
	String lang =  "ru";
	
	/**
	 * Must be an Activity, because the constructor and createButtonUpdate cast it to reach
	 * findViewById and getLayoutInflater.
	 */
	Context context;
	/**
	 * The converter list; the module only adds its own header to it, while the rows come from
	 * whoever receives setData.
	 */
	ListView sList;
	/**
	 * Holds both the module settings (lang, lastbank, visibility and sort order) and the two rate
	 * tables, money_channel (one row per site) and money_ch_kyrs (one row per site and currency).
	 */
	DbSetting dbSetting;
	/**
	 * Read only by get_nameVal to translate currency codes into display names.
	 */
	DbConvert dbConvert;
	/**
	 * Used during updates to check, through isDouble, that a feed value is numeric before
	 * Double.parseDouble runs on it.
	 */
	Calc3 cl;
	/**
	 * Receiver of the built unit array; getMoneyFromTheBank calls setData after every bank
	 * selection, including the empty case.
	 */
	KonverterActivity.InterfaceMix intMix;
	
	/**
	 * Rebuilt by getMoneyFromTheBank: index 0 is the bank's base currency and indexes 1..n are the
	 * stored rates of that bank.
	 */
	EdenicaFull[] dataConverter;
	
	/**
	 * Shared between the module and update_money: created in onPreExecute, updated by
	 * onProgressUpdate and dismissed in onPostExecute.
	 */
	ProgressDialog pd = null;
	
	
	/**
	 * Vertical header added once to sList; it contains lm_btnUpd first and, after the first
	 * non-empty bank load, the spinner below it.
	 */
	LinearLayout lm;
	/**
	 * Separate container so createButtonUpdate can clear and refill the button without touching
	 * the spinner.
	 */
	LinearLayout lm_btnUpd;
	
	/**
	 * Created lazily on the first load that finds banks and then reused, so later reloads only
	 * swap its adapter and selection.
	 */
	Spinner bankSpinner;
	
	
	
	
	
	
	
	/**
	 * One entry per money_channel row, in cursor order; spinner positions index straight into this
	 * array, and it stays null when the table is empty.
	 */
	InfoBanks[] infoBanks = null;
	
	
	
	/**
	 * Sets up the header and immediately loads the banks, so intMix receives data before the
	 * constructor returns.
	 */
	public ModuleMoney (Context context, ListView sList, DbSetting dbSetting, DbConvert dbConvert, KonverterActivity.InterfaceMix intMix) {
		
		this.context = context;
		this.sList = sList;
		this.dbSetting = dbSetting;
		this.dbConvert = dbConvert;
		this.intMix = intMix;
		
		// The stored language wins over the "ru" default; it has to be read before
		// createSpinnerListBank, which reaches get_nameVal.
		lang = this.dbSetting.getSetting("lang", lang);
		cl = new Calc3();
		
		((Activity)context).findViewById(R.id.konverter_sokrash).setVisibility(View.GONE);
		
		
		// Built in code rather than inflated, so the button container and the spinner can be added
		// to it separately.
		lm = new LinearLayout(context);
		lm.setOrientation(LinearLayout.VERTICAL);
		
		
		lm_btnUpd = new LinearLayout(context);
		lm_btnUpd.setOrientation(LinearLayout.VERTICAL);
		lm.addView(lm_btnUpd);
		
		
		// Added as a non-selectable header (isSelectable false), so taps on the button and spinner
		// area are not treated as list item clicks.
		sList.addHeaderView(lm, null, false);
		
		// The button is created before the spinner, so it sits above it in the vertical header.
		createButtonUpdate();
		
		
		createSpinnerListBank();
		
		
	}
	
	
	
	
	/**
	 * Puts the inflated update row into lm_btnUpd; a click starts a fresh update_money task.
	 */
	void createButtonUpdate() {
		System.out.println("[MONEY]createButtonUpdate");
		// Clearing first keeps repeated calls from stacking a second button into the container.
		lm_btnUpd.removeAllViews();
		
		// The parent is passed only so the inflater produces LinearLayout params from the layout's
		// attributes; attachToRoot is false, so the view is added by hand below with those params.
		LinearLayout linearlayoutadd = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.inflate_konverter_moneyupdate, lm_btnUpd, false);
		linearlayoutadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new task is created on every click, because an AsyncTask instance can be
				// executed only once.
				update_money asT = new update_money();
				asT.execute();
				
				
			}
		});
		lm_btnUpd.addView(linearlayoutadd, linearlayoutadd.getLayoutParams());
		
		
	}
	
	
	
	
	/**
	 * Reads every money_channel row into infoBanks, fills the spinner with them, restores the last
	 * chosen bank and pushes its rates to intMix. With no rows it pushes an empty set instead.
	 */
	void createSpinnerListBank() {
		System.out.println("[MONEY]createSpinnerListBank");
		
		// Site key of the bank chosen last time, written by getMoneyFromTheBank; an empty default
		// matches no stored site.
		String lastbank = dbSetting.getSetting("lastbank","");
		
		// Stays 0 (the first bank) unless a later row matches the saved site, so an unknown or
		// deleted saved bank falls back to position 0.
		int last_bank = 0;
		infoBanks = null;
		
		String table = "money_channel";
		// No selection or order is given, so spinner positions follow the table's natural row
		// order; the same order has to hold between this load and the matching selection.
		Cursor e = dbSetting.getDb().query(table , null,  null, null, null, null, null);
		if (e.moveToFirst()) {
			
			
			
			// Sized from the cursor count, so every row gets a slot and positions match the cursor
			// order.
			infoBanks = new InfoBanks[e.getCount()];
			for (int i=0; i<e.getCount(); i++) {
				
				infoBanks[i] = new InfoBanks();
				infoBanks[i].site = e.getString(e.getColumnIndex("site"));
				infoBanks[i].title = e.getString(e.getColumnIndex("title"));
				infoBanks[i].dateupd = e.getString(e.getColumnIndex("dateupdate"));
				// Extra queries on money_ch_kyrs per bank feed the spinner adapter with the
				// currency count and the list of codes.
				infoBanks[i].countval = getCountsVal(infoBanks[i].site);
				infoBanks[i].money = getAllVall(infoBanks[i].site);
				infoBanks[i].defchar = e.getString(e.getColumnIndex("defvalute"));
				
				
				// The cursor advances after all fields of the current row are read; the saved-bank
				// check below only uses the already filled entry.
				e.moveToNext();
				
				
				// A match at index 0 leaves last_bank at 0 anyway, so the guard just keeps the
				// first match found after it.
				if (last_bank==0 && infoBanks[i].site.equals(lastbank)) {
					last_bank = i;
				}
				
			}
			
			
			
			
		}
		// Closed before the adapter work, since the helper queries above open their own cursors
		// and close dbSetting themselves.
		e.close();
		dbSetting.close();
		
		
		
		System.out.println("[MONEY]infoBanks!=null: "+(infoBanks!=null));
		// A null array means money_channel was empty, for example before the first successful
		// update.
		if (infoBanks!=null) {
			
			adapter_listbank sAdapter = new adapter_listbank(context, infoBanks);
			
			System.out.println("[MONEY]bankSpinner == null: "+(bankSpinner == null));
			// The spinner is built only once; on reloads from onPostExecute the existing one is
			// kept and just gets a new adapter.
			if (bankSpinner == null) {
				LinearLayout.LayoutParams Paramsspinner1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				
				bankSpinner = new Spinner(context);
				// Fully transparent background with no padding, so the spinner blends into the
				// list header.
				bankSpinner.setBackgroundColor(Color.parseColor("#00000000"));
				bankSpinner.setPadding(0, 0, 0,0);
				
				// Any user pick re-runs getMoneyFromTheBank with that position, which also saves
				// it as the new "lastbank".
				bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						System.out.println("[MONEY]onItemSelected");
						
						getMoneyFromTheBank(position);
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}

					
				});
				
				lm.addView(bankSpinner, Paramsspinner1);
			}
			
			// A new adapter on every call carries the refreshed counts, code lists and update
			// dates into the spinner.
			bankSpinner.setAdapter(sAdapter);
			// Restores the saved bank; the direct call below does not rely on the selection
			// listener to load its data.
			bankSpinner.setSelection(last_bank);
			
			// Loads the chosen bank's rates right away, so intMix has data even when the spinner
			// selection did not change.
			getMoneyFromTheBank(last_bank);
			
		} else {
			
			// The -1 tells getMoneyFromTheBank to send an empty unit array, so a previously shown
			// list is replaced.
			getMoneyFromTheBank(-1);
		}
		
		
	}
	
	
	
	
	
	
	
	/**
	 * Returns how many rate rows a site has plus one, matching the size getMoneyFromTheBank gives
	 * dataConverter with the base currency in slot 0. A site without rows yields 0, not 1.
	 */
	int getCountsVal(String i_site) {
		
		int ret = 0;
		
		String table = "money_ch_kyrs";
		String selection = "site = ?";
		String[] selectionArgs = {i_site};
		Cursor e = dbSetting.getDb().query(table , null,  selection, selectionArgs, null, null, null);
		if (e.moveToFirst()) {
			
			 // For example, three stored currencies give 4: the three rates plus the bank's own
			 // currency.
			 ret = e.getCount()+1;
			
		}
		e.close();
		// Closing after each helper query matches the pattern used by the other read paths in this
		// class.
		dbSetting.close();
		
		return ret;
	}
	
	
	
	
	
	/**
	 * Joins the currency codes stored for a site into one display string, for example "USD, GBP,
	 * JPY"; a site without rows gives an empty string.
	 */
	String getAllVall(String i_site) {
		
		String ret = "";
		
		String table = "money_ch_kyrs";
		String selection = "site = ?";
		String[] selectionArgs = {i_site};
		Cursor e2 = dbSetting.getDb().query(table , null,  selection, selectionArgs, null, null, null);
		if (e2.moveToFirst()) {
			
			do {
				
				// The separator goes before every code except the first, so the result never
				// starts or ends with ", ".
				if (ret.length() > 0) {
					ret += ", ";
				}
				ret += e2.getString(e2.getColumnIndex("sokr"));
				
				
			} while (e2.moveToNext());
			
		}
		e2.close();
		dbSetting.close();
		
		return ret;
	}
	
	
	
	
	
	/**
	 * Turns the stored rates of infoBanks[id] into the unit array shown by the converter and hands
	 * it to intMix. A negative id sends an empty array and the site key "false".
	 */
	void getMoneyFromTheBank(int id) {
		
		
		// Only non-negative positions index infoBanks; the spinner and createSpinnerListBank pass
		// 0 or more only when infoBanks is not null.
		if (id >= 0) {
			
			String table = "money_ch_kyrs";
			String selection = "site = ?";
			String[] selectionArgs = {infoBanks[id].site};
			Cursor e2 = dbSetting.getDb().query(table , null,  selection, selectionArgs, null, null, null);
			if (e2.moveToFirst()) {
				
				// The choice is saved only when the bank has rate rows, so createSpinnerListBank
				// reopens it next time.
				dbSetting.setSetting("lastbank", infoBanks[id].site);
				
				// One slot more than the rate rows, because slot 0 holds the bank's base currency,
				// which has no row in money_ch_kyrs.
				dataConverter = new EdenicaFull[e2.getCount()+1];
				
				
				
				
				
				//VALUTE_BANK формула для везерки, берет значение из строки, и перемножает на 1, потом выводит итог
				
				dataConverter[0] = new EdenicaFull();
				dataConverter[0].id = 0;
				// Visibility and sort order are looked up per unit id and per site, so the same
				// currency can be shown or ordered differently for each bank.
				dataConverter[0].visible = dbSetting.get_visible(dataConverter[0].id, infoBanks[id].site);
				dataConverter[0].linkID = 0;
				// The base currency is the reference unit, so both directions are the identity:
				// the typed value passes through unchanged.
				dataConverter[0].formula = "x";
				dataConverter[0].formulaBack =  "x";
				dataConverter[0].symvol = "0|1|2|3|4|5|6|7|8|9|.";
				dataConverter[0].sokr = infoBanks[id].defchar;
				dataConverter[0].name = get_nameVal(dataConverter[0].sokr);
				dataConverter[0].namefromdb = dataConverter[0].name + " ["+ dataConverter[0].sokr+"]";
				dataConverter[0].npp = dbSetting.get_sort(dataConverter[0].id, infoBanks[id].site);
				// Builds the info tag of the base row from "1" and its code.
				dataConverter[0].tag = "1" +infoBanks[id].defchar;
				
				
				
				
				// Slot i is filled from the current cursor row, and the cursor is advanced at the
				// end of each pass, so slots 1..n follow the row order of the query.
				for (int i=1; i<=e2.getCount();i++) {
					
					dataConverter[i] = new EdenicaFull();
					dataConverter[i].id = e2.getInt(e2.getColumnIndex("id"));
					dataConverter[i].visible = dbSetting.get_visible(dataConverter[i].id, infoBanks[id].site);
					dataConverter[i].linkID = 0;
					// The stored val is base currency per one unit of this currency, so dividing
					// converts base into this unit: with val 0.455 and x = 91 RUB, 91/0.455 gives
					// 200 units.
					dataConverter[i].formula = "x/"+ e2.getString(e2.getColumnIndex("val"));
					// The reverse formula multiplies by the same val: 200 units * 0.455 gives back
					// 91 base units.
					dataConverter[i].formulaBack = "x*"+ e2.getString(e2.getColumnIndex("val"));
					dataConverter[i].symvol = "0|1|2|3|4|5|6|7|8|9|.";
					dataConverter[i].sokr = e2.getString(e2.getColumnIndex("sokr"));
					dataConverter[i].name = get_nameVal(dataConverter[i].sokr);
					dataConverter[i].namefromdb = dataConverter[i].name + " ["+ dataConverter[i].sokr+"]";
					dataConverter[i].npp = dbSetting.get_sort(dataConverter[i].id, infoBanks[id].site);
					// Builds the label "1 CODE = rate BASE", with the rate passed through
					// Utils.roundFormat with 4; for val 0.455 and base RUB this reads as "1 USD =
					// 0.455 RUB".
					dataConverter[i].tag = "1 "+dataConverter[i].sokr+
							" = "+Utils.roundFormat(e2.getDouble(e2.getColumnIndex("val")), 4)+" "+
							dataConverter[0].sokr;
					
					
					e2.moveToNext();
				}
				
				
			}
			e2.close();
			dbSetting.close();
			
		}
		else {
			// An empty array still goes to setData below, so the receiver can clear its rows when
			// no bank exists.
			dataConverter = new EdenicaFull[0];
		}
		
		
		
		// The placeholder site key for the no-bank case is the text "false".
		String site = String.valueOf(false);
		if(id>=0)
			site = infoBanks[id].site;
		// Called on every path, so the receiver always gets the array for the current selection
		// together with its site key.
		intMix.setData(dataConverter, site);
		
	}
	
	
	
	
	/**
	 * Returns the translated display name of a currency code from the language table chosen by
	 * lang, or the code itself when no translation row exists.
	 */
	String get_nameVal (String sokr) {
		
		String ret  = sokr;

		// The table name is built from the language setting, for example "lang_ru"; only rows
		// tagged for the "money" section with this exact code are matched.
		Cursor k = dbConvert.getDb().query("lang_"+lang, new String[] {"translate"}, "tables == ? AND name == ?", new String[] {"money",sokr}, null, null, null);
		if (k.moveToFirst()) {

			ret = k.getString(k.getColumnIndex("translate"));
		}
		k.close();
		dbConvert.close();
		
		return ret;
		
	}
	
	
	
	
	
	/**
	 * Downloads a feed and returns its body as text, or a marker string: one starting with
	 * "[NOCONNECT]" when no network is active, or with "[ERROR]" for a non-200 status, an empty
	 * entity or any exception. Callers tell the cases apart only by these prefixes, so they must
	 * stay at the start.
	 */
	private String getCurrenciesRates_full(String url, String encode, boolean replasefirstbag){

		// The network check runs first, so no request is attempted while the device is offline.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
		NetworkInfo mNetworkInfo = null;
		if (mConnectivityManager != null){
				mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		}

		String ret = "";
		// The request is made only when an active network reports itself connected; otherwise the
		// method returns the "[NOCONNECT]" marker without touching the network.
		if (mNetworkInfo != null && mNetworkInfo.isConnected()){
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are 20000 ms, one for establishing the connection and one for waiting
			// between data packets, so a stalled feed fails after about 20 seconds of silence.
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// A new client per call, released in the finally block, so no connection state is
			// carried from one feed to the next.
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);


			try {
				    // The setting konverter.server (scheme://host:port) points every feed at another server.
				    if (System.getProperty("konverter.server") != null) url = System.getProperty("konverter.server") + new java.net.URL(url).getFile();
				    HttpGet httget = new HttpGet(url);
				    // Execute HTTP Get Request
				    HttpResponse responseBody = httpclient.execute(httget);
				    // Only status 200 counts as success; redirects or server errors fall through
				    // to the "[ERROR][#EX6]" marker.
				    if (responseBody.getStatusLine().getStatusCode() == 200){
					    HttpEntity resEntity = responseBody.getEntity();	

					    if (resEntity != null) {
					    	// The encode argument is the fallback charset used when the response
					    	// declares none; each bank call passes the encoding its feed uses.
					    	ret = EntityUtils.toString(resEntity,encode);
							// When the flag is set, the first U+FEFF character, which is what a
							// byte order mark becomes after decoding, is removed so it does not
							// reach the parser ahead of the XML.
							if (replasefirstbag)
								ret = ret.replaceFirst("\uFEFF", "");
					    }
					    else {
					    	// These texts are never shown; update_money only checks the "[ERROR]"
					    	// prefix and shows its own string resource.
					    	ret = "[ERROR][#EX0] Ошибка на сервере, сервер временно не отвечает. ";
					    }
				    }
				    else {
				    	ret = "[ERROR][#EX6] Ошибка на сервере, сервер временно не отвечает. ";
				    }

			} catch (ClientProtocolException e) {
				// Each failure type gets its own code after the "[ERROR]" prefix, followed by the
				// exception class, so callers treat them all alike.
				ret = "[ERROR][#EX1] "+e.getClass();
				e.printStackTrace();
			} catch (IOException e) {
				ret = "[ERROR][#EX3] "+e.getClass();
				e.printStackTrace();
			} catch(Exception e) {
				ret = "[ERROR][#EX4] "+e.getClass();
				e.printStackTrace();
			}
			finally {
				// Runs on success and on every caught failure, closing the connections of this
				// one-off client.
				httpclient.getConnectionManager().shutdown();
			}
		}
		else {
			// Marker for the offline case, checked by callers before the "[ERROR]" prefix.
			ret = "[NOCONNECT][#EX5] Не найдено интернет соединение";
		}

		return ret;
	}
	
	
	
	
	
	
	
	/**
	 * Refreshes the stored title and base currency of an existing money_channel row for the given
	 * site before that site's feed is fetched. When no row exists nothing happens here;
	 * check_date_sourse inserts the row later. It does not close dbSetting; doInBackground does
	 * that once at the end.
	 */
	void check_bank(String TAG_BANK, String VALUTE_BANK, String NAME_BANK) {
		
		
		
		// Only the first matching row is read, but the updates below target every row with this
		// site key.
		Cursor k = dbSetting.getDb().query("money_channel", null, "site == ?", new String[] {TAG_BANK}, null, null, null);
		if (k.moveToFirst()) {
			
			String title = k.getString(k.getColumnIndex("title"));
			// Each of the two fields is written with its own update call and its own
			// ContentValues.
			if (title!=NAME_BANK) {
				ContentValues cv = new ContentValues();
				cv.put("title", NAME_BANK);
				dbSetting.getDb().update("money_channel", cv, "site == ?", new String[] {TAG_BANK});
			}
			
			
			// The base currency code ends up in slot 0 of dataConverter and in the rate labels
			// built by getMoneyFromTheBank.
			String defvalute = k.getString(k.getColumnIndex("defvalute"));
			if (defvalute!=VALUTE_BANK) {
				ContentValues cv = new ContentValues();
				cv.put("defvalute", VALUTE_BANK);
				dbSetting.getDb().update("money_channel", cv, "site == ?", new String[] {TAG_BANK});
			}
			
		}
		k.close();
		
	}
	
	
	
	
	
	
	
	/**
	 * Records the feed date of a site and returns a report line, or null when there is nothing to
	 * report. A missing site row is inserted with date, title and base currency. For an existing
	 * row a different date is stored only when updDate is true; otherwise the result is null.
	 * Callers count every non-null result as a change.
	 */
	OtchetUpdate check_date_sourse(String tag, String date, String title, String defval, boolean updDate) {
		
		OtchetUpdate ret = new OtchetUpdate();
		
		Cursor k = dbSetting.getDb().query("money_channel", null, "site == ?", new String[] {tag}, null, null, null);
		// A row already exists for this site, so only its date can change here.
		if (k.moveToFirst()) {
			
			String dateupdate = k.getString(k.getColumnIndex("dateupdate"));
			// With updDate false an existing row is never touched, which lets the weekly nbkr.kg
			// feed create the row while only the daily feed moves its date.
			if (updDate && !dateupdate.equals(date)) {
				ContentValues cv = new ContentValues();
				cv.put("dateupdate", date);
				dbSetting.getDb().update("money_channel", cv, "site == ?", new String[] {tag});
				
				
				// Type 2 is the plain information line in the report, here the last-update text
				// followed by the new date.
				ret.typeline = 2;
				ret.text =  context.getText(R.string.lastUpdate).toString()+" "+date;
				
				
			}
			else {
				
				// An unchanged date, or a call with updDate false, gives no report line and no
				// change count.
				ret = null;
				
			}
			
		}else {
			
			// The new row gets all four columns, so createSpinnerListBank can list the bank even
			// before any rate is stored.
			ContentValues cv = new ContentValues();
			cv.put("dateupdate", date);
			cv.put("site", tag);
			cv.put("title", title);
			cv.put("defvalute", defval);
			dbSetting.getDb().insert("money_channel", null, cv);
			
			
			ret.typeline = 2;
			// The insert is reported with the "source added" text and the feed date in
			// parentheses.
			ret.text =  context.getText(R.string.addsourse).toString()+" ("+date+")";
			
		}
		k.close();
		
		return ret;
		
	}
	
	
	
	
	
	
	/**
	 * Stores one rate for a site and currency and returns a report line, or null when the stored
	 * value already equals the new one. The comparison is on the text, so "0.8" and "0.80" count
	 * as different. A new currency is inserted and reported as added.
	 */
	OtchetUpdate check_valute_kyrs(String url, String currency, String rate) {
		
		OtchetUpdate ret = new OtchetUpdate();
		
		
		// The site and currency code together pick the row; the code comes straight from the feed.
		Cursor k = dbSetting.getDb().query("money_ch_kyrs", null, "site == ? AND sokr == ?", new String[] {url, currency}, null, null, null);
		if (k.moveToFirst()) {
			
			String val = k.getString(k.getColumnIndex("val"));
			// Only a changed text value triggers the write and a report line; equal strings leave
			// the table alone.
			if (!rate.equals(val)) {
				ContentValues cv = new ContentValues();
				cv.put("val", rate);
				dbSetting.getDb().update("money_ch_kyrs", cv, "site == ? AND sokr == ?", new String[] {url, currency});
				
				ret.typeline = 1;
				ret.valutechar = currency;
				// Type 1 lines carry the currency with old and new rates as numbers; both strings
				// are parsed here, so the stored value must already be numeric.
				ret.oldcourse = Double.parseDouble(val);
				ret.newcourse = Double.parseDouble(rate);
				
			}
			else {
				
				// Returning null tells the caller not to count this currency as a change.
				ret = null;
			}
			
			
		}
		else {
			// First time this currency appears for the site: a new row with its rate.
			ContentValues cv = new ContentValues();
			cv.put("site", url);
			cv.put("sokr", currency);
			cv.put("val", rate);
			dbSetting.getDb().insert("money_ch_kyrs", null, cv);
			
			// Added currencies use the type 2 information line, with the rate text in parentheses.
			ret.typeline = 2;
			ret.valutechar = currency;
			ret.text =  context.getText(R.string.dobavlena_valjuta).toString() + " ("+rate+")";
			
		}
		k.close();
		
		return ret;
	}
	
	
	
	
	
	
	/**
	 * Background update of all rate feeds: onPreExecute shows a blocking progress dialog,
	 * doInBackground fetches and stores each feed and builds the report list, and onPostExecute
	 * shows that report and reloads the bank spinner. Progress values are (message, "0"), and only
	 * the message is read.
	 */
	class update_money extends AsyncTask<Void, String, ArrayList<OtchetUpdate>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is stored in the shared pd field so onProgressUpdate and onPostExecute
			// can reach it.
			pd = new ProgressDialog(context);
			pd.setTitle((context.getText(R.string.Obnovlenie_informacii)).toString());
			pd.setMessage("");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        // Not cancelable, so the user cannot dismiss the dialog while the feeds are being
	        // written.
	        pd.setCancelable(false);
			pd.show();
			
		}
		
		/**
		 * Runs every bank block in a fixed order on the worker thread; a failure in one feed only
		 * adds an error line, and the next feed is still tried. The report rows use types 0 (bank
		 * header), 1 (changed rate), 2 (information) and 3 (error).
		 */
		@Override
		protected ArrayList<OtchetUpdate> doInBackground(Void... arg0) {
			
			String strXML;
			String TAG_BANK = "";
			String VALUTE_BANK = "";
			String NAME_BANK = "";
			String SITE_BANK = "";
			// One report for the whole run; each bank block appends a header line followed by its
			// own results.
			ArrayList<OtchetUpdate>otchet = new ArrayList<OtchetUpdate>();
			
			
			
			//////////// ЕВРОПА :Европейский центральный банк
			TAG_BANK = "ecb.europa.eu";
			VALUTE_BANK = "EUR";
			NAME_BANK = "European Central Bank";
			SITE_BANK = "http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml";
			
			
			// Runs before the fetch, so an existing row already carries the current title and base
			// currency whether or not the download succeeds.
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			// The progress text names the site being requested; the second value is never read by
			// onProgressUpdate.
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			// Type 0 header line with the bank name and base currency; every result line added
			// below belongs to it until the next header.
			OtchetUpdate temp_otchet = new OtchetUpdate();
			temp_otchet.typeline = 0;
			temp_otchet.text = NAME_BANK;
			temp_otchet.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet);
			
			
			
			// ECB data is decoded as UTF-8, and a leading byte order mark is removed before
			// parsing.
			strXML = getCurrenciesRates_full(SITE_BANK, "UTF-8", true);
			// The offline check must come first: both markers are tested by prefix, and each gets
			// its own report text.
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet2 = new OtchetUpdate();
				temp_otchet2.typeline = 3;
				temp_otchet2.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet2);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet2 = new OtchetUpdate();
				temp_otchet2.typeline = 3;
				temp_otchet2.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet2);
				
			}
			else {
				
				try {
					
					// The parser is namespace aware, so getName returns local names such as "Cube"
					// without the envelope's prefixes.
					XmlPullParser xpp = prepareXpp(strXML);
					
					// Counts stored date changes and rate changes for this feed; zero leads to the
					// "nothing new" line after the loop.
					int counts_change = 0;
					
					String Currency = null;
					String Rate = null;
					
					// Walks the event stream with getEventType and next until END_DOCUMENT; the
					// ECB data sits entirely in attributes, so only start tags are inspected.
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	// Depth 3 is the Cube element carrying the feed's "time" attribute:
				        	// the Envelope is at depth 1, the outer Cube at 2 and each rate Cube
				        	// at 4.
				        	if (xpp.getDepth() == 3 && xpp.getName().equals("Cube")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("time")) {
				        				// The date is stored and reported only when it differs
				        				// from the saved one, because updDate is true.
				        				OtchetUpdate temp_otchet2 = check_date_sourse(TAG_BANK, xpp.getAttributeValue(i), NAME_BANK, VALUTE_BANK, true);
				        				if (temp_otchet2!=null) {
				        					otchet.add(temp_otchet2);
				        					counts_change++;
				        				}
				        				
				        				
				        				// Stops at the first "time" attribute, so the date is
				        				// processed only once per element.
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	// Each depth 4 Cube holds one pair of "currency" and "rate"
				        	// attributes.
				        	if (xpp.getDepth() == 4 && xpp.getName().equals("Cube")) {
				        		
				        		// Reset per element, so a Cube missing an attribute cannot reuse a
				        		// value from the previous one.
				        		Currency = null;
				        		Rate = null;
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			
				        			
				        			if (xpp.getAttributeName(i).equals("currency")) {
					        				Currency = xpp.getAttributeValue(i);
					        			}
					        			
					        			if (xpp.getAttributeName(i).equals("rate")) {
					        				Rate = xpp.getAttributeValue(i);
					        			}
				        			
				        			
				        		}
				        		// The pair is stored only when both attributes are present and the
				        		// rate is a number other than 0 (a misprinted rate used to throw out of
				        		// the whole update, and a rate of 0 was stored as Infinity).
				        		if (Currency!=null && Rate !=null && cl.isDouble(Rate) && Double.parseDouble(Rate) != 0) {
				        			// The feed quotes how many units of the foreign currency one
				        			// euro buys, so the rate is inverted to get euros per unit.
				        			// For example, a rate of 1.25 is stored as 0.8. The stored
				        			// value then works with the "x/val" formula built in
				        			// getMoneyFromTheBank.
				        			OtchetUpdate temp_otchet2 = check_valute_kyrs(TAG_BANK, Currency, Utils.roundFormat(1/Double.parseDouble(Rate), 20));
				        			if (temp_otchet2!=null) {
				        				otchet.add(temp_otchet2);
				        				counts_change++;
				        			}
				        			
				        		}
				        		
				        		
				        	}
				        	
				            break;
				            
				        case XmlPullParser.END_TAG:
				        	
				        	
				            
				            
				            break;
				            
				            
				            

				        default:
				            break;
				    }
					
					// The advance happens after the switch, so the event handled in this pass is
					// always the current one.
					xpp.next();
				}
					
					
					// No date or rate change for this feed gives a single information line instead
					// of an empty section.
					if (counts_change == 0) {
	        			
	        			OtchetUpdate temp_otchet2 = new OtchetUpdate();
						temp_otchet2.typeline = 2;
						temp_otchet2.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString();
						otchet.add(temp_otchet2);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					// A parse or read error adds one error line; changes stored before the failure
					// stay in the tables.
					OtchetUpdate temp_otchet2 = new OtchetUpdate();
					temp_otchet2.typeline = 3;
					temp_otchet2.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet2);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet2 = new OtchetUpdate();
					temp_otchet2.typeline = 3;
					temp_otchet2.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet2);
					
					
					e.printStackTrace();
				}
				
				
			}
			
			
			
			
			
			
			
			///////// РОССИЯ: Центральный банк Российской Федерации
			TAG_BANK = "cbr.ru";
			// The CBR feed quotes roubles per Nominal units of each currency, and it is decoded as
			// windows-1251.
			VALUTE_BANK = "RUB";
			NAME_BANK = "Центральный банк Российской Федерации";
			SITE_BANK = "http://www.cbr.ru/scripts/XML_daily.asp";
			
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			OtchetUpdate temp_otchet1 = new OtchetUpdate();
			temp_otchet1.typeline = 0;
			temp_otchet1.text = NAME_BANK;
			temp_otchet1.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet1);
			
			
			
			// Same fetch path as the ECB, with a different fallback charset.
			strXML = getCurrenciesRates_full(SITE_BANK, "windows-1251", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet2 = new OtchetUpdate();
				temp_otchet2.typeline = 3;
				temp_otchet2.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet2);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet2 = new OtchetUpdate();
				temp_otchet2.typeline = 3;
				temp_otchet2.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet2);
				
			}
			else {
				
				try {
					
					// Unlike the ECB, values here are element text, so the loop tracks the current
					// child element and reads its TEXT events.
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Nominal = null;
					String Value = null;
					
					
					
					
					// Name of the open depth 3 element, or null; it is cleared at every end tag,
					// so whitespace text between elements is never read as a value.
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	// The root ValCurs element at depth 1 carries the rates date in its
				        	// "Date" attribute.
				        	if (xpp.getDepth() == 1 && xpp.getName().equals("ValCurs")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("Date")) {
				        				OtchetUpdate temp_otchet2 = check_date_sourse(TAG_BANK,xpp.getAttributeValue(i), NAME_BANK, VALUTE_BANK, true);
				        				if (temp_otchet2!=null) {
				        					otchet.add(temp_otchet2);
				        					counts_change++;
				        				}
				        				
				        				
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	// Depth 3 elements are the fields of one Valute entry, such as
				        	// CharCode, Nominal and Value.
				        	if (xpp.getDepth() == 3)
				        		Current_TAG = xpp.getName();

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	// Cleared before the checks below, so text after any closing tag is
				        	// ignored until the next depth 3 start.
				        	Current_TAG = null;
				        	
				        	// At the end of each Valute the three collected fields are checked and
				        	// stored; at an END_TAG the depth equals that of its start tag.
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Valute")) {
				        		
				        		//вот тут проверяем на наличие всех значений
				        		
				        		if (CharCode!=null && Value!=null && Nominal!=null && cl.isDouble(Value) && cl.isDouble(Nominal)) {
				        			
				        			// The feed value is for Nominal units, so it is divided down
				        			// to one unit: Value "45.5000" with Nominal 100 gives 0.455
				        			// roubles per unit.
				        			double Value_d = Double.parseDouble(Value);
				            		double Nominal_d = Double.parseDouble(Nominal);
				            		
				            		
				        			
				        			// Rate stored as base currency per unit, the form the "x/val"
				        			// formula in getMoneyFromTheBank expects.
				        			OtchetUpdate temp_otchet2 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(Value_d/Nominal_d, 20));
				        			if (temp_otchet2!=null) {
				        				otchet.add(temp_otchet2);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		// Reset after every Valute, whether stored or skipped, so fields
				        		// never carry over to the next entry.
				        		CharCode = null;
				        		Nominal = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	// Text is taken only while a depth 3 element is open; its name decides
				        	// which field receives it.
				        	if (Current_TAG != null) {
				        		
				        		if (Current_TAG.equals("CharCode")) {
				        			CharCode = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Nominal")) {
				        			Nominal = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Value")) {
				        			// Turns a decimal comma into a point so Double.parseDouble
				        			// accepts it, for example "45,5000" becomes "45.5000".
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
	        			OtchetUpdate temp_otchet2 = new OtchetUpdate();
						temp_otchet2.typeline = 2;
						temp_otchet2.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString();
						otchet.add(temp_otchet2);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet2 = new OtchetUpdate();
					temp_otchet2.typeline = 3;
					temp_otchet2.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet2);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet2 = new OtchetUpdate();
					temp_otchet2.typeline = 3;
					temp_otchet2.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet2);
					
					
					e.printStackTrace();
				}

				
			}
			
			
			
			
			
			
			
			
			///////// ЛАТВИЯ:
			TAG_BANK = "bank.lv";
			VALUTE_BANK = "EUR";
			NAME_BANK = "Latvijas Banka";
			// Latvijas Banka publishes rates with the euro as base, decoded as windows-1257.
			SITE_BANK = "http://www.bank.lv/vk/ecb.xml";
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			OtchetUpdate temp_otchet2 = new OtchetUpdate();
			temp_otchet2.typeline = 0;
			temp_otchet2.text = NAME_BANK;
			temp_otchet2.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet2);
			
			
			
			// Fetched with windows-1257 as fallback charset and the first U+FEFF removed.
			strXML = getCurrenciesRates_full(SITE_BANK, "windows-1257", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet21);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet21);
				
			}
			else {
				
				try {
					
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Value = null;
					String Date = null;
					
					
					
					
					// Set for elements at depth 2 (such as Date) and depth 4 (ID and Rate inside a
					// Currency).
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	// Only depths 2 and 4 hold text values in this feed; the Currency
				        	// containers at depth 3 are not tracked.
				        	if (xpp.getDepth() == 2 || xpp.getDepth() == 4) {
				        		Current_TAG = xpp.getName();
				        	}

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	// Cleared on every end tag, so only the text directly inside a tracked
				        	// element is captured.
				        	Current_TAG = null;
				        	
				        	// The date arrives as element text, so it is stored when its closing
				        	// tag is reached, after the TEXT event filled Date.
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Date")) {
				        		OtchetUpdate temp_otchet21 = check_date_sourse(TAG_BANK,Date, NAME_BANK, VALUTE_BANK, true);
				        		if (temp_otchet21!=null) {
				        			otchet.add(temp_otchet21);
				        			counts_change++;
				        		}
				        		
				        		
				        		// Leaves the switch early, since a Date end tag cannot also be a
				        		// Currency end tag.
				        		break;
				        	}
				        	
				        	
				        	// At the end of each depth 3 Currency the collected ID and Rate are
				        	// stored.
				        	if (xpp.getDepth() == 3 && xpp.getName().equals("Currency")) {
				        		
				        		//вот тут проверяем на наличие всех значений
				        		
				        		// A rate of 0 is skipped: inverted, it was stored as Infinity.
				        		if (CharCode!=null && Value!=null && cl.isDouble(Value) && Double.parseDouble(Value) != 0) {
				        			
				        			double Value_d = Double.parseDouble(Value);
				            		
				            		
				        			
				        			// Rates are units of foreign currency per euro and are
				        			// inverted to euros per unit: a rate of 1.25 becomes 0.8.
				        			OtchetUpdate temp_otchet21 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(1/Value_d, 20));
				        			if (temp_otchet21!=null) {
				        				otchet.add(temp_otchet21);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		// Reset after each Currency so values never carry over to the next
				        		// entry.
				        		CharCode = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	// The current element name decides which of the three fields receives
				        	// the text.
				        	if (Current_TAG != null) {
				        		
				        		if (Current_TAG.equals("ID")) {
				        			CharCode = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Rate")) {
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		// Kept until the Date end tag, where check_date_sourse stores it.
				        		if (Current_TAG.equals("Date")) {
				        			Date = xpp.getText();
				        		}
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
						OtchetUpdate temp_otchet21 = new OtchetUpdate();
	        			temp_otchet21.typeline = 2;
	        			temp_otchet21.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString();
	        			otchet.add(temp_otchet21);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				}
				
			}
			
			
			
			
			
			
			
			
			///////// МОЛДАВИЯ:
			
			Date d = new Date();
			// Formats today's date as day.month.year, using the device's default locale, for the
			// request below.
			SimpleDateFormat fd = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			
			TAG_BANK = "bnm.md";
			VALUTE_BANK = "MDL";
			NAME_BANK = "Banca Nationala a Moldovei";
			// The bnm.md request asks for the rates of today's date, so the URL changes from day
			// to day.
			SITE_BANK = "http://www.bnm.md/md/official_exchange_rates?get_xml=1&date="+fd.format(d);
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			OtchetUpdate temp_otchet3 = new OtchetUpdate();
			temp_otchet3.typeline = 0;
			temp_otchet3.text = NAME_BANK;
			temp_otchet3.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet3);
			
			
			
			// Fetched as UTF-8 with the first U+FEFF removed; parsing then follows the same
			// ValCurs/Valute layout as the CBR feed.
			strXML = getCurrenciesRates_full(SITE_BANK, "UTF-8", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet21);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet21);
				
			}
			else {
				
				try {
					
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Nominal = null;
					String Value = null;
					
					
					
					
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	// The root ValCurs element holds the publication date in its "Date"
				        	// attribute.
				        	if (xpp.getDepth() == 1 && xpp.getName().equals("ValCurs")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("Date")) {
				        				OtchetUpdate temp_otchet21 = check_date_sourse(TAG_BANK,xpp.getAttributeValue(i), NAME_BANK, VALUTE_BANK, true);
				        				if (temp_otchet21!=null) {
				        					otchet.add(temp_otchet21);
				        					counts_change++;
				        				}
				        				
				        				
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	// Depth 3 children of each Valute carry CharCode, Nominal and Value as
				        	// text.
				        	if (xpp.getDepth() == 3)
				        		Current_TAG = xpp.getName();

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	Current_TAG = null;
				        	
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Valute")) {
				        		
				        		//вот тут проверяем на наличие всех значений
				        		
				        		if (CharCode!=null && Value!=null && Nominal!=null && cl.isDouble(Value) && cl.isDouble(Nominal)) {
				        			
				        			double Value_d = Double.parseDouble(Value);
				            		double Nominal_d = Double.parseDouble(Nominal);
				            		
				            		
				        			
				        			// Stored per one unit in lei: the published value divided by
				        			// its nominal.
				        			OtchetUpdate temp_otchet21 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(Value_d/Nominal_d, 20));
				        			if (temp_otchet21!=null) {
				        				otchet.add(temp_otchet21);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		CharCode = null;
				        		Nominal = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	if (Current_TAG != null) {
				        		
				        		if (Current_TAG.equals("CharCode")) {
				        			CharCode = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Nominal")) {
				        			Nominal = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Value")) {
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
						OtchetUpdate temp_otchet21 = new OtchetUpdate();
	        			temp_otchet21.typeline = 2;
	        			temp_otchet21.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString();
	        			otchet.add(temp_otchet21);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				}
				
				
			}
			
			
			
			
			
			///////// КИРГИЗИЯ:
			TAG_BANK = "nbkr.kg";
			VALUTE_BANK = "KGS";
			NAME_BANK= "Кыргыз Республикасынын Улуттук банкы";
			// The weekly nbkr.kg feed is requested first and the daily feed further down, both
			// under the same site key and the same report header.
			SITE_BANK = "http://www.nbkr.kg/XML/weekly.xml";
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			OtchetUpdate temp_otchet4 = new OtchetUpdate();
			temp_otchet4.typeline = 0;
			temp_otchet4.text = NAME_BANK;
			temp_otchet4.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet4);
			
			// Decoded as windows-1251, like the CBR feed.
			strXML = getCurrenciesRates_full(SITE_BANK, "windows-1251", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet21);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet21);
				
			}
			else {
				
				try {
					
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Nominal = null;
					String Value = null;
					
					
					
					
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	// The CurrencyRates root carries the date in a "Date" attribute.
				        	if (xpp.getDepth() == 1 && xpp.getName().equals("CurrencyRates")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("Date")) {
				        				// updDate is false for the weekly feed: it creates the
				        				// site row if missing but never moves the stored date,
				        				// which the daily feed later sets.
				        				OtchetUpdate temp_otchet21 = check_date_sourse(TAG_BANK,xpp.getAttributeValue(i), NAME_BANK, VALUTE_BANK, false);
				        				if (temp_otchet21!=null) {
				        					otchet.add(temp_otchet21);
				        					counts_change++;
				        				}
				        				
				        				
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	
				        	// The currency code comes from the "ISOCode" attribute of each depth 2
				        	// Currency element, not from element text.
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Currency")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("ISOCode")) {
				        				CharCode = xpp.getAttributeValue(i);
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	
				        	
				        	// Depth 3 children of a Currency supply Nominal and Value as text.
				        	if (xpp.getDepth() == 3)
				        		Current_TAG = xpp.getName();

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	Current_TAG = null;
				        	
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Currency")) {
				        		
				        		//вот тут проверяем на наличие всех значений
				        		
				        		if (CharCode!=null && Value!=null && Nominal!=null && cl.isDouble(Value) && cl.isDouble(Nominal)) {
				        			
				        			double Value_d = Double.parseDouble(Value);
				            		double Nominal_d = Double.parseDouble(Nominal);
				            		
				            		
				        			
				        			// Stored per one unit in som: Value divided by Nominal.
				        			OtchetUpdate temp_otchet21 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(Value_d/Nominal_d, 20));
				        			if (temp_otchet21!=null) {
				        				otchet.add(temp_otchet21);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		CharCode = null;
				        		Nominal = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	if (Current_TAG != null) {
				        		
				        		
				        		if (Current_TAG.equals("Nominal")) {
				        			Nominal = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Value")) {
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
						OtchetUpdate temp_otchet21 = new OtchetUpdate();
	        			temp_otchet21.typeline = 2;
	        			// The "(№1)" suffix marks the weekly feed's line so it can be told apart
	        			// from the daily feed's "(№2)".
	        			temp_otchet21.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString()+" (№1)";
	        			otchet.add(temp_otchet21);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				}
				
				
			}
			
			
			
			
			
			
			
			
			// Second request for the same site: no new header line is added, so its results are
			// listed under the one above.
			TAG_BANK = "nbkr.kg";
			VALUTE_BANK = "KGS";
			NAME_BANK= "Кыргыз Республикасынын Улуттук банкы";
			// Daily feed of the same bank; it has the same layout as the weekly one.
			SITE_BANK = "http://www.nbkr.kg/XML/daily.xml";
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			
			// Only a progress message here; the report header was already added for the weekly
			// feed.
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			
			strXML = getCurrenciesRates_full(SITE_BANK, "windows-1251", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet21);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet21);
				
			}
			else {
				
				try {
					
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Nominal = null;
					String Value = null;
					
					
					
					
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	if (xpp.getDepth() == 1 && xpp.getName().equals("CurrencyRates")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("Date")) {
				        				// updDate is true here, so a new date of the daily feed
				        				// replaces the stored one and is reported.
				        				OtchetUpdate temp_otchet21 = check_date_sourse(TAG_BANK,xpp.getAttributeValue(i), NAME_BANK, VALUTE_BANK, true);
				        				if (temp_otchet21!=null) {
				        					otchet.add(temp_otchet21);
				        					counts_change++;
				        				}
				        				
				        				
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Currency")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("ISOCode")) {
				        				CharCode = xpp.getAttributeValue(i);
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	
				        	
				        	if (xpp.getDepth() == 3)
				        		Current_TAG = xpp.getName();

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	Current_TAG = null;
				        	
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Currency")) {
				        		
				        		//вот тут проверяем на наличие всех значений
				        		
				        		if (CharCode!=null && Value!=null && Nominal!=null && cl.isDouble(Value) && cl.isDouble(Nominal)) {
				        			
				        			double Value_d = Double.parseDouble(Value);
				            		double Nominal_d = Double.parseDouble(Nominal);
				            		
				            		
				        			
				        			OtchetUpdate temp_otchet21 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(Value_d/Nominal_d, 20));
				        			if (temp_otchet21!=null) {
				        				otchet.add(temp_otchet21);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		CharCode = null;
				        		Nominal = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	if (Current_TAG != null) {
				        		
				        		
				        		if (Current_TAG.equals("Nominal")) {
				        			Nominal = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Value")) {
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
						OtchetUpdate temp_otchet21 = new OtchetUpdate();
	        			temp_otchet21.typeline = 2;
	        			// Suffix "(№2)" identifies the daily feed in the "nothing new" line.
	        			temp_otchet21.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString()+" (№2)";
	        			otchet.add(temp_otchet21);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				}
				
				
			}
			
			
			
			
			
			
			
			TAG_BANK = "nbrb.by";
			VALUTE_BANK = "BYR";
			NAME_BANK = "Национальный банк Республики Беларусь";
			// Belarusian rates use Scale as the nominal and Rate as the value, with BYR as the
			// base code.
			SITE_BANK = "http://www.nbrb.by/Services/XmlExRates.aspx";
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			OtchetUpdate temp_otchet5 = new OtchetUpdate();
			temp_otchet5.typeline = 0;
			temp_otchet5.text = NAME_BANK;
			temp_otchet5.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet5);
			
			
			
			strXML = getCurrenciesRates_full(SITE_BANK, "UTF-8", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet21);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet21);
				
			}
			else {
				
				try {
					
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Nominal = null;
					String Value = null;
					
					
					
					
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	// The DailyExRates root holds the date in its "Date" attribute.
				        	if (xpp.getDepth() == 1 && xpp.getName().equals("DailyExRates")) {
				        		
				        		for (int i=0; i<xpp.getAttributeCount(); i++) {
				        			if (xpp.getAttributeName(i).equals("Date")) {
				        				OtchetUpdate temp_otchet21 = check_date_sourse(TAG_BANK,xpp.getAttributeValue(i), NAME_BANK, VALUTE_BANK, true);
				        				if (temp_otchet21!=null) {
				        					otchet.add(temp_otchet21);
				        					counts_change++;
				        				}
				        				
				        				
				        				break;
				        			}
				        		}
				        		
				        		
				        	}
				        	
				        	// Depth 3 children of each Currency give CharCode, Scale and Rate.
				        	if (xpp.getDepth() == 3)
				        		Current_TAG = xpp.getName();

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	Current_TAG = null;
				        	
				        	// At the end of each depth 2 Currency the collected fields are checked
				        	// and stored.
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("Currency")) {
				        		
				        		//вот тут проверяем на наличие всех значений
				        		
				        		if (CharCode!=null && Value!=null && Nominal!=null && cl.isDouble(Value) && cl.isDouble(Nominal)) {
				        			
				        			double Value_d = Double.parseDouble(Value);
				            		double Nominal_d = Double.parseDouble(Nominal);
				            		
				            		
				        			
				        			OtchetUpdate temp_otchet21 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(Value_d/Nominal_d, 20));
				        			if (temp_otchet21!=null) {
				        				otchet.add(temp_otchet21);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		CharCode = null;
				        		Nominal = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	if (Current_TAG != null) {
				        		
				        		if (Current_TAG.equals("CharCode")) {
				        			CharCode = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Scale")) {
				        			// Scale plays the role of Nominal, so Rate is divided by it to
				        			// get the price of one unit.
				        			Nominal = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("Rate")) {
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
						OtchetUpdate temp_otchet21 = new OtchetUpdate();
	        			temp_otchet21.typeline = 2;
	        			temp_otchet21.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString();
	        			otchet.add(temp_otchet21);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				}
				
				
			}
			
			
			
			
			
			
			
			
			
			
			TAG_BANK = "bank-ua.com";
			VALUTE_BANK = "UAH";
			NAME_BANK = "Національний банк України";
			// The bank-ua.com feed lists one item per currency, each with char3, size, rate and
			// date children, decoded as windows-1251.
			SITE_BANK= "http://bank-ua.com/export/currrate.xml";
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			OtchetUpdate temp_otchet6 = new OtchetUpdate();
			temp_otchet6.typeline = 0;
			temp_otchet6.text = NAME_BANK;
			temp_otchet6.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet6);
			
			
			
			strXML = getCurrenciesRates_full(SITE_BANK, "windows-1251", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet21);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet21);
				
			}
			else {
				
				try {
					
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Nominal = null;
					String Value = null;
					String Date = null;
					
					
					
					
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	
				        	// Every depth 3 element is tracked; the item children supply code,
				        	// size, rate and date.
				        	if (xpp.getDepth() == 3)
				        		Current_TAG = xpp.getName();

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	Current_TAG = null;
				        	
				        	// Each item both reports its date and stores its rate when it closes.
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("item")) {
				        		
				        		// Called for every item: the first item with a new date stores and
				        		// reports it, and later items with the same date return null. Date
				        		// is not reset between items.
				        		OtchetUpdate temp_otchet21 = check_date_sourse(TAG_BANK,Date, NAME_BANK, VALUTE_BANK, true);
				        		if (temp_otchet21!=null) {
				        			otchet.add(temp_otchet21);
				        			counts_change++;
				        		}
				        		
				        		
				        		if (CharCode!=null && Value!=null && Nominal!=null && cl.isDouble(Value) && cl.isDouble(Nominal)) {
				        			
				        			double Value_d = Double.parseDouble(Value);
				            		double Nominal_d = Double.parseDouble(Nominal);
				            		
				            		
				        			
				        			OtchetUpdate temp_otchet31 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(Value_d/Nominal_d, 20));
				        			if (temp_otchet31!=null) {
				        				otchet.add(temp_otchet31);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		// Only the rate fields are reset; Date keeps the last value read.
				        		CharCode = null;
				        		Nominal = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	if (Current_TAG != null) {
				        		
				        		if (Current_TAG.equals("char3")) {
				        			CharCode = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("size")) {
				        			Nominal = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("rate")) {
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		
				        		// The date is element text inside each item and is used when that
				        		// item closes.
				        		if (Current_TAG.equals("date")) {
				        			Date = xpp.getText();
				        		}
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
						OtchetUpdate temp_otchet21 = new OtchetUpdate();
	        			temp_otchet21.typeline = 2;
	        			temp_otchet21.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString();
	        			otchet.add(temp_otchet21);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				}
				
				
			}
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			
			// Narodowy Bank Polski publishes table A with the zloty as base, decoded as
			// ISO-8859-2.
			TAG_BANK = "nbp.pl";
			VALUTE_BANK = "PLN";
			NAME_BANK = "Narodowy Bank Polski";
			SITE_BANK = "http://www.nbp.pl/kursy/xml/LastA.xml";
			
			
			check_bank(TAG_BANK, VALUTE_BANK, NAME_BANK);
			
			publishProgress(context.getText(R.string.Zapros_na_server).toString()+" ["+TAG_BANK+"]", "0");
			OtchetUpdate temp_otchet7 = new OtchetUpdate();
			temp_otchet7.typeline = 0;
			temp_otchet7.text = NAME_BANK;
			temp_otchet7.valutechar = VALUTE_BANK;
			otchet.add(temp_otchet7);
			
			
			
			// Fetched with ISO-8859-2 as fallback charset and the first U+FEFF removed.
			strXML = getCurrenciesRates_full(SITE_BANK, "ISO-8859-2", true);
			
			if (strXML.startsWith("[NOCONNECT]")) {
				
				publishProgress(context.getText(R.string.Net_internet_soedinenija).toString(), "0");
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Net_internet_soedinenija).toString();
				otchet.add(temp_otchet21);
				
				
			}
			else if (strXML.startsWith("[ERROR]")) {
				publishProgress(context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString(), "0");
				
				OtchetUpdate temp_otchet21 = new OtchetUpdate();
				temp_otchet21.typeline = 3;
				temp_otchet21.text = context.getText(R.string.Oshibka_skoree_vsego_ne_otvechaet_server_poprobujte_pozzhe).toString();
				otchet.add(temp_otchet21);
				
			}
			else {
				
				try {
					
					XmlPullParser xpp = prepareXpp(strXML);
					
					int counts_change = 0;
					
					String CharCode = null;
					String Nominal = null;
					String Value = null;
					
					
					
					
					String Current_TAG = null;/* текущий тег*/
					
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				        
						switch (xpp.getEventType()) {
				        case XmlPullParser.START_DOCUMENT:
				            // The only console trace in the parsing loops; it prints when the
				            // document starts.
				            System.out.println("[START_DOCUMENT]");
				            break;
				            
				        case XmlPullParser.START_TAG:
				        	
				        	// Depth 2 holds data_publikacji and the pozycja entries; depth 3 holds
				        	// the fields of each pozycja.
				        	if (xpp.getDepth() == 2 || xpp.getDepth() == 3) {
				        		Current_TAG = xpp.getName();
				        	}
				        	

				            break;
				            
				        case XmlPullParser.END_TAG:
				        	Current_TAG = null;
				        	
				        	// Each pozycja, once closed, gives one currency rate from its
				        	// collected fields.
				        	if (xpp.getDepth() == 2 && xpp.getName().equals("pozycja")) {
				        		
				        		//вот тут проверяем на наличие всех значений
				        		
				        		if (CharCode!=null && Value!=null && Nominal!=null && cl.isDouble(Value) && cl.isDouble(Nominal)) {
				        			
				        			double Value_d = Double.parseDouble(Value);
				            		double Nominal_d = Double.parseDouble(Nominal);
				            		
				            		
				        			
				        			OtchetUpdate temp_otchet21 = check_valute_kyrs(TAG_BANK, CharCode, Utils.roundFormat(Value_d/Nominal_d, 20));
				        			if (temp_otchet21!=null) {
				        				otchet.add(temp_otchet21);
				        				counts_change++;
				        			}
				        			
				        			
				        		}
				        		
				        		CharCode = null;
				        		Nominal = null;
				        		Value = null;
				        		
				        		
				        		
				        	}
				            
				            
				            break;
				            
				            
				            

				        case XmlPullParser.TEXT:
				        	
				        	
				        	if (Current_TAG != null) {
				        		
				        		// kod_waluty is the code, przelicznik the nominal and kurs_sredni
				        		// the mid rate.
				        		if (Current_TAG.equals("kod_waluty")) {
				        			CharCode = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("przelicznik")) {
				        			Nominal = xpp.getText();
				        		}
				        		
				        		if (Current_TAG.equals("kurs_sredni")) {
				        			Value = xpp.getText().replaceAll(",", ".");
				        		}
				        		
				        		
				        		// The publication date is handled as soon as its text is read, not
				        		// at its end tag.
				        		if (Current_TAG.equals("data_publikacji")) {
				        			
				        			// A changed date is stored and counted like the other feeds'
				        			// dates.
				        			OtchetUpdate temp_otchet21 = check_date_sourse(TAG_BANK,xpp.getText(), NAME_BANK, VALUTE_BANK, true);
				        			if (temp_otchet21!=null) {
				        				otchet.add(temp_otchet21);
				        				counts_change++;
				        			}
				        			
				        		}
				        		
				        	}
				        	
				            break;

				        default:
				            break;
				    }
					
					xpp.next();
				}
					
					
					if (counts_change == 0) {
	        			
						OtchetUpdate temp_otchet21 = new OtchetUpdate();
	        			temp_otchet21.typeline = 2;
	        			temp_otchet21.text = context.getText(R.string.Nichego_novogo_na_servere_netu).toString();
	        			otchet.add(temp_otchet21);
	        		}
					
					
					
					
				} catch (XmlPullParserException e) {
					
					
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				} catch (IOException e) {
					
					OtchetUpdate temp_otchet21 = new OtchetUpdate();
					temp_otchet21.typeline = 3;
					temp_otchet21.text = context.getText(R.string.error).toString();
					otchet.add(temp_otchet21);
					
					
					e.printStackTrace();
				}
				
				
			}
			
			
			
			
			
			
			
			
			
			// The helpers called during the update leave dbSetting open; it is closed once here
			// after all feeds are written.
			dbSetting.close();
			
			// The report holds a header for each bank block, except the second nbkr.kg feed,
			// followed by that block's result lines.
			return otchet;
			
			
			
		}

		
		
		
		
		
		/**
		 * Runs on the UI thread for each publishProgress call; only the first value is read.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			// Empty messages are skipped, so the dialog keeps its previous text.
			if (values[0].length() > 0) {
				pd.setMessage(values[0]);
			}
		}

		/**
		 * Runs on the UI thread after all feeds are processed: closes the progress dialog, shows
		 * the report and refreshes the bank list.
		 */
		@Override
        protected void onPostExecute(ArrayList<OtchetUpdate> result) {
			super.onPostExecute(result);
			
			
			// Checked before dismissing, so a dialog that is no longer showing is left alone.
			if(pd.isShowing()) {
				pd.dismiss();
			}
			
			
			
			
			
			 
	    	// The report rows are rendered by adapter_otchet in a plain ListView built in code.
	    	adapter_otchet sAdapter = new adapter_otchet(context, result);
		        
	    	// Transparent cache hint and no dividers so the report list blends into the dialog.
	    	ListView lvMain = new ListView(context);
		    lvMain.setAdapter(sAdapter);
		    
		    lvMain.setSelected(false);
		    lvMain.setCacheColorHint(Color.parseColor("#00000000"));
		    lvMain.setDividerHeight(0);
		    
		    
		    if(pd.isShowing()) {
				pd.dismiss();
			}
		    
		    
		    
		    
		    String title = context.getText(R.string.Otchet_obnovlenija).toString();
		    String buttonString = context.getText(R.string.Zakryt).toString();
		    
		    AlertDialog.Builder ad;
		    ad = new AlertDialog.Builder(context);  
		    ad.setTitle(title);  
		    
		    // The close button only cancels the dialog; the rates were already written in the
		    // background.
		    ad.setPositiveButton(buttonString, new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int arg1) {  
		        	dialog.cancel();  
		        }  
		    });  
		    ad.setCancelable(true);
		    
		    // The report list becomes the dialog's whole content, under the report title.
		    ad.setView(lvMain);
		    
		    ad.show();
		    
		    
		    // Reloads banks, counts and rates from the updated tables; the existing spinner is
		    // reused, and the saved bank is selected again and pushed to intMix.
		    createSpinnerListBank();
		    
		    
		}

		/**
		 * Nothing extra runs on cancel beyond the base class call.
		 */
		@Override
        protected void onCancelled() {
			super.onCancelled();
			
			
		}

		
		
	}
	
	
	
	
	
	
	
	/**
	 * Функция создает XmlPullParser и ставит ему в инпут переданную строку
	 * @throws XmlPullParserException 
	 */
	XmlPullParser prepareXpp(String str) throws XmlPullParserException {
		// A new factory and parser for every feed, so no parser state is shared between banks.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// Namespace awareness makes getName return local names, which the ECB checks on "Cube"
		// depend on.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		// Input is a Reader over already decoded text, so any encoding named in the XML
		// declaration is ignored and the charset passed when fetching decides the characters.
		xpp.setInput(new StringReader(str));
		return xpp;
	}
	
	
	
}
