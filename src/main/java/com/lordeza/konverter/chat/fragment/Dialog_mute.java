/*
 * Collects a mute duration and a reason for one user and sends them to the server in the
 * background. The Handler reacts to the request's progress: it switches the buttons and progress
 * view, shows error text, closes the dialog on success, or opens LoginActivity. init must run
 * before show, or the dialog closes itself at once.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.LoginActivity;
import com.lordeza.konverter.chat.api.admins.AddMuteUser2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

public class Dialog_mute extends DialogFragment implements OnClickListener{
	MyFunctContext mf;
	Context context;
	LinearLayout dialog_progress;
	Button dialog_ok;
	Button dialog_cancel;
	EditText dialog_time;
	EditText dialog_reson;
	String username=null;
	String userid=null;
	Handler h_am;
	AddMuteUser2 am;
	/**
	 * username is only displayed; userid is what gets sent with the request.
	 */
	public void init(MyFunctContext mf, String username, String userid){
		this.username=username;
		this.userid=userid;
		this.mf=mf;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		if(mf == null){
			dismiss();
			return null;
		}
		context=getDialog().getContext();
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.chat_content_mute,  null);
		dialog_ok = (Button) v.findViewById(R.id.chat_dialog_ok);
		dialog_cancel = (Button) v.findViewById(R.id.chat_dialog_cancel);
		dialog_progress =(LinearLayout) v.findViewById(R.id.chat_dialog_progress);
		dialog_time = (EditText) v.findViewById(R.id.chat_dialog_time);
		dialog_reson = (EditText) v.findViewById(R.id.chat_dialog_reson);
		
		dialog_ok.setOnClickListener(this);
		dialog_cancel.setOnClickListener(this);
		((TextView)v.findViewById(R.id.chat_dialog_nick)).setText(username);
		// Starts the buttons in the same state that what 1 sets later; what 0 sets the opposite
		// one while a request is running.
		mf.updateviews(dialog_ok, dialog_progress, false);
		mf.updateviews(dialog_cancel, dialog_progress, false);
		return v;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.chat_dialog_cancel){
			dismiss();
		}else if(v.getId() == R.id.chat_dialog_ok){
			String time = dialog_time.getText().toString();
			String reason = dialog_reson.getText().toString();
			// The time must be non-empty and digits only, so "30" passes but "-5" or "1.5" shows
			// the number error; the reason is only checked for being non-empty.
			if (time.length() > 0 && TextUtils.isDigitsOnly(time)) {
				if (reason.length() > 0) {
					exec_addmute(time, reason);
				} else {
					mf.setToast(getText(R.string.chat_mute_enterreason)
							.toString());
				}
			} else {
				mf.setToast(getText(R.string.chat_mute_timenumber).toString());
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private void exec_addmute(String time, String reason) {
		// Built once and reused, so repeated OK taps send through the same request object with new
		// parameters.
		if (h_am == null || am == null) {
			h_am = new Handler() {

				@Override
				@SuppressLint("InlinedApi")
				public void handleMessage(Message msg) {
					// Codes 0 and 1 toggle the controls, 2 shows the message in msg.obj, 3 closes
					// the dialog if the Boolean is true, and 4 sends the user to LoginActivity.
					switch (msg.what) {
					case 0:
						mf.updateviews(dialog_ok, dialog_progress, true);
						mf.updateviews(dialog_cancel, dialog_progress, true);
						break;
					case 1:
						mf.updateviews(dialog_ok, dialog_progress, false);
						mf.updateviews(dialog_cancel, dialog_progress, false);
						break;
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						boolean ismute = (Boolean) msg.obj;
						if (ismute) {
							dismiss();
	
						}
						break;
					case 4:
						Intent intent = new Intent(context,LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get
						// only a new task and the existing task is left in place.
						if (Build.VERSION.SDK_INT>=11){
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}else{
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						// Marks the login screen as opened from here.
						intent.putExtra("fromMain", true);
						startActivity(intent);
						break;
					}
				}
			};
			am = new AddMuteUser2(h_am, context);

		}
		// Order is reason, user id, time, which differs from the order of the input fields.
		String[] args = new String[] { reason, userid, time };
		am.addPostpar(args);
		ExecuteService es = new ExecuteService(am);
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
