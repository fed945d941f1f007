/*
 * Lists user-created units in a reorderable list, each row with a delete button. A row shows the
 * unit's name and any error text held in matchText. If the unit is calculated from another unit
 * still in the list, it also shows its formula, with every "x" replaced by that parent's full
 * name. Row and button ids are set to the row position on each bind, and the click handlers read
 * them back. A row click reports that position to ItemClickListener, and a delete click removes
 * that position. Reordering uses setPosition and then moveItem, and it edits the caller's list in
 * place.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.Reorderable;
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;

public final class MyCreateAdapter extends BaseAdapter implements Reorderable {

	Context context;
	private ItemClickListener listener;

	/**
	 * This is the caller's list, not a copy; a null argument becomes a new empty list.
	 */
	public ArrayList<UnitItem> items = null;
	private int selectedPosition;

	public MyCreateAdapter(Context context, ArrayList<UnitItem> items, ItemClickListener listener) {
		this.context = context;
		this.listener = listener;

		if (items == null) {
			this.items = new ArrayList<UnitItem>(0);
		}
		else {
			this.items = items;
		}

		notifyDataSetChanged();
	}

	private UnitItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public void setPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public void moveItem(int position) {
		if (selectedPosition != position) {
			if (position < selectedPosition) {
				// Adjacent swaps carry the item step by step. For example, from 2 to 0 the loop
				// swaps 2 with 1 and then 1 with 0.
				for (int i = selectedPosition; i > position; i--) {
					UnitItem temp = items.get(i);
					items.set(i, items.get(i - 1));
					items.set(i - 1, temp);
				}
			}

			if (selectedPosition < position) {
				for (int i = selectedPosition; i < position; i++) {
					UnitItem temp = items.get(i);
					items.set(i, items.get(i + 1));
					items.set(i + 1, temp);
				}
			}

			// This keeps selectedPosition on the moved item for the next moveItem call.
			selectedPosition = position;

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters here, the id is the unit's unitId, and the delete handler
		// relies on it.
		return items.get(position).unitId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) view;
		
		UnitItem item = getItemAt(position);

		if (itemView == null) {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

			itemView = (LinearLayout) (LinearLayout) layoutInflater.inflate(R.layout.adapter_my_create, parent, false);
			MyCreateViewHolder holder = new MyCreateViewHolder();

			holder.itemView = (LinearLayout) itemView.findViewById(R.id.item);
			holder.nameView = (TextView) itemView.findViewById(R.id.name);
			holder.formulaView = (TextView) itemView.findViewById(R.id.formula);
			holder.errorView = (TextView) itemView.findViewById(R.id.error);
			holder.deleteButton = (ImageButton) itemView.findViewById(R.id.delete);

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					int viewId = view.getId();

					// The button id is the row position. It is turned into the unit id before
					// removal, because after the remove that position holds a different unit.
					int unitId = (int) getItemId(viewId);
					items.remove(viewId);

					// Units derived from the deleted one lose their parent link (-1), so their
					// formula line is hidden on the next draw.
					for (UnitItem item: items) {
						if (item.calculatedFromId == unitId) {
							item.calculatedFromId = -1;
						}
					}

					notifyDataSetChanged();
				}
			});

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The listener gets the row position, not a unit id.
					listener.onItemClick(view.getId());
				}
			});

			itemView.setTag(holder);
		}

		MyCreateViewHolder holder = (MyCreateViewHolder) itemView.getTag();

		holder.itemView.setId(position);
		holder.deleteButton.setId(position);

		holder.nameView.setText(item.fullName);
		// Here matchText holds an error message; a null or empty value hides the error line.
		if (item.matchText == null || ((String) item.matchText).length() == 0) {
			holder.errorView.setVisibility(View.GONE);
		}
		else {
			holder.errorView.setVisibility(View.VISIBLE);
			holder.errorView.setText((String) item.matchText);
		}

		String parentName = null;

		if (item.calculatedFromId != -1) {
			// If the parent unit is no longer in the list, findById gives null and the formula
			// line is hidden.
			UnitItem calculatedFrom = UnitItem.findById(item.calculatedFromId, items);

			if (calculatedFrom != null) {
				parentName = calculatedFrom.fullName;
			}
		}

		if (parentName != null && item.formula != null) {
			// Every "x" in the formula is replaced. For example, "x*2" with parent "Meter" shows
			// "Meter*2".
			holder.formulaView.setText(item.formula.replace("x", parentName));
			holder.formulaView.setVisibility(View.VISIBLE);
		}
		else {
			holder.formulaView.setVisibility(View.GONE);
		}

		return itemView;
	}

	final class MyCreateViewHolder {
		public LinearLayout itemView;
		public TextView nameView, formulaView, errorView;
		public ImageButton deleteButton;
	}

	public interface ItemClickListener {
		public void onItemClick(int position);
	}
}
