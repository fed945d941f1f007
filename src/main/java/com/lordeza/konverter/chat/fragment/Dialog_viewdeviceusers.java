/*
 * Fetches a list of rows for one user id in the background and shows it in a ListView. The request
 * starts as soon as the view is built, and its Handler fills the list that backs the adapter.
 * Long-pressing a row whose first field is 0 opens the message menu for that row's id and name.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.LoginActivity;
import com.lordeza.konverter.chat.adapters.adapter_deviceusers;
import com.lordeza.konverter.chat.api.admins.GetListDeviceUsers2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Dialog_viewdeviceusers extends DialogFragment{
	
	
	Handler h_gldu;
	GetListDeviceUsers2 gldu;
	Context context;
	MyFunctContext mf;
	/**
	 * Shared with the adapter; rows hold a type at 0, an id at 1, a name at 2 and a time text at
	 * 3.
	 */
	ArrayList<String[]> data;
	adapter_deviceusers sAdapter;
	String userid;
	public void init(MyFunctContext mf, String userid){
		this.mf=mf;
		this.userid=userid;
	}
	
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		if(mf == null){
			dismiss();
			return null;
		}
		context=getDialog().getContext();
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.chat_content_viewdeviceusers,  null);
		
		// The adapter receives this exact list, so the later in-place clear and addAll are picked
		// up by notifyDataSetChanged.
		data = new ArrayList<String[]>();
		sAdapter = new adapter_deviceusers(getActivity(), data);
		
		ListView lv= (ListView) v.findViewById(R.id.chat_deviceusers_list); 
		
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String[] temp = data.get(position);
				//если тип записи равен 0, разрешаем открыть всплывающее окошко
				if(MyFunct.tovalue(temp[0], 1)==0){
					FragmentManager fm = getFragmentManager();
					Dialog_menumess dlg2= new Dialog_menumess();
					dlg2.init(null, mf, null,temp[1],temp[2], null, null);
					dlg2.show(fm, "");
				}
				return false;
			}
		});
		
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		lv.setDividerHeight(0);
		lv.setAdapter(sAdapter);
		
		exec_getlistdeviceusers();
		return v;
	}
	@SuppressLint("HandlerLeak")
	private void exec_getlistdeviceusers() {
		// Built once and reused, with only the user id parameter set on each call.
		if (h_gldu == null || gldu == null) {
			h_gldu = new Handler() {

				@Override
				@SuppressLint("InlinedApi")
				public void handleMessage(Message msg) {
					// what 3 carries the result list, 2 a message shown as a toast, and 4 opens
					// LoginActivity as a new task.
					switch (msg.what) {
					case 3:
						ArrayList<String[]> ret = (ArrayList<String[]>) msg.obj;
						create_ListDeviceUsers_at(ret);
						break;
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 4:
						Intent intent = new Intent(context,LoginActivity.class);
						if (Build.VERSION.SDK_INT>=11){
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}else{
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						intent.putExtra("fromMain", true);
						startActivity(intent);
						break;
					}

				}

			};
			gldu = new GetListDeviceUsers2(h_gldu, context);
		}
		String[] args = new String[] { userid };
		gldu.addPostpar(args);
		ExecuteService es = new ExecuteService(gldu);
		es.startExecutor();
	}
	
	@SuppressLint("SimpleDateFormat")
	void create_ListDeviceUsers_at(ArrayList<String[]> mass){
		// A null result leaves the list empty, while an empty result is replaced by one
		// placeholder row with an error text and the current time in dd.MM.yyyy HH:mm:ss.
		data.clear();
		if(mass!=null){
			if (mass.size() > 0) {
				data.addAll(mass);
			} else {
				String[] mess_ = new String[4];
				mess_[0] = "0";
				mess_[2] = "[Server] " + getText(R.string.chat_error).toString();
				mess_[1] = "-1";
				mess_[3] = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
						.format(new Date());
				data.add(mess_);
			}
		}
		// Runs in every case, so the cleared list is shown even when the result is null.
		sAdapter.notifyDataSetChanged();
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
