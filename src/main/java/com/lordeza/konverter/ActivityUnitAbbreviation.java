/*
 * Edits unit abbreviations for the units passed in the "units" intent extra, and finishes at once
 * when that extra is missing or empty. Tapping a list item opens an edit block for that unit, and
 * typing writes the abbreviation straight into the unit object while the list redraws. The toolbar
 * search filters the list through the adapter's filterText. The save button runs
 * AbbreviationSaveTask over the whole array, then returns RESULT_OK and closes the screen.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordeza.konverter.adapters.AbbreviationAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.tasks.AbbreviationSaveTask;

import java.util.Locale;

public class ActivityUnitAbbreviation extends AppCompatActivity {

	//----------------------------------------------------------------------------------------------------
	// Controls
	//----------------------------------------------------------------------------------------------------

	ListView listView;
	View refreshView, saveView;
	Animation refreshAnimation;

	View keyboardBlock;
	TextView unitNameView;
	EditText abbreviationEdit;

	/**
	 * Manages the toolbar search field; while it is shown, back closes it instead of the screen.
	 */
	Finds toolbarController;

	//----------------------------------------------------------------------------------------------------
	// Data
	//----------------------------------------------------------------------------------------------------

	ConverterItem currentConverter;
	/**
	 * The same array goes to the adapter and the save task, so edits made through selectedUnit are
	 * what gets saved.
	 */
	UnitItem[] units;
	/**
	 * Null until a list item is tapped.
	 */
	UnitItem selectedUnit;

	AbbreviationAdapter abbreviationAdapter;


	//----------------------------------------------------------------------------------------------------
	// Class
	//----------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.applyTheme(this);

		boolean runUI = true;
		Intent intent = getIntent();
		if (intent.hasExtra("units")) {
			Parcelable[] parcels = intent.getParcelableArrayExtra("units");
			UnitItem[] units = new UnitItem[parcels.length];
			// arraycopy checks each element's type at runtime and throws ArrayStoreException if a
			// parcel is not a UnitItem.
			System.arraycopy(parcels, 0, units, 0, parcels.length);
			this.units = units;

			// With no units there is nothing to edit, so the screen closes without a layout.
			if (units.length == 0) {
				finish();
				runUI = false;
			}
		} else {
			finish();
			runUI = false;
		}

		// finish() does not stop onCreate, so this flag skips the UI setup, which needs the layout
		// and the units.
		if (runUI) {
			setContentView(R.layout.activity_edit_abbreviation);

			//Init controls
			showRefreshIndicator(false);

			keyboardBlock = findViewById(R.id.keyboard_block);
			// The edit block stays hidden until a unit is tapped.
			keyboardBlock.setVisibility(View.GONE);

			unitNameView = (TextView) findViewById(R.id.edit_unit_name);
			abbreviationEdit = (EditText) findViewById(R.id.edit_unit_abbreviation);
			abbreviationEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if(selectedUnit != null) {
						// A cleared field falls back to extractAbbreviation. For example, input "
						// " trims to "" and the unit gets its extracted abbreviation back instead
						// of an empty one.
						selectedUnit.abbreviation = s.toString().trim();
						if (selectedUnit.abbreviation.length() == 0)
							selectedUnit.abbreviation = selectedUnit.extractAbbreviation();
						abbreviationAdapter.notifyDataSetChanged();
					}else {
						// Typing with no selected unit only hides the edit block.
						keyboardBlock.setVisibility(View.GONE);
					}
				}
			});

			listView = (ListView) findViewById(R.id.listview);

			// Both the side and bottom list padding are 10dp converted to pixels.
			int pad = TextUtil.dpToPx(this, 10);
			int pad_bottom = TextUtil.dpToPx(this, 10);

			AndroidUtils.setListPadding(listView, pad, pad_bottom);

			abbreviationAdapter = new AbbreviationAdapter(this, units, new AbbreviationAdapter.AbbreviationClickListener() {
				@Override
				public void onAbbreviationClicked(int unitId) {
					// An id that matches no unit hides the edit block.
					selectedUnit = UnitItem.findById(unitId, units);
					if(selectedUnit != null){
						keyboardBlock.setVisibility(View.VISIBLE);
						unitNameView.setText(selectedUnit.name);
						abbreviationEdit.setText(selectedUnit.abbreviation);
					}else{
						keyboardBlock.setVisibility(View.GONE);
					}
				}
			});
			listView.setAdapter(abbreviationAdapter);

			//Toolbar
			View toolbarBack = findViewById(R.id.toolbar_back),
					toolbarSearch = findViewById(R.id.toolbar_search),
					toolbarClear = findViewById(R.id.toolbar_clear);

			EditText toolbarEdit = (EditText) findViewById(R.id.toolbar_edit);

			View[] exclude = new View[] {
					findViewById(R.id.toolbar_title),
					findViewById(R.id.toolbar_save),};

			toolbarController = new Finds(this, new Finds.OnInterfaceFind() {
				@Override
				public void onShowFind() {

				}

				@Override
				public void onChangeText(String query) {
					if (abbreviationAdapter != null) {
						// The query is lowercased with the default locale before it reaches the
						// adapter; a null query is passed on as null.
						abbreviationAdapter.filterText = (query == null ? null : query.toLowerCase(Locale.getDefault()));
						abbreviationAdapter.applyFilter();
					}
				}

				@Override
				public void onBack() {
					onBackPressed();
				}
			}, toolbarBack, toolbarSearch, toolbarClear, toolbarEdit, exclude);

		}
	}

	//----------------------------------------------------------------------------------------------------
	// Common
	//----------------------------------------------------------------------------------------------------
	public final void showRefreshIndicator(boolean refreshing) {
		// Both toolbar views are found on first use. The save button is hidden while the spinner
		// shows, so it cannot be pressed again during a save.
		if (refreshView == null)
			refreshView = findViewById(R.id.toolbar_refresh);
		if (saveView == null)
			saveView = findViewById(R.id.toolbar_save);

		if (refreshing) {
			if (refreshAnimation == null) {
				refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.animate_update);
			}

			refreshView.setVisibility(View.VISIBLE);
			refreshView.setAnimation(refreshAnimation);
			saveView.setVisibility(View.GONE);
		} else {
			refreshView.setVisibility(View.GONE);
			refreshView.clearAnimation();
			saveView.setVisibility(View.VISIBLE);
		}
	}

	//----------------------------------------------------------------------------------------------------
	// Events
	//----------------------------------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();
		if (currentConverter != null)
			((MainApp) getApplication()).setScreenName(this.getClass().getSimpleName() + ": " + currentConverter.name);
	}

	@Override
	public void onBackPressed() {
		// An open search field is closed first, and a second back leaves the screen.
		if (toolbarController.isShown())
			toolbarController.hide();
		else
			super.onBackPressed();
	}

	//----------------------------------------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------------------------------------

	public void onClick(View v) {
		// All units are saved, edited or not, with the spinner shown until the task reports
		// onFinish.
		if(v.getId() == R.id.toolbar_save){
			new AbbreviationSaveTask(this, units, new AbbreviationSaveTask.AbbreviationListener() {
				@Override
				public void onStart() {
					showRefreshIndicator(true);
				}

				@Override
				public void onFinish() {
					// After the save the user sees a toast, and the caller receives RESULT_OK with
					// an empty intent before the screen finishes.
					showRefreshIndicator(false);
					Toast.makeText(ActivityUnitAbbreviation.this, R.string.abbreviation_saved_successfully, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					ActivityUnitAbbreviation.this.setResult(Activity.RESULT_OK, intent);
					ActivityUnitAbbreviation.this.finish();
				}
			}).execute();
		}
	}

}
