/*
 * Shows the contents of a backup as one flat list in which each category header is followed by its
 * units. setData calls createData, which flattens the categories into flatItems, and
 * filterSearchData then keeps the entries whose name contains every word of the search text.
 * getCount, getItem and getView read only the filtered array. There are two view types (0 for a
 * category, 1 for a unit), so a recycled row always has the layout and holder its type needs.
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
import com.lordeza.konverter.models.Category;
import com.lordeza.konverter.models.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class AdapterRestoreFile extends BaseAdapter {

    class ViewHolder_category {
        public TextView viewName;
    }

    class ViewHolder_unit {
        public TextView viewUnit;
        public TextView viewFormula;
    }

    //ArrayList contains categories with units
    private ArrayList<Category> arrayOrigin = null;

    /**
     * Each Category followed by its units, in their original order.
     */
    private ArrayList<Object> flatItems = null;

    /**
     * The filtered subset of flatItems that is displayed.
     */
    private ArrayList<Object> array = null;

    //context
    private Context cnt;

    //string for search in listFile
    private String search;

    public AdapterRestoreFile(Context cnt, ArrayList<Category> list) {
        this.cnt = cnt;
        setData(list);
    }

    public void setData(ArrayList<Category> list) {
        if (list == null)
            arrayOrigin = new ArrayList<>();

        arrayOrigin = list;

        createData();
    }

    private void createData() {
        flatItems = new ArrayList<>(0);
        // A null or empty category list gives no rows.
        if (arrayOrigin != null && arrayOrigin.size() > 0) {
            for (Category category : arrayOrigin) {
                flatItems.add(category);
                // Units keep the order of the category's units array.
                flatItems.addAll(Arrays.asList(category.units));
            }
        }
        filterSearchData();
    }

    private void filterSearchData() {

        if (flatItems == null || flatItems.size() == 0)
            array = new ArrayList<>(0);
        else {

            ArrayList<Object> temp = new ArrayList<>();
            String[] textSearch;

            for (Object obj : flatItems) {

                String name = null;

                if (search != null) {

                    // A header is matched by the category name and a unit by nameFromDB; any other
                    // object is dropped while a search is active.
                    if (obj instanceof Category)
                        name = ((Category) obj).name.toLowerCase();
                    else if (obj instanceof Unit)
                        name = ((Unit) obj).nameFromDB.toLowerCase();

                    // Headers and units are tested independently, so a matching unit can appear
                    // without its category header and the reverse.
                    if (name == null)
                        continue;

                    //все слова чтоб содержались в имени
                    boolean flg = true;
                    // Every word must appear in the name; for example, "square me" keeps "square
                    // meter" but drops "meter". Empty pieces from repeated spaces are ignored.
                    textSearch = search.split(" ");

                    for (String s : textSearch) {
                        if (s.length() > 0 && !name.contains(s)) {
                            flg = false;
                            break;
                        }
                    }

                    if (!flg)
                        continue;
                }
                temp.add(obj);
            }

            array = temp;
        }

        notifyDataSetChanged();

    }

    public void setSearch(String search) {

        // The list is rebuilt only when the new search text differs from the stored one, or when
        // exactly one of the two is null.
        if ((search != null && this.search == null) ||
                (search == null && this.search != null) ||
                (search != null && !search.equals(this.search))) {

            if (search != null)
                this.search = search.toLowerCase(Locale.getDefault());
            else
                this.search = null;
            filterSearchData();
        }
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means a category header and 1 a unit; these must stay below getViewTypeCount.
        return getItem(position) instanceof Category ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder_category vhc;
        ViewHolder_unit vhu;
        LinearLayout view;
        Object item;

        view = (LinearLayout) convertView;

        item = getItem(position);
        // The layout is chosen by item type; ListView only passes back a recycled view of the same
        // type, so the holder cast below matches.
        if (view == null) {

            LayoutInflater layoutInflater = ((Activity) cnt).getLayoutInflater();

            if (getItemViewType(position) == 0) {
                view = (LinearLayout) layoutInflater
                        .inflate(R.layout.adapter_my_view_file_category, parent, false);

                vhc = new ViewHolder_category();
                vhc.viewName = (TextView) view.findViewById(R.id.name);
                view.setTag(vhc);

            } else {
                view = (LinearLayout) layoutInflater
                        .inflate(R.layout.adapter_my_view_file_unit, parent, false);

                vhu = new ViewHolder_unit();
                vhu.viewUnit = (TextView) view.findViewById(R.id.unit);
                vhu.viewFormula = (TextView) view.findViewById(R.id.formula);
                view.setTag(vhu);

            }
        }

        if (getItemViewType(position) == 0) {
            Category category = (Category) item;
            vhc = (ViewHolder_category) view.getTag();

            vhc.viewName.setText(category.name);
        } else {

            Unit unit = (Unit) item;
            vhu = (ViewHolder_unit) view.getTag();

            // Shows name, while the search above matches on nameFromDB.
            vhu.viewUnit.setText(unit.name);

            // tag holds the linked Unit, whose name replaces every 'x' in the formula (literal
            // replace).
            if (unit.tag != null) {
                vhu.viewFormula.setText(
                        unit.formula.replace("x", ((Unit)unit.tag).name));
                vhu.viewFormula.setVisibility(View.VISIBLE);
            }
            else
                vhu.viewFormula.setVisibility(View.GONE);
        }

        return view;
    }
}
