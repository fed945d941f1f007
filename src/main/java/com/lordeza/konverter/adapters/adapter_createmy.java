/*
 * Lists the units of the own-converter editor. Each unit's link id is turned into the name of the
 * linked unit by scanning the same list, and row taps go to the screen as positions through its
 * callback interface.
 */
package com.lordeza.konverter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.konverter.MyAddrej1Activity;
import com.lordeza.konverter.R;
import com.lordeza.konverter.myobject.EdenicaFull;

import java.util.ArrayList;

/**
 * The units of an own converter being created or edited: each row shows the unit's name and its
 * formula with the unit x stands for; a tap hands the row's position to the screen, which opens
 * the unit in its dialog.
 */
public class adapter_createmy extends BaseAdapter {
	private Context context;
	private ArrayList<EdenicaFull> data;
	private MyAddrej1Activity.InterfaceClicAdapter at;

	public adapter_createmy(Context context, ArrayList<EdenicaFull> data, MyAddrej1Activity.InterfaceClicAdapter at) {
		this.context = context;
		this.data = data;
		this.at = at;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public EdenicaFull getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.inflate_createmy_item, parent, false);
		}
		EdenicaFull eden = getItem(position);
		// A unit's link is the id of another unit of the list; -1 (none chosen yet) shows no name.
		String link = "...";
		// This is a linear scan for every row drawn, so drawing n rows costs about n² comparisons.
		// The first unit with a matching id wins. If no unit has the link id, link stays "...".
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).id == eden.linkID) {
				link = data.get(i).namefromdb;
				break;
			}
		}
		((TextView) v.findViewById(R.id.createmy_item_name)).setText(eden.namefromdb);
		((TextView) v.findViewById(R.id.createmy_item_formula)).setText(
				context.getString(R.string.createmy_item_formula, eden.formula, link));
		// The listener is set again on every bind because a recycled view would otherwise report
		// the position it was first made for.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				at.onclick(position);
			}
		});
		return v;
	}
}
