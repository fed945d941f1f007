/*
 * Feeds a list with one button per visible unit, narrowed by a substring filter, and reports the
 * tapped unit's id to a listener. The constructor keeps only the units that UnitItem.filterVisible
 * returns and builds the filtered list at once, so getCount and getView have a list from the
 * start. A caller that changes filterText must call applyFilter again, which rebuilds the filtered
 * list and tells the view to refresh. Each button stores its list position as its view id, and the
 * shared click handler reads that id back to find the unit.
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
import com.lordeza.konverter.model.UnitItem;

import java.util.ArrayList;
import java.util.Locale;

public final class AbbreviationAdapter extends BaseAdapter {

    /**
     * интерфейс для слушателя выбора аббревиатуры
     */
    public interface AbbreviationClickListener {
        /**
         * Выбрана аббревиатура
         *
         * @param unitId     - id единицы измерения
         */
        void onAbbreviationClicked (int unitId);
    }

    private Context context;
    private AbbreviationClickListener listener;

    /**
     * Units that passed filterVisible; set once in the constructor and never changed by filtering.
     */
    private UnitItem[] items = null;
    /**
     * Rebuilt as a new list by every applyFilter call; positions in this list are the ones getView
     * and the click handler use.
     */
    private ArrayList<UnitItem> filteredItems;

    /**
     * When null, every unit is shown; when set, it takes effect only at the next applyFilter call.
     */
    public String filterText;

    public AbbreviationAdapter(Context context, UnitItem[] items, AbbreviationClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = UnitItem.filterVisible(items);

        applyFilter();
    }

    public final UnitItem getAbbreviation(int i) {
        return filteredItems.get(i);
    }

    public final void applyFilter() {
        // Null or empty input gives an empty list, so getCount returns 0 instead of failing.
        if (items == null || items.length == 0) {
            filteredItems = new ArrayList<>(0);
        }
        else {
            filteredItems = new ArrayList<>();

            for (UnitItem item: items) {
                if (filterText != null) {
                    String name = item.name.toLowerCase(Locale.getDefault());
                    String abbreviation = item.abbreviation.toLowerCase(Locale.getDefault());

                    // A unit is kept if either its lowercased name or its lowercased abbreviation
                    // contains the text, e.g. filterText "met" keeps a unit named "Metre" because
                    // "metre" contains it.
                    if (name.contains(filterText) || abbreviation.contains(filterText)) {
                        filteredItems.add(item);
                    }
                }
                else {
                    filteredItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    public final int getCount() {
        return filteredItems.size();
    }

    public final Object getItem(int i) {
        return getAbbreviation(i);
    }

    public final long getItemId(int i) {
        // The id is the position in the filtered list, not the unit id, so it changes whenever the
        // filter changes.
        return ((long) i);
    }

    /**
     * Представление в виде кнопки
     *
     * @param position      - позиция в списке
     * @param paramView     - представление, которое должно совпадать с айтемом
     * @param paramViewGroup    - ViewGroup, в котором находится нужно представление (нужно, если будет переиспользоваться представление)
     * @return  Button - представление
     */
    public final View getView(int position, View paramView, ViewGroup paramViewGroup) {
        Button view = (Button) paramView;

        UnitItem item = getAbbreviation(position);

        if (view == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();

            view = (Button) layoutInflater.inflate(R.layout.adapter_abbreviation, paramViewGroup, false);
            // The listener is attached only when a button is first inflated; because it reads the
            // id at click time, it stays correct after the button is recycled to another position.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    if (listener != null) {
                        int unitId = paramView.getId();
                        // The view id holds the position set in getView, so this looks the unit up
                        // in the current filtered list.
                        UnitItem abbreviation = getAbbreviation(unitId);

                        if (abbreviation != null) {
                            listener.onAbbreviationClicked(abbreviation.unitId);
                        }
                    }
                }
            });
        }

        // Set on every bind because a recycled button may now show a different position.
        view.setId(position);
        view.setText(item.formatHtml(1));

        return view;
    }
}
