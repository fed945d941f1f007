/*
 * Joins a list adapter with the drag-and-drop item listener and adds getDragHandler for the list
 * to query.
 */
package com.lordeza.konverter.othermodules;

import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {
	int getDragHandler();
}
