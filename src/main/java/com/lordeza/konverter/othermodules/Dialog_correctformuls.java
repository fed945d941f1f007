/*
 * Lets the user pick a unit from the rows in massiv, edit its forward and back formulas, pick a
 * second unit, and send the change as a message. init supplies the table and context before the
 * dialog is shown. onCreateView builds one spinner list from every row whose id column is
 * non-null, and both spinners share it. Position 0 of that list is a prompt item, and the
 * listeners read massiv[position - 1] for a chosen position. onClick checks the selections and the
 * edited formulas and compares them with the row's original formulas. If anything changed, it
 * composes a text and passes it with step "4" to AddMail through AT_addMessage.
 */
package com.lordeza.konverter.othermodules;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Dialog_correctformuls extends DialogFragment implements View.OnClickListener {

	Context cont;
	/**
	 * Rows of string columns addressed by the k_ constants; set by init and kept across recreation
	 * by onSaveInstanceState.
	 */
	String[][] massiv;
	EditText corr_et_dopoln, corr_et_formul, corr_et_formulx;
	Spinner corr_spin_eden, corr_spin_edenx; // отображение списков
	TextView corr_tv_eden, corr_tv_eden_, corr_tv_edenx;
	LinearLayout corr_lindop;
	
	/**
	 * Keys of the per-item maps in the spinner adapter; only ATTR_name is bound to a view, the
	 * formulas just ride along with the item.
	 */
	final String ATTR_name = "name";
	final String ATTR_formula = "formula";//формула "В нормализованную еденицу"
	final String ATTR_formulaBack = "formulaBack";//формула "В ненормализованую еденицу"
	// индексы столбцов в massiv
	final int k_id = 0;
	final int k_names = 2;
	final int k_linkID = 3;
	final int k_formula = 4;
	final int k_formulaBack = 5;

	/**
	 * Must be called before the dialog is shown; after recreation onCreateView restores massiv from
	 * the saved state and cont from the activity.
	 */
	public void init(String[][] massiv, Context cont) {
		this.massiv = massiv;
		this.cont = cont;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		// The title feature has to be requested before the content view is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//- убрать header с именем окна

		// Restores the table only when init did not run on this instance, as after the system
		// recreates the fragment.
		if (massiv == null && savedInstanceState != null) {
			massiv = (String[][]) savedInstanceState.getSerializable("massiv");
		}
		// Falls back to the application context for the adapter, resources and toasts when init
		// did not supply one.
		if (cont == null) {
			cont = getActivity().getApplicationContext();
		}

		View v = inflater.inflate(R.layout.dialog_correct_formuls, null);

		corr_et_formul = (EditText) v.findViewById(R.id.corr_et_formul);
		corr_et_formulx = (EditText) v.findViewById(R.id.corr_et_formulx);
		corr_et_dopoln = (EditText) v.findViewById(R.id.corr_dopoln);

		corr_tv_eden = (TextView) v.findViewById(R.id.corr_tv_eden);
		corr_tv_eden_ = (TextView) v.findViewById(R.id.corr_tv_eden_);
		corr_tv_edenx = (TextView) v.findViewById(R.id.corr_tv_edenx);

		corr_spin_eden = (Spinner) v.findViewById(R.id.corr_spin_eden);
		corr_spin_edenx = (Spinner) v.findViewById(R.id.corr_spin_edenx);
		corr_lindop = (LinearLayout) v.findViewById(R.id.corr_lindop);

		// Prompt item at position 0 carries only a name, so the listeners and onClick treat
		// position 0 as "nothing chosen".
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(ATTR_name, getText(R.string.selectedenica).toString());
		data.add(m);

		for (int i = 0; i < massiv.length; i++) {
			// строки без id пропускаем
			if (massiv[i][0] != null) {
				Map<String, Object> m1 = new HashMap<String, Object>();
				m1.put(ATTR_name, massiv[i][k_names]);
				m1.put(ATTR_formula, massiv[i][k_formula]);
				m1.put(ATTR_formulaBack, massiv[i][k_formulaBack]);
				data.add(m1);
			}
		}

		String[] from = { ATTR_name };
		int[] to = { R.id.spinner_text };

		// A single adapter for both spinners keeps their positions identical, so a row index i
		// maps to selection i + 1 in either one.
		SimpleAdapter sAdapter = new SimpleAdapter(cont, data,
				R.layout.adapter_simple, from, to);
		corr_spin_eden.setAdapter(sAdapter);
		corr_spin_edenx.setAdapter(sAdapter);

		// слушатель начального спинера единиц
		corr_spin_eden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (parent.getSelectedItem() != null) {
					// Position 0 is the prompt: it hides the formula block instead of filling it.
					if (parent.getSelectedItemPosition() > 0) {

						corr_lindop.setVisibility(View.VISIBLE);

						String name = ((HashMap<String, Object>) parent
								.getSelectedItem()).get(ATTR_name).toString();
						String formula = ((HashMap<String, Object>) parent
								.getSelectedItem()).get(ATTR_formula)
								.toString();
						String formulaBack = ((HashMap<String, Object>) parent
								.getSelectedItem()).get(ATTR_formulaBack)
								.toString();
						
						// When the chosen row's link column parses as an int, the second spinner
						// jumps to the row with that id; e.g. link "7" matched by row 2 selects
						// position 3. Every id scanned before the match must parse, or parseInt
						// throws.
						if (isvalueINT(massiv[position - 1][k_linkID])) {							
							int idnominal = Integer
									.parseInt(massiv[position - 1][k_linkID]);
							//выставляем спинериз поданной цепочки формул
							for (int i = 0; i < massiv.length; i++) {									
								if (Integer.parseInt(massiv[i][k_id]) == idnominal) {									
									corr_spin_edenx.setSelection(i + 1);
									break;
								}								
							}
							
						}

						// The name goes to two labels, and the formulas are copied into the edit
						// fields so the user starts from the stored values.
						corr_tv_eden.setText(name);
						corr_tv_eden_.setText(name);
						corr_et_formul.setText(formula);
						corr_et_formulx.setText(formulaBack);
					}else{
						corr_lindop.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		corr_spin_edenx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (parent.getSelectedItem() != null) {
					if (parent.getSelectedItemPosition() > 0) {

						String name = ((HashMap<String, Object>) parent
								.getSelectedItem()).get(ATTR_name).toString();
						corr_tv_edenx.setText(name);

					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button myfinish = (Button) v.findViewById(R.id.myfinish);
		Button mycancel = (Button) v.findViewById(R.id.mycancel);

		myfinish.setOnClickListener(this);
		mycancel.setOnClickListener(this);

		return v;
	}

	/**
	 * Returns the name of the row that row id links to; null when the link is not an int, equals
	 * -1, or matches no row's id.
	 */
	String get_name_nominal(int id) {
		if (isvalueINT(massiv[id][k_linkID])) {
			int idnominal = Integer.parseInt(massiv[id][k_linkID]);
			if (idnominal != -1) {
				for (int i = 0; i < massiv.length; i++) {
					if (Integer.parseInt(massiv[i][k_id]) == idnominal) {
						return massiv[i][k_names];
					}
				}

			}
		}
		return null;
	}

	/**
	 * True only when Integer.parseInt succeeds, so null, empty, non-digit or out-of-int-range text
	 * all give false.
	 */
	boolean isvalueINT(String text) {
		boolean str = false;
		try {
			Integer.parseInt(text);
			str = true;
		} catch (Exception e) {
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mycancel) {

			dismiss();
			
		} else if (v.getId() == R.id.myfinish) {
			String name = null;
			if (corr_spin_eden.getSelectedItem() != null) {
				if (corr_spin_eden.getSelectedItemPosition() > 0) {
					corr_lindop.setVisibility(View.VISIBLE);
					name = ((HashMap<String, Object>) corr_spin_eden
							.getSelectedItem()).get(ATTR_name).toString();
				}
			}
			// No unit chosen in the first spinner (prompt or nothing) stops with the "fill all
			// fields" toast.
			if (TextUtils.isEmpty(name)) {
				String res1 = cont.getResources().getString(R.string.noalleditsfull);
				Toast.makeText(cont, res1, Toast.LENGTH_SHORT).show();
			} else {
				// обработка второго спинера
				String namex = null;
				if (corr_spin_edenx.getSelectedItem() != null) {
					if (corr_spin_edenx.getSelectedItemPosition() > 0) {
						corr_lindop.setVisibility(View.VISIBLE);
						namex = ((HashMap<String, Object>) corr_spin_edenx
								.getSelectedItem()).get(ATTR_name).toString();						
					}
				}

				// The second unit must also be chosen; otherwise the same toast as for the first
				// one is shown.
				if (!TextUtils.isEmpty(namex)) {
					// берем первоначальные формулы, что дала нам еденица подбоныя
					String form_temp = "";
					String form2_temp = "";
					// Finds the original formulas by matching the display name; the first matching
					// row wins, and with no match both stay "".
					for (int i = 0; i < massiv.length; i++) {
						if(massiv[i][k_names].equals(name)){
							form_temp = massiv[i][k_formula];
							form2_temp = massiv[i][k_formulaBack];
							break;
						}
						
					}

					String formul = corr_et_formul.getText().toString();
					String formul2 = corr_et_formulx.getText().toString();

					if (!TextUtils.isEmpty(formul)
							&& !TextUtils.isEmpty(formul2)) {

						// Only when both formulas equal the originals is the change rejected;
						// editing either one lets the message go out.
						if (formul.equals(form_temp)
								&& formul2.equals(form2_temp)) {
							String res2 = cont.getResources().getString(R.string.noeditsformul);
							Toast.makeText(cont, res2, Toast.LENGTH_SHORT).show();
						}else{
							
							// Message lines: the x unit, the edited formula for each unit with its
							// original in brackets, then the free-text notes.
							String text = "x = " + namex + "\n";
							text += name + " = " + formul + " (оригинал: "+form_temp+")"+"\n";
							text += namex + " = " + formul2 + " (оригинал: "+form2_temp+")"+"\n";
							text += corr_et_dopoln.getText().toString();
							
							//отправляем
							AT_addMessage(text, "4");
							// Dismisses right after starting the send; the result toast comes
							// later through the callback, which uses cont rather than the dialog's
							// views.
							dismiss();
						}
						

					} else {
						String res1 = cont.getResources().getString(R.string.noalleditsfull);
						Toast.makeText(cont, res1, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					String res1 = cont.getResources().getString(R.string.noalleditsfull);
					Toast.makeText(cont, res1, Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	// отправляем сообщение
		void AT_addMessage(String mess, String step) {

			// Only returnResult(boolean) acts: true shows the R.string.finish toast, false shows
			// nothing.
			InterfaceAT at = new InterfaceAT() {
				@Override
				public void startAsyncTask() {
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

				@Override
				public void endAsyncTask() {
				}
			};
			// AddMail gets the callback, context, message and step code; the outcome comes back
			// through at.
			AddMail am = new AddMail(at, cont, mess, step);
			am.execute();

		}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreateView restore the table when the fragment is recreated without init.
		outState.putSerializable("massiv", massiv);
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
