/*
 * Lets the user reorder the units passed in the "units" intent extra by dragging them in a
 * DragNDropListView backed by SortAdapter, and finishes at once when the extra is missing or
 * empty. On save, each unit's sortOrder is set from its position in the adapter's list. The full
 * array, including units absent from that list, is then handed to UnitDeleteTask, after which the
 * screen returns RESULT_OK and finishes.
 */
package com.lordeza.konverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.lordeza.konverter.adapters.SortAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.tasks.UnitDeleteTask;

public class ActivityUnitSort extends AppCompatActivity {

	//----------------------------------------------------------------------------------------------------
	// Controls
	//----------------------------------------------------------------------------------------------------

	DragNDropListView listView;
	View refreshView;
	Animation refreshAnimation;

	//----------------------------------------------------------------------------------------------------
	// Data
	//----------------------------------------------------------------------------------------------------

	ConverterItem currentConverter;
	/**
	 * The full array from the intent; the adapter keeps its own list, sortAdapter.units, which
	 * sets the saved order.
	 */
	UnitItem[] units;

	SortAdapter sortAdapter;


	//----------------------------------------------------------------------------------------------------
	// Class
	//----------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.applyTheme(this);

		boolean runUI = true;
		Intent intent = getIntent();
		// The parcels are copied into a UnitItem array, and a missing or empty extra closes the
		// screen.
		if (intent.hasExtra("units")) {
			Parcelable[] parcels = intent.getParcelableArrayExtra("units");
			UnitItem[] units = new UnitItem[parcels.length];
			System.arraycopy(parcels, 0, units, 0, parcels.length);
			this.units = units;

			if (units.length == 0) {
				finish();
				runUI = false;
			}
		} else {
			finish();
			runUI = false;
		}

		// Skips the layout and adapter setup once finish() has been called above.
		if (runUI) {
			setContentView(R.layout.activity_edit_sort);

			//Init controls
			showRefreshIndicator(false);

			listView = (DragNDropListView) findViewById(R.id.listview);

			sortAdapter = new SortAdapter(this, units);

			listView.setDragNDropAdapter(sortAdapter);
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

	//----------------------------------------------------------------------------------------------------
	// Events
	//----------------------------------------------------------------------------------------------------

	@Override
	public void onResume() {
		super.onResume();
		if (currentConverter != null)
			((MainApp) getApplication()).setScreenName(this.getClass().getSimpleName() + ": " + currentConverter.name);
	}

	//----------------------------------------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------------------------------------

	public void onClick(View v) {
		int clickedId = v.getId();
		if (clickedId == R.id.toolbar_back) {
			// Back from the toolbar goes through the normal back handling.
			onBackPressed();

		} else if (clickedId == R.id.toolbar_save) {
			// Units missing from the sorted list go to the end
			final int saveOrder = 999;
			// Every unit is reset first, and the next loop overwrites the ones still in the
			// adapter's list. For example, with units A, B, C and a list ordered C, A, the result
			// is C=0, A=1, B=999.
			for(UnitItem _item : units){
				_item.sortOrder = saveOrder;
			}

			int i = 0;
			for(UnitItem _item : sortAdapter.units){
				_item.sortOrder = i++;
			}

			// The whole array goes to the task, including units left at 999, with the spinner
			// shown until onFinish; then a toast is shown, RESULT_OK is returned and the screen
			// finishes.
			new UnitDeleteTask(this, units, new UnitDeleteTask.DeleteListener() {
				@Override
				public void onStart() {
					showRefreshIndicator(true);
				}

				@Override
				public void onFinish() {
					showRefreshIndicator(false);
					Toast.makeText(ActivityUnitSort.this, R.string.sort_saved_successfully, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					ActivityUnitSort.this.setResult(Activity.RESULT_OK, intent);
					ActivityUnitSort.this.finish();
				}
			}).execute();
		}
	}
}
