/*
 * Shows a small menu for one chat topic with rename and delete entries, each of which opens a
 * follow-up dialog and, on a positive answer, runs a background request. The menu closes as soon
 * as an entry is tapped, so the follow-up dialog's callback, the request and its Handler all keep
 * working through this fragment's fields after it is dismissed. Request results come back to the
 * main thread through a Handler, and success is reported to the InterfaceAT passed to init. Each
 * Handler and request pair is built on first use and reused for later calls.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.Konverter;
import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.api.admins.DellThemes2;
import com.lordeza.konverter.chat.api.admins.RenameThemes2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

public class Dialog_menuthemes extends DialogFragment implements OnClickListener{
	MyFunctContext mf;
	Context context;
	InterfaceAT at;
	/**
	 * Sent to the server as the topic id; when it is empty, a tap only closes the menu and no
	 * follow-up dialog opens.
	 */
	String ids_themes=null;
	String nametheme=null;
	
	/**
	 * Each Handler and its request are created together and reused, so only the post parameters
	 * change between calls.
	 */
	Handler h_rt;
	RenameThemes2 rt;
	Handler h_dt;
	DellThemes2 dt;
	
	/**
	 * Must run before show; the values live only in plain fields, so a fragment recreated by the
	 * framework has mf null and closes itself in onCreateView.
	 */
	public void init(InterfaceAT at, MyFunctContext mf, String ids_themes, String nametheme){
		this.mf=mf;
		this.at=at;
		this.ids_themes=ids_themes;
		this.nametheme=nametheme;
	}
	@SuppressLint({ "InlinedApi", "InflateParams" })
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		// Without init data there is nothing to show, so the dialog closes and no view is
		// returned.
		if(mf == null || nametheme == null){
			dismiss();
			return null;
		}
		// Kept for the request objects built later, which still need a Context after the menu is
		// dismissed.
		context=getDialog().getContext();
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.chat_content_menuthemes,  null);
		LinearLayout menu_themerename = (LinearLayout) v.findViewById(R.id.chat_menu_themerename);
		LinearLayout menu_themedelete = (LinearLayout) v.findViewById(R.id.chat_menu_themedelete);
		TextView menu_themerename_tv = (TextView) v.findViewById(R.id.chat_menu_themerename_tv);
		TextView menu_themedelete_tv =(TextView) v.findViewById(R.id.chat_menu_themedelete_tv);
		// Only admin level 3 or above gets the topic name appended to both entries; htmlEncode
		// makes markup in the name show as text, not as formatting.
		if(((Konverter)context.getApplicationContext()).getAdmin() >= 3){
			menu_themerename_tv.append(Html.fromHtml(" <b><font color='#31b6e6'>"+TextUtils.htmlEncode(nametheme)+"<font></b>"));
			menu_themedelete_tv.append(Html.fromHtml(" <b><font color='#31b6e6'>"+TextUtils.htmlEncode(nametheme)+"<font></b>"));
		}else{
			dismiss();
		}
		
		menu_themerename.setOnClickListener(this);
		menu_themedelete.setOnClickListener(this);
		
		return v;
	}
	@Override
	public void onClick(View v) {
		// Delete goes through a yes/no confirmation whose callback receives a Boolean; only true
		// starts the request.
		if(v.getId()==R.id.chat_menu_themedelete){
			if (!TextUtils.isEmpty(ids_themes)) {
				InterfaceAT at = new InterfaceAT() {

					@Override
					public void returnResult(Object temp) {
						boolean accepted = (Boolean) temp;
						if (accepted)
							exec_delltheme(ids_themes);
					}
				};
				// The owner activity must be a FragmentActivity to reach the support
				// FragmentManager used to show the follow-up dialog.
				FragmentManager fm = ((FragmentActivity)getDialog().getOwnerActivity()).getSupportFragmentManager();
				Dialog_acceptmenu dlg1 = new Dialog_acceptmenu();
				dlg1.init(at, getString(R.string.chat_question_delltheme,nametheme));
				dlg1.show(fm, "");
			}
			dismiss();
		}
		if(v.getId() == R.id.chat_menu_themerename){
			if (!TextUtils.isEmpty(ids_themes)) {
				InterfaceAT at = new InterfaceAT() {

					@Override
					public void returnResult(Object temp) {
						// Only a String result counts as a new name; null or any other type is
						// ignored.
						if (temp != null && temp instanceof String)
							exec_renametheme(ids_themes, (String) temp);
					}
				};
				FragmentManager fm = ((FragmentActivity)getDialog().getOwnerActivity()).getSupportFragmentManager();
				Dialog_editmenu dlg1 = new Dialog_editmenu();
				// Passes the current name as the starting text, the limits 5 and 90, and the error
				// message the edit dialog shows when the text is outside them.
				dlg1.init(mf, at, getString(R.string.chat_question_renametheme,nametheme), nametheme, 5, 90, getText(R.string.chat_error_minmax_lengvetkahead).toString());
				dlg1.show(fm, "");
			}
			dismiss();
		}
	}
	@SuppressLint("HandlerLeak")
	private void exec_renametheme(String idtheme, String newname) {
		if (h_rt == null || rt==null) {
			h_rt = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// what 3 carries a Boolean and, when true, reports 4 to the caller; what 2
					// carries a message shown as a toast; other codes are ignored.
					switch (msg.what) {
					case 3:
						boolean isrenametheme = (Boolean) msg.obj;
						if (isrenametheme)
							if(at != null)
								at.returnResult(4);
						break;
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					}
				}

			};
			rt = new RenameThemes2(h_rt, context);
		}
		// The order is topic id, then new name.
		String[] args = new String[] { idtheme, newname };
		rt.addPostpar(args);
		// A new ExecuteService is made for every call, but it always wraps the same reused request
		// object.
		ExecuteService es = new ExecuteService(rt);
		es.startExecutor();
	}
	
	@SuppressLint("HandlerLeak")
	private void exec_delltheme(String idtheme) {
		if (h_dt == null || dt==null) {
			h_dt = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 3:
						// A successful delete reports 0 to the caller instead of the 4 used for
						// rename.
						boolean isdelltheme = (Boolean) msg.obj;
						if (isdelltheme)
							if(at != null)
								at.returnResult(0);
						break;
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					}
				}

			};
			dt = new DellThemes2(h_dt, context);
		}
		// Delete needs only the topic id.
		String[] args = new String[] { idtheme };
		dt.addPostpar(args);
		ExecuteService es = new ExecuteService(dt);
		es.startExecutor();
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
