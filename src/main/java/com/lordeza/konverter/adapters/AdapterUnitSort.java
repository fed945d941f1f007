/*
 * Backs a drag-to-reorder list of the units returned by Unit.filterVisible, and reorders the
 * public units array in place so the caller can read the new order from it. onItemDrag records
 * where a drag starts, and each onItemMoved moves the dragged unit to the new position by swapping
 * it with its neighbours one slot at a time. Each row shows the unit's name, formatted using the
 * abbreviation setting that the constructor reads once from DbSetting.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.DragNDropAdapter;
import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Unit;

public class AdapterUnitSort extends BaseAdapter implements DragNDropAdapter {

    //region Var

    private int showAbbr;

    //var for onItemMoved
    private int currentPos;

    private class ViewHolder {
        private TextView viewName;
    }

    /**
     * The array that is reordered; the caller reads the sorted result from it.
     */
    public Unit[] units;

    private Context cnt;

    //endregion

    //region Constructor

    public AdapterUnitSort(Context context, Unit[] units) {

        // Read once, so a changed setting shows only in adapters built afterwards.
        showAbbr = DbSetting.getInstance(context).abbreviation;

        cnt = context;
        setData(units);
    }

    public void setData(Unit[] units) {
        // setData replaces units with the filterVisible result and redraws the list.
        this.units = Unit.filterVisible(units);
        notifyDataSetChanged();
    }

    //endregion

    //region BaseAdapter

    @Override
    public int getCount() {
        return units.length;
    }

    @Override
    public Unit getItem(int position) {
        return units[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        LinearLayout view = (LinearLayout) convertView;

        Unit myUnit = getItem(position);

        if (view == null) {

            view = (LinearLayout) ((Activity) cnt).getLayoutInflater()
                    .inflate(R.layout.adapter_sort, parent, false);

            vh = new ViewHolder();
            vh.viewName = (TextView) view.findViewById(R.id.name);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        vh.viewName.setText(myUnit.formatHtmlName(showAbbr));

        return view;
    }

    //endregion

    //region DragNDrop

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
        currentPos = position;
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {

    }

    @Override
    public void onItemMoved(int position) {
        if (currentPos != position) {
            // For example, currentPos 3 and position 1 swap (3,2) then (2,1), so the unit ends at
            // 1 and the units at 1 and 2 each move down by one.
            if (position < currentPos) {
                for (int u = currentPos; u > position; u--) {
                    Unit unit = units[u];
                    units[u] = units[u - 1];
                    units[u - 1] = unit;
                }
            }
            if (currentPos < position) {
                for (int u = currentPos; u < position; u++) {
                    Unit myItem = units[u];
                    units[u] = units[u + 1];
                    units[u + 1] = myItem;
                }
            }
            // Keeps the new place so the next move during the same drag starts from it.
            currentPos = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getDragHandler() {
        // The id of the handle view in each row that starts a drag.
        return R.id.drag;
    }

    //endregion
}
