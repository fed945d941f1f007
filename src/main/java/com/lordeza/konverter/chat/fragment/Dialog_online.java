/*
 * Shows the online user list as a flowing grid: a count header, then horizontal rows of user
 * entries that wrap once they fill five sixths of the screen width. Each entry shows a name and
 * the time since last activity, advanced by the seconds elapsed since the list was fetched; when
 * the list is over two minutes old, a stale-data notice is shown instead. Admins can long-press an
 * entry to open the message menu for that user. The rows are rebuilt on configuration change
 * because their widths depend on the screen.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.Konverter;
import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.util.ArrayList;

public class Dialog_online extends DialogFragment{
	MyFunctContext mf;
	Context context;
	/**
	 * Each entry holds the name at index 0, the user id at 2 and the last-activity seconds at 3;
	 * index 1 is not read here.
	 */
	ArrayList<String[]> onlineUser;
	LinearLayout online_lay;
	/**
	 * Wall-clock milliseconds when the list was received, used to age the displayed times.
	 */
	long timeResultMS=0;
	public void init(MyFunctContext mf, ArrayList<String[]> onlineUser, long timeResultMS){
		this.mf=mf;
		this.onlineUser=onlineUser;
		this.timeResultMS=timeResultMS;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes the screen width that row wrapping is based on, so the whole grid is
		// rebuilt.
		set_visual_mass(onlineUser, online_lay);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		if(mf == null || onlineUser == null){
			dismiss();
			return null;
		}
		context=getDialog().getContext();
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.chat_content_online,  null);
		TextView online_count = (TextView) v.findViewById(R.id.chat_online_count);
		online_lay = (LinearLayout) v.findViewById(R.id.chat_online_lay);
		// The count covers the whole list, including entries with empty names, which are skipped
		// when drawing.
		online_count.setText(String.valueOf(onlineUser.size()));
		set_visual_mass(onlineUser, online_lay);
		return v;
	}
	@SuppressLint("InflateParams")
	 void set_visual_mass(ArrayList<String[]> myArrayList, LinearLayout online_lay){
			// Cleared first so that rebuilding after a configuration change does not append a
			// second copy.
			online_lay.removeAllViews();
			
			//если массив пустой вывести сообщение об отсутствии пользователей
			if(myArrayList.size() == 0){
				// Text size and colour come from the theme, falling back to 16 px and white.
				TypedArray array = context.obtainStyledAttributes(new int[] { R.attr.sizeText, R.attr.colorText });
				float textSize = array.getDimensionPixelSize(0, (int) 16);
				int textColor=array.getColor(1, Color.parseColor("#FFFFFF"));
				array.recycle();
				TextView textview = new TextView(context);
				textview.setText(getText(R.string.chat_online_nouser).toString());
				textview.setGravity(Gravity.CENTER);
				textview.setTextColor(textColor);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				online_lay.addView(textview);
			}else{
				LinearLayout line = new LinearLayout(context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout linearlayout;				
				LinearLayout.LayoutParams linearlayoutparams1;
				int width_line_summ=0;
				String[] temps;
				DisplayMetrics metrics2 = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics2);
				
				// Integer division happens first: a 1080 px screen gives 1080/6*5 = 900, a 1000 px
				// screen gives 166*5 = 830.
				int sizescreen=metrics2.widthPixels/6*5;
				for(int i=0; i<myArrayList.size();i++){
					temps = myArrayList.get(i);
					
					// Entries with an empty name are left out of the grid.
					if (TextUtils.isEmpty(temps[0]) == false) {
						linearlayoutparams1 = new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						linearlayoutparams1.weight=1f;
						linearlayout = (LinearLayout)getDialog().getLayoutInflater().inflate(R.layout.chat_inflate_online_users, null);
						// The tag carries the whole entry so the long-click listener can read its
						// name and id.
						linearlayout.setTag(temps);
						//если пользователь является админом разрешить обрабатывать долгое нажатие показывая меню
						if(((Konverter)context.getApplicationContext()).getAdmin() >=1){
							linearlayout.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									if (v != null && v.getTag() != null) {
										// Объект всплывающего окна
										String[] user = (String[]) v.getTag();
										String username = user[0];
										String userid = user[2];
										FragmentManager fm = getFragmentManager();
										Dialog_menumess dlg2 = new Dialog_menumess();
										dlg2.init(null, mf, null, userid,
												username, null,null);
										dlg2.show(fm, "");
									}
									return false;
								}
							});
						}
						
						TextView tv_name = (TextView) linearlayout.findViewById(R.id.chat_tv_name);
						tv_name.setText(temps[0]);
						String temp_timelast =  temps[3];
						// A numeric last-activity value is moved forward by the time since fetch,
						// for example 120 s with a fetch 30 s ago gives 150.
						if (MyFunct.isvalue(temps[3])) {
							int timelast = MyFunct.tovalue(temps[3], 0);
							int timenow = (int) ((System.currentTimeMillis() - timeResultMS) / 1000);
							temp_timelast = String.valueOf(timelast + timenow);
						}
						TextView tv_datelast = (TextView) linearlayout
								.findViewById(R.id.chat_tv_datelast);

						TextView tv_lastactiv = (TextView) linearlayout
								.findViewById(R.id.chat_tv_lastactiv);

						// разница между синхронизацией времени
						double different = (double) (System
								.currentTimeMillis() - timeResultMS) / (double) 1000 / (double) 60;
						if (different > 2D) {
							tv_datelast.setVisibility(View.GONE);
							tv_lastactiv.setText(getText(R.string.chat_online_infooutofdate)
									.toString());
						} else {
							tv_datelast.setText(MyFunct
									.formatSecond(temp_timelast));
						}
						//высчитываем ширину полей
						
						float size_text=tv_name.getPaint().measureText(temps[0]);
						float size_text1=tv_name.getPaint().measureText(temps[0].substring(0, 1));
						int line_px = (int) (mf.DPtoPX(20) + size_text + size_text1);
						float _size_text=tv_lastactiv.getPaint().measureText((String) tv_lastactiv.getText().toString());
						float _size_text2=tv_datelast.getPaint().measureText((String) tv_datelast.getText().toString());
						int _line_px = (int) (mf.DPtoPX(20) + _size_text + _size_text2);
						int final_line_px=line_px;
						if(_line_px > line_px){
							final_line_px=_line_px;
						}
						linearlayoutparams1.width=final_line_px;

						//проверка свободное место осталось или нет
						if((sizescreen-width_line_summ) < final_line_px  && line.getChildCount() != 0){
							online_lay.addView(line);
							width_line_summ=0;
							line = new LinearLayout(context);
							line.setOrientation(LinearLayout.HORIZONTAL);
							line.addView(linearlayout, linearlayoutparams1);
		 				}else{
		 					line.addView(linearlayout, linearlayoutparams1);
		 				}
						width_line_summ+=final_line_px;
					}
				
	 			}
				//если остались элементы в строке то обавляем ее
				if(line.getChildCount()>0){
					online_lay.addView(line);
				}
			}
			
		}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	
	
    
    
}
