/*
 * Shows a searchable list of units with each unit's category name and icon, taken from an array.
 * Search text is split on spaces, and a unit is kept only if each word appears in its name,
 * abbreviation or category name. Each row's view id holds the unit id, so a click looks the unit
 * up in the unfiltered array and reports its category id and unit id. The abbreviation mode passed
 * to formatHtmlName is read from DbSetting once, when the adapter is built.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Unit;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterUnit extends BaseAdapter {

    public interface OnSelectListener {

        /**
         * Receives the selected unit's categoryId and its id.
         */
        void onSelectItem(int idCategory, int idUnit);
    }

    /**
     * The full array as given; array holds the filtered units that are shown.
     */
    private Unit[] arrayOrigin = null;
    private ArrayList<Unit> array = null;

    //string for search in listUnit
    private String search = null;

    private OnSelectListener listener;

    private Context cnt;

    /**
     * Read only in the constructor, so a changed setting applies only to adapters built
     * afterwards.
     */
    private int showAbbr;

    public AdapterUnit(Context cnt, Unit[] listUnit, OnSelectListener listener) {
        this.cnt = cnt;
        this.listener = listener;
        this.showAbbr = DbSetting.getInstance(cnt).abbreviation;

        setData(listUnit);
    }

    public void setData(Unit[] listUnit) {
        if (listUnit == null)
            arrayOrigin = new Unit[0];
        arrayOrigin = listUnit;
        filterSearchData();
    }

    private void filterSearchData() {
        // A null or empty source gives an empty list.
        if (arrayOrigin == null || arrayOrigin.length == 0)
            array = new ArrayList<Unit>(0);
        else {

            ArrayList<Unit> temp = new ArrayList<>();
            String categoryName;
            String unitName;
            String abbr;
            String[] textSearch;

            for (Unit unit : arrayOrigin) {

                if (search != null) {
                    unitName = unit.name.toLowerCase();
                    abbr = unit.abbr.toLowerCase();
                    // Reads unit.category.name, so a unit needs a category while a search is
                    // active.
                    categoryName = unit.category.name.toLowerCase();

                    boolean flg = true;
                    textSearch = search.split(" ");

                    // Words can match different fields; for example, "mass kg" keeps a unit whose
                    // abbreviation is "kg" in a category named "Mass".
                    for (String s : textSearch) {
                        if (s.length() <= 0)
                            continue;
                        if (!unitName.contains(s) &&
                                !abbr.contains(s) &&
                                !categoryName.contains(s)) {
                            flg = false;
                            break;
                        }
                    }

                    if (!flg)
                        continue;
                }

                temp.add(unit);
            }

            array = temp;
        }
        notifyDataSetChanged();
    }

    public void setSearch(String search) {
        if (search == null)
            this.search = null;
        else
            this.search = search.toLowerCase(Locale.getDefault());

        filterSearchData();
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Unit getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        LinearLayout view = (LinearLayout) convertView;

        Unit myUnit = getItem(position);

        if (view == null) {

            view = (LinearLayout) ((Activity) cnt).getLayoutInflater()
                    .inflate(R.layout.adapter_unit_item, parent, false);

            vh = new ViewHolder();
            vh.viewName = (TextView) view.findViewById(R.id.name);
            vh.viewCategory = (TextView) view.findViewById(R.id.category);
            vh.viewIcon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(vh);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The view id is a unit id, not a position, so the lookup goes by id in the
                    // unfiltered array and gives the same unit whatever the current filter is.
                    Unit unit = Unit.filterById(v.getId(), arrayOrigin);
                    if (unit != null) {
                        listener.onSelectItem(unit.categoryId, unit.id);
                    }
                }
            });
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // Set on every bind so a recycled row reports the unit it now shows.
        view.setId(myUnit.id);

        vh.viewName.setText(myUnit.formatHtmlName(showAbbr));
        if (myUnit.category != null) {
            vh.viewCategory.setText(myUnit.category.name);
        } else {
            vh.viewCategory.setText("");
        }

        // Like the text above, the icon is cleared when there is no category.
        vh.viewIcon.setImageDrawable(myUnit.category != null ? myUnit.category.getIcon(cnt) : null);

        return view;
    }

    /**
     * Caches the row's views so a recycled row does not need findViewById again.
     */
    private class ViewHolder {
        private TextView viewName;
        private TextView viewCategory;
        private ImageView viewIcon;
    }
}
