/*
 * Lets the user propose a new unit for section konvert by entering its name, the x unit's name,
 * both formulas and free-text notes. init must run before showing to supply the context and the
 * section name. Text watchers on the two name fields show or hide detail blocks and copy the names
 * into labels, and the example button toggles a third block. On finish the four required fields
 * are checked in turn. When all are filled, a message is composed, passed with step "5" to AddMail
 * through AT_addMessage, and the dialog is dismissed.
 */
package com.lordeza.konverter.othermodules;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.R;

public class Dialog_offeredenica extends DialogFragment implements
		View.OnClickListener {

	Context cont;
	EditText offer_et_edenica, offer_et_edenicax, offer_et_formulax,
			offer_et_formulaBack, offer_et_dopoln;
	TextView offer_tv_edenica, offer_tv_edenica_, offer_tv_edenicax_;
	/**
	 * Section name, written as the first line of the sent message.
	 */
	String konvert;
	LinearLayout offer_lindop1, offer_lindop2, offer_lindop3;

	public void init(Context cont, String konvert) {
		this.cont = cont;
		this.konvert = konvert;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		// The title feature has to be requested before the content view is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);// - убрать header с именем
													// окна

		View v = inflater.inflate(R.layout.dialog_offer_formuls, null);

		offer_et_dopoln = (EditText) v.findViewById(R.id.offer_et_dopoln);

		offer_et_edenica = (EditText) v.findViewById(R.id.offer_et_edenica);
		offer_et_edenicax = (EditText) v.findViewById(R.id.offer_et_edenicax);

		offer_et_formulaBack = (EditText) v
				.findViewById(R.id.offer_et_formulaBack);
		offer_et_formulax = (EditText) v.findViewById(R.id.offer_et_formulax);

		offer_tv_edenica = (TextView) v.findViewById(R.id.offer_tv_edenica);
		offer_tv_edenica_ = (TextView) v.findViewById(R.id.offer_tv_edenica_);
		offer_tv_edenicax_ = (TextView) v.findViewById(R.id.offer_tv_edenicax_);

		offer_lindop1 = (LinearLayout) v.findViewById(R.id.offer_lindop1);
		offer_lindop2 = (LinearLayout) v.findViewById(R.id.offer_lindop2);
		offer_lindop3 = (LinearLayout) v.findViewById(R.id.offer_lindop3);

		// All three blocks start hidden; the watchers reveal the first two, and only the example
		// button reveals the third.
		offer_lindop1.setVisibility(View.GONE);
		offer_lindop2.setVisibility(View.GONE);
		offer_lindop3.setVisibility(View.GONE);

		offer_et_edenica.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Block 1 needs a unit name, and block 2 needs both names. E.g. name "km" with an
				// empty x field shows block 1 and hides block 2. Both labels are updated even when
				// the text is empty.
				String text = offer_et_edenica.getText().toString();
				String text2 = offer_et_edenicax.getText().toString();

				if (TextUtils.isEmpty(text)) {
					offer_lindop1.setVisibility(View.GONE);
					offer_lindop2.setVisibility(View.GONE);
				} else {

					offer_lindop1.setVisibility(View.VISIBLE);

					if (!TextUtils.isEmpty(text2)) {
						offer_lindop2.setVisibility(View.VISIBLE);
					} else {
						offer_lindop2.setVisibility(View.GONE);
					}
				}

				offer_tv_edenica.setText(text);
				offer_tv_edenica_.setText(text);
			}
		});

		offer_et_edenicax.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Reacts only to the x field; block 2 follows this field alone here, and the first
				// field's state is not consulted.
				String text2 = offer_et_edenicax.getText().toString();
				if (!TextUtils.isEmpty(text2)) {
					offer_lindop2.setVisibility(View.VISIBLE);
				} else {
					offer_lindop2.setVisibility(View.GONE);
				}

				offer_tv_edenicax_.setText(text2);
			}
		});

		Button myfinish = (Button) v.findViewById(R.id.myfinish);
		Button mycancel = (Button) v.findViewById(R.id.mycancel);
		Button example = (Button) v.findViewById(R.id.example);

		myfinish.setOnClickListener(this);
		mycancel.setOnClickListener(this);
		example.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mycancel) {

			dismiss();

		} else if (v.getId() == R.id.example) {

			// Example block toggles between hidden and visible on each press.
			if (offer_lindop3.getVisibility() == View.GONE) {
				offer_lindop3.setVisibility(View.VISIBLE);
			} else {
				offer_lindop3.setVisibility(View.GONE);
			}

		} else if (v.getId() == R.id.myfinish) {

			String doponl = offer_et_dopoln.getText().toString();

			String eden = offer_et_edenica.getText().toString();
			String edenX = offer_et_edenicax.getText().toString();
			String formul = offer_et_formulax.getText().toString();
			String formulBack = offer_et_formulaBack.getText().toString();

			// Fields are checked in order: unit, x unit, formula, back formula. The first empty
			// one shows the "fill all fields" toast, and the notes may stay empty.
			if (TextUtils.isEmpty(eden)) {
				String res1 = cont.getResources().getString(R.string.noalleditsfull);
				Toast.makeText(cont, res1, Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(edenX)) {
					String res1 = cont.getResources().getString(R.string.noalleditsfull);
					Toast.makeText(cont, res1, Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(formul)) {
						String res1 = cont.getResources().getString(R.string.noalleditsfull);
						Toast.makeText(cont, res1, Toast.LENGTH_SHORT).show();
					} else {

						if (TextUtils.isEmpty(formulBack)) {
							String res1 = cont.getResources().getString(R.string.noalleditsfull);
							Toast.makeText(cont, res1, Toast.LENGTH_SHORT)
									.show();
						} else {

							// Message lines: section, unit, the x unit, each formula under its
							// unit's name, then the notes.
							String text = "Раздел: " + konvert + "\n";
							text += "Единица: " + eden + "\n";
							text += "x = " + edenX + "\n";
							text += eden + " = " + formul + "\n";
							text += edenX + " = " + formulBack + "\n";
							text += doponl;

							AT_addMessage(text, "5");
							dismiss();

						}
					}
				}
			}

		}
	}

	// отправляем сообщение
	void AT_addMessage(String mess, String step) {

		// Only returnResult(boolean) acts: true shows the R.string.finish toast, and the other
		// callbacks do nothing.
		InterfaceAT at = new InterfaceAT() {
			@Override
			public void startAsyncTask() {
			}

			@Override
			public void endAsyncTask() {
			}

			@Override
			public void returnResult(boolean res) {
				if (res) {
					String res1 = cont.getResources().getString(R.string.finish);
					Toast.makeText(cont, res1, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void returnResult(String[] arr) {
			}
		};
		// AddMail gets the callback, context, message and step "5"; execute starts it and the
		// outcome comes back through at.
		AddMail am = new AddMail(at, cont, mess, step);
		am.execute();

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
