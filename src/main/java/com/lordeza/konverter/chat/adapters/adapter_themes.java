/*
 * Binds each theme row of data to a grid cell, reusing convertView when the grid hands one back,
 * so every getView call sets visibility, colours and texts afresh instead of trusting the recycled
 * cell. The list is held by reference: the owner changes it and then calls notifyDataSetChanged.
 * setRows stores the column count, which decides the background each cell gets, and redraws the
 * grid, so it should be called whenever the grid's column count changes.
 */
package com.lordeza.konverter.chat.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.util.ArrayList;

/**
 * Cells of the theme grid (ThemesActivity). A row is {id, name, date, count, prior, lastmess,
 * online} as get/GetThemeList2 reads it; id -5 is the cell that creates a theme. Grid rows of
 * setRows(cols) cells take turns in two backgrounds; a theme with a priority shows its name in the
 * accent colour.
 */
public class adapter_themes extends BaseAdapter {
	private MyFunctContext mf;
	private Context context;
	private ArrayList<String[]> data;
	/**
	 * Cells per grid row. It starts at 1 so the background arithmetic in getView works before
	 * setRows is ever called.
	 */
	private int rows = 1;

	public adapter_themes(MyFunctContext mf, Context context, ArrayList<String[]> data) {
		this.mf = mf;
		this.context = context;
		this.data = data;
	}

	/** Cells in one grid row. */
	public void setRows(int cols) {
		// Zero or negative counts become 1, so the division in getView never divides by zero.
		rows = cols > 0 ? cols : 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String[] getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.chat_inflate_themes_item, parent, false);
		}
		String[] row = getItem(position);
		TypedArray array = context.obtainStyledAttributes(new int[] { R.attr.backgroundSimpleLine,
				R.attr.backgroundZebraActive, R.attr.colorAccent, R.attr.colorText });
		// The grid row index picks the background. With rows = 3, positions 0 to 2 give 0 / 3 % 2
		// = 0 (backgroundSimpleLine), and positions 3 to 5 give 1 (backgroundZebraActive).
		view.setBackgroundDrawable(array.getDrawable((position / rows) % 2));
		TextView name = (TextView) view.findViewById(R.id.chat_themes_item_name);
		name.setText(row[1]);
		// An unparsable or missing priority counts as 0 and keeps the normal text colour (index
		// 3). Any value above 0 takes colorAccent (index 2).
		name.setTextColor(MyFunct.tovalue(row[4], 0) > 0 ? array.getColor(2, 0) : array.getColor(3, 0));
		// The array is recycled only after the last read from it.
		array.recycle();

		TextView count = (TextView) view.findViewById(R.id.chat_themes_item_count);
		TextView date = (TextView) view.findViewById(R.id.chat_themes_item_date);
		if ("-5".equals(row[0])) {
			count.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
		} else {
			// Both views are shown again here, because a recycled cell may come from the create
			// cell, where both were hidden.
			count.setVisibility(View.VISIBLE);
			date.setVisibility(View.VISIBLE);
			count.setText(context.getString(R.string.chat_themes_item_count, row[3], row[6]));
			// Uses row[5] when it is present and falls back to row[2] otherwise.
			date.setText(context.getString(R.string.chat_themes_item_last, row[5] != null ? row[5] : row[2]));
		}
		view.setMinimumHeight(mf.DPtoPX(60));
		return view;
	}
}
