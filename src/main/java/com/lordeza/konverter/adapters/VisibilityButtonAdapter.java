/*
 * Shows each converter item as one Button whose layout depends on whether the item is visible, a
 * flag stored as a Boolean in searchMatch. Tapping a button flips that flag and refreshes the
 * list, so the row is rebound with the other layout.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lordeza.konverter.R;
import com.lordeza.konverter.model.ConverterItem;

// Visibility toggle adapter
public final class VisibilityButtonAdapter extends BaseAdapter
{
    // Items, rows
    public ConverterItem[]      units = null;

    // Additional params
    Context context;

    // Adapter constructor
    public VisibilityButtonAdapter(Context context, ConverterItem[] units)
    {
        this.context = context;
        // A null array becomes empty so getCount returns zero instead of failing.
        if (units == null)
            this.units = new ConverterItem[0];
        else
            this.units = units;

        notifyDataSetChanged();
    }

    // Row count
    @Override
    public final int    getCount()                                          { return units.length; }

    // Get row by index
    @Override
    public final Object getItem(int index)                                  { return units[index];  }

    // Get row id = index
    @Override
    public final long   getItemId(int index)                                { return index;         }

    // There are 2 different types of rows
    @Override
    public final int    getViewTypeCount()                                  { return 2; }

    // Returns view type
    @Override
    public final int    getItemViewType(int position)
    {
        // Visible
        if ((Boolean) units[position].searchMatch)
            return 1;
        // Hidden
        return 0;
    }

    // View creation
    @Override
    public final View   getView(int position, View view, ViewGroup parent)
    {
        // With two view types the list only hands back a Button inflated from the layout for this
        // row's type, so a recycled b already has the right look and needs only its id and text
        // reset. Each item's searchMatch must hold a non-null Boolean here and in the click
        // handler.
        Button b = (Button) view;
        ConverterItem unit = units[position];

        if (b == null)
        {
            // Inflate rows
            int layoutIndex = (getItemViewType(position) == 0 ? R.layout.adapter_visibility_invis : R.layout.adapter_visibility);
            b = (Button) ((Activity) context).getLayoutInflater().inflate(layoutIndex, parent, false);

            // Setup click action
            b.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position is read from the view id set at each bind, because the listener
                    // is created only once per inflated button and the button may be reused for
                    // another row.
                    int position = view.getId();
                    ConverterItem u = units[position];
                    u.searchMatch = !(Boolean) u.searchMatch;
                    // Refreshing makes getItemViewType pick the other layout for that row.
                    notifyDataSetChanged();
                }
            });
        }

        // Position is kept as the view id
        b.setId(position);
        b.setText(unit.name);

        // Return view
        return b;
    }
}
