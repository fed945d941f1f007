/*
 * Runs a two-row unit converter: the user picks a unit for each row through SelectUnitDialog and
 * types into one row with the in-app InputKeyboard, because the system soft input is turned off.
 * Shared fields tie the listeners together. selectedUnit is the row that receives input, firstUnit
 * and secondUnit are the units shown, updatingText mutes every listener while updateUnitRow writes
 * into the fields, and needsSync makes the calculator's next load-finished callback re-apply the
 * keyboard. Every path that changes units or text ends in updateBothRows, which redraws both rows
 * from these fields, and then tells currentConverter.calculator which unit was edited.
 */
package com.lordeza.konverter;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lordeza.konverter.adapters.UnitListAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.CalcListener;
import com.lordeza.konverter.components.EditTextCursorWatcher;
import com.lordeza.konverter.components.InputKeyboard;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.selectunit.SelectUnitDialog;

public class ActivitySimpleMode extends AppCompatActivity {

	//----------------------------------------------------------------------------------------------------
	// UI Controls
	//----------------------------------------------------------------------------------------------------

	AdView adView;
	/**
	 * Looked up lazily by showRefreshIndicator, which runs before the ad and row setup in
	 * onCreate.
	 */
	View refreshView;
	Animation refreshAnimation;

	LinearLayout unitLayout1;
	LinearLayout infoLayout1;
	EditTextCursorWatcher editText1;
	TextView nameView1,
			categoryView1,
			hintView1;

	LinearLayout unitLayout2;
	LinearLayout infoLayout2;
	EditTextCursorWatcher editText2;
	TextView nameView2,
			categoryView2,
			hintView2;

	//----------------------------------------------------------------------------------------------------
	// Keyboard
	//----------------------------------------------------------------------------------------------------

	InputKeyboard keyboardController;

	//----------------------------------------------------------------------------------------------------
	// Data
	//----------------------------------------------------------------------------------------------------
	int simpleLineColor, zebraActiveColor;

	/**
	 * Null until the first unit is picked in the dialog; it is replaced only when a unit from a
	 * different converter id is picked.
	 */
	ConverterItem currentConverter;
	/**
	 * The unit of the row taking keyboard input: set to the unit just picked in the dialog, or to
	 * the unit of the row whose edit field gained focus.
	 */
	UnitItem selectedUnit;
	UnitItem firstUnit, secondUnit;

	/**
	 * Raised by updateUnitRow for the whole time it writes text, selection and focus into the edit
	 * fields, so the text watcher, selection listener and focus listener ignore those programmatic
	 * changes instead of treating them as user input.
	 */
	boolean updatingText;
	/**
	 * Raised just before calculator.selectUnit after a dialog pick; the next onLoadFinished clears
	 * it and re-applies the selected unit's query and key layout to the keyboard before redrawing.
	 */
	boolean needsSync = false;

	//----------------------------------------------------------------------------------------------------
	// Class
	//----------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.applyTheme(this);

		// Both theme colours are read in one TypedArray and fall back to 0 when the theme lacks
		// the attribute; the array is recycled straight after.
		int[] attrs = new int[]{R.attr.backgroundSimpleLine, R.attr.backgroundZebraActive};
		TypedArray ta = obtainStyledAttributes(attrs);
		simpleLineColor = ta.getColor(0, 0);
		zebraActiveColor = ta.getColor(1, 0);
		ta.recycle();

		setContentView(R.layout.activity_simple_mode);

		//Init controls

		showRefreshIndicator(false);


		//Ads
		adView = (AdView) findViewById(R.id.adView);
		// Ads are requested only when the app is not upgraded; otherwise the ad view is removed
		// from the layout.
		if (!((MainApp) getApplication()).upgraded) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}

		//Current units listener
		final View.OnClickListener unitClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks on the info block or hint of row 1 target row 1, and every other view
				// wired to this listener (info2, hint2) targets row 2.
				final int target = (v.getId() == R.id.info1 || v.getId() == R.id.hint1) ? 1 : 2;
				SelectUnitDialog dialog = new SelectUnitDialog();
				dialog.item = currentConverter;
				dialog.unitClickListener = new UnitListAdapter.UnitClickListener() {
					@Override
					public void onUnitSelected(int converterId, int unitId) {
						// The converter is reloaded only when the picked unit belongs to a
						// different converter id, so picking another unit within the same
						// converter keeps its loaded units and calculator.
						if (currentConverter == null || currentConverter.id != converterId) {
							currentConverter = ConverterItem.findById(ActivitySimpleMode.this, converterId);
							if (currentConverter != null) {
								((MainApp) getApplication()).setScreenName(ActivitySimpleMode.this.getClass().getSimpleName() + ": " + currentConverter.name);

								currentConverter.loadUnitsDefault(ActivitySimpleMode.this);
								// The load listener shows the toolbar spinner while the calculator
								// loads, then hides it, re-applies the keyboard if needsSync is
								// set, and redraws both rows.
								currentConverter.initCalculator(ActivitySimpleMode.this, new CalcListener.LoadListener() {
									@Override
									public void onLoadStarted() {
										showRefreshIndicator(true);
									}

									@Override
									public void onLoadFinished(final int version) {
										showRefreshIndicator(false);

										if (needsSync) {
											needsSync = false;
											applyUnitToKeyboard();
										}

										updateBothRows();
									}
								});
							}
						}
						if (currentConverter != null) {
							UnitItem item = UnitItem.findById(unitId, currentConverter.units);
							if (item != null) {
								selectedUnit = item;
								if (target == 1) {
									firstUnit = item;
									// Picking a unit from another converter for one row drops the
									// other row's unit when its categoryId differs. For example,
									// if row 2 shows a unit of converter 3 and row 1 gets a unit
									// of converter 5, secondUnit becomes null and row 2 falls back
									// to its hint.
									if (secondUnit != null && secondUnit.categoryId != converterId)
										secondUnit = null;
								} else {
									secondUnit = item;
									if (firstUnit != null && firstUnit.categoryId != converterId)
										firstUnit = null;
								}

								// Only the one or two units shown in the rows stay marked visible;
								// every other unit of the converter is set invisible.
								for (UnitItem _item : currentConverter.units) {
									_item.visible = (firstUnit != null && _item.unitId == firstUnit.unitId)
											|| (secondUnit != null && _item.unitId == secondUnit.unitId);
								}

								applyUnitToKeyboard();
								keyboardController.show();
								updateBothRows();

								// The id of the other row's unit, or -1 when that row is empty,
								// goes to calculator.selectUnit, so the picked row is not reported
								// as the edited one.
								int lastEdited = -1;
								if (target == 1 && secondUnit != null)
									lastEdited = secondUnit.unitId;
								if (target == 2 && firstUnit != null)
									lastEdited = firstUnit.unitId;

								needsSync = true;
								currentConverter.calculator.selectUnit(lastEdited, false);
							}
						}
					}
				};
				dialog.show(getSupportFragmentManager(), "dlg1");
			}
		};

		//Edit focus listener
		final View.OnFocusChangeListener editTextFocus = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus moves made by updateUnitRow's requestFocus and clearFocus are ignored
				// here.
				if (updatingText) return;
				if (hasFocus) {
					// The previous id is captured so the keyboard and rows refresh only when focus
					// lands on a row showing a different unit; refocusing the same row does
					// nothing.
					int prevUnitId = selectedUnit.unitId;

					if (firstUnit != null && v.getId() == R.id.edit1)
						selectedUnit = firstUnit;
					if (secondUnit != null && v.getId() == R.id.edit2)
						selectedUnit = secondUnit;

					if (selectedUnit != null && selectedUnit.unitId != prevUnitId) {
						applyUnitToKeyboard();
						keyboardController.show();
						updateBothRows();
					}
				}
			}
		};

		//Cursor position is passed on to the keyboard
		final EditTextCursorWatcher.SelectionListener editListener = new EditTextCursorWatcher.SelectionListener() {
			@Override
			public void onSelectionChanged(int selStart, int selEnd) {
				// Only user-driven selection moves are mirrored into the keyboard, because
				// updateUnitRow's own setText and setSelection would otherwise overwrite the
				// positions it is restoring.
				if (!updatingText) {
					keyboardController.selectionStart = selStart;
					keyboardController.selectionEnd = selEnd;
				}
			}
		};

		//Edit text listener
		final TextWatcher editTextWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (updatingText) return;

				// Whitespace-only input is stored as a null query, the same as an empty row.
				String query = s.toString().trim();

				if (query.length() == 0) query = null;

				if (selectedUnit != null)
					if (selectedUnit.setQuery(query)) {
						keyboardController.text = query;

						currentConverter.calculator.selectUnit(selectedUnit.unitId, false);
					}
			}
		};

		//Init units 1
		unitLayout1 = (LinearLayout) findViewById(R.id.unit1);
		editText1 = (EditTextCursorWatcher) findViewById(R.id.edit1);
		// The system keyboard is suppressed; typing comes from InputKeyboard through
		// keyboardListener.
		editText1.disableSoftInput();
		infoLayout1 = (LinearLayout) findViewById(R.id.info1);
		nameView1 = (TextView) findViewById(R.id.name1);
		categoryView1 = (TextView) findViewById(R.id.category1);
		hintView1 = (TextView) findViewById(R.id.hint1);

		// The info block and the hint both open the unit dialog; the hint is the only one visible
		// while the row has no unit.
		infoLayout1.setOnClickListener(unitClickListener);
		hintView1.setOnClickListener(unitClickListener);
		editText1.setSelectionListener(editListener);
		editText1.addTextChangedListener(editTextWatcher);
		editText1.setOnFocusChangeListener(editTextFocus);

		//Init units 2
		unitLayout2 = (LinearLayout) findViewById(R.id.unit2);
		editText2 = (EditTextCursorWatcher) findViewById(R.id.edit2);
		editText2.disableSoftInput();
		infoLayout2 = (LinearLayout) findViewById(R.id.info2);
		nameView2 = (TextView) findViewById(R.id.name2);
		categoryView2 = (TextView) findViewById(R.id.category2);
		hintView2 = (TextView) findViewById(R.id.hint2);

		infoLayout2.setOnClickListener(unitClickListener);
		hintView2.setOnClickListener(unitClickListener);
		editText2.setSelectionListener(editListener);
		editText2.addTextChangedListener(editTextWatcher);
		editText2.setOnFocusChangeListener(editTextFocus);

		final View keyboardHideButton = findViewById(R.id.keyboard_hide);
		final View keyboardShowButton = findViewById(R.id.keyboard_show);
		final LinearLayout keyboardBlock = (LinearLayout) findViewById(R.id.keyboard_block);

		final InputKeyboard.InputKeyboardListener keyboardListener = new InputKeyboard.InputKeyboardListener() {
			@Override
			public void onTextChanged(String query) {
				if (selectedUnit != null) {
					// Keyboard input takes the same setQuery path as the text watcher, but redraws
					// both rows first, since the edit fields are not typed into directly.
					if (selectedUnit.setQuery(query)) {
						updateBothRows();
						currentConverter.calculator.selectUnit(selectedUnit.unitId, false);
					}
				}
			}

			@Override
			public void onHidden() {
			}

			@Override
			public void onShown() {
			}

			@Override
			public void onCursorMoved() {
				// Redrawing copies the keyboard's selectionStart and selectionEnd into the active
				// edit field, so its cursor follows the keyboard.
				updateBothRows();
			}
		};

		keyboardController = new InputKeyboard(this, keyboardBlock, keyboardShowButton, keyboardHideButton, keyboardListener);
		// The keyboard starts hidden, and both rows start with no unit, so the first redraw shows
		// both hints.
		keyboardController.hide(false);

		updateBothRows();
	}

	/**
	 * Loads the selected unit's query into the keyboard and switches the key layout to the unit's
	 * hint; it does nothing while no unit is selected.
	 */
	final void applyUnitToKeyboard() {
		if (selectedUnit != null) {
			keyboardController.text = selectedUnit.query;
			keyboardController.onShown();
			keyboardController.setKeyLayout(selectedUnit.hint, false);
		}
	}

	//----------------------------------------------------------------------------------------------------
	// Common
	//----------------------------------------------------------------------------------------------------
	public final void showRefreshIndicator(boolean refreshing) {
		// The view is found on first use only.
		if (refreshView == null)
			refreshView = findViewById(R.id.toolbar_refresh);

		if (refreshing) {
			if (refreshAnimation == null) {
				refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.animate_update);
			}

			refreshView.setVisibility(View.VISIBLE);
			refreshView.setAnimation(refreshAnimation);
		} else {
			refreshView.setVisibility(View.GONE);
			refreshView.clearAnimation();
		}
	}

	final void updateBothRows() {
		updateUnitRow(1);
		updateUnitRow(2);
	}

	/**
	 * Row 1 or 2 is filled from firstUnit or secondUnit. An empty row shows only its hint on the
	 * plain background. A filled row shows the edit field, tagged with the unit id, plus the unit
	 * name (abbreviated per the settings flag) and the category name.
	 */
	private void updateUnitRow(int target) {
		updatingText = true;

		UnitItem item = null;
		LinearLayout unitLayout;
		EditTextCursorWatcher edit;
		LinearLayout info;
		TextView name, category, hint;

		if (target == 1) {
			item = firstUnit;
			unitLayout = unitLayout1;
			edit = editText1;
			info = infoLayout1;
			name = nameView1;
			category = categoryView1;
			hint = hintView1;
		} else {
			item = secondUnit;
			unitLayout = unitLayout2;
			edit = editText2;
			info = infoLayout2;
			name = nameView2;
			category = categoryView2;
			hint = hintView2;
		}

		if (item == null) {
			unitLayout.setBackgroundColor(simpleLineColor);
			hint.setVisibility(View.VISIBLE);

			edit.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
		} else {
			hint.setVisibility(View.GONE);

			edit.setVisibility(View.VISIBLE);
			edit.setTag(item.unitId);
			info.setVisibility(View.VISIBLE);

			SettingsDb settings = SettingsDb.getInstance(this);
			name.setText(item.formatHtml(settings.abbreviation));
			edit.setText(item.query);
			category.setText(item.details.name);

			// The row is active when its unit id matches selectedUnit.
			boolean active = selectedUnit != null && item.unitId == selectedUnit.unitId;

			// The keyboard's selection is clamped to the query length and floored at 0. For
			// example, query "12.5" with a selection of 7..7 becomes 4..4, and a null query always
			// gives 0..0.
			int selStart = 0, selEnd = 0;
			if (active) {
				selStart = keyboardController.selectionStart;
				selEnd = keyboardController.selectionEnd;

				edit.setText(item.query);
				if (item.query != null) {
					if (item.query.length() < selStart)
						selStart = item.query.length();
					if (item.query.length() < selEnd)
						selEnd = item.query.length();
					if (selStart < 0)
						selStart = 0;
					if (selEnd < 0)
						selEnd = 0;
				} else {
					selStart = 0;
					selEnd = 0;
				}

			}

			// setSelection is called only when the positions differ, and the active field takes
			// focus while updatingText still mutes the focus listener.
			if (active) {
				if (edit.getSelectionStart() != selStart || edit.getSelectionEnd() != selEnd)
					edit.setSelection(selStart, selEnd);

				if (!edit.hasFocus()) edit.requestFocus();
			} else {
				// An inactive row gives up focus and only has its text refreshed.
				if (edit.hasFocus()) edit.clearFocus();
				edit.setText(item.query);
			}

			// The active row gets zebraActiveColor and the other row gets simpleLineColor.
			unitLayout.setBackgroundColor(active ? zebraActiveColor : simpleLineColor);
		}

		// The guard is dropped only after every text, selection and focus change above is done.
		updatingText = false;
	}

	//----------------------------------------------------------------------------------------------------
	// Events
	//----------------------------------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();
		((MainApp) getApplication()).setScreenName(this.getClass().getSimpleName());
	}

	@Override
	public void onBackPressed() {
		// Whether the keyboard is visible decides whether back only hides the keyboard or
		// leaves the screen.
		if (keyboardController.isKeyboardVisible())
			keyboardController.hide(true);
		else
			super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The keyboard is told it was hidden on every configuration change.
		if (keyboardController != null)
			keyboardController.onHidden();
	}


	//----------------------------------------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------------------------------------

	public void onClick(View v) {
		// The toolbar back button goes through onBackPressed, so an open keyboard is hidden before
		// the screen is left.
		if (v.getId() == R.id.toolbar_back) onBackPressed();
	}

}
