/*
 * Backs a drag-reorderable list of user-created units kept in a mutable ArrayList, which callers
 * can read through the public array field. getView shows each unit's name, an error text taken
 * from its tag, and its formula with every "x" replaced by the name of the unit whose id equals
 * linkId. Row and delete-button view ids are reset to the item's position on every bind, so the
 * click handlers can find the item from the clicked view. Deleting removes the item and sets
 * linkId to -1 on every unit that pointed at it. For drag support, onItemDrag must record the
 * start position before onItemMoved shifts the item toward each new position.
 */
package com.lordeza.konverter.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.components.DragNDropAdapter;
import com.lordeza.konverter.components.DragNDropListView;
import com.lordeza.konverter.models.Unit;

import java.util.ArrayList;

public class AdapterMyCreate extends BaseAdapter implements DragNDropAdapter {

    class ViewHolder {
        public LinearLayout item;
        public TextView name;
        public TextView error;
        public TextView formula;
        public ImageButton dell;
    }

    //region var

    //var for onItemMoved
    private int currentpos;

    /**
     * Holds the caller's own list when one is passed in, so deletes and moves made here also
     * change that list.
     */
    public ArrayList<Unit> array = null;

    //Context activity
    Context cnt;

    /**
     * Receives the row position, because getView sets the row view's id to its position.
     */
    OnSelectListener listener;

    //endregion

    public interface OnSelectListener {

        void onSelectItem(int id);
    }


    public AdapterMyCreate(Context cnt, ArrayList<Unit> array, OnSelectListener listener) {
        this.cnt = cnt;
        this.listener = listener;
        createData(array);
    }

    //region Adapter

    public void createData(ArrayList<Unit> array) {
        // A null list becomes an empty one, so getCount and getView never see null.
        if (array == null)
            this.array = new ArrayList<Unit>(0);
        else
            this.array = array;
        notifyDataSetChanged();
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
        // Returns the unit's own id rather than the position; the delete handler uses it to find
        // links to clear.
        return (array.get(position).id);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        ViewHolder h;
        LinearLayout view = (LinearLayout) itemView;

        Unit myUnit = getItem(position);


        // Listeners and the holder are created only when a view is inflated; recycled views reuse
        // them through the tag.
        if (view == null) {

            // The cast needs cnt to be an Activity, since its layout inflater is used.
            view = (LinearLayout) ((Activity) cnt).getLayoutInflater()
                    .inflate(R.layout.adapter_my_create, parent, false);

            h = new ViewHolder();

            //region find view
            h.item = (LinearLayout) view.findViewById(R.id.item);
            h.name = (TextView) view.findViewById(R.id.name);
            h.formula = (TextView) view.findViewById(R.id.formula);
            h.error = (TextView) view.findViewById(R.id.error);
            h.dell = (ImageButton) view.findViewById(R.id.delete);
            //endregion

            //region dell btn
            h.dell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The button's id is the position from its most recent bind.
                    int pos = v.getId();
                    // The id is read before removal, because after remove() the same position
                    // refers to the next unit.
                    int id = (int) getItemId(pos);

                    array.remove(pos);

                    //clear all link where exist this item
                    for (Unit unit : array) {
                        // For example, deleting the unit with id 5 sets linkId to -1 on each unit
                        // whose linkId was 5, so their formulas are hidden on the next redraw.
                        if (unit.linkId == id)
                            unit.linkId = -1;
                    }

                    notifyDataSetChanged();
                }
            });
            //endregion

            h.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onSelectItem(v.getId());

                }

            });

            view.setTag(h);
        }
        else {
            h = (ViewHolder) view.getTag();
        }

        //view ids hold the position
        h.item.setId(position);
        // These ids must be set on every bind, because a recycled view may now show a different
        // position.
        h.dell.setId(position);

        //set name
        h.name.setText(myUnit.nameFromDB);

        //show error
        if (myUnit.tag != null && ((String) myUnit.tag).length() != 0) {
            // The tag is cast to String, and the error row is shown only when that text is
            // non-empty.
            h.error.setVisibility(View.VISIBLE);
            h.error.setText((String) myUnit.tag);
        }
        else {
            h.error.setVisibility(View.GONE);
        }

        //get linked unit
        String link = null;
        if (myUnit.linkId != -1) {
            // The linked unit is looked up in the current list, so a link to a unit that is no
            // longer present leaves link null and hides the formula.
            Unit linkUnit = Unit.filterById(myUnit.linkId, array);
            if (linkUnit != null)
                link = linkUnit.nameFromDB;
        }

        //set linked and formula or gone if not link
        if (link == null || myUnit.formula == null) {
            h.formula.setVisibility(View.GONE);
        }
        else {
            // Every "x" is replaced literally; for example, formula "x*1000" linked to a unit
            // named "Meter" shows "Meter*1000".
            h.formula.setText(
                    myUnit.formula.replace("x", link));
            h.formula.setVisibility(View.VISIBLE);
        }

        return view;
    }

    //endregion

    //region DragNDrop

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
        // Stores the start position, which onItemMoved needs to know where the dragged item
        // currently sits.
        currentpos = position;
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {

    }

    @Override
    public void onItemMoved(int position) {
        // Swaps adjacent items one step at a time; for example, currentpos 1 and position 4 swap
        // (1,2), (2,3), (3,4), so the item ends at 4 and items 2 to 4 each move up by one.
        if (currentpos != position) {
            if (position < currentpos) {
                for (int u = currentpos; u > position; u--) {
                    Unit unit = array.get(u);
                    array.set(u, array.get(u - 1));
                    array.set(u - 1, unit);
                }
            }
            if (currentpos < position) {
                for (int u = currentpos; u < position; u++) {
                    Unit unit = array.get(u);
                    array.set(u, array.get(u + 1));
                    array.set(u + 1, unit);
                }
            }
            // Keeps the new place so the next move during the same drag starts from it.
            currentpos = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getDragHandler() {
        // The id of the view inside each row that starts a drag.
        return R.id.drag;
    }

    //endregion

}
