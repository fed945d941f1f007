/*
 * Drives a screen of three linked unit fields, where the two most recently focused fields are
 * inputs and the third is computed from a formula. Each field has a spinner of visible units, an
 * edit view fed by the InputKeyboard, and its own calculator. An edit calls selectUnit on that
 * field's calculator, and the shared load listener then fills the remaining field by putting the
 * two input values into its formula label and evaluating it with Calc3. The updating flag is
 * shared by all listeners so that changes made by updateViews and onCreate are not handled as user
 * input, and focusHistory decides which fields are inputs and which is active.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.CalcListener;
import com.lordeza.konverter.components.EditTextCursorWatcher;
import com.lordeza.konverter.components.Calc3;
import com.lordeza.konverter.components.InputKeyboard;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;

public class ActivityCalculateCombo extends AppCompatActivity {

	/**
	 * Found in onCreate from the "category_id" extra; its combo holds the three items, units,
	 * labels and default unit ids, indexed 0 to 2.
	 */
	ConverterItem category;

	Animation refreshAnimation;
	View refreshView;

	AdView adView;

	InputKeyboard keyboard;

	int backgroundSimpleLineColor;
	int backgroundZebraActiveColor;

	/**
	 * Unit currently chosen in each field's spinner; a null slot is skipped by updateViews and by
	 * the focus and text listeners.
	 */
	UnitItem[] currentUnits = new UnitItem[3];
	/**
	 * Indices of recently focused fields, oldest first, at most two distinct entries; the last one
	 * is the active field and the index not present is the computed field.
	 */
	ArrayList<Integer> focusHistory = new ArrayList<Integer>();

	View[] unitViews = new View[3];
	View[] selectedViews = new View[3];
	EditTextCursorWatcher[] editViews = new EditTextCursorWatcher[3];
	Spinner[] spinners = new Spinner[3];

	/**
	 * True while code itself writes text, selection, focus or spinner positions, so the listeners
	 * ignore those events.
	 */
	boolean updating;

	MenuItem favoriteItem;
	/**
	 * Needs category to be loaded. The three combo items are added with group Menu.NONE and ids 0
	 * to 2, ordered after the inflated entries, so a click on one opens that item's own screen.
	 */
	private void setupToolbar(){
		final View bottomMenu = findViewById(R.id.toolbar_menu);
		final PopupMenu popup = new PopupMenu(this, bottomMenu);
		popup.inflate(R.menu.menu_combo);

		favoriteItem = popup.getMenu().findItem(R.id.action_favorite);
		favoriteItem.setChecked(category.isFavorite(this));

		for(int index = 0; index < 3; index++) {
			popup.getMenu().add(Menu.NONE, index, 1000, "- " + category.combo.items[index].name);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId() == R.id.action_favorite){
					// toggleFavorite reports whether the category was added; the check mark is
					// then re-read from isFavorite, not derived from that result.
					boolean added = category.toggleFavorite(ActivityCalculateCombo.this, (MainApp)getApplication());
					Toast.makeText(ActivityCalculateCombo.this, added
							? getText(R.string.calculate_favorites_add)
							: getText(R.string.calculate_favorites_dell),
						Toast.LENGTH_SHORT).show();
					favoriteItem.setChecked(category.isFavorite(ActivityCalculateCombo.this));
					if(added) {
						((MainApp) getApplication()).sendLabeledEvent("favorite", "add", category.name);
					}
					return true;
				}
				if(item.getGroupId() == 0){
					category.combo.items[item.getItemId()].openActivity(ActivityCalculateCombo.this);
					return true;
				}
				return false;
			}
		});
		bottomMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show();
			}
		});
	}

	/**
	 * Copies each unit's query into its edit view and shows the marker for fields in focusHistory.
	 * The active field gets the keyboard selection clamped into [0, query length], for example
	 * 5..7 on query "12" becomes 2..2, then focus and the active colour; the other fields lose
	 * focus. Runs with updating set so the text and focus listeners do not react.
	 */
	public final void updateViews(){
		updating = true;

		int active = getActiveIndex();

		for(int index = 0; index < 3; index++) {
			if(currentUnits[index] != null) {
				editViews[index].setText(currentUnits[index].query);

				if(focusHistory.contains(index)){
					selectedViews[index].setVisibility(View.VISIBLE);
				}else{
					selectedViews[index].setVisibility(View.GONE);
				}

				if(index == active){
					int selectionStart = keyboard.selectionStart;
					int selectionEnd = keyboard.selectionEnd;

					if(currentUnits[index].query != null){
						if(currentUnits[index].query.length() < selectionStart){
							selectionStart = currentUnits[index].query.length();
						}
						if(currentUnits[index].query.length() < selectionEnd){
							selectionEnd = currentUnits[index].query.length();
						}
						if(selectionStart < 0){
							selectionStart = 0;
						}
						if(selectionEnd < 0){
							selectionEnd = 0;
						}
					}else{
						selectionStart = 0;
						selectionEnd = 0;
					}

					// Selection is applied only when it differs from the view's current one.
					if(editViews[index].getSelectionStart() != selectionStart
							|| editViews[index].getSelectionEnd() != selectionEnd) {
						editViews[index].setSelection(selectionStart, selectionEnd);
					}

					if(!editViews[index].hasFocus()){
						editViews[index].requestFocus();
					}

					unitViews[index].setBackgroundColor(backgroundZebraActiveColor);
				}else{
					if(editViews[index].hasFocus()){
						editViews[index].clearFocus();
					}
					unitViews[index].setBackgroundColor(backgroundSimpleLineColor);
				}
			}
		}

		updating = false;
	}

	/**
	 * Finds the refresh view and loads the animation on first use only; visible and animated while
	 * a calculator is loading.
	 */
	public final void setRefreshing(boolean state){
		if(refreshView == null){
			refreshView = findViewById(R.id.toolbar_refresh);
		}
		if(state){
			if(refreshAnimation == null){
				refreshAnimation = AnimationUtils.loadAnimation(ActivityCalculateCombo.this, R.anim.animate_update);
			}
			refreshView.setVisibility(View.VISIBLE);
			refreshView.setAnimation(refreshAnimation);
		}else{
			refreshView.setVisibility(View.GONE);
			refreshView.clearAnimation();
		}
	}

	/**
	 * Returns -1 when no field has been focused yet.
	 */
	public final int getActiveIndex(){
		if(focusHistory.size() > 0){
			return focusHistory.get(focusHistory.size()-1);
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the on-screen keyboard and leaves the screen only when it is already
		// hidden.
		if(keyboard.isKeyboardVisible()){
			keyboard.hide(true);
		}else {
			super.onBackPressed();
		}
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.toolbar_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// keyboard is still null when onCreate finished before creating it.
		if(keyboard != null) {
			keyboard.onHidden();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before the colour attributes are read, so the colours come from it;
		// transparent is the fallback.
		AndroidUtils.applyTheme(this);

		TypedArray array = obtainStyledAttributes(new int[]{
			R.attr.backgroundSimpleLine,
			R.attr.backgroundZebraActive,
		});

		backgroundSimpleLineColor = array.getColor(0, Color.TRANSPARENT);
		backgroundZebraActiveColor = array.getColor(1, Color.TRANSPARENT);
		array.recycle();

		final Intent intent = getIntent();

		boolean canCreate = false;

		// A missing extra gives -1; with no category, or units that fail to load, the activity
		// finishes.
		int categoryId = intent.getIntExtra("category_id", -1);
		if(categoryId != -1) {
			if(category == null){
				category = ConverterItem.findById(this, categoryId);
			}

			if(category != null && category.loadUnits(this, true)) {

				category.recordOpen(this);

				// One listener is shared by all three calculators.
				CalcListener.LoadListener loadListener = new CalcListener.LoadListener() {
					@Override
					public void onLoadStarted() {
						setRefreshing(true);
					}

					@Override
					public void onLoadFinished(int unitId) {
						setRefreshing(false);

						// The computed field is the one missing from focusHistory; for example
						// history [2, 0] gives sourceIndex 1. With fewer than two entries nothing
						// is computed.
						int sourceIndex = -1;
						if(focusHistory.contains(0) && focusHistory.contains(1)){
							sourceIndex = 2;
						}else if(focusHistory.contains(0) && focusHistory.contains(2)){
							sourceIndex = 1;
						}else if(focusHistory.contains(1) && focusHistory.contains(2)){
							sourceIndex = 0;
						}
						if(sourceIndex == -1){
							// Can't determine which field was calculated, so no action needed
							return;
						}

						// A different unit id means an input field's calculator finished, so the
						// source value is recomputed. The same id is the source calculator
						// reporting back after the selectUnit call below, so only the views are
						// refreshed.
						if(category.combo.units[sourceIndex].unitId != unitId){
							// receive from other unit calculator
							String[] queries = new String[3];
							for(int index = 0; index < 3; index++){
								if(sourceIndex == index){
									continue;
								}

								queries[index] = category.combo.units[index].queryValue != null
									? category.combo.units[index].queryValue.toString()
									: null;
								// An empty input makes the result undefined, so every unit of the
								// source item is cleared.
								if(queries[index] == null || queries[index].length() == 0){
									// one of input is empty, so reset all receiver
									for(UnitItem unitItem : category.combo.items[sourceIndex].units){
										unitItem.queryValue = null;
										unitItem.query = null;
									}
									updateViews();
									return;
								}
							}

							// Each xN in the formula is replaced by the parenthesised input value;
							// for example "x1*x2" with inputs "3" and "4" becomes "(3)*(4)".
							String expression = category.combo.labels[sourceIndex];
							for(int index = 0; index < 3; index++){
								if(queries[index] != null){
									expression = expression.replaceAll("x" + (index+1), "("+queries[index]+")");
								}
							}

							Calc3 parser = new Calc3();
							// The result goes into the source unit, and selectUnit with true makes
							// the source calculator report back with its own unit id, taking the
							// else branch.
							category.combo.units[sourceIndex].queryValue = parser.calculate(expression);

							category.combo.items[sourceIndex].calculator.selectUnit(category.combo.units[sourceIndex].unitId, true);
						}else{
							// receive from same unit calculator
							updateViews();
						}
					}
				};

				category.combo.items[0].initCalculator(this, loadListener);
				category.combo.items[1].initCalculator(this, loadListener);
				category.combo.items[2].initCalculator(this, loadListener);

				canCreate = true;
			}
		}

		if(!canCreate){
			finish();
		}else {
			setContentView(R.layout.activity_calculate_combo);
			setRefreshing(false);

			((TextView)findViewById(R.id.toolbar_title)).setText(category.name);

			ImageView logo = (ImageView)findViewById(R.id.toolbar_logo);
			if(SettingsDb.getInstance(this).showImages) {
				logo.setVisibility(View.VISIBLE);
				logo.setImageDrawable(category.loadIcon(this));
			}else{
				logo.setVisibility(View.GONE);
			}

			adView = (AdView)findViewById(R.id.adView);
			// Ads are loaded only when the app is not upgraded; otherwise the ad view is hidden.
			if (!((MainApp) getApplication()).upgraded) {
				adView.loadAd(new AdRequest.Builder().build());
			} else {
				adView.setVisibility(View.GONE);
			}

			// Set during wiring so initial spinner selections and focus changes are not treated as
			// user actions.
			updating = true;

			int[] unitIds = new int[] {R.id.unit1, R.id.unit2, R.id.unit3};
			int[] selectedIds = new int[] {R.id.selected1, R.id.selected2, R.id.selected3};
			int[] editIds = new int[] {R.id.edit1, R.id.edit2, R.id.edit3};
			int[] spinnerIds = new int[] {R.id.spinner1, R.id.spinner2, R.id.spinner3};

			for(int index = 0; index < 3; index++) {
				final int i = index;

				unitViews[i] = findViewById(unitIds[i]);
				selectedViews[i] = findViewById(selectedIds[i]);
				editViews[i] = (EditTextCursorWatcher)findViewById(editIds[i]);
				spinners[i] = (Spinner)findViewById(spinnerIds[i]);

				// Only visible units are listed, so unitIdsByPosition maps spinner position to
				// unit id. For example A visible, B hidden, C visible gives 0→A and 1→C.
				// defaultSelected stays 0 when the default unit is hidden.
				int defaultSelected = 0;
				final SparseIntArray unitIdsByPosition = new SparseIntArray();
				ArrayList<String> unitNames = new ArrayList<>(category.combo.items[i].units.length);
				int position = 0;
				for(UnitItem unitItem : category.combo.items[i].units){
					if(unitItem.visible) {
						unitNames.add(unitItem.name);
						unitIdsByPosition.put(position, unitItem.unitId);
						if(unitItem.unitId == category.combo.defaultUnitIds[index]){
							defaultSelected = position;
						}
						position++;
					}
				}

				ArrayAdapter<CharSequence> viewSpinnersAdapter = new ArrayAdapter(this, R.layout.adapter_spinner_item, unitNames);
				viewSpinnersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinners[i].setAdapter(viewSpinnersAdapter);
				spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Log.d("testCombo", "viewSpinners[" + i + "].onItemSelected");

						if(updating){
							return;
						}

						Log.d("testCombo", "viewSpinners[" + i + "].onItemSelected+");

						// Selected new unit
						int unitId = unitIdsByPosition.get(position, -1);

						// Acts only on a real unit change; if this is the active field, the
						// keyboard is reloaded with the new unit's query and key layout.
						if(currentUnits[i] == null || currentUnits[i].unitId != unitId) {
							currentUnits[i] = UnitItem.findById(unitId, category.combo.items[i].units);
							if (currentUnits[i] != null) {
								if (getActiveIndex() == i) {
									keyboard.text = currentUnits[i].query;
									keyboard.onShown();
									keyboard.setKeyLayout(currentUnits[i].hint, false);
								}
							}
							updateViews();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				spinners[i].setSelection(defaultSelected);
				// Set directly, so when the spinner later reports this selection it finds the same
				// id and does nothing.
				currentUnits[i] = UnitItem.findById(unitIdsByPosition.get(defaultSelected), category.combo.items[i].units);

				editViews[i].disableSoftInput();
				editViews[i].setSelectionListener(new EditTextCursorWatcher.SelectionListener() {
					@Override
					public void onSelectionChanged(int start, int end) {
						// Only user cursor moves are copied into the keyboard's selection.
						if(!updating){
							keyboard.selectionStart = start;
							keyboard.selectionEnd = end;
						}
					}
				});
				editViews[i].addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void afterTextChanged(Editable s) {
						if(updating){
							return;
						}

						// Trimmed empty text is stored as null, and the keyboard and calculator
						// are updated only when setQuery reports a change.
						String query = s.toString().trim();
						if(query.length() == 0){
							query = null;
						}

						if(currentUnits[i] != null && currentUnits[i].setQuery(query)) {
							keyboard.text = query;
							category.combo.items[i].calculator.selectUnit(currentUnits[i].unitId, false);
						}
					}
				});

				editViews[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Moves the field to the end of the history and drops the oldest entry
						// beyond two. For example [0, 1] plus focus on 2 becomes [1, 2], so field
						// 0 becomes the computed one.
						if(hasFocus) {
							if(updating){
								return;
							}

							if(currentUnits[i] == null){
								return;
							}

							// Add position to history
							if(focusHistory.contains(i)){
								focusHistory.remove(Integer.valueOf(i));
							}
							focusHistory.add(i);
							if(focusHistory.size() > 2){
								focusHistory.remove(0);
							}

							for(int index = 0; index < 3; index++){
								if(focusHistory.contains(index)){
									selectedViews[index].setVisibility(View.VISIBLE);
								}else{
									selectedViews[index].setVisibility(View.GONE);
								}
							}

							keyboard.text = currentUnits[i].query;
							keyboard.onShown();
							keyboard.setKeyLayout(currentUnits[i].hint, false);

							keyboard.show();

							updateViews();
						}
					}
				});
			}

			updating = false;

			// History is empty here, so no field is active and updateViews does not touch
			// keyboard, which is created below.
			updateViews();

			setupToolbar();

			View hideView = findViewById(R.id.keyboard_hide);
			View showView = findViewById(R.id.keyboard_show);
			LinearLayout viewKeyboard = (LinearLayout)findViewById(R.id.keyboard_block);

			InputKeyboard.InputKeyboardListener inputKeyboardListener = new InputKeyboard.InputKeyboardListener() {

				@Override
				public void onShown() {

				}

				@Override
				public void onHidden() {

				}

				@Override
				public void onCursorMoved() {
					// Re-applies the keyboard's cursor to the active edit view.
					updateViews();
				}

				@Override
				public void onTextChanged(String text) {
					int active = getActiveIndex();
					if(active != -1) {
						if(currentUnits[active] != null) {
							// The views are refreshed before the calculator runs, so the edit view
							// already shows the new text when results arrive.
							if(currentUnits[active].setQuery(text)) {
								updateViews();
								category.combo.items[active].calculator.selectUnit(currentUnits[active].unitId, false);
							}
						}
					}
				}
			};
			keyboard = new InputKeyboard(this, viewKeyboard, showView, hideView, inputKeyboardListener);
			// Starts hidden until a field gains focus.
			keyboard.hide(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// category is null when onCreate finished early.
		if(category != null) {
			((MainApp) getApplication()).setScreenName("ComboCalculate: " + category.name);
		}
	}
}
