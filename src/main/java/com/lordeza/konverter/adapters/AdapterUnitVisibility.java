/*
 * Shows units as toggle buttons in a list and filters them by a search string. setData and
 * setSearch both rebuild the shown list from the full array through filterSearchData, which ends
 * by notifying the list. Each button stores its row position as its view id. A click flips that
 * unit's visible flag and refreshes the list, so the row is redrawn with the layout for its new
 * state.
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
import com.lordeza.konverter.database.DbSetting;
import com.lordeza.konverter.models.Unit;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterUnitVisibility extends BaseAdapter {

    /**
     * Filtered rows currently shown. getCount, getItem and the click handler all index into it, so
     * it is replaced whole on each filter.
     */
    public ArrayList<Unit> array = null;
    private Unit[] array_origin = null;

    private int showAbbr;
    /**
     * Held in lowercase, or null to show every unit. It is matched as a substring of either the
     * name or the abbreviation.
     */
    private String search = null;

    private Context cnt;

    public AdapterUnitVisibility(Context context, Unit[] data){
        DbSetting dbSetting = DbSetting.getInstance(context);
        showAbbr = dbSetting.abbreviation;
        cnt = context;
        setData(data);
    }

    public void setData(Unit[] data){
        array_origin = data;
        filterSearchData();
    }

    /**
     * Example: with search "met", a unit named "Meter" is kept because its lowercased name "meter"
     * contains it, whatever its abbreviation is.
     */
    public void filterSearchData(){
        if(array_origin == null || array_origin.length == 0) {
            array = new ArrayList<>(0);
        }else{
            array = new ArrayList<>();
            for (Unit item : array_origin) {
                if (search != null) {
                    String name = item.name.toLowerCase(Locale.getDefault());
                    String abbr = item.abbr.toLowerCase(Locale.getDefault());

                    if (!name.contains(search) && !abbr.contains(search)) continue;
                }
                array.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setSearch(String search) {
        if(search == null) this.search = null;
        else this.search = search.toLowerCase(Locale.getDefault());

        filterSearchData();
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Unit getItem(int i) {
        return array.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount(){
        // Two view types let the list recycle hidden-unit and visible-unit buttons separately. A
        // recycled button then already has the layout that matches the row's visible flag.
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        return getItem(i).visible ? 1 : 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
        Button btn = (Button) v;
        Unit item = getItem(i);

        if(btn == null)
        {
            // The context given to the constructor must be an Activity, or this cast fails.
            LayoutInflater inflater = ((Activity)  cnt).getLayoutInflater();
            if(getItemViewType(i) == 0)
                btn = (Button) inflater.inflate(R.layout.adapter_visibility_invis, parent, false);
            else
                btn = (Button) inflater.inflate(R.layout.adapter_visibility, parent, false);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the view id holds the item position
                    int i = v.getId();
                    Unit item = getItem(i);
                    item.visible = !item.visible;
                    notifyDataSetChanged();
                }
            });
        }

        // Set on every bind, since a recycled button may have served another row. The click
        // handler reads it back as the position.
        btn.setId(i);
        btn.setText(item.formatHtmlName(showAbbr));

        return btn;
    }
}
