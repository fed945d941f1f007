/*
 * Lists the report lines without letting them be tapped, using one TextView layout with four view
 * types, one per typeline. Bold and red are set only when a row is first inflated. This holds
 * because ListView hands back a convertView only of the same view type, so a header row is never
 * reused as an error row.
 */
package com.lordeza.konverter.modules.money;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Utils;

import java.util.ArrayList;

/**
 * The lines of ModuleMoney's update report, by typeline: 0 a bank's header (bold), 1 a rate that
 * changed (old and new price of one unit), 2 a note, 3 an error (red).
 */
public class adapter_otchet extends BaseAdapter {
	private Context context;
	private ArrayList<OtchetUpdate> data;

	public adapter_otchet(Context context, ArrayList<OtchetUpdate> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OtchetUpdate getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// typeline must be 0 to 3, since getItemViewType has to stay below this count.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).typeline;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every line is disabled, so none can be selected or clicked.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtchetUpdate line = getItem(position);
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_otchet, parent, false);
			if (line.typeline == 0) row.setTypeface(Typeface.DEFAULT_BOLD);
			if (line.typeline == 3) row.setTextColor(Color.RED);
		}
		if (line.typeline == 0) {
			row.setText(line.text + " [" + line.valutechar + "]");
		} else if (line.typeline == 1) {
			// Both prices are rounded to 4 decimals by Utils.roundFormat.
			row.setText(context.getString(R.string.oldmoney_otchet_course, line.valutechar,
					Utils.roundFormat(line.oldcourse, 4), Utils.roundFormat(line.newcourse, 4)));
		} else {
			// Notes and errors show "valutechar: text", or just the text when valutechar is null.
			row.setText(line.valutechar != null ? line.valutechar + ": " + line.text : line.text);
		}
		return row;
	}
}
