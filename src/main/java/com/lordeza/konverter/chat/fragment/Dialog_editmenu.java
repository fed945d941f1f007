/*
 * Shows a small dialog with a prompt and a text field pre-filled with an initial value, and
 * reports the outcome through at.returnResult. Cancel reports false. OK reports the entered string
 * only when its length lies within [min, max]; otherwise the dialog stays open and err is shown
 * through mf.setToast. init must be called before the dialog is shown, because onCreateView and
 * onClick read the fields it sets.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

public class Dialog_editmenu extends DialogFragment implements OnClickListener {
	InterfaceAT at;
	String quest;
	String edit;
	/**
	 * Inclusive upper bound on the entered text length, checked in onClick together with min.
	 */
	int max;
	/**
	 * Inclusive lower bound; with min 3 and max 20, "ab" is rejected while "abc" is returned.
	 */
	int min;
	String err;
	EditText edit_edittext;
	MyFunctContext mf;

	/**
	 * Values are kept only in plain fields, not in the saved Bundle, so a fragment rebuilt by the
	 * system has null references and zero bounds.
	 */
	public void init(MyFunctContext mf, InterfaceAT at,
			String quest,  String edit, int min, int max,String err) {
		this.mf = mf;
		this.at = at;
		this.quest = quest;
		this.edit = edit;
		this.min = min;
		this.max = max;
		this.err = err;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// requestFeature must run before the window's content is set, so it comes before the
		// inflated view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.chat_content_editmenu, null);
		TextView edit_text = (TextView) v.findViewById(R.id.chat_edit_text);
		Button edit_ok = (Button) v.findViewById(R.id.chat_edit_ok);
		Button edit_cancel = (Button) v.findViewById(R.id.chat_edit_cancel);
		edit_edittext = (EditText) v.findViewById(R.id.chat_edit_edittext);
		// Pre-fills the field with edit, so on OK an unchanged value is checked against the bounds
		// like typed text.
		edit_edittext.setText(edit);

		edit_text.setText(quest);
		edit_ok.setOnClickListener(this);
		edit_cancel.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		if (at == null || mf == null) {
			// Recreated without init (e.g. after rotation): nothing to return the result to.
			dismiss();
			return;
		}
		if (v.getId() == R.id.chat_edit_cancel) {
			at.returnResult(false);
			dismiss();
		}
		// A separate if rather than else-if; the two ids differ, so at most one branch runs per
		// click.
		if (v.getId() == R.id.chat_edit_ok) {
			if(edit_edittext!=null){
				String editte=edit_edittext.getText().toString();
				// Length counts UTF-16 chars, so a character outside the basic plane uses two of
				// the allowed range.
				if(editte.length()>=min && editte.length()<=max){
					at.returnResult(editte);
					dismiss();
				}else{
					// No dismiss here, so the user can correct the text and press OK again.
					mf.setToast(err);
				}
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
