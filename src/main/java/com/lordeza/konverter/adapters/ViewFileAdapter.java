/*
 * Shows a file's converter categories as one flat list, with each category row followed by its
 * unit rows. setCategories calls rebuildRows to flatten the data, and rebuildRows calls
 * filterRows, which applies the search words and notifies the list. When query is set, each row is
 * filtered by its own name, so unit rows can be shown without their category row. getView picks a
 * category layout or a unit layout by row type.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.model.ConverterItem;
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;
import java.util.Arrays;

public final class ViewFileAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<ConverterItem> categories = null;
	private ArrayList<Object> allRows = null;
	private ArrayList<Object> visibleRows = null;
	private String query;

	public ViewFileAdapter(Context context) {
		this.context = context;
		setCategories(null);
	}

	private void rebuildRows() {
		allRows = new ArrayList<Object>(0);
		// With null or no categories, allRows stays empty and filterRows clears the visible rows.
		if (this.categories == null || this.categories.size() <= 0) {
			filterRows();
			return;
		}
		for (ConverterItem category : this.categories) {
			allRows.add(category);
			// A category's units follow it in array order; this order is what makes each header
			// sit above its units.
			allRows.addAll(Arrays.asList(category.units));
		}
		filterRows();
	}

	private void filterRows() {
		if (allRows == null || allRows.size() == 0) {
			visibleRows = new ArrayList<Object>(0);
		}
		else {
			ArrayList<Object> selectedRows = new ArrayList<Object>();
			
			for (Object row : allRows) {
				if (query != null) {
					String tempQuery = null;
					if (row instanceof ConverterItem) {
						// Row names are lowercased, but the query words are compared as they are.
						tempQuery = ((ConverterItem) row).name.toLowerCase();
					} else if (row instanceof UnitItem) {
						tempQuery = ((UnitItem) row).fullName.toLowerCase();
					}
					// When a query is set, rows that are neither category nor unit are dropped.
					if (tempQuery == null) continue;
					// every non-empty word of the query must be contained in the row's name
					boolean skip = false;
					for (String split : this.query.split(" ")) {
						// For example, the query "kilo  gram" splits into "kilo", "" and "gram".
						// The empty piece is skipped, so "kilogram" matches both words.
						if (split.length() <= 0 || tempQuery.contains(split)) continue;
						skip = true;
						break;
					}
					if (skip) continue;
				}
				selectedRows.add(row);
			}
			
			visibleRows = selectedRows;
		}
		
		notifyDataSetChanged();
	}

	public void setCategories(ArrayList<ConverterItem> categories2) {
		if (categories2 == null) {
			categories = new ArrayList<ConverterItem>();
		}
		categories = categories2;

		rebuildRows();
	}

	@Override
	public int getCount() {
		return visibleRows.size();
	}

	@Override
	public Object getItem(int position) {
		return this.visibleRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a category row and type 1 is a unit row, so the list recycles views only
		// within the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (getItem(position) instanceof ConverterItem) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) view;
		Object row = getItem(position);

		if (itemView == null) {
			LayoutInflater layoutInflater = ((Activity) context)
					.getLayoutInflater();
			if (getItemViewType(position) == 0) {
				itemView = (LinearLayout) layoutInflater.inflate(
						R.layout.adapter_my_view_file_category, parent, false);
				CategoryViewHolder holder = new CategoryViewHolder();
				holder.nameView = (TextView) itemView.findViewById(R.id.name);
				itemView.setTag(holder);
			} else {
				itemView = (LinearLayout) layoutInflater.inflate(
						R.layout.adapter_my_view_file_unit, parent, false);
				UnitViewHolder holder = new UnitViewHolder();
				holder.unitView = (TextView) itemView.findViewById(R.id.unit);
				holder.formulaView = (TextView) itemView
						.findViewById(R.id.formula);
				itemView.setTag(holder);
			}
		}

		if (getItemViewType(position) == 0) {
			ConverterItem category = (ConverterItem) row;
			CategoryViewHolder holder = (CategoryViewHolder) itemView.getTag();
			holder.nameView.setText(category.name);
		} else {
			UnitItem unit = (UnitItem) row;
			UnitViewHolder holder = (UnitViewHolder) itemView.getTag();
			holder.unitView.setText(unit.name);
			// Here matchText holds the parent UnitItem, and its name replaces every "x" in the
			// formula. formula must be non-null whenever matchText is set.
			if (unit.matchText != null) {
				holder.formulaView.setText(unit.formula.replace("x", ((UnitItem) unit.matchText).name));
				holder.formulaView.setVisibility(View.VISIBLE);
			}
			else {
				holder.formulaView.setVisibility(View.GONE);
			}
		}

		return itemView;
	}

	final class UnitViewHolder {
		public TextView unitView;
		public TextView formulaView;
	}

	final class CategoryViewHolder {
		public TextView nameView;
	}
}
