/*
 * Checks the formulas of the rows whose idelements equals the elementsID extra, decides which
 * editor modes stay available, and passes the chosen editor's result back to its own caller.
 * onCreate reads settings and the three extras, then initMetods scans each formula and formulaBack
 * with isGoodForm. A single rejected formula locks mode_first and mode_two and shows up to five
 * failing formulas. OnClick starts the chosen mode activity with the same three extras and request
 * code 1. onActivityResult forwards a successful reply with isMyelements set to true and finishes.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Calc3;

import java.util.Arrays;
import java.util.List;

public class MyAddActivity extends Activity {
	DbConvert dbConvert;
	DbSetting dbSetting;
	DbUserConvert dbUserConvert;
	int theme=0;
	String lang = "ru";
	/**
	 * Taken from the elementsID extra. The default -1 skips every check, so both lock views are
	 * hidden and no mode is locked.
	 */
	int elementsID=-1;
	boolean createNewFromExist=false;
	String elementsName="";
	boolean isMyelements=false;
	EditText activeEdit = null;
	 /**
	   * Called when the activity is first created.
	   */
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    dbSetting = DbSetting.getInstance(this);
		// The stored language picks the DbConvert instance. The field lang still holds its default
		// at this point and serves only as the fallback.
		dbConvert = new DbConvert(this, dbSetting.getSetting("lang", lang));
		dbUserConvert = DbUserConvert.getInstance(this);
		theme= dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		AndroidUtils.applyTheme(MyAddActivity.this);
	    setContentView(R.layout.activity_createmy);
	    Intent intent = getIntent();
	    elementsID = intent.getIntExtra("elementsID", -1);
	    createNewFromExist = intent.getBooleanExtra("createNewFromExist", false); 
	    isMyelements = intent.getBooleanExtra("isMyelements", false); 
	    initMetods();

	  }
	  /**
	   * Builds the lock state in local variables. easymethod turns false at the first formula
	   * isGoodForm rejects, easymethods collects the text to display, and easymethodsc counts
	   * rejections to enforce the five-item cap.
	   */
	  void initMetods(){
		  boolean easymethod=true;
		  String easymethods="";
		  int easymethodsc=0;
		  System.out.println("elementsID "+elementsID);
		  System.out.println("createNewFromExist "+createNewFromExist);
		  if (elementsID>-1){
			  if (createNewFromExist ){

				  // Copying from an existing group with isMyelements false reads edenica through
				  // dbConvert. Copying from a user group, or editing one (the outer else), reads
				  // myedenica through dbUserConvert, ordered by name.
				  if (isMyelements!=true){
					  Cursor e = dbConvert.getDb().query("edenica", null, "idelements == "+elementsID, null, null, null, null);
					  if (e.moveToFirst()){
						  do {
							  String formula = e.getString(e.getColumnIndex("formula"));
							  if (!isGoodForm(formula)){
								  easymethod=false;
								  // Only the first five rejected formulas are listed. The sixth
								  // adds a single ellipsis line instead of itself, and later ones
								  // add nothing, so seven rejections show five formulas plus the
								  // ellipsis.
								  if (easymethodsc<5) easymethods=easymethods+formula+"\n";
								  if (easymethodsc==5) easymethods=easymethods+"...\n";
								  easymethodsc++;
								  
							  }
							  // The reverse formula is checked on its own, so one row can add two
							  // entries to the list.
							  formula = e.getString(e.getColumnIndex("formulaBack"));
							  if (!isGoodForm(formula)){
								  easymethod=false;
								  if (easymethodsc<5) easymethods=easymethods+formula+"\n";
								  if (easymethodsc==5) easymethods=easymethods+"...\n";
								  easymethodsc++;
							  }
						  }	  while (e.moveToNext());
					  }
					  e.close();
					  dbConvert.close();
					  
				  }
				  else {
					  Cursor e = dbUserConvert.getDb().query("myedenica", null, "idelements == "+elementsID, null, null, null, "name");
					  if (e.moveToFirst()){
						  do {
							  String formula = e.getString(e.getColumnIndex("formula"));
							  if (!isGoodForm(formula)){
								  easymethod=false;
								  if (easymethodsc<5) easymethods=easymethods+formula+"\n";
								  if (easymethodsc==5) easymethods=easymethods+"...\n";
								  easymethodsc++;
							  }
							  formula = e.getString(e.getColumnIndex("formulaBack"));
							  if (!isGoodForm(formula)){
								  easymethod=false;
								  if (easymethodsc<5) easymethods=easymethods+formula+"\n";
								  if (easymethodsc==5) easymethods=easymethods+"...\n";
								  easymethodsc++;
							  }
						  }	  while (e.moveToNext());
					  }
					  e.close();
					  dbUserConvert.close();
				  } 
			  }
			  else {
				  Cursor e = dbUserConvert.getDb().query("myedenica", null, "idelements == "+elementsID, null, null, null, "name");
				  if (e.moveToFirst()){
					  do {
						  String formula = e.getString(e.getColumnIndex("formula"));
						  if (!isGoodForm(formula)){
							  easymethod=false;
							  if (easymethodsc<5) easymethods=easymethods+formula+"\n";
							  if (easymethodsc==5) easymethods=easymethods+"...\n";
							  easymethodsc++;
						  }
						  formula = e.getString(e.getColumnIndex("formulaBack"));
						  if (!isGoodForm(formula)){
							  easymethod=false;
							  if (easymethodsc<5) easymethods=easymethods+formula+"\n";
							  if (easymethodsc==5) easymethods=easymethods+"...\n";
							  easymethodsc++;
						  }
					  }	  while (e.moveToNext());
				  }
				  e.close();
				  dbUserConvert.close();
			  } 
		  }
		  // Both lock views get the same text. Only mode_first and mode_two are made
		  // non-clickable; mode_full is left untouched.
		  if (easymethod!=true){
			  TextView textview_block = (TextView) findViewById(R.id.textView_block);
	    		textview_block.setText(getText(R.string.crn_lock)+"\n"+easymethods);
	    		TextView textView_blockk = (TextView) findViewById(R.id.textView_blockk);
	    		textView_blockk.setText(getText(R.string.crn_lock)+"\n"+easymethods);
	    		LinearLayout mode_first2 = (LinearLayout) findViewById(R.id.mode_first);
	    		mode_first2.setClickable(false);
	    		LinearLayout mode_two2 = (LinearLayout) findViewById(R.id.mode_two);
	    		mode_two2.setClickable(false);
		  }
		  else {
			  TextView textview_block = (TextView) findViewById(R.id.textView_block);
	    		textview_block.setVisibility(View.GONE);
	    		TextView textView_blockk = (TextView) findViewById(R.id.textView_blockk);
	    		textView_blockk.setVisibility(View.GONE);
			 
		  }

		  
	  }
	  
	  /**
	   * Accepts a formula only when Calc3.parseString splits it into exactly three tokens shaped x
	   * / k, x * k or k * x. For example, [x, /, 100] passes, while [100, /, x], [x, +, 5] or any
	   * token count other than three returns false.
	   */
	  boolean isGoodForm(String formula){
		  boolean ret=true;
		  List<String> ff2 = Arrays.asList(Calc3.parseString(formula));
		  if (ff2.size()==3){
			  if ((ff2.get(0).equals("x")) && (ff2.get(1).equals("/"))) ret=true; else 
			  if ((ff2.get(0).equals("x")) && (ff2.get(1).equals("*"))) ret=true; else 
			  if ((ff2.get(1).equals("*")) && (ff2.get(2).equals("x"))) ret=true; else 
				  ret=false;
		  }
		  else {
			  ret=false;
		  }
		  return ret;
		  
	  }

	  /**
	   * Every branch passes the same three extras, so the mode activity sees the same element and
	   * source. All branches use request code 1, which onActivityResult checks.
	   */
	  public void OnClick(View v) {
		  if (v.getId()== R.id.mode_first){
				Intent intent = new Intent(this, MyAdd1ModeActivity.class);
				intent.putExtra("elementsID", elementsID);
				intent.putExtra("createNewFromExist", createNewFromExist);
				intent.putExtra("isMyelements", isMyelements);
				startActivityForResult(intent, 1);
			}
			if (v.getId()== R.id.mode_two){
				Intent intent = new Intent(this, MyAdd2ModeActivity.class);
				intent.putExtra("elementsID", elementsID);
				intent.putExtra("createNewFromExist", createNewFromExist);
				intent.putExtra("isMyelements", isMyelements);
				startActivityForResult(intent, 1);
			}
			if (v.getId()== R.id.mode_full){
				Intent intent = new Intent(this, MyAdd3ModeActivity.class);
				intent.putExtra("elementsID", elementsID);
				intent.putExtra("createNewFromExist", createNewFromExist);
				intent.putExtra("isMyelements", isMyelements);
				startActivityForResult(intent, 1);
			}
			
	  }
	  
	  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // A canceled reply or a different request code leaves this activity open. On success,
		  // napravlenie is copied (-1 when absent) and isMyelements is forced to true before
		  // finishing.
		  if ((resultCode == RESULT_OK) && (requestCode==1)){
			  Intent other = new Intent();
			  other.putExtra("napravlenie", data.getIntExtra("napravlenie", -1));
			  other.putExtra("isMyelements", true);
			  setResult(RESULT_OK, other);
			  finish();
		  }
	}


	  
}
