/*
 * Shows units from any category as rows with name, category name and icon, narrowed by a
 * multi-word search, and reports the tapped unit's category and unit id to a listener. setUnits
 * replaces the source array and reruns applyFilter, which rebuilds the filtered list and refreshes
 * the view. Changing filterText alone needs an explicit applyFilter call. Unlike the
 * position-based adapters here, each row stores its unit id as its view id, and the click handler
 * looks the unit up by that id in the full array.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;

public final class UnitListAdapter extends BaseAdapter {

    /**
     * интерфейс для слушателя выбора единицы измерения
     */
    public interface UnitClickListener {
        /**
         * Выбрана единица измерения
         *
         * @param categoryId - id конвертера
         * @param unitId     - id выбранной единицы измерения
         */
        void onUnitSelected (int categoryId, int unitId);
    }

    private Context context;

    private UnitClickListener listener;

    /**
     * Full, unfiltered source array given to setUnits; the click handler searches this array, not
     * the filtered list.
     */
    private UnitItem[] units = null;

    /**
     * Rebuilt by applyFilter; getCount, getItem and getView index into it.
     */
    private ArrayList<UnitItem> filteredUnits = null;

    /**
     * Abbreviation setting read once at construction and passed to formatHtml for every row.
     */
    private int textSize;

    /**
     * When null, every unit is listed; otherwise the text is split on single spaces into words.
     */
    public String filterText = null;


    public UnitListAdapter(Context context, UnitClickListener listener) {
        this.context = context;
        this.listener = listener;

        this.textSize = SettingsDb.getInstance(context).abbreviation;

        // The adapter starts with no units, so the filtered list is built before any getCount
        // call.
        setUnits(null);
    }

    private UnitItem getUnit(int position) {
        return filteredUnits.get(position);
    }

    public final void applyFilter() {
        if (units == null || units.length == 0) {
            filteredUnits = new ArrayList<>(0);
        }
        else {
            filteredUnits = new ArrayList<>();

            for (UnitItem item: units) {
                if (filterText != null) {
                    String name = item.name.toLowerCase();
                    String abbreviation = item.abbreviation.toLowerCase();
                    // Units without details use an empty category name, so only their name or
                    // abbreviation can match.
                    String categoryName = item.details != null ? item.details.name.toLowerCase() : "";

                    boolean addToList = true;

                    // Every word must appear in at least one of the three fields. Example: "kilo
                    // mass" keeps "kilogram" in category "mass" but drops "kilometre" in "length",
                    // because none of its fields contains "mass".
                    for (String filterStr: filterText.split(" ")) {
                        // Empty pieces, which repeated spaces produce, are skipped.
                        if (filterStr.length() > 0) {
                            if (!name.contains(filterStr) && !abbreviation.contains(filterStr) && !categoryName.contains(filterStr)) {
                                addToList = false;
                                break;
                            }
                        }
                    }

                    if (addToList) {
                        filteredUnits.add(item);
                    }
                }
                else {
                    filteredUnits.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    public final void setUnits(UnitItem[] units) {
        if (units == null) {
            this.units = new UnitItem[0];
        }

        this.units = units;

        // Refilters with the current filterText so that new units appear under the search already
        // entered.
        applyFilter();
    }

    public final int getCount() {
        return filteredUnits.size();
    }

    public final Object getItem(int i) {
        return getUnit(i);
    }

    public final long getItemId(int i) {
        return ((long) i);
    }

    /**
     * холдер пользовательского представления
     */
    final class UnitViewHolder {
        TextView name;
        TextView category;
        ImageView icon;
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

        UnitItem item = getUnit(position);

        if (view == null) {
            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
            view = (LinearLayout) layoutInflater.inflate(R.layout.adapter_unit_item, paramViewGroup, false);

            // создаем холдер
            UnitViewHolder holder = new UnitViewHolder();

            // добавляем элементы в холдер
            holder.name = view.findViewById(R.id.name);
            holder.category = view.findViewById(R.id.category);
            holder.icon = view.findViewById(R.id.icon);

            view.setTag(holder);

            // Attached once per inflated row; the id is read at click time, so recycled rows
            // report their current unit.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    // Looks the unit up by the unit id set on the row below, searching the full
                    // units array.
                    UnitItem item = UnitItem.findById(paramView.getId(), units);

                    if (item != null) {
                        listener.onUnitSelected(item.categoryId, item.unitId);
                    }
                }
            });
        }

        // The holder was stored on the tag at inflation, so recycled rows reuse the cached child
        // views.
        UnitViewHolder holder = (UnitViewHolder) view.getTag();

        // маркер
        view.setId(item.unitId);

        // название
        holder.name.setText(item.formatHtml(this.textSize));

        // категория
        if (item.details != null) {
            holder.category.setText(item.details.name);
        }
        else {
            // Cleared explicitly because a recycled row would otherwise keep the previous unit's
            // category text.
            holder.category.setText("");
        }

        // иконка
        holder.icon.setImageDrawable(item.details != null ? item.details.loadIcon(this.context) : null);

        return view;
    }
}
