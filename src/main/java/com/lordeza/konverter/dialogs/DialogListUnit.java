/*
 * Shows a dialog that lists units loaded in the background by AsyncTaskLoadUnits so the user can
 * pick one. The caller must call init to set the category and the selection listener before the
 * view is created, because onCreateView starts the first load at once, using the category id or 0
 * when there is none. A switch appears only when a category is set; it reloads either that
 * category's units or those for id 0. A search bar built by Finds filters the adapter as text
 * changes. Picking a row dismisses the dialog, then passes the category and unit ids to the
 * caller's listener.
 */
package com.lordeza.konverter.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.lordeza.konverter.adapters.AdapterUnit;
import com.lordeza.konverter.asyntasks.AsyncTaskLoadUnits;
import com.lordeza.konverter.components.Finds;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.components.AndroidUtils;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Category;
import com.lordeza.konverter.models.Unit;

public class DialogListUnit extends DialogFragment implements View.OnClickListener {

	View viewBack, viewRefresh;
	SwitchCompat viewShowAll;
	ListView viewList;
	Animation animationRotateCenter;

	AdapterUnit sAdapter;
	AdapterUnit.OnSelectListener listener;
	Category category;

	/**
	 * The framework needs this empty constructor to recreate the fragment; after recreation
	 * category and listener stay null until init runs again.
	 */
	public DialogListUnit(){}

	public void init(Category category, AdapterUnit.OnSelectListener listener) {
		this.category = category;
		this.listener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The no-title feature must be requested before the window gets content, so this runs
		// before inflating.
		if (getDialog() != null && getDialog().getWindow() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.dialog_select_unit, container, false);

		initInterface(v);

		getUnits( category!=null ? category.id : 0);

		return v;
	}

	/**
	 * The adapter is created inside this call, before onCreateView calls getUnits, because
	 * onFinish writes into sAdapter. The refresh view starts hidden and appears only through
	 * startRefresh.
	 */
	public void initInterface(View v) {
		viewBack = v.findViewById(R.id.toolbar_back);
		viewBack.setOnClickListener(this);

		viewRefresh = v.findViewById(R.id.toolbar_refresh);
		viewRefresh.setVisibility(View.GONE);

		viewShowAll= (SwitchCompat) v.findViewById(R.id.toolbar_show_all);

		// The switch starts checked so that it matches the first load, which is already filtered
		// to the category; its label names the category.
		if(category!=null){
			viewShowAll.setChecked(true);
			viewShowAll.setText(getString(R.string.simple_mode_dialog_show_only_category, category.name));
			viewShowAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						getUnits( category!=null ? category.id : 0 );
					} else {
						getUnits( 0 );
					}
				}
			});
		} else {
			viewShowAll.setChecked(false);
			viewShowAll.setVisibility(View.GONE);
		}

		initAdapter(v);
		initSearch(v);
	}

	public void initAdapter(View v){
		viewList = (ListView) v.findViewById(R.id.listview);

		// 10 dp of side padding, converted to pixels for the screen density.
		int padLeft = Utils.DPtoPX(v.getContext(), 10);
		int padRight= Utils.DPtoPX(v.getContext(), 10);
		AndroidUtils.setListPadding(viewList, padLeft, padRight);

		DbSetting.getInstance(getActivity());

		// The adapter starts with null data; rows arrive later through setData in getUnits. The
		// wrapping listener closes the dialog before it forwards the ids.
		sAdapter = new AdapterUnit(getActivity(), null, new AdapterUnit.OnSelectListener() {
			@Override
			public void onSelectItem(int category_id, int unit_id) {
				dismiss();
				if (listener != null)
					listener.onSelectItem(category_id, unit_id);
			}
		});
		viewList.setAdapter(sAdapter);
	}

	public void initSearch(View v) {
		View viewBack = v.findViewById(R.id.toolbar_back);
		View viewShow = v.findViewById(R.id.toolbar_search);
		View viewClear= v.findViewById(R.id.toolbar_clear);
		EditText viewEit = (EditText) v.findViewById(R.id.toolbar_edit);
		View[] viewHides = { v.findViewById(R.id.title)};

		// Text changes filter the adapter; back from search closes the whole dialog.
		new Finds(getActivity(), new Finds.OnInterfaceFind() {
			@Override
			public void onChangeText(String text) {
				sAdapter.setSearch(text);
			}

			@Override
			public void onShowFind() {
			}

			@Override
			public void onHideFind() {
			}

			@Override
			public void onBack() {
				dismiss();
			}
		}, viewBack, viewShow, viewClear, viewEit, viewHides);
	}

	/**
	 * The rotation animation is loaded once and reused by later loads.
	 */
	public void startRefresh(boolean start) {
		if(start){
			if(animationRotateCenter == null)
				animationRotateCenter = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_update);
			viewRefresh.setVisibility(View.VISIBLE);
			viewRefresh.setAnimation(animationRotateCenter);
		} else {
			viewRefresh.setVisibility(View.GONE);
			viewRefresh.clearAnimation();
		}
	}

	/**
	 * Each call starts a new task; onStart shows the refresh view, and onFinish hides it and
	 * replaces the adapter data.
	 */
	public void getUnits(int category_id){
		new AsyncTaskLoadUnits(getActivity(), category_id, new AsyncTaskLoadUnits.OnTaskLoadListener() {
			@Override
			public void onStart() {
				startRefresh(true);
			}

			@Override
			public void onFinish(Unit[] units) {
				// Units whose categoryId equals this dialog's category id get this Category
				// instance attached; the others are left as the loader set them.
				for(Unit unit : units)
					if( category!=null && category.id == unit.categoryId )
						unit.category = category;

				startRefresh(false);
				sAdapter.setData(units);
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.toolbar_back) {
			dismiss();
		}
	}

}
