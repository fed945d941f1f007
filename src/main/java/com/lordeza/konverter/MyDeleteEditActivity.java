/*
 * Shows the rows of the myelements table from dbUserConvert as a grid ordered by name and offers
 * delete or edit for each one. The number of cells per grid row comes from the orient_hor or
 * orient_ver setting, depending on the current orientation. The grid is rebuilt in onResume and
 * after a restore. Tapping a cell stores its id in vView, and a dialog then either deletes the
 * group after confirmation or opens MyAddActivity to edit it. OnClick also handles cancel, backup
 * and restore buttons.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.components.AndroidUtils;

import java.io.IOException;

public class MyDeleteEditActivity extends Activity {
	DbConvert dbConvert;
	DbSetting dbSetting;
	DbUserConvert dbUserConvert;
	/**
	 * Holds the id of the most recently tapped cell, which is also its myelements id. The delete
	 * and edit handlers read it when they run, not when their dialog was built.
	 */
	int vView=0;
	String [][] loadarray=null;
	int theme = 0;
	/**
	 * Number of cells per grid row, read in onCreate for the current orientation; stays 2 if the
	 * setting is unset.
	 */
	int count_line = 2;
	String lang = "ru";
	

	 /** Called when the activity is first created. */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    dbSetting = DbSetting.getInstance(this);
		dbConvert = new DbConvert(this, dbSetting.getSetting("lang", lang));
		dbUserConvert = DbUserConvert.getInstance(this);
		theme= dbSetting.getSetting("theme", theme);
		lang=dbSetting.getSetting("lang", lang);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			count_line = dbSetting.getSetting("orient_hor", count_line);
		}
		else{
			count_line = dbSetting.getSetting("orient_ver", count_line);
		}
		AndroidUtils.applyTheme(MyDeleteEditActivity.this);
	    setContentView(R.layout.activity_listmy);
	  }
	  
	  /**
	   * Rebuilding the grid here refreshes it after returning from MyAddActivity.
	   */
	  @Override
	protected void onResume() {
		super.onResume();
		setList();
	}
	  
	  /**
	   * Converts millimetres to pixels with the display metrics, truncating the result to int.
	   */
	  public int MMtoPX(int milimetr){
		  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, milimetr, this.getResources().getDisplayMetrics());
	  }
	  /**
	   * Clears mainmylay2 and refills it from the cursor. Cells collect in a horizontal line that
	   * is attached once it holds count_line cells or the cursor reaches the last row. For
	   * example, 5 rows with count_line 2 give the rows [1,2], [3,4] and [5, blank].
	   */
	  void setList(){
		  ((LinearLayout) findViewById(R.id.mainmylay2)).removeAllViews();
				  int countelements=0;
				  Cursor e = dbUserConvert.getDb().query("myelements", null, null, null, null, null, "name");
				if (e.moveToFirst()){
					LinearLayout line = new LinearLayout(this);
	            	line.setOrientation(LinearLayout.HORIZONTAL);
					do {
						LinearLayout.LayoutParams linearlayoutparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						linearlayoutparams1.weight=1; 
	            		LinearLayout linearlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.inflate_napravlen_item, null);
	            		
		            	// Setting the view id to the row id lets the click handler, and later the
		            	// delete step, find this cell again.
		            	linearlayout.setId(e.getInt(e.getColumnIndex("id")));
			            TextView tv_f = ((TextView)linearlayout.findViewById(R.id.item_find));
		                	tv_f.setVisibility(View.GONE);
		        	 ImageView img = ((ImageView)linearlayout.findViewById(R.id.item_img));
				            img.setImageDrawable(getDrawableAssets("mycateg.png"));
		        	 	TextView tv = ((TextView)linearlayout.findViewById(R.id.item_textview));
		            	tv.setText(e.getString(e.getColumnIndex("name")));
		            linearlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vView=v.getId();
						  
						  AlertDialog.Builder ad = new AlertDialog.Builder(MyDeleteEditActivity.this);
						  ad.setTitle("Выберите действие"); 
						  String[] arrr;
						    arrr = new String[]{getText(R.string.dell).toString(), getText(R.string.edit).toString()};
						  ad.setItems(arrr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								  if (item==0){
									  new AlertDialog.Builder(MyDeleteEditActivity.this)
										  .setMessage(getText(R.string.voprosydalen).toString())
										  .setPositiveButton(getText(R.string.yes).toString(), new DialogInterface.OnClickListener() {
										    @Override
										    public void onClick(DialogInterface dialogInterface, int i) {
										    	// Child rows in myedenica that match idelements are
										    	// removed before the myelements row itself. The cell
										    	// is then hidden in place rather than rebuilding the
										    	// whole list.
										    	dbUserConvert.getDb().delete("myedenica", "idelements = "+vView, null);
										    	dbUserConvert.getDb().delete("myelements", "id = "+vView, null);
										    	dbUserConvert.close();
										    	((LinearLayout)findViewById(vView)).setVisibility(View.GONE);
										    }
										  })
										  .setNegativeButton(getText(R.string.no).toString(), new DialogInterface.OnClickListener() {
										    @Override
										    public void onClick(DialogInterface dialogInterface, int i) {
										    }
										  })
										  .show();
								  }
								  else if (item==1){
									  // With isMyelements true and createNewFromExist false,
									  // MyAddActivity checks this group's own myedenica rows.
									  Intent intent = new Intent(MyDeleteEditActivity.this, MyAddActivity.class);
										intent.putExtra("elementsID", vView);
										intent.putExtra("createNewFromExist", false);
										intent.putExtra("isMyelements", true);
										startActivity(intent);
								  }
							  }
						  });
						  ad.show();
					}
				});
						line.addView(linearlayout, linearlayoutparams1);
						countelements++;
						if ((line.getChildCount()==count_line) || (e.isLast())){
							// pad the last row with empty cells so items keep equal width
							if (line.getChildCount()>0 && line.getChildCount()<count_line){
								// The guard above ensures at least one empty slot, so this
								// do-while always ends. Blank weight-1 TextViews fill the row to
								// count_line cells.
								do {
									LinearLayout.LayoutParams linearlayoutparams11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									linearlayoutparams11.weight=1;
									TextView textview11 = new TextView(this);
									line.addView(textview11, linearlayoutparams11);
								} while (line.getChildCount()!=count_line);

							}
							((LinearLayout) findViewById(R.id.mainmylay2)).addView(line);
							line=new LinearLayout(this);
			            	line.setOrientation(LinearLayout.HORIZONTAL);
						}
						
				} while ( e.moveToNext() );
				
				}
			 
			 // countelements stays 0 only for an empty cursor, and then a centered noelements
			 // message stands in for the grid.
			 if (countelements==0){
				 TextView textview1=new TextView(this,null,R.attr.myTextViewNormalStyle);
				 textview1.setText(R.string.noelements);
				 textview1.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
				 ((LinearLayout) findViewById(R.id.mainmylay2)).addView(textview1);
			 }
			 dbUserConvert.close();
	  }



	  
	  /**
	   * Loads icon/<name> from the assets; if opening it throws IOException, the noicons drawable
	   * is returned instead.
	   */
	  public Drawable getDrawableAssets(String name){
		  Drawable buf;
			  try {
			  buf = Drawable.createFromStream(getAssets().open("icon/"+name), null);
			  }
			  catch (IOException e)
			  {
			  buf = getResources().getDrawable(R.drawable.noicons);
			  }
		  return buf;
	  }

	  public void OnClick(View V) {
		  if (V.getId()==R.id.mycancel) finish();
			if (V.getId()==R.id.my_backup){
				dbUserConvert.backupDB();
			}
			if (V.getId()==R.id.my_restore){
				// A restore can change the rows, so the grid is rebuilt; a backup leaves the list
				// as it is.
				dbUserConvert.restoreDB();
				setList();
			}
	  }
}
