/*
 * Joins a list adapter with the list view's drag-and-drop item callbacks and adds an int drag
 * handler value.
 */
package com.lordeza.konverter.components;

import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {
    int getDragHandler();
}
