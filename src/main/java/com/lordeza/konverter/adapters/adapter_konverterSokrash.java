/*
 * Each row is a button tagged with its unit. The shared click handler opens an AlertDialog with a
 * single-line field prefilled with the unit's abbreviation. OK writes the text into item.sokr and
 * redraws the list; Cancel changes nothing.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.myobject.EdenicaSmall;

import java.util.ArrayList;

/**
 * The visible units of one converter with their abbreviations. A tap asks for the unit's
 * abbreviation and keeps it in the screen's own list, which the screen saves on accept.
 */
public class adapter_konverterSokrash extends BaseAdapter {
	private Context context;
	private ArrayList<EdenicaSmall> data;

	public adapter_konverterSokrash(Context context, ArrayList<EdenicaSmall> data) {
		this.context = context;
		this.data = data;
	}

	View.OnClickListener oclItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The unit comes from the tag set in getView, so a recycled button always opens the
			// unit it currently shows.
			final EdenicaSmall item = (EdenicaSmall) v.getTag();
			final EditText edit = new EditText(context);
			edit.setSingleLine(true);
			edit.setText(item.sokr);
			new AlertDialog.Builder(context)
					.setTitle(item.name)
					.setView(edit)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An emptied field stores an empty string, which getView treats the
							// same as no abbreviation.
							item.sokr = edit.getText().toString();
							notifyDataSetChanged();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	};

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public EdenicaSmall getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button row = (Button) convertView;
		if (row == null) {
			row = (Button) ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_abbreviation, parent, false);
			// The single listener is set only when the button is inflated. Because it reads the
			// unit from the tag, it never needs rebinding.
			row.setOnClickListener(oclItem);
		}
		EdenicaSmall item = getItem(position);
		row.setTag(item);
		// The label is shown as "name [abbr]", or as the name alone when there is no abbreviation.
		String sokr = item.sokr == null || item.sokr.length() == 0 ? "" : " [" + item.sokr + "]";
		row.setText(Html.fromHtml(Utils.replaceToStepen(item.name + sokr)));
		return row;
	}
}
