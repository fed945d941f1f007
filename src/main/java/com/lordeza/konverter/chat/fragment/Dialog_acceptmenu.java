/*
 * Shows the question text with yes and no buttons. Both buttons share one click handler, which
 * reports whether yes was pressed and then closes the dialog.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.InterfaceAT;

/**
 * Asks one yes/no question and hands the answer to at as a Boolean, then closes. init must be
 * called before the dialog is shown.
 */
public class Dialog_acceptmenu extends DialogFragment implements OnClickListener {
	/**
	 * Set only by init and not kept when the fragment is recreated, so both are null in a
	 * recreated dialog.
	 */
	InterfaceAT at;
	String quest;

	public void init(InterfaceAT at, String quest) {
		this.at = at;
		this.quest = quest;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This must run in onCreateView, before the dialog's content is set, or requestFeature
		// throws.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Inflated without a parent view, which the InflateParams suppression covers.
		View v = inflater.inflate(R.layout.chat_content_acceptmenu, null);
		((TextView) v.findViewById(R.id.chat_accept_text)).setText(quest);
		v.findViewById(R.id.chat_accept_yes).setOnClickListener(this);
		v.findViewById(R.id.chat_accept_no).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (at == null) {
			// Recreated without init (e.g. after rotation): nothing to return the result to.
			dismiss();
			return;
		}
		// True only for the yes button's id; the no button gives false.
		at.returnResult(v.getId() == R.id.chat_accept_yes);
		dismiss();
	}
}
