/*
 * Shows and hides units in an array shared with the screen. A tap flips the flag on the unit
 * object itself and redraws the list. The flag also picks one of two layouts through the view
 * type.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.myobject.EdenicaFull;

/**
 * The units of one converter, each a button that shows or hides it: a tap flips the unit's visible
 * flag in the screen's own array, which the screen saves on accept. Hidden units are dimmed.
 */
public class adapter_konverterVisibl extends BaseAdapter {
	private Context context;
	private EdenicaFull[] data;

	public adapter_konverterVisibl(Context context, EdenicaFull[] data) {
		this.context = context;
		this.data = data;
	}

	View.OnClickListener oclItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EdenicaFull item = (EdenicaFull) v.getTag();
			item.visible = !item.visible;
			notifyDataSetChanged();
		}
	};

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public EdenicaFull getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The type follows the flag, so after a toggle the list hands back a recycled view of the
		// matching layout and the row changes its look.
		return data[position].visible ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button row = (Button) convertView;
		if (row == null) {
			row = (Button) ((Activity) context).getLayoutInflater().inflate(getItemViewType(position) == 1 ? R.layout.adapter_visibility : R.layout.adapter_visibility_invis, parent, false);
			// The listener is set only when the button is inflated. The unit is read from the tag,
			// which is bound again on every call.
			row.setOnClickListener(oclItem);
		}
		row.setTag(data[position]);
		row.setText(Html.fromHtml(Utils.replaceToStepen(data[position].name)));
		return row;
	}
}
