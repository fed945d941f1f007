/*
 * Backs a drag-to-reorder list over an array shared with the screen. The drag code calls
 * setPosition with the row picked up, then calls moveItem each time the row crosses into another
 * place. The array is changed in place, so the screen sees the new order without copying. Each
 * row's label follows sokrashen.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Reorderable;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.myobject.EdenicaFull;

/**
 * The units of one converter in the order of the screen's own array, which a drag by a row's
 * handle rearranges in place; the screen saves each unit's place in it on accept. sokrashen shows
 * the name (0), the name with the abbreviation (1) or the abbreviation alone (2).
 */
public class adapter_konverterSort extends BaseAdapter implements Reorderable {
	private Context context;
	private EdenicaFull[] data;
	private int sokrashen;
	/**
	 * Where the dragged unit is now.
	 */
	private int position;

	public adapter_konverterSort(Context context, EdenicaFull[] data, int sokrashen) {
		this.context = context;
		this.data = data;
		this.sokrashen = sokrashen;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Moves the dragged unit to the given place, shifting those in between by one: [A,B,C,D] with
	 * the drag at 3 moved to 1 gives [A,D,B,C].
	 */
	@Override
	public void moveItem(int to) {
		// Nothing is done if the row has not changed place.
		if (position == to) return;
		EdenicaFull item = data[position];
		if (to < position) {
			// Moving up shifts the block from to up to position-1 one place down. Moving down
			// shifts the block from position+1 up to to one place up. For example, moving from 1
			// to 3 in [A,B,C,D] copies C and D to places 1 and 2, then puts B at 3, giving
			// [A,C,D,B].
			System.arraycopy(data, to, data, to + 1, position - to);
		} else {
			System.arraycopy(data, position + 1, data, position, to - position);
		}
		data[to] = item;
		// The position follows the unit, so the next move starts from where the unit is now.
		position = to;
		notifyDataSetChanged();
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_sort, parent, false);
		}
		EdenicaFull item = data[position];
		String text = item.name;
		boolean hasSokr = item.sokr != null && item.sokr.length() > 0;
		if (sokrashen == 1 && hasSokr) text = item.name + " [" + item.sokr + "]";
		if (sokrashen == 2 && hasSokr) text = item.sokr;
		((TextView) row.findViewById(R.id.name)).setText(Html.fromHtml(Utils.replaceToStepen(text)));
		return row;
	}
}
