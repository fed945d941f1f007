/*
 * Collects two text fields and, on OK, sends them to at as an array of two strings; Cancel only
 * closes. Both buttons share onClick.
 */
package com.lordeza.konverter.othermodules;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lordeza.konverter.R;

/**
 * Asks for a new unit's name and abbreviation; OK hands both, trimmed, to the caller as
 * returnResult(new String[]{name, abbreviation}), which adds the unit's row to its form.
 */
public class Dialog_addunits extends DialogFragment implements View.OnClickListener {
	/**
	 * Set only by init, so it is null in a dialog the system recreated.
	 */
	InterfaceAT at;
	EditText et_name;
	EditText et_sokr;

	/**
	 * Must be called before showing.
	 */
	public void init(InterfaceAT at) {
		this.at = at;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Inflated against container without attaching it; the dialog adds the view itself.
		View v = inflater.inflate(R.layout.dialog_addunits, container, false);
		et_name = (EditText) v.findViewById(R.id.addunits_name);
		et_sokr = (EditText) v.findViewById(R.id.addunits_sokr);
		v.findViewById(R.id.addunits_ok).setOnClickListener(this);
		v.findViewById(R.id.addunits_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (at == null) {
			// Recreated without init (e.g. after rotation): nothing to return the result to.
			dismiss();
			return;
		}
		if (v.getId() == R.id.addunits_ok) {
			// The values are only trimmed, not checked, so blank fields arrive as empty strings.
			// Example: "  verst " becomes "verst".
			at.returnResult(new String[]{et_name.getText().toString().trim(), et_sokr.getText().toString().trim()});
		}
		// Runs for both buttons, after any result has been handed over.
		dismiss();
	}
}
