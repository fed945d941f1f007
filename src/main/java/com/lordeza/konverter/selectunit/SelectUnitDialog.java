/*
 * Shows a searchable dialog list of units and passes the chosen converter and unit ids to
 * unitClickListener after dismissing itself. The caller sets item and unitClickListener before the
 * view is created. With an item, the list starts with that converter's units, and a switch reloads
 * them or, when turned off, reloads with id 0. Without an item the switch is hidden and id 0 is
 * loaded. Loading runs in UnitLoadTask, whose callbacks show and hide a spinning refresh icon and
 * fill the adapter, while toolbar search text becomes the adapter's filter.
 */
package com.lordeza.konverter.selectunit;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.adapters.UnitListAdapter;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;
import com.lordeza.konverter.tasks.UnitLoadTask;

import java.util.Locale;

public final class SelectUnitDialog extends DialogFragment implements View.OnClickListener {

	View backButton;
	View refreshView;
	Animation loadingAnimation;
	SwitchCompat showAllSwitch;
	ListView listView;
	UnitListAdapter unitAdapter;

	/**
	 * Set by the caller before showing. item may be null, but unitClickListener must be non-null
	 * by the time a unit is picked.
	 */
	public ConverterItem item;
	public UnitListAdapter.UnitClickListener unitClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is null when the fragment is not shown as a dialog, and requestFeature has to
		// be called before the content view is set, so it is called here before inflation.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View rootView = inflater.inflate(R.layout.dialog_select_unit, container, false);

		backButton = rootView.findViewById(R.id.toolbar_back);
		backButton.setOnClickListener(this);

		refreshView = rootView.findViewById(R.id.toolbar_refresh);
		// Stays hidden until showLoading(true) runs at the start of a load.
		refreshView.setVisibility(View.GONE);

		showAllSwitch = (SwitchCompat) rootView.findViewById(R.id.toolbar_show_all);
		if (item != null) {
			// Checked before the listener is attached, so this matches the initial load of item.id
			// below without starting a second load.
			showAllSwitch.setChecked(true);
			showAllSwitch.setText(getResources().getString(R.string.simple_mode_dialog_show_only_category, item.name));
			showAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					if (checked) {
						loadUnits(item != null ? item.id : 0);
					} else {
						loadUnits(0);
					}
				}
			});
		} else {
			showAllSwitch.setChecked(false);
			showAllSwitch.setVisibility(View.GONE);
		}

		listView = (ListView) rootView.findViewById(R.id.listview);

		// 10 dp converted to pixels for each side of the list.
		int listPaddingLeft = TextUtil.dpToPx(rootView.getContext(), 10);
		int listPaddingRight = TextUtil.dpToPx(rootView.getContext(), 10);
		AndroidUtils.setListPadding(listView, listPaddingLeft, listPaddingRight);

		SettingsDb.getInstance(getActivity());
		unitAdapter = new UnitListAdapter(getActivity(), new UnitListAdapter.UnitClickListener() {
			@Override
			public void onUnitSelected(int konverter, int unit) {
				// Dismisses first, then forwards the converter and unit ids to the caller's
				// listener.
				dismiss();
				unitClickListener.onUnitSelected(konverter, unit);
			}
		});
		listView.setAdapter(unitAdapter);

		// Connects the toolbar's back, search, clear and edit views, with the title passed in an
		// array. Each text change is lower-cased with the default locale and replaces the
		// adapter's filter; a null query is passed on as null.
		new Finds(getActivity(), new Finds.OnInterfaceFind() {
			@Override
			public void onShowFind() {
			}

			@Override
			public void onChangeText(String query) {
				unitAdapter.filterText = query == null ? null : query.toLowerCase(Locale.getDefault());
				unitAdapter.applyFilter();
			}

			@Override
			public void onBack() {
				dismiss();
			}
		}, rootView.findViewById(R.id.toolbar_back), rootView.findViewById(R.id.toolbar_search), rootView.findViewById(R.id.toolbar_clear), (EditText) rootView.findViewById(R.id.toolbar_edit), new View[]{rootView.findViewById(R.id.title)});

		loadUnits(item != null ? item.id : 0);

		return rootView;
	}

	/**
	 * Each call starts a new task, and its result replaces the adapter's units as a whole. Units
	 * whose categoryId equals the current item's id get details pointing at that item.
	 */
	public void loadUnits(int konverter) {
		UnitLoadTask unitLoadTask = new UnitLoadTask(getActivity(), konverter, new UnitLoadTask.LoadListener() {
			@Override
			public void onStart() {
				showLoading(true);
			}

			@Override
			public void onResult(UnitItem[] ent) {
				for (UnitItem anEnt : ent) {
					if (item != null && item.id == anEnt.categoryId) {
						anEnt.details = item;
					}
				}

				showLoading(false);
				unitAdapter.setUnits(ent);
			}
		});
		unitLoadTask.execute();
	}

	/**
	 * The animation is loaded once and reused. Hiding also clears it so the icon stops spinning.
	 */
	public void showLoading(boolean load) {
		if (load) {
			if (loadingAnimation == null) {
				loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_update);
			}

			refreshView.setVisibility(View.VISIBLE);
			refreshView.setAnimation(loadingAnimation);
		} else {
			refreshView.setVisibility(View.GONE);
			refreshView.clearAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the dialog.
		switch (v.getId()) {
			case R.id.toolbar_back:
				dismiss();
				break;
		}
	}
}
