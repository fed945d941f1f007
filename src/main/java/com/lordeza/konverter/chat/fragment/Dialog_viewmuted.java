/*
 * Lists the mute records of one user in a dialog. init supplies the helper, the user name shown in
 * the header and the user id sent to the server; onCreateView builds an empty list and starts a
 * GetListMuted2 request on a background task. Results return as messages to h_glm: code 3 carries
 * rows, code 2 toast text, and code 4 opens LoginActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.LoginActivity;
import com.lordeza.konverter.chat.api.admins.GetListMuted2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Dialog_viewmuted extends DialogFragment {

	Context context;
	MyFunctContext mf;
	/**
	 * Backing rows for sAdapter, cleared and refilled on each result.
	 */
	ArrayList<Map<String, Object>> data;
	SimpleAdapter sAdapter;
	GetListMuted2 glm;
	Handler h_glm;
	String username;
	TextView tvcount;
	String userid;
	/**
	 * Keys shared by each row map and the from array, paired by position with the item layout's
	 * view ids.
	 */
	final String ATTR_namemoder = "name";
	final String ATTR_start_m = "start_m";
	final String ATTR_stop_m = "stop_m";
	final String ATTR_sec = "sec";
	final String ATTR_reason = "reason";

	public Dialog_viewmuted() {
	}

	public void init(MyFunctContext mf, String username, String userid) {
		this.mf = mf;
		this.username = username;
		this.userid = userid;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without init there is no helper or user id, so the dialog closes instead of building its
		// view.
		if (mf == null) {
			dismiss();
			return null;
		}
		context = this.getDialog().getContext();
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.chat_content_viewmuted, null);

		tvcount = (TextView) v.findViewById(R.id.chat_muted_count);

		TextView muteduser = (TextView) v.findViewById(R.id.chat_muted_user);
		muteduser.setText(username);

		data = new ArrayList<Map<String, Object>>();
		// Order must match the ids array: name, start, stop, seconds, reason.
		String[] from = { ATTR_namemoder, ATTR_start_m, ATTR_stop_m, ATTR_sec,
				ATTR_reason };

		sAdapter = new SimpleAdapter(context,

		data, R.layout.chat_inflate_viewmuted_items, from, new int[] {
				R.id.chat_muted_namemoder, R.id.chat_muted_date_start,
				R.id.chat_muted_date_stop, R.id.chat_muted_sec,
				R.id.chat_muted_reason });

		ListView lv = (ListView) v.findViewById(R.id.chat_muted_list);
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		lv.setDividerHeight(0);
		lv.setAdapter(sAdapter);

		exec_getlistmute();

		return v;
	}

	@SuppressLint("HandlerLeak")
	private void exec_getlistmute() {
		// Handler and request are built once and reused; later calls only add the user id and run
		// the request again.
		if (h_glm == null || glm == null) {
			h_glm = new Handler() {
				@SuppressLint("InlinedApi")
				@SuppressWarnings("unchecked")
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						ArrayList<String[]> ret = (ArrayList<String[]>) msg.obj;
						create_ListMuted_at(ret);
						break;
					case 4:
						Intent intent = new Intent(context,
								LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TASK exists from API level 11; older versions get
						// only NEW_TASK, so earlier activities stay in the back stack.
						if (Build.VERSION.SDK_INT >= 11) {
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						intent.putExtra("fromMain", true);
						startActivity(intent);
						break;
					default:
						break;
					}
				};
			};
			glm = new GetListMuted2(h_glm, context);
		}

		String[] args = new String[] { userid };
		glm.addPostpar(args);
		ExecuteService es = new ExecuteService(glm);
		es.startExecutor();
	}

	@SuppressLint("SimpleDateFormat")
	void create_ListMuted_at(ArrayList<String[]> mass) {
		if (mass != null) {
			if (mass.size() > 0) {
				data.clear();
				for (int i = 0; i < mass.size(); i++) {
					String[] temp = mass.get(i);
					Map<String, Object> m = new HashMap<String, Object>();
					m.put(ATTR_namemoder, temp[0]);
					m.put(ATTR_reason, temp[4]);
					m.put(ATTR_sec, MyFunct.formatSecond(temp[3]));
					m.put(ATTR_start_m, temp[1]);
					m.put(ATTR_stop_m, temp[2]);
					data.add(m);
				}
				sAdapter.notifyDataSetChanged();
			}
			tvcount.setText(String.valueOf(mass.size()));
		} else {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(ATTR_namemoder, "[SERVER]");
			m.put(ATTR_reason, getText(R.string.chat_error_getusermute)
					.toString());
			m.put(ATTR_sec, "404");
			m.put(ATTR_start_m,
					new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
			m.put(ATTR_stop_m,
					new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
			data.clear();
			data.add(m);
			sAdapter.notifyDataSetChanged();
			tvcount.setText("0");
		}
	}

	/**
	 * Adds nothing beyond the base DialogFragment behaviour.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

}
