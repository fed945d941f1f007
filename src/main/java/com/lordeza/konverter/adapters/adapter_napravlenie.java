/*
 * Each list row is built from scratch as a horizontal LinearLayout and convertView is never
 * reused, so every scroll rebuilds the row. A row is either a full-width heading with a themed
 * background or a strip of converter tiles. Each tile carries its Elements in the tag, and the
 * shared click listener reads it to open KonverterActivity.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.KonverterActivity;
import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Utils;
import com.lordeza.konverter.myobject.Elements;

import java.util.ArrayList;

/**
 * Rows of the converter list: a one-item row of level 0 is a category heading, any other row
 * holds converters side by side (empty slots are null). With mode_line 2 every slot takes an equal
 * share of the width; otherwise a converter takes the width its screen stored in size. A tap on a
 * converter opens it in KonverterActivity.
 */
public class adapter_napravlenie extends BaseAdapter {
	private Context context;
	private ArrayList<Elements[]> data;
	private int mode_line;
	/**
	 * Whether the rows come from a search; the matched names are then shown under each converter.
	 */
	public boolean search;

	public adapter_napravlenie(Context context, ArrayList<Elements[]> data, int mode_line, boolean search) {
		this.context = context;
		this.data = data;
		this.mode_line = mode_line;
		this.search = search;
	}

	View.OnClickListener oclItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Elements elem = (Elements) v.getTag();
			Intent intent = new Intent(context, KonverterActivity.class);
			// The converter screen receives the element's my flag and id under these two keys.
			intent.putExtra("isMyelements", elem.my);
			intent.putExtra("napravlenie", elem.id);
			context.startActivity(intent);
		}
	};

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Elements[] getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Elements[] row = getItem(position);
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(LinearLayout.HORIZONTAL);

		// Only a single, non-null element of level 0 becomes a heading. A single element of any
		// other level goes through the tile loop.
		if (row.length == 1 && row[0] != null && row[0].level == 0) {
			View head = inflateItem(row[0], line);
			// The heading background is resolved from the current theme's attribute, and the typed
			// array is recycled after use.
			TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.backgroundTableHead});
			head.setBackgroundDrawable(array.getDrawable(0));
			array.recycle();
			line.addView(head, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return line;
		}

		for (Elements elem : row) {
			LinearLayout.LayoutParams params;
			// In mode 2, a width of 0 with weight 1 splits the row equally. Null slots become
			// empty views, which keeps the columns aligned. For example, three slots with one null
			// give two tiles, each a third of the width.
			if (mode_line == 2) {
				params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			} else {
				// In the other modes the first null slot ends the row, so any tiles after it are
				// not shown. Because weight is 1 and the width is size, size acts as a base width
				// and any leftover space is shared equally.
				if (elem == null) break;
				params = new LinearLayout.LayoutParams(elem.size, LinearLayout.LayoutParams.MATCH_PARENT);
			}
			params.weight = 1;
			if (elem == null) {
				line.addView(new View(context), params);
				continue;
			}
			View item = inflateItem(elem, line);
			item.setTag(elem);
			item.setOnClickListener(oclItem);
			line.addView(item, params);
		}
		return line;
	}

	private View inflateItem(Elements elem, ViewGroup parent) {
		View item = ((Activity) context).getLayoutInflater().inflate(R.layout.inflate_napravlen_item, parent, false);
		((ImageView) item.findViewById(R.id.item_img)).setImageDrawable(Utils.getDrawableAssets(context, elem.icon));
		((TextView) item.findViewById(R.id.item_textview)).setText(elem.name);
		TextView find = (TextView) item.findViewById(R.id.item_find);
		// The matched text is HTML, and it is shown only in search mode.
		if (search && elem.search != null) {
			find.setText(Html.fromHtml(elem.search));
			find.setVisibility(View.VISIBLE);
		} else {
			find.setVisibility(View.GONE);
		}
		return item;
	}
}
