/*
 * Supplies default drag callbacks that reduce the DragNDropAdapter events to two steps the adapter
 * implements: remember where the drag began, then move that row to each new position the finger
 * reaches.
 */
package com.lordeza.konverter.components;

import android.view.View;

import com.lordeza.konverter.R;

/**
 * DragNDropAdapter of the newer adapters: they keep the dragged row's position (setPosition) and
 * move that row step by step (moveItem); the drag handle is R.id.drag.
 */
public interface Reorderable extends DragNDropAdapter {
    void setPosition(int position);

    void moveItem(int position);

    @Override
    default void onItemDrag(DragNDropListView parent, View view, int position, long id) {
        setPosition(position);
    }

    @Override
    default void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
    }

    @Override
    default void onItemMoved(int position) {
        moveItem(position);
    }

    @Override
    default int getDragHandler() {
        // Rows of these adapters must contain a view with id R.id.drag to be draggable.
        return R.id.drag;
    }
}
