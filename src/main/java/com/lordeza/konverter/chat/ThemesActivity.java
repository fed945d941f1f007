/*
 * Shows a paged grid of chat themes and a line of online users, both fetched in the background and
 * refreshed on a schedule. start_updateVetki builds one Handler and GetThemeList2 task on first
 * use, then runs it at once if asked and reschedules it. The task's messages arrive on h_uv, whose
 * case 3 refills data and rebuilds the page buttons in the footer. start_getOnline does the same
 * for GetOnline2, whose results go to create_online_at. onPause stops both schedules and clears
 * isstart, which makes both handlers drop later messages other than 1.
 */
package com.lordeza.konverter.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.Konverter;
import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.adapters.adapter_themes;
import com.lordeza.konverter.chat.api.get.GetOnline2;
import com.lordeza.konverter.chat.api.get.GetThemeList2;
import com.lordeza.konverter.chat.fragment.Dialog_createtheme;
import com.lordeza.konverter.chat.fragment.Dialog_menuthemes;
import com.lordeza.konverter.chat.fragment.Dialog_online;
import com.lordeza.konverter.chat.utilites.ExecuteScheduledService;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.components.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ThemesActivity extends FragmentActivity {
	/**
	 * True from onCreate or onResume until onPause or onDestroy; while false, both handlers ignore
	 * every message except 1 and stop their schedule instead.
	 */
	private boolean isstart = false;
	GridView lv;
	adapter_themes sAdapter;
	/**
	 * Rows shared with sAdapter; index 0 holds the theme id and index 1 its name, and
	 * create_allVetki_at refills it in place.
	 */
	ArrayList<String []> data;
	LinearLayout footer;
	int current_page = 1;						// текущая страница
	int all_page = 1;							// всего страниц
	GetThemeList2 uv;
	Handler h_uv;
	/**
	 * Replaced on every start_updateVetki call, after the previous one is stopped, so only one
	 * theme schedule runs at a time.
	 */
	ExecuteScheduledService ess_v = null;
	LinearLayout lay_chat_otherelem;
	GetOnline2 go ;
	Handler h_go ;
	/**
	 * Created once and reused by every later start_getOnline call.
	 */
	ExecuteScheduledService ess_onl = null;
    int cols=1;
    MyFunctContext mf = new MyFunctContext(this); 
    int theme = 0; 
    /**
     * Last online list and the time it arrived; both are handed to Dialog_online when the online
     * line is tapped.
     */
    ArrayList<String []> onlineUser = null;
    long timeResultMS = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setColumnGridview();
	}
	/**
	 * Column count is the screen width divided by the width of a sample theme title plus 20dp,
	 * rounded down; e.g. 1080px wide, a 300px title and 20dp = 60px give 1080 / 360 = 3 columns,
	 * which the adapter is told as well.
	 */
	void setColumnGridview() {
		DisplayMetrics metrics2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics2);
		int sizescreen = metrics2.widthPixels; 
		TextView temp = new TextView(this);
		float size_text = temp.getPaint().measureText("Среднестатистическая тема чата .....");
		int line_px = (int)(size_text + mf.DPtoPX(20));
		cols = sizescreen / line_px;
		lv.setNumColumns(cols);
		sAdapter.setRows(cols);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		isstart = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
        theme = DbSetting.getInstance(this).getSetting("theme", theme);
	    AndroidUtils.applyTheme(this);
		setContentView(R.layout.chat_content_themes);
		footer = (LinearLayout)findViewById(R.id.chat_themes_footerelem);
		// Same call as handler message 1, so the screen starts in the state a finished fetch
		// leaves it in.
		mf.updateviews(
				new int[] {R.id.chat_themes_upd }, 
				new int[] {R.id.chat_themes_updpb }, 
				new int[] {   }, false);
		data = new ArrayList<String []>();
		sAdapter = new adapter_themes(mf, this, data);
		
		lv = (GridView)findViewById(R.id.chat_themes_glistView);
		// Shows the page footer only while the last item is on screen and hides it otherwise; the
		// visibility check avoids posting a change on every scroll event.
		lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	        }	
			@Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		            int totalItemCount) {
		        System.out.println("footer firstVisibleItem "+firstVisibleItem);
		        System.out.println("footer visibleItemCount "+visibleItemCount);
		        System.out.println("footer totalItemCount "+totalItemCount);
		        // An empty grid leaves the footer as it is.
		        if(totalItemCount > 0) {
		        	if((firstVisibleItem + visibleItemCount) >= totalItemCount) {
		        		if(footer.getVisibility() != View.VISIBLE) {
		        			Runnable setRun = new  Runnable() {
									@Override
									public void run() {
		        	        			footer.setVisibility(View.VISIBLE);
			        					System.out.println("footer.setVisibility(View.VISIBLE)");
									}};
							footer.post(setRun);
		        		}
		        	} else if((firstVisibleItem + visibleItemCount) < totalItemCount) {
		        		if(footer.getVisibility() != View.GONE) {
			        		Runnable setRun = new  Runnable() {
									@Override
									public void run() {
									footer.setVisibility(View.GONE);
				        					System.out.println("footer.setVisibility(View.GONE);");
									}};
								footer.post(setRun);
		        		}
		        	}
		        }
		    }
		});	
		setColumnGridview() ;
		lv.setCacheColorHint(Color.parseColor("#00000000"));		
		lv.setAdapter(sAdapter);	
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A positive id opens that theme in ThemesInActivity; ids of zero or below are
				// rows added locally, not server themes.
				String idss = data.get(position)[0]; 
				if(MyFunct.tovalue(idss, 0) > 0) {
					int ids  = MyFunct.tovalue(idss, 0) ;
					Intent intent = new Intent(ThemesActivity.this, ThemesInActivity.class);
					intent.putExtra("napravlenie", ids);
					startActivity(intent);
				} else {
					// "-5" is the extra "add theme" item
					if(idss.equals("-5")) {
						// After a theme is created, the list goes back to page 1 and is fetched at
						// once.
						InterfaceAT at = new InterfaceAT() {
							@Override
							public void returnResult(Object temp) {
								current_page = 1;
								start_updateVetki(current_page, true);
							}
						};
						FragmentManager fm = getSupportFragmentManager();
						Dialog_createtheme dlg2 = new Dialog_createtheme();
						dlg2.init(at, mf);
						dlg2.show(fm, "");
					}
				}
			}		
		});
		// The long-press menu is only attached when getAdmin() returns 3 or more.
		if(((Konverter)getApplicationContext()).getAdmin() >= 3) {
			lv.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					System.out.println("position "+position);
					String ids = data.get(position)[0]; 		
					String name = data.get(position)[1]; 	
					if(MyFunct.tovalue(ids, 0) > 0) {
						InterfaceAT at = new InterfaceAT() {
							@Override
							public void returnResult(Object temp) {
								// Only results 0 and 4 reload the current page; any other result
								// changes nothing.
								int t = (Integer) temp;
								if(t==0) {
									start_updateVetki(current_page, true);
								}
								if(t==4) {
									start_updateVetki(current_page, true);
								}
							}
						};
						FragmentManager fm = getSupportFragmentManager();
						Dialog_menuthemes dlg2 = new Dialog_menuthemes();
						dlg2.init(at, mf, ids, name);
						dlg2.show(fm, "");
					}
				return false;
				}		
			});
		}
		// First load of page 1 runs immediately; the onResume that follows only reschedules.
		current_page = 1;
		start_updateVetki(current_page, true);
	}

	protected void onResume() {
	    super.onResume();
		isstart = true;
	    System.out.println("[ThemesActivity][onResume]");
		// Passes false, so nothing runs now and the page is not set again; only the periodic run
		// is restarted.
		start_updateVetki(current_page, false);
		start_getOnline(true);
	}
    @Override
    protected void onPause() {
        super.onPause();	
		isstart = false;
		if(ess_v != null) ess_v.stopScheduleExecutor();
		if(ess_onl != null)	ess_onl.stopScheduleExecutor();

		// Message 1 is accepted even with isstart false; on h_uv it puts the refresh views back
		// into their idle state.
		if(h_go != null) h_go.sendEmptyMessage(1);
		if(h_uv != null) h_uv.sendEmptyMessage(1);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();	
    	isstart=false;
    }	
	public void OnClick(View v) {
		if(v.getId() == R.id.chat_themes_back) {
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private void start_updateVetki(final int page, boolean nowstart) {
		// The handler and task are made once and reused, so later calls pass the page to the
		// existing task through addPostpar instead of building a new one.
		if(h_uv == null || uv == null) {
		h_uv = new Handler() {
	        @SuppressLint("InlinedApi")
			@Override
	        public void handleMessage(Message msg) {
	    		System.out.println("handleMessage");
	    		if((isstart == true || msg.what == 1)) {
	        		System.out.println("handleMessage2");

	    			switch (msg.what) {
	    			case 0:
	    				mf.updateviews(
	    						new int[] { R.id.chat_themes_upd },
	    						new int[] { R.id.chat_themes_updpb },
	    						new int[] {  }, true);
	    				break;
	    			case 1:
	    				mf.updateviews(
	    						new int[] { R.id.chat_themes_upd },
	    						new int[] { R.id.chat_themes_updpb },
	    						new int[] {  }, false);
	    				break;
	    			case 2:
	    				mf.setToast(msg.obj.toString()) ;
	    				break;
	    			case 3:
	    		        // obj is an array whose first element is {page count, current page} as
	    		        // strings and whose second is the list of rows.
	    		        Object [] retres = (Object [])msg.obj;
	    				final String [] infopage = (String[])retres[0];
	    				// A missing or unreadable count or page falls back to 1.
	    				final int allpage = MyFunct.tovalue(infopage[0], 1);
	    				final int current = MyFunct.tovalue(infopage[1], 1);   
	    				// A result is used only if it is for the page last requested, or if the
	    				// requested page lies beyond the last page, in which case the server's
	    				// page is taken; replies for a page the user has already left are dropped.
	    				if(current_page > allpage  ||  current == current_page  ) {
	    					all_page = allpage;
	    					current_page = current;
	    					create_allVetki_at((ArrayList<String []>)retres[1]);
	    					footer.removeAllViews();			
	    					if(allpage > 1) {
	    						// window of up to three page buttons around the current page
	    						int j = current-1; 
	    						if(j < 1) j=1;
	    						int jend = j + 2;
	    						if(jend > allpage) jend=allpage;
	    						while(jend-j < 2 && j > 1 ) {
	    							 j-- ;
	    						};
	    						if(j > 1 ) addPageBoldButton(footer, "1");
	    						for(int i = j; i <= jend; i++ ) {
	    							if(i == current) {
	    								addPageCurrButton(footer, String.valueOf(i));
	    							} else {
	    								addPageButton(footer, String.valueOf(i));
	    							}			
	    						}
	    						if(jend < allpage) addPageBoldButton(footer, String.valueOf(allpage));		

	    					}
	    				}
	    				break;
	    			case 4:
	    				// Message 4 closes this screen and opens LoginActivity with "fromMain"
	    				// set.
	    				finish();
	    				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
	    				// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older systems get
	    				// just a new task.
	    				if (Build.VERSION.SDK_INT >= 11) {
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    				} else {
	    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				}
	    				intent.putExtra("fromMain", true);
	    				startActivity(intent);		 				
	    				break;
	    			default:
	    				break;
	    			}

	    		} else {
	    			// A message arriving after onPause stops the periodic theme fetch.
	    			if(ess_v != null) ess_v.stopScheduleExecutor();
	    		}
	        }
	    };
	    uv = new GetThemeList2(h_uv, this);		
		}	    
	    int [] args = {page};
		// Only a run now sets the page: a resume would set it again while the run onCreate started
		// still reads it.
		if(nowstart == true) uv.addPostpar(args);	
	    if(nowstart == true) {
	    	ExecuteService es = new ExecuteService(uv);
	    	es.startExecutor();
	    }		
		if(ess_v != null) ess_v.stopScheduleExecutor();
		ess_v = new ExecuteScheduledService(uv);
	    // First scheduled fetch comes 100 seconds after this call, then one every 120 seconds.
	    ess_v.startScheduleExecutor(100, 120, TimeUnit.SECONDS);
	}
	@SuppressLint("InflateParams")
	void addPageBoldButton(LinearLayout main, String str) {
	   View childs = getLayoutInflater().inflate(R.layout.chat_inflate_theme_pagebold_button, null);
	   TextView chn_page = (TextView) childs.findViewById(R.id.chat_themes_pages);
	   if (chn_page != null) chn_page.setText(str);
	   main.addView(childs);
	   childs.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
		   // A label that is not a number is ignored; otherwise the page is stored in current_page
		   // and fetched at once.
		   if(v != null && MyFunct.isvalue(((Button)v).getText().toString()) ) {
			   current_page = MyFunct.tovalue(((Button)v).getText().toString(), 1);
			   start_updateVetki(current_page, true);
		   }
		}});	
	}
	@SuppressLint("InflateParams")
	void addPageButton(LinearLayout main, String str) {
	   View childs = getLayoutInflater().inflate(R.layout.chat_inflate_theme_page_button, null);
	   TextView chn_page = (TextView) childs.findViewById(R.id.chat_themes_pages);
	   if (chn_page != null) chn_page.setText(str);
	   main.addView(childs);
	   childs.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
		   if(v != null && MyFunct.isvalue(((Button)v).getText().toString()) ) {
			   current_page = MyFunct.tovalue(((Button)v).getText().toString(), 1);
			   start_updateVetki(current_page, true);
		   }
		}});	
	}	
	@SuppressLint("InflateParams")
	void addPageCurrButton(LinearLayout main, String str) {
	   View childs = getLayoutInflater().inflate(R.layout.chat_inflate_theme_pagecurr_button, null);
	   TextView chn_page = (TextView) childs.findViewById(R.id.chat_themes_pages);
	   if (chn_page != null) chn_page.setText(str);
	   main.addView(childs);
	   childs.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
		   if(v != null && MyFunct.isvalue(((Button)v).getText().toString()) ) {
			   current_page = MyFunct.tovalue(((Button)v).getText().toString(), 1);
			   start_updateVetki(current_page, true);
		   }
		}});	
	}
	@SuppressLint("HandlerLeak")
	private void start_getOnline(boolean nowstart) {
	    	// The -1 argument is set only when the task is first created and kept for every later
	    	// run.
	    	if(h_go == null || go == null) {
		    h_go = new Handler() {
		        @SuppressLint("InlinedApi")
				@Override
		        public void handleMessage(Message msg) {
		    		if((isstart == true || msg.what == 1)) {
		    			switch (msg.what) {
		    			case 2:
		    				mf.setToast(msg.obj.toString()) ;
		    				break;
		    			case 3:
		    				create_online_at((ArrayList<String []>)msg.obj);
		    				break;
		    			case 4:
		    				finish();
			 				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
		    				if (Build.VERSION.SDK_INT >= 11) {
		    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    				} else {
		    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				}
		    				intent.putExtra("fromMain", true);
		    				startActivity(intent);		 				
		    				break;
		    			default:
		    				break;
		    			}
		    		} else {
		    			if(ess_onl != null)	ess_onl.stopScheduleExecutor();
		    		}
		        }
		    };
		    go = new GetOnline2(h_go,this);	
			int [] args = {-1};
			go.addPostpar(args);
	    	}
			if(ess_onl == null) {
			    ess_onl = new ExecuteScheduledService(go);
			}
		    if(nowstart == true) {
		    	ExecuteService es = new ExecuteService(go);
		    	es.startExecutor();		    	
		    }
		   	   
		    // First scheduled fetch comes 40 seconds after this call, then one every 40 seconds.
		    ess_onl.startScheduleExecutor(40, 40, TimeUnit.SECONDS);

	}
	@SuppressLint("SimpleDateFormat")
	void create_online_at(ArrayList<String []> result) {
			// The result and its time are stored before the null check, so a failed fetch also
			// replaces the list the dialog would show.
			onlineUser = result;
			timeResultMS = System.currentTimeMillis();
		if(onlineUser != null) { 
			if(onlineUser.size() > 0) {
				TextView chat_us_upd = (TextView)findViewById(R.id.chat_themes_online);
				String textOnl = "";				
				// Each entry is a name at index 0 and an optional colour at index 1; e.g.
				// {"u1","#ff0000"} and {"u2",""} become "<font color='#ff0000'>u1</font>, u2."
				// before Html.fromHtml renders it.
				for(int i = 0 ; i < onlineUser.size(); i++) {
					String [] temp = onlineUser.get(i);
					if(!TextUtils.isEmpty(temp[1])) {
						textOnl += "<font color='"+temp[1]+"'>"+temp[0]+"</font>";
					} else {
						textOnl += temp[0];
					}
					if(i+1 < onlineUser.size()) {
						textOnl += ", ";
					} else { 
						textOnl += ".";
					}
				}	
				chat_us_upd.setText(Html.fromHtml(textOnl));
				// Tapping the line opens Dialog_online with the full list and the time it was
				// fetched.
				chat_us_upd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentManager fm = getSupportFragmentManager();
						Dialog_online dlg3 = new Dialog_online();
						dlg3.init(mf, onlineUser, timeResultMS);
						dlg3.show(fm, "");					
					}
				});
			} else {
				// An empty list shows the no-users text, a null list the error text, and both
				// remove the click handler.
				TextView chat_us_upd = (TextView)findViewById(R.id.chat_themes_online);
				chat_us_upd.setText(getText(R.string.chat_online_nouser).toString());
				chat_us_upd.setOnClickListener(null);
			}
		} else {
				TextView chat_us_upd = (TextView)findViewById(R.id.chat_themes_online);
				chat_us_upd.setText(getText(R.string.chat_error_getlistonline).toString());
				chat_us_upd.setOnClickListener(null);
		}	
	}	
	
	 // показать онлайн
	 public void showOnline() {
		 // Toggles the online line; showing it also starts a fetch at once, hiding it leaves the
		 // schedule running.
		 View  tv_us_online = findViewById(R.id.chat_themes_online);
		 if(tv_us_online != null) {
			 if(tv_us_online.getVisibility() == View.GONE) {
				 tv_us_online.setVisibility(View.VISIBLE);	
				 start_getOnline(true);
			 } else {
			 	tv_us_online.setVisibility(View.GONE);
			 }				
		 }		
	 }
	   public void onClick(View v) {
		   if(v.getId() == R.id.chat_themes_upd ) {
			   // The refresh button refetches the current page immediately.
			   start_updateVetki(current_page, true);		
		   }
		   if(v.getId() == R.id.chat_themes_showuser) {
			   showOnline();
		   }
	   }
	@SuppressLint("SimpleDateFormat")
	void create_allVetki_at(ArrayList<String []> mass   ) {
	    // The grid is cleared first, so a null list leaves it empty with no add-theme row either.
	    data.clear();
	    if(mass != null)  {
	    if(mass.size() > 0) {
		    	data.addAll(mass);
		    }
		    // On the last page a synthetic row with id "-5" is appended, which onItemClick treats
		    // as the create-theme entry; its count fields are "0" and its date is the current
		    // time.
		    if(all_page == current_page) {
		    	String [] mess_ = new String[7];
		    	mess_[0] = "-5";		// ids направления
		    	mess_[3] = "0";			// всего сообщений
		    	mess_[1] = getText(R.string.chat_add_theme).toString();
		    	mess_[2] = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
		    	mess_[4] = "0";
		    	mess_[5] = "";
		    	mess_[6] = "0";
		    	data.add(mess_);
		    }
    	}
    	// The adapter reads data directly, so it only needs to be told that the list changed.
    	sAdapter.notifyDataSetChanged();
	}
}
