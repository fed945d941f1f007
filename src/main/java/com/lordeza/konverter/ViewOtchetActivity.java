/*
 * Renders the otchet string-array extra as a table. A header row holds six localized titles,
 * followed by one row per non-null entry. Each entry is split into fields: the first six become
 * cells, and the seventh chooses between theme fill colors and fixed green shades, alternating by
 * array index. Settings are read once and closed before the layout is built.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.database.DbSetting;

public class ViewOtchetActivity extends Activity {
	DbSetting dbSetting;
	int theme = 0;
	 String lang="ru";

	  /**
	   * Called when the activity is first created.
	   */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    this.dbSetting = DbSetting.getInstance(this);
	    this.theme = this.dbSetting.getSetting("theme", this.theme);
	    this.lang=this.dbSetting.lang;
	    this.dbSetting.close();
	    AndroidUtils.applyTheme(ViewOtchetActivity.this);
	    setContentView(R.layout.activity_my_otschet);    
	    
	    Intent intent = getIntent();
	    String [] arrOtchet = intent.getStringArrayExtra("otchet");

	    TableLayout tl=new TableLayout(ViewOtchetActivity.this);
	    
	    int line1_=Color.parseColor("#55FF0000");
	    int line2_=Color.parseColor("#55FF0000");
	    int line1=Color.parseColor("#55019D08");
	    int line2=Color.parseColor("#5503BF0B");
	    
	    TypedValue typedValue = new TypedValue();
	    int[] textSizeAttr = new int[]{android.R.attr.background};
	    // Resolving the style attribute yields a style resource, and that style's
	    // android:background is read as a color. Semi-transparent red is the fallback when it is
	    // missing, and the same steps repeat for the fourth fill style.
	    this.getTheme().resolveAttribute(R.attr.myTextViewFill3Style, typedValue, true);
	    TypedArray a = this.obtainStyledAttributes(typedValue.resourceId, textSizeAttr);
	    int line1_1 = a.getColor(0, Color.parseColor("#55FF0000"));
	    TypedValue typedValue1 = new TypedValue();
	    int[] textSizeAttr1 = new int[]{android.R.attr.background};
	    this.getTheme().resolveAttribute(R.attr.myTextViewFill4Style, typedValue1, true);
	    TypedArray a1 = this.obtainStyledAttributes(typedValue1.resourceId, textSizeAttr1);
	    int line2_1 = a1.getColor(0, Color.parseColor("#55FF0000"));
	    
			String[] trr_head= new String[6];
			 trr_head[0]=getText(R.string.Edinica).toString();
			 trr_head[1]=(getText(R.string.Formula).toString());
			 trr_head[2]=(getText(R.string.X).toString());
			 trr_head[3]=(getText(R.string.Znachenie_X).toString());
			 trr_head[4]=(getText(R.string.Otvet).toString());
			 trr_head[5]=(getText(R.string.Otvet_bez_okruglenija).toString());
			 
			 TableRow tr_head=new TableRow(ViewOtchetActivity.this);
			 // The header uses the same fill color as odd-index rows in the theme color scheme.
			 tr_head.setBackgroundColor(line2_1);
		    for (int k=0; k<trr_head.length; k++){
		    	TextView p=new TextView(ViewOtchetActivity.this,null,R.attr.myTextViewNormalStyle);
		    	p.setText(trr_head[k]);
	        	p.setPadding(Utils.DPtoPX(this, 5), Utils.DPtoPX(this, 1), Utils.DPtoPX(this, 5), Utils.DPtoPX(this, 1));
	        	p.setTextColor(Color.parseColor("#037FBF"));
	        	
	        	
	        	tr_head.addView(p);
		    }
		    tl.addView(tr_head);
		    Calc3 cl= new Calc3();
			if (arrOtchet != null){
				for (int i=0; i<arrOtchet.length; i++){
					if (arrOtchet[i]!=null){
						System.out.println(arrOtchet[i]);
						// The class matches <, | and >, and + merges runs of them, so "a<|>b"
						// splits into [a, b]. A leading delimiter gives an empty first field. Each
						// entry needs at least seven fields, because index 6 is read.
						String delims2 = "[<|>]+";
				        String[] arrelem = arrOtchet[i].split(delims2);
				        TableRow tr=new TableRow(ViewOtchetActivity.this);
				        System.out.println(arrelem[6]);
				        // A seventh field of "false" picks the theme fills, and any other value
				        // picks the green shades. Alternation follows the array index i, so
				        // skipped null entries still shift it.
				        if (arrelem[6].equals("false")){
					        if (i % 2 == 0) tr.setBackgroundColor(line1_1); else tr.setBackgroundColor(line2_1);
				        } else {
				        	 if (i % 2 == 0) tr.setBackgroundColor(line1); else tr.setBackgroundColor(line2);
				        }
						for (int k=0; k<6; k++){
				        	TextView p=new TextView(ViewOtchetActivity.this,null,R.attr.myTextViewNormalStyle);
				        	// Fields that Calc3.isDouble accepts are passed through
				        	// Utils.setSpaceInStr before display; other fields are shown
				        	// unchanged.
				        	if (cl.isDouble(arrelem[k])) arrelem[k]=Utils.setSpaceInStr(arrelem[k]);
				        	p.setText(arrelem[k]);
				        	p.setPadding(Utils.DPtoPX(this, 5), Utils.DPtoPX(this, 1), Utils.DPtoPX(this, 5), Utils.DPtoPX(this, 1));
				        	tr.addView(p);
				        }
						
					    tl.addView(tr);
					}
				}
			}
		    ((LinearLayout)findViewById(R.id.mainmylay2)).addView(tl);
	  } 
	  
	  public void OnClick(View v) {
		  if (v.getId()==R.id.mycancel) finish();
	  }
}
