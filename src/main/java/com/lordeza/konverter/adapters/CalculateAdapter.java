/*
 * Shows units for calculation, narrowed by a search filter, with one selected unit whose row holds
 * an input field wired to CalculateListener. setItems keeps only the units passed by
 * UnitItem.filterVisible, and applyFilter builds visibleItems from them. getView uses three
 * layouts: one for the selected unit and two that alternate for even and odd rows. Clicking an
 * unselected row selects its unit through the view id, tells the listener and redraws the list. On
 * the selected row, text and cursor changes go to the listener. ignoreChanges mutes those
 * callbacks while getView writes text, selection and focus back into the field.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.EditTextCursorWatcher;
import com.lordeza.konverter.components.TextUtil;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;

public final class CalculateAdapter extends BaseAdapter {

	private Context context;
	private CalculateListener listener;
	/**
	 * While true, text and selection callbacks from the selected field are dropped. getView sets
	 * it around its own writes so that redrawing is not reported as user input.
	 */
	private boolean ignoreChanges = false;
	/**
	 * When true, the selected row's field requests focus on each bind; when false, that field's
	 * focus is cleared.
	 */
	public boolean focusRequested = false;
	/**
	 * This is read once from settings at construction; a changed setting takes effect only in a
	 * new adapter.
	 */
	private int displayMode;
	
	private UnitItem[] allItems;
	public ArrayList<UnitItem> visibleItems;
	/**
	 * When null, every unit in allItems is shown; otherwise UnitItem.matchesQuery decides for each
	 * unit.
	 */
	public String filter = null;

	/**
	 * Selection is matched by unitId rather than object identity.
	 */
	public UnitItem selectedItem = null;

	public CalculateAdapter(Context context, UnitItem[] items, CalculateListener listener) {
		this.context = context;
		displayMode = SettingsDb.getInstance(context).abbreviation;
		this.listener = listener;

		setItems(items);
	}

	private UnitItem getVisibleItem(int position) {
		return visibleItems.get(position);
	}
	
	public void applyFilter() {
		if (allItems.length == 0) {
			visibleItems = new ArrayList<UnitItem>(0);
		}
		else {
			ArrayList<UnitItem> selectedItems = new ArrayList<UnitItem>();
				
			for (UnitItem item: allItems) {
				if (filter != null) {
					if (!item.matchesQuery(filter)) continue;
				}
					
				selectedItems.add(item);
			}
				
			visibleItems = selectedItems;
		}
		
		notifyDataSetChanged();
	}
	
	public void setItems(UnitItem[] items) {
		// Setting new items reruns the current filter.
		allItems = UnitItem.filterVisible(items);
		applyFilter();
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getVisibleItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The three types match the values from getItemViewType. The list recycles a view only for
		// rows of the same type, so a view with the selected layout and its listeners is reused
		// only for the selected row.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		UnitItem item = getVisibleItem(position);

		if (selectedItem != null && selectedItem.unitId == item.unitId) {
			return 0;
		}
		
		// The selected row takes type 0; other rows get 1 or 2 by parity. For example, position 4
		// gives 1 and position 5 gives 2.
		return position % 2 == 0 ? 1 : 2;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) view;

		final UnitItem item = getVisibleItem(position);

		if (itemView == null) {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			int viewType = getItemViewType(position);
			int layoutId;

			if (viewType == 0) {
				layoutId = R.layout.adapter_calculate_active;
			}
			else if (viewType == 1) {
				layoutId = R.layout.adapter_calculate_zebra1;
			}
			else {
				layoutId = R.layout.adapter_calculate_zebra2;
			}

			itemView = (LinearLayout) (LinearLayout) layoutInflater.inflate(layoutId, parent, false);
			CalculateViewHolder holder = new CalculateViewHolder();

			holder.editView = (TextView) itemView.findViewById(R.id.edit);
			holder.nameView = (TextView) itemView.findViewById(R.id.name);
			holder.abbrView = (TextView) itemView.findViewById(R.id.abbr);
			
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();

					// The view id is the unit's unitId, set on each bind below. Clicking the
					// already selected unit does nothing. findById searches allItems, so the
					// lookup does not depend on the filter.
					if (selectedItem == null || selectedItem.unitId != id) {
						selectedItem = UnitItem.findById(id, allItems);

						if (listener != null) {
							listener.onItemSelected(selectedItem);
						}

						notifyDataSetChanged();
					}
				}
			};
			
			// The selected row gets no click listener, so taps there reach its field for input.
			if (viewType != 0) {
				itemView.setOnClickListener(onClickListener);
				holder.editView.setOnClickListener(onClickListener);
			}

			if (viewType == 0) {
				((EditTextCursorWatcher)holder.editView).disableSoftInput();
				
				holder.editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View focusedView, boolean hasFocus) {
						focusedView.dispatchWindowFocusChanged(hasFocus);
					}
				});
				
				((EditTextCursorWatcher)holder.editView).setSelectionListener(new EditTextCursorWatcher.SelectionListener() {
					@Override
					public void onSelectionChanged(int start, int end) {
						if (!ignoreChanges) {
							if (listener != null) {
								listener.onSelectionChanged(start, end);
							}
						}
					}
				});

				holder.editView.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						if (ignoreChanges) {
							return;
						}
						Log.d("DevLog", s.toString());
						// A blank or whitespace-only field is reported as null, and only while a
						// unit is selected.
						String text = s.toString().trim();

						if (text.length() == 0) {
							text = null;
						}

						if (listener != null) {
							if (selectedItem != null) {
								listener.onTextChanged2(selectedItem, text);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
			}

			itemView.setTag(holder);
		}

		CalculateViewHolder holder = (CalculateViewHolder) itemView.getTag();

		// Ids are reset on each bind because views are recycled, and the click listener reads the
		// unit from them.
		itemView.setId(item.unitId);
		holder.editView.setId(item.unitId);

		// Display modes: 3 = formatted full name, 1 = name and abbreviation, 2 = abbreviation only, 0 = name only
		if (displayMode == 3) {
			holder.nameView.setText(item.formatHtml(this.displayMode));
			holder.abbrView.setVisibility(View.GONE);
		}
		else if (displayMode != 0 && item.abbreviation.length() > 0) {
			if (displayMode == 1) {
				holder.nameView.setText(Html.fromHtml(TextUtil.toSuperscript(item.name)));
				holder.abbrView.setText(Html.fromHtml(TextUtil.toSuperscript(item.abbreviation)));
				holder.abbrView.setVisibility(View.VISIBLE);
			}
			else if (displayMode == 2) {
				holder.nameView.setText(Html.fromHtml(TextUtil.toSuperscript(item.abbreviation)));
				holder.abbrView.setVisibility(View.GONE);
			}
		}
		else {
			holder.nameView.setText(Html.fromHtml(TextUtil.toSuperscript(item.name)));
			holder.abbrView.setVisibility(View.GONE);
		}

		if (selectedItem != null && selectedItem.unitId == item.unitId) {
			// The cursor comes from the listener rather than the field, because setText below
			// resets the field's selection. Here listener must be non-null.
			int selectionStart = listener.getSelectionStart();
			int selectionEnd = listener.getSelectionEnd();
			
			// This mutes the text watcher so that restoring the stored query does not reach
			// onTextChanged2.
			ignoreChanges = true;
			holder.editView.setText(item.query);
			ignoreChanges = false;
			
			if (item.query != null) {
				// Clamps both ends into the range 0 to the query's length. For example, with query
				// "12.5" and a stored selection of 7 to 9, both ends become 4.
				if (item.query.length() < selectionStart) {
					selectionStart = item.query.length();
				}
				if (item.query.length() < selectionEnd) {
					selectionEnd = item.query.length();
				}
				
				if (selectionStart < 0) {
					selectionStart = 0;
				}
				
				if (selectionEnd < 0) {
					selectionEnd = 0;
				}
			}
			else {
				// A null query leaves the field empty, so the cursor goes to 0.
				selectionStart = 0;
				selectionEnd = 0;
			}

			// Selection and focus changes here can fire the selection listener, so they stay muted
			// until the end of this block.
			ignoreChanges = true;
			if (holder.editView.getSelectionStart() != selectionStart || holder.editView.getSelectionEnd() != selectionEnd) {
				((EditTextCursorWatcher)holder.editView).setSelection(selectionStart, selectionEnd);
			}
			
			if (focusRequested && !holder.editView.hasFocus()) {
				holder.editView.requestFocus();
			}
			
			if (!focusRequested) {
				holder.editView.clearFocus();
			}
			
			ignoreChanges = false;
		}
		else {
			// Unselected rows only show their stored query; they have no text watcher.
			holder.editView.setText(item.query);
		}

		return itemView;
	}

	final class CalculateViewHolder {
		TextView nameView, abbrView, editView;
	}
	
	/**
	 * onTextChanged2 gets the selected unit with trimmed text or null. getSelectionStart and
	 * getSelectionEnd supply the cursor that getView restores.
	 */
	public interface CalculateListener {
		public void onTextChanged2(UnitItem item, String text);
		public void onItemSelected(UnitItem item);
		public int getSelectionStart();
		public int getSelectionEnd();
		public void onSelectionChanged(int selectionStart, int selectionEnd);
	}
}
