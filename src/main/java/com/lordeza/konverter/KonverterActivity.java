/*
 * Shows one conversion category as a list of units, where typing a value into one unit recomputes
 * all the others. onCreate reads the stored settings and the category from the intent, then
 * setconvert loads the units from the user or built-in database, or hands the screen to a module
 * class built by reflection from a tag in the category's extra-function string. Each edit reaches
 * returnResult, which interrupts any running calc_tasks and starts a new one: after a 600 ms delay
 * it runs calc on a worker thread, copies the answers into the adapter items with
 * synchronizeAnswer, and posts to a Handler that refreshes the list. dataConverter holds every
 * unit and its answer, dataConverterAdapter holds copies of the visible ones, and
 * createArrayForAdapter rebuilds that list after visibility, order or name changes. Keyboard
 * clicks go to the adapter, or to a [load] module's methods by reflection when no adapter exists.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.lordeza.konverter.adapters.adapter_konverter;
import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.myobject.EdenicaSmall;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class KonverterActivity extends Activity {
	/**
	 * Drawer that holds the category commands; OnClick closes it before starting any editing
	 * screen.
	 */
	DrawerLayout dl;
	/**
	 * True when the category comes from the user database. isMyelements_ is its string form, used
	 * for dbSetting lookups and intent extras, and a [mix] module can replace it through setData.
	 */
	boolean isMyelements;
	String isMyelements_;
	/**
	 * Category id from the intent extra, -1 when the extra is absent.
	 */
	int napravlenie;
	/**
	 * Every unit of the category, sorted by npp; calc writes its answers here.
	 */
	EdenicaFull dataConverter[];
	/**
	 * Created lazily by setArrayForAdapter and passed to the adapter, which is refreshed after the
	 * list is cleared and refilled in place.
	 */
	ArrayList <EdenicaSmall> dataConverterAdapter;
	final int ID_BANNER = R.id.ads;
	/**
	 * Whether the banner has been shown since the list last reached its end. onScroll sets it to
	 * false whenever the end is out of view, so the next arrival at the end shows the banner
	 * again.
	 */
	boolean show_ads=true;
	
	DbSetting dbSetting;
	DbConvert dbConvert;
	DbUserConvert dbUserConvert;
	int theme=0; String lang="ru";
	/**
	 * Number of digits passed to Utils.roundFormat in synchronizeAnswer; 4 when no setting is
	 * stored.
	 */
	int round=4;
	int sokrashen=0;
	int mode_lineKonvert = 0;
	adapter_konverter sAdapter;
	ListView sList;
	/**
	 * The current calculation task, replaced on every input after the previous thread is
	 * interrupted.
	 */
	calc_tasks ct = null; 
	/**
	 * Created once by the first calc_tasks. The no-argument Handler binds to the looper of the
	 * thread that constructs it, and worker threads post CONST_START and CONST_END to it.
	 */
	Handler ct_h = null;
	/**
	 * Last edited unit id and its raw input, kept so InterfaceAdd.updateAdapter can recompute and
	 * onActivityResult can resync answers.
	 */
	int last_id = -1;  String last_values = null;
	/**
	 * Key set of the inflated keyboard; empty at first, so the first setKeyboard call always
	 * inflates a layout.
	 */
	String currentKeyboard = "";
	
	/**
	 * Instance created for an [add] category; calc_formula invokes its methods for formulas
	 * starting with [func].
	 */
	Object addModules = null;
	/**
	 * Instance created for a [load] category, which replaces the unit list; OnClickKey forwards
	 * keys to it.
	 */
	Object loadClass = null;
	/**
	 * Reflected methods cached by name, shared by calc_formula and OnClickKey so each lookup runs
	 * once.
	 */
	Map<String, Method> metods;
	
	String name;
	String icon;
	/**
	 * Category icon, also put back on the header by CONST_END in place of the progress image.
	 */
	Drawable iconDrawable;
	
	
	
	// ******************************* ON_CREATE *********************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before calc_formula or OnClickKey can use the cache.
		metods = new HashMap<String, Method>();
		dbSetting = DbSetting.getInstance(this);
		// Read the stored settings
		theme = dbSetting.getSetting("theme", theme); 
		lang = dbSetting.getSetting("lang", lang); 
		sokrashen = dbSetting.getSetting("sokrashen", sokrashen);
		mode_lineKonvert= dbSetting.getSetting("mode_lineKonvert", mode_lineKonvert);
		round = dbSetting.getSetting("round", round);
		// The built-in conversion database is opened with the stored language setting.
		dbConvert = new DbConvert(this, lang); 
		dbUserConvert = DbUserConvert.getInstance(this);
		
		// Which conversion category to open
		Intent intent = getIntent();
		napravlenie = intent.getIntExtra("napravlenie", -1);
		isMyelements = intent.getBooleanExtra("isMyelements", false);
		isMyelements_ = String.valueOf(isMyelements);
		// Records the opened category with dbSetting.addLastOpen before any view is built.
		dbSetting.addLastOpen(napravlenie, isMyelements);
		System.out.println("napravlenie: "+napravlenie);
		
		// The theme is applied before setContentView so the inflated layout and the later R.attr
		// lookups use it.
		AndroidUtils.applyTheme(this);
		
		setContentView(R.layout.activity_konverter);
		
		dl = (DrawerLayout) findViewById(R.id.konverter_drawer);
		dl.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// Swaps the drawer state image between the themed imgDrawerVis and imgDrawerGone drawables
		// when the drawer opens or closes.
		dl.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			@Override
			public void onDrawerOpened(View v) {
				ImageView dl_state = (ImageView) findViewById(R.id.konverter_drawerstate);
				TypedArray array_draw = obtainStyledAttributes(new int[]{R.attr.imgDrawerVis});
				dl_state.setImageDrawable(array_draw.getDrawable(0));
				array_draw.recycle();
				
			}
			@Override
			public void onDrawerClosed(View view) {
				ImageView dl_state = (ImageView) findViewById(R.id.konverter_drawerstate);
				TypedArray array_draw = obtainStyledAttributes(new int[]{R.attr.imgDrawerGone});
				dl_state.setImageDrawable(array_draw.getDrawable(0));
				array_draw.recycle();
			}
		});
		// The edit command applies only to user categories, so it is hidden for built-in ones.
		if (!isMyelements){findViewById(R.id.konverter_edit).setVisibility(View.GONE);}
		
		sList = (ListView)findViewById(R.id.konverter_listview);
		// Transparent cache colour hint and no dividers between rows.
		sList.setCacheColorHint(Color.parseColor("#00000000"));
		sList.setDividerHeight(0);	
		
		setFavIcon();

		// setconvert finishes the activity when the category has no name or icon.
		setconvert();
		
	}
	protected void onResume() {
		super.onResume();
		// Rebinds the banner view id and shows the banner on every resume.
		Appodeal.setBannerViewId(R.id.ads);
		Appodeal.show(this, 64);
	}
	
	/**
	 * Picks the favourite image from the themed imgFavoriteOn or imgFavoriteOff attribute
	 * according to dbSetting.isFav; called at start and after each toggle.
	 */
	void setFavIcon(){
		boolean isfav = dbSetting.isFav(napravlenie, isMyelements);
		if (isfav){
			TypedArray array = obtainStyledAttributes(new int[]{R.attr.imgFavoriteOn});
			Drawable imgFavorite = array.getDrawable(0);
			array.recycle();
			((ImageView) findViewById(R.id.konverter_favorite)).setImageDrawable(imgFavorite);
		}else{
			TypedArray array = obtainStyledAttributes(new int[]{R.attr.imgFavoriteOff});
			Drawable imgFavorite = array.getDrawable(0);
			array.recycle();
			((ImageView) findViewById(R.id.konverter_favorite)).setImageDrawable(imgFavorite);	
		}
	}
	
	/**
	 * Runs the conversion on a background thread after a short delay,
	 * so that a new input can interrupt a calculation still in progress.
	 */
	class calc_tasks implements Runnable
	{
		/**
		 * Unit id and raw input for this run, captured at construction.
		 */
		int idEden = 0;
		String valEden = null;
		/**
		 * Message codes for ct_h: start of a calculation and end of it.
		 */
		final int CONST_START = 0;
		final int CONST_END = 1;
		Thread thread;
		
		/**
		 * Construction starts the worker thread at once, so callers interrupt the previous ct
		 * first.
		 */
		calc_tasks(int id, String val){
			if (ct_h==null){
				// CONST_START swaps the header icon for the progress circle; CONST_END restores
				// iconDrawable and refreshes the list.
				ct_h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ImageView clear = (ImageView) findViewById(R.id.konverter_iconcateg);
						switch (msg.what) {
						case CONST_START:
							if (clear!=null){
								TypedArray array = obtainStyledAttributes(new int[]{R.attr.imgProgressCircle});
								Drawable imgProgressCircle = array.getDrawable(0);
								array.recycle();
								clear.setImageDrawable(imgProgressCircle);
							}
							break;
						case CONST_END:
							if (clear!=null){
								clear.setImageDrawable(iconDrawable);
							}
							sAdapter.notifyDataSetChanged();
							break;
						}
					}
				};
			}
			idEden = id;
			valEden = val;
			thread = new Thread(this,"\u041f\u043e\u0442\u043e\u043a \u0440\u0430\u0441\u0441\u0447\u0435\u0442\u0430");
			thread.start();
		}
		/**
		 * The 600 ms sleep lets fast typing cancel earlier runs: an interrupt during the sleep
		 * returns before any work, so only the last input of a burst is computed.
		 */
		public void run() {
			try {
				TimeUnit.MILLISECONDS.sleep(600);	
			} catch (InterruptedException e) {
				return;
			}
			// Thread.interrupted both tests and clears the thread's interrupt flag.
			if (!Thread.interrupted()) {
				ct_h.sendEmptyMessage(CONST_START);
				try {
					calc(idEden, valEden);
				} catch (Exception e) {					
					e.printStackTrace();
					return;
				}
			}
			if (!Thread.interrupted()) {
				synchronizeAnswer(idEden, valEden);
				ct_h.sendEmptyMessage(CONST_END);
			}
		}
		
	}
	
	/**
	 * Name and icon come from the user or built-in database; user categories always use the asset
	 * mycateg.png.
	 */
	public void setconvert(){
		
		if (isMyelements){
			name = dbUserConvert.getNameConvert(napravlenie);
		}else{
			name = dbConvert.getNameConvert(napravlenie);
		}
		if (isMyelements){
			icon = "mycateg.png";
		}else{
			icon = dbConvert.getIconConvert(napravlenie);
		}
		
		// If either is missing, a toast is shown and the activity finishes.
		if ((name==null)||(icon==null)){
			Toast.makeText(this, getText(R.string.nokonvert), Toast.LENGTH_SHORT).show();
			KonverterActivity.this.finish();	
		}else{	
			iconDrawable = Utils.getDrawableAssets(this, icon);
			((TextView)findViewById(R.id.konverter_namecateg)).setText(name);
			((ImageView)findViewById(R.id.konverter_iconcateg)).setImageDrawable(iconDrawable);
			
			// A built-in category's extra-function string can carry a tag. substring removes the
			// tag's length from the front, so "[add]Name" loads <package>.modules.Name.
			if (isMyelements==false){
				String otherFunc = dbConvert.getOtherFunc(napravlenie);
				InterfaceAdd im;
				String classs;
				
				if (otherFunc.indexOf("[add]")>-1){
					// Lets the module ask for a recompute of the last input. Nothing happens until
					// the user has entered a value, and a running task is interrupted first.
					im = new InterfaceAdd() {
						@Override
						public void updateAdapter() {
							if (last_id!=-1 && last_values!=null){
								if ((ct!=null)&&(ct.thread.isAlive())){
									ct.thread.interrupt();
								}
								ct = new calc_tasks(last_id, last_values);
							}
						}
					};
					classs = otherFunc.substring("[add]".length());
					try {
						// The module needs a constructor (Context, ListView, InterfaceAdd).
						// Failures are only printed, so addModules stays null and [func] formulas
						// then yield "Error 122".
						addModules = Class.forName(getPackageName()+".modules."+classs).getConstructor(new Class[]{Context.class, ListView.class, InterfaceAdd.class}).newInstance(new Object[] {this,sList,im});
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// A [load] module builds its own UI in the emptied main layout. The return skips
				// loading the units, so sAdapter stays null and OnClickKey forwards keys to
				// loadClass.
				if (otherFunc.indexOf("[load]")>-1){
					LinearLayout main = (LinearLayout) findViewById(R.id.konverter_mainlist);
					main.removeAllViews();
					
					InterfaceAdapterCalc interfaceAT = new InterfaceAdapterCalc() {
						@Override
						public void returnResult(int idItems, String values) { }
						@Override
						public void setNewKeyboard(String keys) { setKeyboard(keys); } 
						};
					classs = otherFunc.substring("[load]".length());
					try {
						loadClass = Class.forName(getPackageName()+".modules."+classs).getConstructor(new Class[]{Context.class, LinearLayout.class, DbSetting.class, InterfaceAdapterCalc.class}).newInstance(new Object[] {this,main,dbSetting, interfaceAT});
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				// A [mix] module supplies the units later through setData, which sorts them and
				// builds the adapter. The return skips the normal loading below, and the instance
				// is not kept.
				if (otherFunc.indexOf("[mix]")>-1){
					InterfaceMix intMix= new InterfaceMix() {
						@Override
						public void setData(EdenicaFull[] dataConverter_, String isMy) {
							isMyelements_ = isMy;
							dataConverter = dataConverter_;
							sortedDataConverter();
							setArrayForAdapter();
						}
					};
					classs = otherFunc.substring("[mix]".length());
					try {
						Class.forName(getPackageName()+".modules."+classs).getConstructor(new Class[]{Context.class, ListView.class, DbSetting.class, DbConvert.class, InterfaceMix.class}).newInstance(new Object[] {this,sList,dbSetting,dbConvert, intMix});
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
			// After loading, each unit gets its stored visibility, order, display name and
			// abbreviation.
			if (isMyelements){
				dataConverter = dbUserConvert.getListEdenica(napravlenie);	
			}else{
				dataConverter = dbConvert.getListEdenica(napravlenie);
			}
			
			for (int j=0; j<dataConverter.length; j++){
				dataConverter[j].visible  = dbSetting.get_visible(dataConverter[j].id, isMyelements_);
				dataConverter[j].npp = dbSetting.get_sort(dataConverter[j].id, isMyelements_);
				dataConverter[j].name = dbSetting.get_name(dataConverter[j].namefromdb);
				dataConverter[j].sokr = dbSetting.get_sokr(dataConverter[j].namefromdb, dataConverter[j].id, isMyelements);
			}
			// Settings are closed after the batch of reads.
			dbSetting.close();
			// Sorted before the adapter list is built, so rows follow npp.
			sortedDataConverter();
			setArrayForAdapter();
		}
		
	}
	
	
	/**
	 * Callback through which a [mix] module hands over its units and the isMyelements string.
	 */
	public interface InterfaceMix {
        public void setData(EdenicaFull[] dataConverter, String isMyelements);
	}
	/**
	 * Callback through which an [add] module requests a recompute.
	 */
	public interface InterfaceAdd {
        public void updateAdapter();
	}
	/**
	 * The adapter reports the edited unit and its raw value through returnResult and requests a
	 * keyboard through setNewKeyboard.
	 */
	public interface InterfaceAdapterCalc {
        public void returnResult(int idItems, String values);
        public void setNewKeyboard(String keys);
	}
	
	/**
	 * The first call creates the list, the adapter, the banner footer and the scroll listener;
	 * later calls only refill the list and refresh the badge.
	 */
	private void setArrayForAdapter(){
		if (dataConverterAdapter==null){
			dataConverterAdapter = new ArrayList<EdenicaSmall>();
			// Each edit saves the last input, interrupts any running task and starts a new
			// calc_tasks.
			InterfaceAdapterCalc interfaceAT = new InterfaceAdapterCalc() {
				public void returnResult(int idItems, String values) {
					last_id = idItems;
					last_values = values;
				if ((ct!=null) && (ct.thread.isAlive())){
					ct.thread.interrupt();
				}
				ct = new calc_tasks(idItems, values);
				};
				public void setNewKeyboard(String keys) {
					setKeyboard(keys);
				} 
				};
				// The adapter gets the stored row-mode and abbreviation settings.
				sAdapter= new adapter_konverter(this, dataConverterAdapter, interfaceAT, mode_lineKonvert, sokrashen);
				sList.setAdapter(sAdapter);
				// The banner view gets the fixed id ID_BANNER and is added as a list footer.
				View ads = Appodeal.getBannerView(this);
				ads.setId(ID_BANNER);
				sList.addFooterView(ads);
				Appodeal.show(this, 64);
				sList.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override 
					public void onScrollStateChanged(AbsListView view, int scrollState) {  }      
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// The end of the list is in view when first plus visible equals total
						// (footer included). For example, 5 + 3 == 8 shows the banner once and
						// sets show_ads.
						if(firstVisibleItem + visibleItemCount == totalItemCount){
							if (!show_ads){
								Appodeal.show(KonverterActivity.this, 64);
								KonverterActivity.this.show_ads = true;
							}
						}else{
							KonverterActivity.this.show_ads = false;
						}
					}
				});	
		}
		
		// vis counts hidden units. The badge is hidden for 0 and otherwise shows that count.
		int vis = createArrayForAdapter();
		
		TextView tv_vis = (TextView)findViewById(R.id.konverter_visible_count);
		if (tv_vis!=null) {
			if (vis==0){
				tv_vis.setVisibility(View.GONE);
				tv_vis.setText("");
			}else{
				tv_vis.setVisibility(View.VISIBLE);
				tv_vis.setText(String.valueOf(vis));
			}
		}
		sAdapter.notifyDataSetChanged();
	}

	/**
	 * Ascending by npp. Arrays.sort on objects is stable, so units with equal npp keep their
	 * loaded order.
	 */
	private void sortedDataConverter(){
		Comparator<EdenicaFull> sort = new Comparator<EdenicaFull>() {
			public int compare(EdenicaFull a, EdenicaFull b) {
				return a.npp < b.npp ? -1 : a.npp > b.npp ? 1 : 0;
			}
		};
		Arrays.sort(dataConverter, sort);
	}
	
	/**
	 * Linear search by id. An absent id returns 0, so callers fall back to the first unit.
	 */
	int indexOfUnit(int id){
		int index = 0;
		for (int j=0; j<dataConverter.length; j++){
			if (dataConverter[j].id==id) {index = j;break;}
		}
		return index;
	}
	/**
	 * Same search over the adapter list, also returning 0 when the id is absent.
	 */
	int indexOfAdapterUnit(int id){
		int index = 0;
		for (int j=0; j<dataConverterAdapter.size(); j++){
			if (dataConverterAdapter.get(j).id==id) {index = j;break;}
		}
		return index;
	}
	/**
	 * Number of visible units; calc uses it as the minimum count of computed answers before it may
	 * stop early.
	 */
	int get_visible_dataConverter(){
		int c=0;
		for (int j=0; j<dataConverter.length; j++){
			if (dataConverter[j].visible){c++;}
		}
		return c;
	}
	
	
	/**
	 * Clears every answer first, so an empty or null input leaves all answers null. Otherwise it
	 * seeds the edited unit and propagates values along the links.
	 */
	void calc(int id, String val){
		for (int j=0; j<dataConverter.length; j++){
			dataConverter[j].answer=null;
		}
		if ((val==null)||(val.length()==0)) {return;}
		
		final int id_a = indexOfUnit(id);
		dataConverter[id_a].answer=val;
		int i,j;

		boolean stop=false;
		int minimalCalc=get_visible_dataConverter();
		int countCalc=0;
		boolean calc;
		int linkIndex;
		// Propagate values along the unit links until every visible unit has an answer
		for (j=0; j<dataConverter.length; j++){
			
			// An interrupt stops the propagation and leaves the answers partial.
			if (Thread.interrupted()) {return;}

			for (i=0; i<dataConverter.length; i++){
				
				if (Thread.interrupted()) {return;}
				// The first pass starts at the seeded unit, and later passes scan from the start.
				if ((j==0)&&(i<id_a)) {continue;}
				
				calc=false;
				// A linkID that is not found resolves to index 0.
				linkIndex = indexOfUnit(dataConverter[i].linkID);
				if ((dataConverter[i].answer!=null)&&(dataConverter[i].answer.length()!=0)){
					if ((dataConverter[linkIndex].answer!=null)&&(dataConverter[linkIndex].answer.length()!=0)){
						continue;
					}else{dataConverter[linkIndex].answer = calc_formula(dataConverter[i].formulaBack, dataConverter[i].answer); countCalc++;calc=true;}
				}
				else{
					if ((dataConverter[linkIndex].answer!=null)&&(dataConverter[linkIndex].answer.length()>0)){
						dataConverter[i].answer = calc_formula(dataConverter[i].formula, dataConverter[linkIndex].answer); countCalc++;calc=true;
					}
				}
				// countCalc also counts hidden units, so reaching the visible count is checked
				// again: the loop stops only when no visible unit lacks an answer.
				if ((countCalc>=minimalCalc)&&(calc)){ 
					boolean err=false;
					for (int k=0; k<dataConverter.length; k++){
						if ((dataConverter[k].answer==null)||(dataConverter[k].answer.length()==0)){
							if (dataConverter[k].visible){err = true;break;}
						}
					}
					if (err){continue;}
					stop=true;
					break;
				}	
			}
	
			if (stop){break;}
			
		}
		
		return;
	}
	
	/**
	 * "[func]Name" calls the public method Name(String) of addModules, cached in metods, and
	 * returns "Error 120" for a missing method, "Error 121" for other failures and "Error 122"
	 * when there is no module. Any other formula is evaluated by Calc3.
	 */
	String calc_formula(String formula, String XY){
		String res;
		if (formula.startsWith("[func]")){
			if (addModules!=null){
				String function = formula.substring("[func]".length());
				try {
					Method method = null;
					if (metods.containsKey(function)){
						method = metods.get(function);
					}else{
						method = addModules.getClass().getMethod(function, new Class[]{String.class});
						metods.put(function, method); 
					}
					res = (String) method.invoke(addModules, XY);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					res = "Error 120";
				} catch (Exception e) {
					e.printStackTrace();
					res = "Error 121";
				}
			}else{
				res = "Error 122";
			}
		}else{
			Calc3 cl = new Calc3();
			if (cl.isDouble(XY)){
					// Every x or X is replaced by the value: "x*1000" with "2.5" becomes
					// "2.5*1000", and if Calc3 yields 2500, String.valueOf gives "2500.0".
					Double value = cl.calculate(formula.replaceAll("x", XY).replaceAll("X", XY));
					// A Calc3 error, or an input that is not a double, yields null, so the unit
					// stays empty and a later pass may fill it from another link.
					res = cl.error ? null : String.valueOf(value);
			}else{
				res = null;
			}
		}	
		return res;
	}
	
	
	
	// Picks the keyboard layout matching the allowed set of keys
	public void setKeyboard(String keys){
		// Asking for the current key set again does nothing, so repeated requests do not
		// re-inflate the layout.
		if (keys.equals(currentKeyboard)) {return;}
		currentKeyboard = keys;
		int currentLay;
		// Keys arrive as exact "|"-joined strings; any unmatched set falls back to the standard
		// layout.
		if ((currentKeyboard).equals("0|1|2|3|4|5|6|7|8|9|.|-")){
			currentLay = R.layout.inflate_konverter_keyboard_standart;
		}else if ((currentKeyboard).equals("0|1|2|3|4|5|6|7|8|9|.")){
			currentLay = R.layout.inflate_konverter_keyboard_standart_nom;
		}else if ((currentKeyboard).equals("0|1|2|3|4|5|6|7|8|9")){
			currentLay = R.layout.inflate_konverter_keyboard_standart_nomt;
		}else if ((currentKeyboard).equals("0|1|2|3|4|5|6|7|8|9|A|B|C|D|E|F|a|b|c|d|e|f")){
			currentLay = R.layout.inflate_konverter_keyboard_shesnadcatirichnay;
		}else if ((currentKeyboard).equals("0|1|2|3|4|5|6|7")){
			currentLay = R.layout.inflate_konverter_keyboard_vosmerichnay;
		}else if ((currentKeyboard).equals("0|1|2")){
			currentLay = R.layout.inflate_konverter_keyboard_troichnay;
		}else if ((currentKeyboard).equals("0|1")){
			currentLay = R.layout.inflate_konverter_keyboard_dvoichnay;
		}else if ((currentKeyboard).equals("I|V|X|L|C|D|M")){
			currentLay = R.layout.inflate_konverter_keyboard_rimskay;
		}else{	
			currentLay = R.layout.inflate_konverter_keyboard_standart;
		}

		LinearLayout keyb = (LinearLayout) findViewById(R.id.konverter_keyboard);
		// The layout is inflated against the container for its layout params but not attached; it
		// then replaces the old keyboard.
		View convertView = LayoutInflater.from(this).inflate(currentLay, keyb, false);
		keyb.removeAllViews();
		keyb.addView(convertView,convertView.getLayoutParams());
	}
	
	/**
	 * Clears the answers in both arrays for the next refresh; last_id and last_values are kept.
	 */
	public void null_edits(){
		for (int j=0; j<dataConverterAdapter.size(); j++){
			dataConverterAdapter.get(j).answer = null;
		}
		for (int j=0; j<dataConverter.length; j++){
			dataConverter[j].answer = null;
		}
	}
	
	// Copies the computed answers into the adapter items, rounding numeric ones where required
	public void synchronizeAnswer(int id, String values){
		int get_id;
		EdenicaSmall temp;
		Calc3 cl = new Calc3();
		boolean isval;
		// The unit being typed into is skipped so its text is not overwritten. Numeric answers get
		// Utils.setSpaceInStr, rounded to round digits unless the unit's round flag is false;
		// other answers are copied as they are.
		for (int j=0; j<dataConverterAdapter.size(); j++){
			temp = dataConverterAdapter.get(j);
			if (temp.id != id) {
				get_id = indexOfUnit(temp.id);
				isval = cl.isDouble(dataConverter[get_id].answer);
				if (isval){
					if (dataConverter[get_id].round==false){
						temp.answer = Utils.setSpaceInStr(dataConverter[get_id].answer);		
					}else{
						temp.answer = Utils.setSpaceInStr(Utils.roundFormat(Double.parseDouble(dataConverter[get_id].answer), round));
					}
				}else{
					temp.answer = dataConverter[get_id].answer;
				}
			} 
		}
	}

	// Fills the adapter list with the visible units
	// Returns the number of hidden units
	public int createArrayForAdapter(){
		EdenicaSmall temp;
		int vis=0;
		dataConverterAdapter.clear();
		for (int j=0; j<dataConverter.length; j++){
			if (dataConverter[j].visible){
				temp = new EdenicaSmall();
				temp.id =  dataConverter[j].id;
				temp.name = dataConverter[j].name;
				temp.sokr = dataConverter[j].sokr;
				temp.symvol = dataConverter[j].symvol;
				temp.npp = dataConverter[j].npp;
				temp.answer = dataConverter[j].answer;
				temp.tag = dataConverter[j].tag;
				temp.tag = dataConverter[j].tag;
				dataConverterAdapter.add(temp);	
			}else{vis++;}
		}
		return vis;
	}
	
	
	// ***********************************************************************
	// ************************ Click handling *******************************
	// ***********************************************************************
	public void OnClick(View v) {
		if (v.getId() == R.id.konverter_visible) {
			if ( dl.isDrawerOpen(Gravity.START) ){dl.closeDrawer(Gravity.START);}
			Intent intent = new Intent(this,KonverterVisiblActivity.class);
			intent.putExtra("dataConverter", dataConverter);
			intent.putExtra("isMyelements", isMyelements_);
			intent.putExtra("napravlenie", napravlenie);
			intent.putExtra("name", name);
			intent.putExtra("icon", icon);
			startActivityForResult(intent, 0); 
		}
		if (v.getId() == R.id.konverter_sort) {
			if ( dl.isDrawerOpen(Gravity.START) ){dl.closeDrawer(Gravity.START);}
			Intent intent = new Intent(this,KonverterSortActivity.class);
			intent.putExtra("dataConverter", dataConverter);
			intent.putExtra("isMyelements", isMyelements_);
			intent.putExtra("napravlenie", napravlenie);
			intent.putExtra("name", name);
			intent.putExtra("icon", icon);
			startActivityForResult(intent, 1); 
		}
		if (v.getId() == R.id.konverter_sokrash) {
			if ( dl.isDrawerOpen(Gravity.START) ){dl.closeDrawer(Gravity.START);}
			Intent intent = new Intent(this,KonverterSokrashActivity.class);
			intent.putExtra("dataConverter", dataConverter);
			// This screen gets the boolean isMyelements, while the visibility and sort screens get
			// the string form.
			intent.putExtra("isMyelements", isMyelements);
			intent.putExtra("napravlenie", napravlenie);
			intent.putExtra("name", name);
			intent.putExtra("icon", icon);
			startActivityForResult(intent, 2); 
		}
		// Both this command and edit open MyAddrej1Activity with request code 3;
		// createNewFromExist chooses between a copy and an edit of this category.
		if (v.getId() == R.id.konverter_createnewis) {
			if ( dl.isDrawerOpen(Gravity.START) ){dl.closeDrawer(Gravity.START);}
			Intent intent = new Intent(this,MyAddrej1Activity.class);
			intent.putExtra("dataConverter", dataConverter);
			intent.putExtra("napravlenie",napravlenie);
			intent.putExtra("name", name);
			intent.putExtra("createNewFromExist", true);
			startActivityForResult(intent,3);
		}
		if (v.getId() == R.id.konverter_edit) {
			if ( dl.isDrawerOpen(Gravity.START) ){dl.closeDrawer(Gravity.START);}
			Intent intent = new Intent(this,MyAddrej1Activity.class);
			intent.putExtra("dataConverter", dataConverter);
			intent.putExtra("napravlenie",napravlenie);
			intent.putExtra("name", name);
			intent.putExtra("createNewFromExist", false);
			startActivityForResult(intent,3);
		}
		if (v.getId() == R.id.konverter_favorite) {
			// setFav returning 1 or 2 shows the added or removed toast; the icon is refreshed
			// either way.
			int add = dbSetting.setFav(napravlenie, isMyelements);
			if (add==1){Toast.makeText(getBaseContext(), getText(R.string.addizbrann), Toast.LENGTH_SHORT).show();}  
			if (add==2){Toast.makeText(getBaseContext(), getText(R.string.dellizbrann), Toast.LENGTH_SHORT).show();}
			setFavIcon();
		}
		if (v.getId() == R.id.konverter_draweropen) {
			if ( dl.isDrawerOpen(Gravity.START) ){dl.closeDrawer(Gravity.START);}
			else {dl.openDrawer(Gravity.START);}
		}
		if (v.getId() == R.id.konverter_exit) {
			// Exit moves the task back, then ends the process.
			moveTaskToBack(true);
			Process.killProcess(Process.myPid());
			System.exit(1);
		}
	}
	
	/**
	 * With an adapter, keys go to it. With a [load] module, they go to its no-argument
	 * dellCurrent, cursorLeft, cursorRight or clear (getDeclaredMethod), or to its public
	 * addCurrent(String), each cached in metods.
	 */
	public void OnClickKey(View v) {
		
		if (v.getId() == R.id.keyboard_backspace) {
			if (sAdapter!=null){
				sAdapter.dellCurrent();
			}else{
				if (loadClass!=null){
					try {
						String function = "dellCurrent";
						Method method = null;
						if (metods.containsKey(function)){
							method = metods.get(function);
						}else{
							method = loadClass.getClass().getDeclaredMethod( function);
							metods.put(function, method);
						}
						method.invoke(loadClass);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}
		}else if (v.getId() == R.id.keyboard_cursorleft) {
			if (sAdapter!=null){
				sAdapter.cursorLeft();
			}else{
				if (loadClass!=null){
					try {
						String function = "cursorLeft";
						Method method = null;
						if (metods.containsKey(function)){
							method = metods.get(function);
						}else{
							method = loadClass.getClass().getDeclaredMethod( function);
							metods.put(function, method);
						}
						method.invoke(loadClass);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}	
		}else if (v.getId() == R.id.keyboard_cursorright) {
			if (sAdapter!=null){
				sAdapter.cursorRight();
			}else{
				if (loadClass!=null){
					try {
						String function = "cursorRight";
						Method method = null;
						if (metods.containsKey(function)){
							method = metods.get(function);
						}else{
							method = loadClass.getClass().getDeclaredMethod( function);
							metods.put(function, method);
						}
						method.invoke(loadClass);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}	
		}else if (v.getId() == R.id.keyboard_clear) {
			if (sAdapter!=null){
				// A running calculation is interrupted first so it cannot refill the answers after
				// they are cleared.
				if ((ct!=null) && (ct.thread.isAlive())){
					ct.thread.interrupt();
				}
				null_edits();
				sAdapter.notifyDataSetChanged();
			}else{
				if (loadClass!=null){
					try {
						String function = "clear";
						Method method = null;
						if (metods.containsKey(function)){
							method = metods.get(function);
						}else{
							method = loadClass.getClass().getDeclaredMethod( function);
							metods.put(function, method);
						}
						method.invoke(loadClass);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}	
		}else{
			if (sAdapter!=null){
				// Any other key is a Button whose label text is inserted.
				String addcur = ((Button)v).getText().toString();
				sAdapter.addCurrent(addcur);
			}else{
				if (loadClass!=null){
					try {
						String function = "addCurrent";
						Method method = null;
						if (metods.containsKey(function)){
							method = metods.get(function);
						}else{
							method = loadClass.getClass().getMethod(function, new Class[]{String.class});
							metods.put(function, method); 
						}
						method.invoke(loadClass, ((Button)v).getText().toString());
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}	
		}
	}

	/**
	 * Only RESULT_OK is handled. Codes 0, 1 and 2 reload visibility, order or names and
	 * abbreviations from settings, rebuild the adapter list and resync the last answers without
	 * recomputing.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			if (requestCode==0){
				for (int j=0; j<dataConverter.length; j++){
					dataConverter[j].visible  = dbSetting.get_visible(dataConverter[j].id, isMyelements_);
				}
				dbSetting.close();
				setArrayForAdapter();
				synchronizeAnswer(last_id, last_values);
				sAdapter.notifyDataSetChanged();
			}
			else if (requestCode==1) {
				for (int j=0; j<dataConverter.length; j++){
					dataConverter[j].npp = dbSetting.get_sort(dataConverter[j].id, isMyelements_);
				}
				dbSetting.close();
				// Order changes need a re-sort before the list is rebuilt.
				sortedDataConverter();
				setArrayForAdapter();
				synchronizeAnswer(last_id, last_values);
				sAdapter.notifyDataSetChanged();
			}
			else if (requestCode==2) {
				for (int j=0; j<dataConverter.length; j++){
					dataConverter[j].name = dbSetting.get_name(dataConverter[j].namefromdb);
					dataConverter[j].sokr = dbSetting.get_sokr(dataConverter[j].namefromdb, dataConverter[j].id, isMyelements);
				}
				dbSetting.close();
				setArrayForAdapter();
				synchronizeAnswer(last_id, last_values);
				sAdapter.notifyDataSetChanged();
			}
			else if (requestCode==3){
				// Code 3 restarts this screen for the user category id returned by the editor, or
				// the current id when that extra is absent.
				napravlenie = data.getIntExtra("napravlenie",napravlenie);
				finish();
				Intent intent = new Intent(this,KonverterActivity.class);
				intent.putExtra("isMyelements", true);
				intent.putExtra("napravlenie",napravlenie);
				startActivity(intent); 
			}
		}
	}
	
}
