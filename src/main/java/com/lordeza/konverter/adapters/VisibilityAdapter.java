/*
 * Lists units as buttons that flip each unit's visible flag when tapped, using separate layouts
 * for visible and hidden units. Unlike the other adapters, it keeps hidden units so that they can
 * be switched back on, while a substring filter narrows what is shown. A tap flips the flag on the
 * shared UnitItem object and refreshes the list. Because getItemViewType then reports the other
 * type, the row is bound to a button from the other layout. The public filteredUnits holds the
 * same objects as the source array, so the caller sees the toggled flags.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lordeza.konverter.R;
import com.lordeza.konverter.database.SettingsDb;
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;
import java.util.Locale;

public final class VisibilityAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's array, kept unfiltered; filteredUnits holds references to these same objects,
     * so toggles change them directly.
     */
    private UnitItem[] units = null;
    public ArrayList<UnitItem> filteredUnits = null;

    private int textSize;
    /**
     * When null, every unit is shown; it takes effect only when applyFilter runs.
     */
    public String filterText = null;

    public VisibilityAdapter(Context context, UnitItem[] units) {
        this.textSize = SettingsDb.getInstance(context).abbreviation;

        this.context = context;
        this.units = units;

        applyFilter();
    }

    public final UnitItem getUnit(int position) {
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
                    String name = item.name.toLowerCase(Locale.getDefault());
                    String abbreviation = item.abbreviation.toLowerCase(Locale.getDefault());

                    // Matches when either the lowercased name or the lowercased abbreviation
                    // contains the filter text.
                    if (name.contains(filterText) || abbreviation.contains(filterText)) {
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

    public final int getCount() {
        return filteredUnits.size();
    }

    public final Object getItem(int i) {
        return getUnit(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * Two types keep visible and hidden buttons in separate recycle pools; this count must cover
     * the values 0 and 1 from getItemViewType.
     */
    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * тип представления: 1 - видимая единица измерения, 0 - скрытая
     *
     * @param position позиция в списке
     * @return тип вью
     */
    public final int getItemViewType(int position) {
        UnitItem abbreviation = getUnit(position);

        if (abbreviation.visible) {
            return 1;
        }

        return 0;
    }

    /**
     * Представление элемента списка
     *
     * @param position      - позиция в списке
     * @param paramView     - представление, которое должно совпадать с айтемом
     * @param paramViewGroup    - ViewGroup, в котором находится нужно представление (нужно, если будет переиспользоваться представление)
     * @return  Button - представление
     */
    public final View getView(int position, View paramView, ViewGroup paramViewGroup) {
        Button view = (Button) paramView;
        UnitItem item = getUnit(position);

        if (view == null) {
            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
            // The layout is chosen only at inflation; a recycled view already comes from the
            // matching layout because recycling is split by view type.
            int viewId = (getItemViewType(position) == 0 ?
                    R.layout.adapter_visibility_invis : R.layout.adapter_visibility);

            view = (Button) layoutInflater.inflate(viewId, paramViewGroup, false);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    // The view id is the position in filteredUnits set below, not a unit id.
                    int abbreviationId = paramView.getId();
                    UnitItem abbreviation = getUnit(abbreviationId);

                    // Flips the flag on the shared object; the refresh rebinds the row, and its
                    // new view type selects the other layout.
                    abbreviation.visible = !abbreviation.visible;

                    notifyDataSetChanged();
                }
            });
        }

        // Reset on each bind because a recycled button may now stand for another position.
        view.setId(position);
        view.setText(item.formatHtml(this.textSize));

        return view;
    }
}
