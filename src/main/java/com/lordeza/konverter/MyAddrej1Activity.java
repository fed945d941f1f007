/*
 * Builds or edits a user-defined converter: a named list of units, each with a forward and a back
 * formula tied to another unit of the same list. Units arrive as a parcelable array in the intent
 * and are shown in a ListView through adapter_createmy. Tapping a unit or the add button opens
 * Dialog_addunits, which edits one unit in one of three modes (simple factor, equivalence of two
 * amounts, free formula) and hands it back through InterfaceAT. On finish the list is checked,
 * then written to the myelements and myedenica tables, and the new converter id is returned as the
 * activity result. Units carry random in-memory ids from getNewUnikID; linkID points at those ids
 * until saving maps it to database row ids.
 */
package com.lordeza.konverter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.adapters.adapter_createmy;
import com.lordeza.konverter.database.DbConvert;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.database.DbUserConvert;
import com.lordeza.konverter.myobject.EdenicaFull;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyAddrej1Activity extends FragmentActivity {
	/**
	 * Database id of the converter being edited, taken from the "napravlenie" extra; -1 means a
	 * new converter is being created.
	 */
	int elementsID = -1;
	/**
	 * When true, the existing converter's rows are kept and a separate converter is inserted, even
	 * though elementsID is set.
	 */
	boolean createNewFromExist = false;
	/**
	 * Name the converter had when the screen opened. On finish it is compared with the entered
	 * name, so an edited converter may keep its own name.
	 */
	String elementsName = "";
	/**
	 * These defaults are replaced by the stored settings in onCreate. lang also selects the
	 * language passed to DbConvert.
	 */
	int theme = 0;
	String lang = "ru";
	/**
	 * The single list of units on screen. The adapter gets this same instance, so changing it and
	 * calling notifyDataSetChanged redraws the rows. The dialog reads it through act.
	 */
	ArrayList<EdenicaFull> dataEdenica;
	DbSetting dbSetting;
	DbUserConvert dbUserConvert;
	DbConvert dbConvert;
	/**
	 * Mode the dialog showed last (1 simple, 2 equivalence, 3 free formula). Every new dialog
	 * opens in it, and setRejim updates it.
	 */
	int last_rejim = 1;

	ListView sList;
	adapter_createmy sAdapter;

	/**
	 * Loads settings and intent extras, fills dataEdenica, then wires the list and its click
	 * callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataEdenica = new ArrayList<EdenicaFull>();

		dbSetting = DbSetting.getInstance(this);
		theme = dbSetting.getSetting("theme", theme);
		lang = dbSetting.getSetting("lang", lang);
		dbConvert = new DbConvert(this, lang);
		dbUserConvert = DbUserConvert.getInstance(this);

		Intent intent = getIntent();

		// These extras are filled by whoever starts this screen. Without them the screen starts a
		// new, empty and unnamed converter.
		elementsID = intent.getIntExtra("napravlenie", -1);
		createNewFromExist = intent.getBooleanExtra("createNewFromExist", false);
		elementsName = intent.getStringExtra("name");

		// Each element is cast to EdenicaFull. A missing array leaves the list empty.
		Parcelable[] a = intent.getParcelableArrayExtra("dataConverter");
		if (a != null) {
			for (int i = 0; i < a.length; i++) {
				dataEdenica.add((EdenicaFull) a[i]);
			}
		}

		// The theme is applied before setContentView so the layout is inflated with it.
		AndroidUtils.applyTheme(this);

		setContentView(R.layout.activity_createmy_rej);

		((EditText) findViewById(R.id.createmy_nameconvert)).setText(elementsName);

		sList = (ListView) findViewById(R.id.createmy_listview);
		// A transparent cache hint and zero divider height; the rows supply their own look.
		sList.setCacheColorHint(Color.parseColor("#00000000"));
		sList.setDividerHeight(0);

		// Called with a row position. The dialog gets the unit at that position, and its result is
		// matched back by id, not by position.
		InterfaceClicAdapter at = new InterfaceClicAdapter() { //колбек по нажатию на единицу
			@Override
			public void onclick(int pos) {
				InterfaceAT at = new InterfaceAT() { //колбек после диалога

					@Override
					public void returnResult(EdenicaFull args) {
						// Finds the entry whose id matches the returned unit and replaces it. If
						// no entry has that id, the result is dropped.
						int id = -1;
						for (int i = 0; i < dataEdenica.size(); i++) {
							if (dataEdenica.get(i).id == args.id) {
								id = i;
								break;
							}
						}
						if (id > -1) {
							dataEdenica.set(id, args);
							sAdapter.notifyDataSetChanged();
						}
					}
				};
				FragmentManager fm = getSupportFragmentManager();
				Dialog_addunits dlg3 = new Dialog_addunits();
				dlg3.init(at, dataEdenica.get(pos));
				dlg3.show(fm, "");
			}
		};
		sAdapter = new adapter_createmy(this, dataEdenica, at);

		sList.setAdapter(sAdapter);
	}

	/**
	 * Handles the back, add and finish buttons by view id. Finish checks everything first and
	 * writes to the database only after every check passes.
	 */
	public void OnClick(View v) {
		if (v.getId() == R.id.createmy_back) {
			finish();
		}


		// Passing null to init makes the dialog start from a fresh EdenicaFull. The finished unit
		// is appended to the list.
		if (v.getId() == R.id.createmy_add) {
			InterfaceAT at = new InterfaceAT() {

				@Override
				public void returnResult(EdenicaFull args) {
					dataEdenica.add(args);
					sAdapter.notifyDataSetChanged();
				}
			};
			FragmentManager fm = getSupportFragmentManager();
			Dialog_addunits dlg3 = new Dialog_addunits();
			dlg3.init(at, null);
			dlg3.show(fm, "");
		}
		if (v.getId() == R.id.createmy_finish) {

			// A converter needs at least two units, because each one must link to another.
			if (dataEdenica.size() < 2) {
				Toast.makeText(this, getText(R.string.crn_min2),
						Toast.LENGTH_SHORT).show();
			} else {
				// The name is trimmed before the empty check and the lookup, so "  Length " is
				// stored as "Length".
				String names = ((EditText) findViewById(R.id.createmy_nameconvert))
						.getText().toString().trim();
				if (names.length() == 0) {
					Toast.makeText(getBaseContext(),
							getText(R.string.crn_noeditname), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Looks up a converter that already has this exact name.
					Cursor c = dbUserConvert
							.getDb()
							.query("myelements", null, "name == ?",
									new String[]{names}, null, null, null);
					// имя уже занято, если это не редактирование того же элемента под прежним именем
					if (c.moveToFirst()
							&& (createNewFromExist
							|| elementsID == -1
							|| !elementsName.equals(names))) {
						Toast.makeText(this, getText(R.string.crn_sovpadkateg),
								Toast.LENGTH_SHORT).show();
						c.close();
						dbUserConvert.close();
					} else {
						c.close();

						// Checks every unit in list order and stops at the first bad one. Because
						// of the early returns, nothing is written unless all units pass.
						Calc3 cl = new Calc3();
						for (int i = 0; i < dataEdenica.size(); i++) {
							// -1 is the id of the placeholder row in the dialog's link spinner. It
							// means no other unit was chosen.
							if (dataEdenica.get(i).linkID == -1) {
								Toast.makeText(this,
										getString(R.string.crn_noenterlinkid,
												dataEdenica.get(i).name),
										Toast.LENGTH_LONG).show();
								return;
							}
							// Formulas are checked by putting 1 for every x and evaluating. The
							// same Calc3 is reused for each check, so the decision relies on its
							// error flag after each calculate call.
							if (!cl.isDouble(String.valueOf(cl.calculate(dataEdenica.get(i).formula
									.replaceAll("x", "1")))) || cl.error) {
								Toast.makeText(
										this,
										getString(
												R.string.crn_incorrectformula,
												dataEdenica.get(i).name,
												dataEdenica.get(i).formula),
										Toast.LENGTH_LONG).show();
								return;
							}
							if (!cl.isDouble(String.valueOf(cl.calculate(dataEdenica.get(i).formulaBack
									.replaceAll("x", "1")))) || cl.error) {
								Toast.makeText(
										this,
										getString(
												R.string.crn_incorrectformula,
												dataEdenica.get(i).name,
												dataEdenica.get(i).formulaBack),
										Toast.LENGTH_LONG).show();
								return;
							}
						}

						// An edit deletes the old units, the converter row and its favourite
						// entry, then inserts everything anew. The converter therefore gets a new
						// row id on every save.
						if (elementsID != -1 && !createNewFromExist) { // удаляем
							// раскатегоррию
							dbUserConvert.getDb().delete("myedenica",
									"idelements = ?",
									new String[]{String.valueOf(elementsID)});
							dbUserConvert.getDb().delete("myelements",
									"id = ?",
									new String[]{String.valueOf(elementsID)});
							dbSetting.getDb()
									.delete("favorit",
											// favorit keeps an own converter as its negated id
											"konverter = ?",
											new String[]{
													String.valueOf(-elementsID)});
							dbSetting.close();
						}
						int idElementa;
						ContentValues cv = new ContentValues();
						cv.put("name", names);
						// The row id returned by insert becomes idelements for every unit and is
						// sent back as the result.
						idElementa = (int) dbUserConvert.getDb().insert(
								"myelements", null, cv);
						// First pass: insert each unit and remember its row id in _idinDB. linkID
						// can't be written yet, because the unit it points at may not be inserted
						// until later in the loop.
						for (int i = 0; i < dataEdenica.size(); i++) {
							EdenicaFull eden = dataEdenica.get(i);
							cv = new ContentValues();
							cv.put("idelements", idElementa);
							cv.put("name", eden.namefromdb);
							cv.put("formula", eden.formula);
							cv.put("formulaBack", eden.formulaBack);
							// Every unit stores the same pipe-separated list of characters.
							cv.put("symvol", "0|1|2|3|4|5|6|7|8|9|.|-");
							eden._idinDB = (int) dbUserConvert.getDb().insert(
									"myedenica", null, cv);
						}

						// Second pass: replace each in-memory linkID with the linked unit's
						// database row id. Example: units A (id 37, linkID 812) and B (id 812,
						// linkID 37) inserted as rows 10 and 11 get linkID 11 and 10. If no unit
						// matches, -1 is stored.
						for (int i = 0; i < dataEdenica.size(); i++) {
							EdenicaFull eden = dataEdenica.get(i);
							int id = -1;
							for (int j = 0; j < dataEdenica.size(); j++) {
								EdenicaFull eden2 = dataEdenica.get(j);
								if (eden.linkID == eden2.id) {
									id = eden2._idinDB;
									break;
								}
							}
							cv = new ContentValues();
							cv.put("linkID", id);
							dbUserConvert.getDb().update("myedenica", cv,
									"id = ?",
									new String[]{String.valueOf(eden._idinDB)});

						}
						dbUserConvert.close();
						Toast.makeText(getBaseContext(),
								getText(R.string.crn_finish), Toast.LENGTH_SHORT)
								.show();
						((Konverter) this.getApplicationContext())
								.setAddeditkonverter(true);
						Intent intent = new Intent();
						intent.putExtra("napravlenie", idElementa);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}
	}


	// Static, as the support library refuses to show an inner class; the activity is act.
	@SuppressLint("InflateParams")
	public static class Dialog_addunits extends DialogFragment implements
			View.OnClickListener {
		/**
		 * The owning activity, set in onCreateView. Its unit list feeds the link spinner, and its
		 * getNewUnikID gives ids to new units.
		 */
		MyAddrej1Activity act;
		InterfaceAT at;
		/**
		 * The unit being edited: a fresh object or a parcel copy of a listed one. Each getRejim_*
		 * clears it and refills it from the current mode's fields.
		 */
		EdenicaFull eden;
		/**
		 * Rows for the current mode's link spinner, rebuilt by setAdapterListEdenica. Each
		 * getRejim_* reads linkID from it at the spinner's selected position, so both must come
		 * from the same call.
		 */
		ArrayList<Map<String, Object>> dataAdapter;
		/**
		 * Container whose single child is the layout of the current mode. setRejim swaps it.
		 */
		LinearLayout laymain;

		/**
		 * Must be called before show. A fragment built without init, as the framework does when it
		 * rebuilds one, has null at and eden. onCreateView then dismisses it.
		 */
		public void init(InterfaceAT at, EdenicaFull eden) {
			this.at = at;
			this.eden = eden;
			if (this.eden == null) {
				this.eden = new EdenicaFull();
			} else {
				// The dialog edits a copy, so a cancelled or refused edit leaves the listed unit as it was.
				Parcel copy = Parcel.obtain();
				// Writing the unit to a parcel and reading it back gives a separate object with
				// the same fields.
				eden.writeToParcel(copy, 0);
				copy.setDataPosition(0);
				this.eden = EdenicaFull.CREATOR.createFromParcel(copy);
				copy.recycle();
			}
		}

		Button rej_simple;
		Button rej_equals;
		Button rej_pro;
		/**
		 * At most one of these holders is set at a time; setRejim nulls the other two. rejim stays
		 * -1 until the first setRejim.
		 */
		rejim_simple rej_s = null;
		rejim_equls rej_e = null;
		rejim_pro rej_p = null;
		int rejim = -1;

		/**
		 * Views of the simple mode: name, abbreviation, factor, linked unit and the * or /
		 * operator.
		 */
		class rejim_simple {
			EditText et_nameunit;
			EditText et_sokrash;
			EditText et_value;
			Spinner sp_edenicax;
			Spinner sp_znak;
		}

		/**
		 * Views of the equivalence mode: et_value of this unit equals et_xvalue of the linked
		 * unit.
		 */
		class rejim_equls {
			EditText et_nameunit;
			EditText et_sokrash;
			EditText et_value;
			EditText et_xvalue;
			Spinner sp_xedenica;
		}

		/**
		 * Views of the free-formula mode. The three text views show the unit names inside the
		 * formula hints.
		 */
		class rejim_pro {
			EditText et_nameunit;
			EditText et_sokrash;
			EditText et_formula;
			EditText et_formulaBack;
			Spinner sp_xedenica;
			TextView tv_edenica1;
			TextView tv_edenica1_;
			TextView tv_edenica2;
		}

		/**
		 * Builds the dialog shell and the mode buttons, then loads the last used mode. Touch
		 * outside doesn't close it. The back key (code 4) closes it without a result.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			if (at == null || eden == null) {
				dismiss();
				return null;
			}
			act = (MyAddrej1Activity) getActivity();
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setCancelable(false);
			Dialog dialog = getDialog();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP & keyCode == 4) {
						Dialog_addunits.this.dismiss();
					}
					return false;
				}
			});
			View v = inflater
					.inflate(R.layout.inflate_createmy_rej1, null);

			laymain = (LinearLayout) v.findViewById(R.id.createmy_rej_mainlay);
			((LinearLayout) v.findViewById(R.id.createmy_rej_back))
					.setOnClickListener(this);
			((ImageButton) v.findViewById(R.id.createmy_rej_ok))
					.setOnClickListener(this);


			rej_simple = (Button) v.findViewById(R.id.createmy_rej_simpleformula);
			rej_simple.setOnClickListener(this);
			rej_equals = (Button) v.findViewById(R.id.createmy_rej_equals);
			rej_equals.setOnClickListener(this);
			rej_pro = (Button) v.findViewById(R.id.createmy_rej_proformula);
			rej_pro.setOnClickListener(this);

			// ignoreRead is true because no mode views exist yet to read from.
			setRejim(act.last_rejim, true);

			return v;
		}

		/**
		 * OK reads the current mode into eden. Only on success does it pass eden to the callback
		 * and close; otherwise a toast shows and the dialog stays. Mode buttons switch modes and
		 * keep what was typed.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.createmy_rej_ok) {
				boolean good = true;
				if (rejim == 1) {
					good = getRejim_simple();
				} else if (rejim == 2) {
					good = getRejim_equals();
				} else if (rejim == 3) {
					good = getRejim_pro();
				}
				// The caller receives the object this dialog edited: its copy of the listed unit.
				if (good == true) {
					at.returnResult(eden);
					dismiss();
				} else {
					Toast.makeText(getDialog().getContext(),
							R.string.crn_dlg_error, Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.createmy_rej_back) {
				dismiss();
			} else if (v.getId() == R.id.createmy_rej_simpleformula) {
				setRejim(1, false);
			} else if (v.getId() == R.id.createmy_rej_equals) {
				setRejim(2, false);
			} else if (v.getId() == R.id.createmy_rej_proformula) {
				setRejim(3, false);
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

		/**
		 * Shows mode r (1, 2 or 3), filling its views from eden. Any other value inflates nothing
		 * and changes nothing.
		 */
		public void setRejim(int r, boolean ignoreRead) {
			// Reading first saves the old mode's input into eden as formulas. The new mode then
			// parses those formulas, so a factor typed in simple mode shows up in the other modes.
			// The read's success is ignored here.
			if (!ignoreRead) { // читаем значения с активити
				if (this.rejim == 1) {
					getRejim_simple();
				} else if (this.rejim == 2) {
					getRejim_equals();
				} else if (this.rejim == 3) {
					getRejim_pro();
				}
			}
			View infl = null;
			LayoutInflater li = getDialog().getLayoutInflater();

			if (r == 1) {
				infl = li.inflate(
						R.layout.inflate_createmy_rej1_infl_simpleformula,
						laymain, false);
			} else if (r == 2) {
				infl = li.inflate(
						R.layout.inflate_createmy_rej1_infl_equals, laymain,
						false);
			} else if (r == 3) {
				infl = li.inflate(
						R.layout.inflate_createmy_rej1_infl_proformula,
						laymain, false);
			}
			if (infl != null) {

				// The holder for the new mode is built from the freshly inflated views. The other
				// holders are dropped so getRejim_* can't read views that are no longer shown.
				if (r == 1) {
					rej_e = null;
					rej_p = null;
					rej_s = new rejim_simple();
					rej_s.et_nameunit = (EditText) infl
							.findViewById(R.id.createmy_rej_simple_name);
					rej_s.et_sokrash = (EditText) infl
							.findViewById(R.id.createmy_rej_simple_sokr);
					rej_s.et_value = (EditText) infl
							.findViewById(R.id.createmy_rej_simple_xvalue);
					rej_s.sp_edenicax = (Spinner) infl
							.findViewById(R.id.createmy_rej_simple_xedenica);
					rej_s.sp_znak = (Spinner) infl
							.findViewById(R.id.createmy_rej_simple_znak);
				}
				if (r == 2) {
					rej_s = null;
					rej_p = null;
					rej_e = new rejim_equls();
					rej_e.et_nameunit = (EditText) infl
							.findViewById(R.id.createmy_rej_equals_name);
					rej_e.et_sokrash = (EditText) infl
							.findViewById(R.id.createmy_rej_equals_sokr);
					rej_e.et_value = (EditText) infl
							.findViewById(R.id.createmy_rej_equals_value);
					rej_e.et_xvalue = (EditText) infl
							.findViewById(R.id.createmy_rej_equals_xvalue);
					rej_e.sp_xedenica = (Spinner) infl
							.findViewById(R.id.createmy_rej_equals_xedenica);
				}
				if (r == 3) {
					rej_s = null;
					rej_e = null;
					rej_p = new rejim_pro();
					rej_p.et_nameunit = (EditText) infl
							.findViewById(R.id.createmy_rej_proformula_name);
					rej_p.et_sokrash = (EditText) infl
							.findViewById(R.id.createmy_rej_proformula_sokr);
					rej_p.et_formula = (EditText) infl
							.findViewById(R.id.createmy_rej_proformula_formula);
					rej_p.et_formulaBack = (EditText) infl
							.findViewById(R.id.createmy_rej_proformula_formulaBack);
					rej_p.sp_xedenica = (Spinner) infl
							.findViewById(R.id.createmy_rej_proformula_edenicax);
					rej_p.tv_edenica1 = (TextView) infl
							.findViewById(R.id.createmy_rej_proformula_edenica1);
					rej_p.tv_edenica1_ = (TextView) infl
							.findViewById(R.id.createmy_rej_proformula_edenica1_);
					rej_p.tv_edenica2 = (TextView) infl
							.findViewById(R.id.createmy_rej_proformula_edenica2);

					// Repeats the typed unit name in both formula hints, or ".." while it is
					// empty.
					rej_p.et_nameunit.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {
							if (s.length() > 0) {
								rej_p.tv_edenica1.setText(s);
								rej_p.tv_edenica1_.setText(s);
							} else {
								rej_p.tv_edenica1.setText("..");
								rej_p.tv_edenica1_.setText("..");
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
													  int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					// Shows the chosen linked unit's name in the hint. The placeholder row (id -1)
					// shows "..." instead.
					rej_p.sp_xedenica
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(

										AdapterView<?> parent, View view,
										int position, long id) {

									if (dataAdapter.size() > 0) {
										if ((int) dataAdapter.get(position)
												.get("id") > -1) {

											rej_p.tv_edenica2
													.setText((String) dataAdapter
															.get(position).get(
																	"name"));
										} else {

											rej_p.tv_edenica2.setText("...");
										}
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				}

				// Fills the simple mode from eden's existing formulas, if they fit its shape.
				if (r == 1) { // простая формула
					setAdapterListEdenica(rej_s.sp_edenicax);
					setAdapterElementarAction(rej_s.sp_znak);

					// Runs only when eden already has an id: either a listed unit, or one that got
					// an id when an earlier mode was read.
					if (eden.id != -1) { // edit edenica
						rej_s.et_nameunit.setText(eden.name);
						if (eden.sokr != null) {
							rej_s.et_sokrash.setText(eden.sokr);
						}

						Calc3 cl = new Calc3();
						// A unit with no formula yet (a new one, changing mode) gives no tokens.
						List<String> formula = Arrays.asList(cl.parseString(eden.formula == null ? "" : eden.formula));
						List<String> formulaBack = Arrays.asList(cl
								.parseString(eden.formulaBack == null ? "" : eden.formulaBack));

						boolean incorrectFormula = false;
						boolean incorrectBackFormula = false;
						System.out.println("formula.size() " + formula.size());
						System.out.println("formulaBack.size() "
								+ formulaBack.size());
						if (formula.size() >= 1) {
							if (formula.get(0).equals("x")) {
								if (formulaBack.size() == 0
										|| formulaBack.size() >= 1
										&& formulaBack.get(0).equals("x")) {

									if (formula.size() == 1) {
										if (formulaBack.size() == 0
												|| formulaBack.size() == 1) {
											rej_s.sp_znak.setSelection(0);
											rej_s.et_value.setText("1");
										} else {
											incorrectBackFormula = true;
										}
									} else if (formula.size() == 2) {
										if (formula.get(1).equals("/")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 2
													&& formulaBack.get(1)
													.equals("*")) {
												rej_s.sp_znak.setSelection(1);
											} else {
												incorrectBackFormula = true;
											}
										} else if (formula.get(1).equals("*")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 2
													&& formulaBack.get(1)
													.equals("/")) {
												rej_s.sp_znak.setSelection(0);
											} else {
												incorrectBackFormula = true;
											}
										} else {
											incorrectFormula = true;
										}
									} else if (formula.size() == 3) {
										if (formula.get(1).equals("/")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 3
													&& formulaBack.get(1)
													.equals("*")
													&& formulaBack.get(2)
													.equals(formula.get(2))) {
												rej_s.sp_znak.setSelection(1);
												rej_s.et_value.setText(formula
														.get(2));
											} else {
												incorrectBackFormula = true;
											}
										} else if (formula.get(1).equals("*")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 3
													&& formulaBack.get(1)
													.equals("/")
													&& formulaBack.get(2)
													.equals(formula.get(2))) {
												rej_s.sp_znak.setSelection(0);
												rej_s.et_value.setText(formula
														.get(2));
											} else {
												incorrectBackFormula = true;
											}
										} else {
											incorrectFormula = true;
										}
									} else { // формула состоит
										// БОЛЬШЕ ЧЕМ ИЗ 3
										// элементов
										incorrectFormula = true;
									}
								} else { // ошибка обратной формулы
									incorrectBackFormula = true;
								}
							} else { // ошибка первого значения в формуле
								incorrectFormula = true;
							}
						}
						// A formula this mode can't show switches to free-formula mode. ignoreRead
						// keeps the unfilled simple fields from overwriting eden. The return skips
						// the rest of this call, which the inner call has already done.
						if (incorrectFormula) {
							Toast.makeText(getDialog().getContext(),
									R.string.crn_dlg_incorrectformularejim,
									Toast.LENGTH_LONG).show();
							setRejim(3, true);
							return;
						} else if (incorrectBackFormula) {
							Toast.makeText(
									getDialog().getContext(),
									R.string.crn_dlg_incorrectobratnayformula,
									Toast.LENGTH_LONG).show();
							setRejim(3, true);
							return;
						}

						// установка выбора edenicaX
						if (eden.linkID > -1) {
							for (int i = 0; i < dataAdapter.size(); i++) {
								if ((int) dataAdapter.get(i).get("id") == eden.linkID) {
									rej_s.sp_edenicax.setSelection(i);
									break;
								}
							}
						}
					}
				}

				// Same parsing as in the simple mode, mapped onto two amounts. "x*1000" gives
				// value 1000 and xvalue 1; "x/1000" gives xvalue 1000 and value 1. Two-token
				// shapes clear both fields.
				if (r == 2) { // эквивалент ности
					setAdapterListEdenica(rej_e.sp_xedenica);
					if (eden.id != -1) { // edit edenica
						rej_e.et_nameunit.setText(eden.name);
						if (eden.sokr != null) {
							rej_e.et_sokrash.setText(eden.sokr);
						}

						Calc3 cl = new Calc3();
						// A unit with no formula yet (a new one, changing mode) gives no tokens.
						List<String> formula = Arrays.asList(cl.parseString(eden.formula == null ? "" : eden.formula));
						List<String> formulaBack = Arrays.asList(cl
								.parseString(eden.formulaBack == null ? "" : eden.formulaBack));

						boolean incorrectFormula = false;
						boolean incorrectBackFormula = false;
						System.out.println("formula.size() " + formula.size());
						System.out.println("formulaBack.size() "
								+ formulaBack.size());
						if (formula.size() >= 1) {
							if (formula.get(0).equals("x")) {
								if (formulaBack.size() == 0
										|| formulaBack.size() >= 1
										&& formulaBack.get(0).equals("x")) {
									if (formula.size() == 1) {
										if (formulaBack.size() == 0
												|| formulaBack.size() == 1) {
											rej_e.et_xvalue.setText("1");
											rej_e.et_value.setText("1");
										} else {
											incorrectBackFormula = true;
										}
									} else if (formula.size() == 2) {
										if (formula.get(1).equals("/")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 2
													&& formulaBack.get(1)
													.equals("*")) {
												rej_e.et_xvalue.setText("");
												rej_e.et_value.setText("");
											} else {
												incorrectBackFormula = true;
											}
										} else if (formula.get(1).equals("*")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 2
													&& formulaBack.get(1)
													.equals("/")) {
												rej_e.et_xvalue.setText("");
												rej_e.et_value.setText("");
											} else {
												incorrectBackFormula = true;
											}
										} else {
											incorrectFormula = true;
										}
									} else if (formula.size() == 3) {
										if (formula.get(1).equals("/")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 3
													&& formulaBack.get(1)
													.equals("*")
													&& formulaBack.get(2)
													.equals(formula.get(2))) {
												rej_e.et_xvalue.setText(formula
														.get(2));
												rej_e.et_value.setText("1");
											} else {
												incorrectBackFormula = true;
											}
										} else if (formula.get(1).equals("*")) {
											if (formulaBack.size() == 0
													|| formulaBack.size() == 3
													&& formulaBack.get(1)
													.equals("/")
													&& formulaBack.get(2)
													.equals(formula.get(2))) {
												rej_e.et_value.setText(formula
														.get(2));
												rej_e.et_xvalue.setText("1");
											} else {
												incorrectBackFormula = true;
											}
										} else {
											incorrectFormula = true;
										}
									} else { // формула состоит
										// БОЛЬШЕ ЧЕМ ИЗ 3
										// элементов
										incorrectFormula = true;
									}
								} else { // ошибка обратной формулы
									incorrectBackFormula = true;
								}
							} else { // ошибка первого значения в формуле
								incorrectFormula = true;
							}
						}
						if (incorrectFormula) {
							Toast.makeText(getDialog().getContext(),
									R.string.crn_dlg_incorrectformularejim,
									Toast.LENGTH_LONG).show();
							setRejim(3, true);
							return;
						} else if (incorrectBackFormula) {
							Toast.makeText(
									getDialog().getContext(),
									R.string.crn_dlg_incorrectobratnayformula,
									Toast.LENGTH_LONG).show();
							setRejim(3, true);
							return;
						}

						// установка выбора edenicaX
						if (eden.linkID > -1) {
							for (int i = 0; i < dataAdapter.size(); i++) {
								if ((int) dataAdapter.get(i).get("id") == eden.linkID) {
									rej_e.sp_xedenica.setSelection(i);
									break;
								}
							}
						}
					}
				}

				// Free-formula mode shows the formulas as they are, with no shape checks.
				if (r == 3) { // произвольная формула
					setAdapterListEdenica(rej_p.sp_xedenica);
					if (eden.id != -1) { // edit edenica
						rej_p.et_nameunit.setText(eden.name);
						if (eden.sokr != null) {
							rej_p.et_sokrash.setText(eden.sokr);
						}

						// Both formula fields are filled only when a forward formula exists, so a
						// unit with no formula leaves the fields empty.
						if (eden.formula != null && eden.formula.length() > 0) {
							rej_p.et_formula.setText(eden.formula);
							rej_p.et_formulaBack.setText(eden.formulaBack);
						}

						// установка выбора edenicaX
						if (eden.linkID > -1) {
							for (int i = 0; i < dataAdapter.size(); i++) {
								if ((int) dataAdapter.get(i).get("id") == eden.linkID) {
									rej_p.sp_xedenica.setSelection(i);
									break;
								}
							}
						}
					}
				}

				// Button backgrounds come from the current theme's attributes, with the th1
				// drawables as fallback. All three are reset, then the active mode's button gets
				// the pressed look.
				TypedArray array = act
						.obtainStyledAttributes(new int[]{
								R.attr.selectorButton, R.attr.imgButtonPress});
				int button = array.getResourceId(0, R.drawable.th1_button);
				int button_press = array.getResourceId(1, R.drawable.th1__button_press);
				array.recycle();
				rej_simple.setBackgroundResource(button);
				rej_equals.setBackgroundResource(button);
				rej_pro.setBackgroundResource(button);

				if (r == 1) {
					rej_simple.setBackgroundResource(button_press);
				} else if (r == 2) {
					rej_equals.setBackgroundResource(button_press);
				} else if (r == 3) {
					rej_pro.setBackgroundResource(button_press);
				}

				// The new layout replaces the old one. The mode is recorded here and in the
				// activity, so the next dialog opens in it.
				laymain.removeAllViews();
				laymain.addView(infl);
				this.rejim = r;
				act.last_rejim = r;
			}
		}

		/**
		 * Puts every listed unit except the one being edited (compared by id) into dataAdapter. If
		 * none remain, a single disabled placeholder with id -1 is used, and finish later rejects
		 * that link.
		 */
		private void setAdapterListEdenica(Spinner spinn) {
			dataAdapter = new ArrayList<Map<String, Object>>();
			if (act.dataEdenica.size() > 0) {
				Map<String, Object> m = new HashMap<String, Object>();
				for (int i = 0; i < act.dataEdenica.size(); i++) {
					if (act.dataEdenica.get(i).id != eden.id) {
						m = new HashMap<String, Object>();
						m.put("name", act.dataEdenica.get(i).name);
						m.put("id", act.dataEdenica.get(i).id);
						dataAdapter.add(m);
					}
				}
				spinn.setEnabled(true);
			}
			if (dataAdapter.size() == 0) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", getDialog().getContext().getString(R.string.crn_addoneedenica));
				m.put("id", -1);
				dataAdapter.add(m);
				spinn.setEnabled(false);
			}
			String[] from = {"name"};
			int[] to = {R.id.spinner_text};
			SimpleAdapter sAdapter = new SimpleAdapter(getDialog().getContext(),
					dataAdapter, R.layout.adapter_simple2, from, to);
			spinn.setAdapter(sAdapter);
		}

		/**
		 * Position 0 is "*" and position 1 is "/". getRejim_simple and the formula parsing in
		 * setRejim depend on this order.
		 */
		private void setAdapterElementarAction(Spinner spinn) {
			ArrayList<Map<String, Object>> dataAdapters_zn = new ArrayList<Map<String, Object>>();
			{
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", "*");
				dataAdapters_zn.add(m);
			}
			{
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", "/");
				dataAdapters_zn.add(m);
			}
			String[] from = {"name"};
			int[] to = {R.id.spinner_text};
			SimpleAdapter sAdapter_zn = new SimpleAdapter(getDialog()
					.getContext(), dataAdapters_zn, R.layout.adapter_simple2,
					from, to);
			spinn.setAdapter(sAdapter_zn);
		}

		/**
		 * A new unit gets a random id here on its first read, and later reads keep it. Example:
		 * value 1000 with "*" gives formula "x*1000" and back "x/1000". A zero or non-numeric
		 * value still writes the formulas but returns false; an empty value writes none.
		 */
		private boolean getRejim_simple() { // получить значения простого
			// режима, вернет true, если
			// все верно передано
			boolean good = true;
			if (rej_s == null) {
				good = false;
			} else {

				Calc3 cl = new Calc3();

				int id;
				if (eden.id != -1) {
					id = eden.id;
				} else id = act.getNewUnikID();
				// eden is cleared and filled in place, so a failed read still leaves the dialog's
				// copy changed, though returnResult is called only when good is true.
				eden.clear();
				eden.id = id;
				eden.name = rej_s.et_nameunit.getText().toString().trim();
				if (eden.name.length() == 0) {
					good = false;
				}
				eden.sokr = rej_s.et_sokrash.getText().toString().trim();
				eden.setNameFromDB();
				// The selected spinner position indexes dataAdapter, which was built for this same
				// spinner in setRejim.
				eden.linkID = (int) dataAdapter.get(rej_s.sp_edenicax
						.getSelectedItemPosition()).get("id");
				System.out.println("eden.linkID " + eden.linkID);
				String value = rej_s.et_value.getText().toString().trim();
				if (value.length() > 0) {
					if (!cl.isDouble(value)) {
						good = false;
					} else if (Double.parseDouble(value) == 0) {
						good = false;
					}
					if (rej_s.sp_znak.getSelectedItemPosition() == 0) {
						eden.formula = "x*" + value;
						eden.formulaBack = "x/" + value;
					} else {
						eden.formula = "x/" + value;
						eden.formulaBack = "x*" + value;
					}
				} else {
					good = false;
				}
			}
			return good;
		}

		/**
		 * Turns "value of this unit = valuex of linked unit" into a single factor. Spaces are
		 * removed from both. Example: value 1000, valuex 1 gives "x*1000"/"x/1000"; value 1,
		 * valuex 1000 gives "x/1000"/"x*1000". Zero or non-numeric amounts return false and write
		 * no formula.
		 */
		private boolean getRejim_equals() { // получить значения равноценного
			// режима, вернет true, если все
			// верно передано
			boolean good = true;
			if (rej_e == null) {
				good = false;
			} else {

				Calc3 cl = new Calc3();

				int id;
				if (eden.id != -1) {
					id = eden.id;
				} else id = act.getNewUnikID();
				eden.clear();
				eden.id = id;
				eden.name = rej_e.et_nameunit.getText().toString().trim();
				if (eden.name.length() == 0) {
					good = false;
				}
				eden.sokr = rej_e.et_sokrash.getText().toString().trim();
				eden.setNameFromDB();

				eden.linkID = (int) dataAdapter.get(rej_e.sp_xedenica
						.getSelectedItemPosition()).get("id");
				String value = rej_e.et_value.getText().toString()
						.trim().replaceAll(" ", "");
				String valuex = rej_e.et_xvalue.getText().toString()
						.trim().replaceAll(" ", "");
				if (!cl.isDouble(value) || !cl.isDouble(valuex)
						|| Double.parseDouble(value) == 0 || Double.parseDouble(valuex) == 0) {
					good = false;
				} else {
					Double val1 = Double.parseDouble(value);
					Double val2 = Double.parseDouble(valuex);
					if (val1 == val2) {
						eden.formula = "x*1";
						eden.formulaBack = "x/1";
					} else if (val1 > val2) {
						// The larger amount is divided by the smaller, so the factor is at least
						// 1. It is formatted by Utils.roundFormat, and a result that parses as 0
						// is refused.
						String temp = Utils.roundFormat(
								val1 / val2, 20);
						eden.formula = "x*" + temp;
						eden.formulaBack = "x/" + temp;
						if (cl.isDouble(temp)) {
							if (Double.parseDouble(temp) == 0) {
								good = false;
							}
						}
					} else {
						String temp = Utils.roundFormat(
								val2 / val1, 20);
						eden.formula = "x/" + temp;
						eden.formulaBack = "x*" + temp;
						if (cl.isDouble(temp)) {
							if (Double.parseDouble(temp) == 0) {
								good = false;
							}
						}
					}
				}
			}
			return good;
		}

		/**
		 * Takes both formulas as typed. Each must evaluate to a number once every x is replaced by
		 * 1, and the Calc3 error flag must stay clear after each evaluation.
		 */
		private boolean getRejim_pro() { // получить значения режима
			// произвольной формулы, вернет true, если все
			// верно передано
			boolean good = true;
			if (rej_p == null) {
				good = false;
			} else {

				Calc3 cl = new Calc3();

				int id;
				if (eden.id != -1) {
					id = eden.id;
				} else id = act.getNewUnikID();
				eden.clear();
				eden.id = id;
				eden.name = rej_p.et_nameunit.getText().toString().trim();
				if (eden.name.length() == 0) {
					good = false;
				}
				eden.sokr = rej_p.et_sokrash.getText().toString().trim();
				eden.setNameFromDB();
				eden.linkID = (int) dataAdapter.get(rej_p.sp_xedenica
						.getSelectedItemPosition()).get("id");

				eden.formula = rej_p.et_formula.getText().toString()
						.trim();
				eden.formulaBack = rej_p.et_formulaBack.getText().toString()
						.trim();
				// Both formulas must evaluate with x set to 1. The same Calc3 and its error
				// flag are used for both checks.
				if (!cl.isDouble(String.valueOf(cl.calculate(eden.formula.replaceAll("x", "1")))) || cl.error) {
					good = false;
				}
				if (!cl.isDouble(String.valueOf(cl.calculate(eden.formulaBack.replaceAll("x", "1")))) || cl.error) {
					good = false;
				}
			}
			return good;
		}
	}

	/**
	 * Receives the finished unit from the dialog: appended for the add button, swapped in by id
	 * for a tapped row.
	 */
	public interface InterfaceAT {
		void returnResult(EdenicaFull args);
	}

	/**
	 * Called by adapter_createmy with the position of the tapped row.
	 */
	public interface InterfaceClicAdapter {
		void onclick(int pos);
	}

	/**
	 * Picks random ids from 1 to 10000 until none of the listed units has it, so the result is
	 * never -1. Only units in dataEdenica are checked, and the search loops as long as needed.
	 */
	public int getNewUnikID() {
		int id = -1;
		boolean unic;
		do {
			unic = true;
			id = new Random().nextInt(10000) + 1;
			for (int i = 0; i < dataEdenica.size(); i++) {
				if (dataEdenica.get(i).id == id)
					unic = false;
			}
		} while (!unic);

		return id;
	}

}
