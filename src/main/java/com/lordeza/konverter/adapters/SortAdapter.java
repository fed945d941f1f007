/*
 * Lists visible units so that one unit can be dragged to a new index, with the order changed in
 * place. Through the Reorderable interface, the caller first calls setPosition with the index
 * being dragged and then moveItem with each new target. The adapter shifts the array and remembers
 * the new index, so successive moveItem calls continue from wherever the item now is. The public
 * units array holds the resulting order for the caller to read.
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
import com.lordeza.konverter.components.Reorderable;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.UnitItem;

public final class SortAdapter extends BaseAdapter implements Reorderable {

    private Context context;
    /**
     * Current index of the dragged unit; moveItem starts from it, so setPosition must be called
     * first or it stays 0.
     */
    private int position;
    /**
     * Holds only visible units, reordered in place by moveItem.
     */
    public UnitItem[] units;

    /**
     * Read once from settings here, so later setting changes do not reach this adapter.
     */
    private int textSize;

    public SortAdapter(Context context, UnitItem[] units) {
        this.textSize = SettingsDb.getInstance(context).abbreviation;
        this.context = context;
        this.units = UnitItem.filterVisible(units);

        notifyDataSetChanged();
    }

    @Override
    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public final void moveItem(int to) {
        // Equal indices mean no move, and the view is not refreshed.
        if (this.position != to) {
            UnitItem abbreviation;

            // Adjacent swaps bubble the item toward the target. Example: position 4 to 1 swaps
            // pairs (4,3), (3,2) and (2,1), so the item lands at 1 and the items from 1..3 shift
            // to 2..4.
            if (to < this.position) {
                for (int i = this.position; i > to; i --) {
                    abbreviation = this.units[i];

                    this.units[i] = this.units[i - 1];
                    this.units[i - 1] = abbreviation;
                }
            }

            // Moving down mirrors the upward case: the item is swapped forward one step at a time
            // until it reaches index to.
            if (this.position < to) {
                for (int i = this.position; i < to; i ++) {
                    abbreviation = this.units[i];

                    this.units[i] = this.units[i + 1];
                    this.units[i + 1] = abbreviation;
                }
            }

            // Storing the new index lets the next moveItem of the same drag start from where the
            // item now sits.
            this.position = to;

            notifyDataSetChanged();
        }
    }

    public final int getCount() {
        return this.units.length;
    }

    public final Object getItem(int i) {
        return this.units[i];
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * холдер пользовательского представления
     */
    final class SortViewHolder {
        TextView label;
    }

    /**
     * Представление элемента списка
     *
     * @param position      - позиция в списке
     * @param paramView     - представление, которое должно совпадать с айтемом
     * @param paramViewGroup    - ViewGroup, в котором находится нужно представление (нужно, если будет переиспользоваться представление)
     * @return  LinearLayout - представление
     */
    public final View getView(int position, View paramView, ViewGroup paramViewGroup) {
        LinearLayout view = (LinearLayout) paramView;

        UnitItem held = this.units[position];

        if (view == null) {
            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
            view = (LinearLayout) layoutInflater.inflate(R.layout.adapter_sort, paramViewGroup, false);

            // The holder caches the label lookup on the row's tag, so recycled rows skip
            // findViewById.
            SortViewHolder holder = new SortViewHolder();
            holder.label = view.findViewById(R.id.name);

            view.setTag(holder);
        }

        SortViewHolder holder = (SortViewHolder) view.getTag();

        // текст
        holder.label.setText(held.formatHtml(this.textSize));

        return view;
    }
}
