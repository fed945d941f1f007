/*
 * Shows one button for each unit returned by Unit.filterVisible, filtered by a single lowercase
 * substring that must occur in the unit's name or abbreviation. Each button is labelled with
 * formatHtmlName(1). The button's view id holds its position, so a click looks up the unit there
 * and reports the unit's id to the listener.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lordeza.konverter.R;
import com.lordeza.konverter.models.Unit;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterUnitAbbreviation extends BaseAdapter {



    public interface OnSelectListener{

        /**
         * Receives the id of the unit behind the clicked button.
         */
        void onSelectItem(int unitId);
    }

    private Context cnt;

    private OnSelectListener listener;

    private Unit[] array_origin;
    private ArrayList<Unit> array;
    private String search;

    public AdapterUnitAbbreviation(Context cnt, Unit[] units, OnSelectListener listener) {

        this.cnt = cnt;
        this.listener = listener;

        setData(units);
    }

    public void setData(Unit[] units){
        // Only units returned by Unit.filterVisible are listed and searched.
        array_origin = Unit.filterVisible(units);
        filterSearchData();
    }

    public void filterSearchData() {

        if (array_origin == null || array_origin.length == 0)
            array = new ArrayList<>(0);
        else {

            ArrayList<Unit> temp = new ArrayList<>();
            String name;
            String abbr;
            for (Unit unit : array_origin) {

                // The whole search string is matched as one substring against the name or the
                // abbreviation.
                if (search != null) {
                    name = unit.name.toLowerCase(Locale.getDefault());
                    abbr = unit.abbr.toLowerCase(Locale.getDefault());
                    if (!name.contains(search) && !abbr.contains(search)) {
                        continue;
                    }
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

        Button view = (Button) convertView;

        Unit unit = getItem(position);

        // The button itself is the row, so no view holder is needed.
        if (view == null) {

            view = (Button) ((Activity) cnt).getLayoutInflater()
                    .inflate(R.layout.adapter_abbreviation, parent, false);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //если слушатель определен
                    if (listener != null) {
                        // The button id holds the position set by the latest bind.
                        int id = v.getId();

                        Unit unit = getItem(id);
                        //нашли виде по позиции то есть по дю вид
                        if (unit != null) {
                            listener.onSelectItem(unit.id);
                        }
                    }
                }
            });
        }

        // The position is reset on every bind because recycled buttons move between positions.
        view.setId(position);

        // Always uses mode 1 for the label, not the abbreviation setting that the other unit
        // adapters read.
        view.setText(unit.formatHtmlName(1));

        return view;
    }


}
