/*
 * Lets the user pick a value for each of nine stored settings. onCreate reads the current values
 * from DbSetting and describes each one as a settingItems entry: storage tag, shown variants,
 * stored values and current answer. initSettingMenu inflates one row per entry, and tapping a row
 * opens SettingVariantsDialog with one radio button per variant. The chosen index comes back
 * through InterfaceAT, which stores the matching value, reloads SettingsDb, updates the row,
 * toggles the column-count rows when the line mode changes, and restarts the screen for the
 * entries that need it.
 */
package com.lordeza.konverter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.SettingsDb;

public class SettingActivity extends FragmentActivity{
	
	/**
	 * Defaults passed to getSetting, used when nothing is stored under the tag.
	 */
	int  round = 4;
	int  theme = 0;
	int  inopen = 0;
	int  orient_ver =2;
	int  orient_hor = 3;
	String  lang = "ru";
	int  sokrashen = 0;
	int mode_line = 1;
	int mode_lineKonvert = 0;
	
	DbSetting dbHelper;
	
	/**
	 * Filled in onCreate before initSettingMenu runs. Each index doubles as the entry's id and its
	 * row's view id, and entries 5, 6 and 7 are referred to by number, so the order must stay.
	 */
	settingItems[] sItems = new settingItems[9];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dbHelper = DbSetting.getInstance(this);
		round = dbHelper.getSetting("round", round);
		theme = dbHelper.getSetting("theme", theme);
		inopen = dbHelper.getSetting("inopen", inopen);
		sokrashen = dbHelper.getSetting("sokrashen", sokrashen);
		mode_line = dbHelper.getSetting("mode_line", mode_line);
		orient_ver = dbHelper.getSetting("orient_ver", orient_ver);
		orient_hor = dbHelper.getSetting("orient_hor", orient_hor);
		lang = dbHelper.getSetting("lang", lang);
		mode_lineKonvert = dbHelper.getSetting("mode_lineKonvert", mode_lineKonvert);
		
		AndroidUtils.applyTheme(this);
			
        setContentView(R.layout.activity_setting);
        
        sItems[0] = new settingItems(0);
        sItems[0].tag = "lang";
        sItems[0].restart = true;
        sItems[0].name = getString(R.string.language);
        sItems[0].variants = (new String[]{getString(R.string.russian), getString(R.string.english), getString(R.string.deutsch), getString(R.string.ukrainska)});
        sItems[0].values = (new String[]{"ru", "en", "de", "uk"});
        // The shown answer is found from the stored value: getPosItem maps it to an index into
        // values, and the same index picks the text from variants. For example, "de" gives index
        // 2, the Deutsch string.
        sItems[0].currentAnswer = sItems[0].variants[sItems[0].getPosItem(lang, 0)]; 
        
        sItems[1] = new settingItems(1);
        sItems[1].tag = "round";
        sItems[1].name = getString(R.string.to4nost);
        sItems[1].variants = (new String[]{"0", "1","2","3", "4", "5", "7", "10", "15", "20"});
        sItems[1].values = (new String[]{"0", "1","2","3", "4", "5", "7", "10", "15", "20"});
        // An unlisted stored value falls back to the given index. For example, a stored round of 6
        // is not in the list, so index 4 is used and "4" is shown.
        sItems[1].currentAnswer = sItems[1].variants[sItems[1].getPosItem(String.valueOf(round), 4)];
        
        sItems[2] = new settingItems(2);
        sItems[2].tag = "sokrashen";
        sItems[2].name = getString(R.string.sokrashenie);
        sItems[2].variants = (new String[]{getString(R.string.sokr_name), getString(R.string.sokr_namesokr),  getString(R.string.sokr_sokr)});
        sItems[2].values = (new String[]{"0", "1","2"});
        sItems[2].currentAnswer = sItems[2].variants[sItems[2].getPosItem(String.valueOf(sokrashen), 0)];
        
        sItems[3] = new settingItems(3);
        sItems[3].tag = "theme";
        sItems[3].restart = true;
        sItems[3].name = getString(R.string.theme);
        sItems[3].variants = (new String[]{getString(R.string.theme1),getString(R.string.theme2)});
        sItems[3].values = (new String[]{"0", "1"});
        sItems[3].currentAnswer = sItems[3].variants[sItems[3].getPosItem(String.valueOf(theme), 0)];
    
        sItems[4] = new settingItems(4);
        sItems[4].tag = "inopen";
        sItems[4].name = getString(R.string.onstart);
        sItems[4].variants = (new String[]{getString(R.string.menu), getString(R.string.last), getString(R.string.izbrannoe), getString(R.string.napravlenie)});
        sItems[4].values = (new String[]{"0", "1", "2", "3"});
        sItems[4].currentAnswer = sItems[4].variants[sItems[4].getPosItem(String.valueOf(inopen), 0)];
        
        sItems[5] = new settingItems(5);
        sItems[5].tag = "mode_line";
        sItems[5].name = getString(R.string.line_mode);
        sItems[5].variants = (new String[]{getString(R.string.line_mode_2),getString(R.string.line_mode_1)});
        sItems[5].values = (new String[]{"1", "2"});
        sItems[5].currentAnswer = sItems[5].variants[sItems[5].getPosItem(String.valueOf(mode_line), 0)];
        
        sItems[6] = new settingItems(6);
        sItems[6].tag = "orient_ver";
        sItems[6].name = getString(R.string.col_verti);
        sItems[6].variants = (new String[]{"1", "2", "3", "4", "5"});
        sItems[6].values = (new String[]{"1", "2", "3", "4", "5"});
        sItems[6].currentAnswer = sItems[6].variants[sItems[6].getPosItem(String.valueOf(orient_ver), 2)];
        
        sItems[7] = new settingItems(7);
        sItems[7].tag = "orient_hor";
        sItems[7].name = getString(R.string.col_horiz);
        sItems[7].variants = (new String[]{"1", "2", "3", "4", "5"});
        sItems[7].values = (new String[]{"1", "2", "3", "4", "5"});
        sItems[7].currentAnswer = sItems[7].variants[sItems[7].getPosItem(String.valueOf(orient_hor), 3)];
        // The two column-count rows are enabled only when the line mode is its second variant,
        // value "2", the only mode in which NapravlenieActivity reads orient_ver and orient_hor.
        if(sItems[5].currentAnswer.equals(sItems[5].variants[1])){
        	sItems[6].enable = true;
        	sItems[7].enable = true;
        }else{
        	sItems[6].enable = false;
        	sItems[7].enable = false;
        }
        
        sItems[8] = new settingItems(8);
        sItems[8].tag = "mode_lineKonvert";
        sItems[8].name = getString(R.string.mode_lineKonvert);
        sItems[8].variants = (new String[]{getString(R.string.mode_lineKonvert_0), getString(R.string.mode_lineKonvert_1)});
        sItems[8].values = (new String[]{"0", "1"});
        sItems[8].currentAnswer = sItems[8].variants[sItems[8].getPosItem(String.valueOf(mode_lineKonvert), 0)];
        
        initSettingMenu();
	}
	
	/**
	 * Describes one setting row. variants and values are parallel arrays: variants[i] is shown to
	 * the user and values[i] is stored.
	 */
	class settingItems{
		int id;
		boolean enable = true;
		boolean restart = false;
	    String name;
	    String[] variants;
	    String[] values;
	    String currentAnswer;
	    String tag;
	    settingItems(int id){
	    	this.id = id;
	    }
	    
	    /**
	     * Linear search over values that returns def when the item is absent or null; callers pass
	     * a def that is a valid index into variants.
	     */
	    int getPosItem(String item, int def){
			for(int i = 0; i<values.length; i++){
				if(values[i].equals(item)) return i;
			}
			return def;
	    }
	}
	
	void initSettingMenu(){
        LinearLayout llmain = (LinearLayout) findViewById(R.id.setting_mainlay);
        for(int i =0; i< sItems.length; i++){
        	LinearLayout settingitems = (LinearLayout) this.getLayoutInflater().inflate(R.layout.inflate_setting_items, llmain, false);
        	((TextView) settingitems.findViewById(R.id.setting_name)).setText(sItems[i].name);
        	((TextView) settingitems.findViewById(R.id.setting_current)).setText(sItems[i].currentAnswer);
        	// The tag carries the array index for the click handler; the id lets the result
        	// callback find this row again with findViewById.
        	settingitems.setTag(i);
        	settingitems.setId(sItems[i].id);
        	// A disabled row receives no touch clicks, so it cannot open its dialog.
        	settingitems.setEnabled(sItems[i].enable);
        	llmain.addView(settingitems, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	settingitems.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int idItems = (Integer) v.getTag();
			        	SettingVariantsDialog dialog = new SettingVariantsDialog();
			        	// Runs when a radio button is tapped; idItems comes from settingItem.id,
			        	// which equals the entry's index in sItems.
			        	InterfaceAT at = new InterfaceAT() {
							
							@Override
							public void returnResult(int idItems, int variantIndex) {
								// The stored value is taken from values, not the shown text; for
								// example, choosing English stores "en".
								dbHelper.setSetting(sItems[idItems].tag, sItems[idItems].values[variantIndex]);
								SettingsDb.getInstance(SettingActivity.this).loadSettings(); // the themes and language of every screen are taken from its copy
	        					sItems[idItems].currentAnswer = sItems[idItems].variants[variantIndex];
	        					((TextView) ((LinearLayout)findViewById(sItems[idItems].id)).findViewById(R.id.setting_current)).setText(sItems[idItems].currentAnswer);
	        					// A new line-mode answer repeats onCreate's check, updating both
	        					// the entry flags and the existing row views.
	        					if(sItems[idItems].id == 5){
	        						LinearLayout settingitem6 = (LinearLayout) findViewById(6);
		        					LinearLayout settingitem7 = (LinearLayout) findViewById(7);
		        					if(sItems[5].currentAnswer.equals(sItems[5].variants[1])){
		        						sItems[6].enable = true;
		        						sItems[7].enable = true;
		        						settingitem6.setEnabled(true);
		        						settingitem7.setEnabled(true);
		        					}else{
		        						sItems[6].enable = false;
			        					sItems[7].enable = false;
		        						settingitem6.setEnabled(false);
		        						settingitem7.setEnabled(false);
		        					}
	        					}
	        					// Entries flagged restart, language and theme, are restarted only
	        					// after the new value has been stored and SettingsDb reloaded.
	        					if(sItems[idItems].restart)
	        						AndroidUtils.restartActivity(SettingActivity.this);
							}
						};
						// initDialog is called before show, because onCreateView needs both
						// fields.
						dialog.initDialog(sItems[idItems], at);	
						dialog.show(getSupportFragmentManager(), "dlg1");
				}
			});
	    	
	     
	    }
	}
	
	public interface InterfaceAT{
        public void returnResult(int idItems, int variantIndex);
    }
	
	

	
	
     /**
      * This lists a setting's variants as radio buttons. initDialog must be called before show,
      * because onCreateView reads settingItem and at. Static: the support library shows no
      * fragment that is a non-static inner class.
      */
     public static class SettingVariantsDialog extends DialogFragment
     { 
    	 settingItems settingItem;
    	 InterfaceAT at;
         public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
         { 
        	 // A dialog recreated by the system has these fields unset, since they are not saved
        	 // anywhere, so it closes instead of building an empty view.
        	 if(settingItem == null || at == null){
        		 dismiss();
        		 return null;
        	 }
        	 
        	 getDialog().setTitle(settingItem.name);
            
        	 ScrollView sv = new ScrollView(getDialog().getContext());
        	 LinearLayout ll = new LinearLayout(getDialog().getContext());
        	 ll.setOrientation(LinearLayout.VERTICAL);
        	 for(int i = 0; i<settingItem.variants.length; i++){
        		 RadioButton bb = new RadioButton(getDialog().getContext());
        		 // Each option is at least 48 dp tall and 200 dp wide.
        		 bb.setMinHeight((int) Utils.DPtoPX(getDialog().getContext(), 48));
        		 bb.setMinWidth((int) Utils.DPtoPX(getDialog().getContext(), 200));
        		 bb.setText(settingItem.variants[i]);
        		 bb.setTag(i);
        		 // The current choice is matched by its shown text, not by its stored value.
        		 if(settingItem.currentAnswer.equals(settingItem.variants[i]))
        			 bb.setChecked(true);
        		 bb.setOnClickListener(new View.OnClickListener() {
	        			
	       			 @Override
	       			 public void onClick(View v) {
	       				 // The callback runs before dismiss, so the setting is stored and the row
	       				 // updated whether or not the dialog is still showing.
	       				 at.returnResult(settingItem.id, (Integer) v.getTag());
	       				 dismiss();		
	       			 }
	       		 });
        		 ll.addView(bb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	 }
        	 sv.addView(ll);     		 
        	 return sv;
         } 
        
         public void initDialog(settingItems settingItem, InterfaceAT at){
        	 this.settingItem = settingItem;
        	 this.at = at;
         }
         
         public void onDismiss(DialogInterface dialog) {
        	 super.onDismiss(dialog);
         }
         public void onCancel(DialogInterface dialog) {
        	 super.onCancel(dialog);
         }
     }


	/**
	 * Only the toolbar back button is handled; it closes the screen.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.toolbar_back){
			finish();
		}
		
	}

}
