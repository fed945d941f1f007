/*
 * Turns a touch on a row's drag handle into a drag. onInterceptTouchEvent calls startDrag on
 * ACTION_DOWN. Once dragging is set, onTouchEvent handles every move, scrolls near the edges, and
 * reports the drop on ACTION_UP or ACTION_CANCEL. The adapter given to setDragNDropAdapter both
 * backs the list and receives the drag callbacks, and it names the handle's view id through
 * getDragHandler. Touches outside a handle go to ListView unchanged.
 */
package com.lordeza.konverter.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging them by their drag handle. The adapter is told
 * where the drag starts (onItemDrag), each row it passes (onItemMoved) and where it ends
 * (onItemDrop); the adapter moves its own data, so the dragged row follows the finger.
 */
public class DragNDropListView extends ListView {

    /**
     * Drag events of one row: picked up at position, moved onto position, dropped.
     */
    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);

        void onItemMoved(int position);
    }

    private DragNDropAdapter adapter;
    /**
     * True from a successful startDrag until the finger lifts or the gesture is cancelled.
     */
    private boolean dragging = false;
    private int startPosition;
    /**
     * The last position reported to the adapter, so onItemMoved fires only when the finger reaches
     * a different row.
     */
    private int currentPosition;
    private long dragId;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        this.adapter = adapter;
        // The same object backs the rows and receives the drag events, so both agree on positions.
        setAdapter(adapter);
    }

    /**
     * A touch that lands on a row's drag handle starts a drag, before the row can take it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes the rest of the gesture to onTouchEvent before any row can claim
        // it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drag, the list scrolls and clicks as usual.
        if (!dragging)
            return super.onTouchEvent(ev);

        int y = (int) ev.getY();
        switch (ev.getAction()) {
            // Example: on a 900 px tall list, the edge bands are y < 112 and y > 787, and each
            // scrolls by 112 px.
            case MotionEvent.ACTION_MOVE:
                // Near the top or bottom edge the list scrolls, so rows out of sight can be reached.
                if (y < getHeight() / 8)
                    smoothScrollBy(-getHeight() / 8, 0);
                else if (y > getHeight() * 7 / 8)
                    smoothScrollBy(getHeight() / 8, 0);

                // INVALID_POSITION (over a divider or below the last row) sends nothing, and
                // neither does the row already reported.
                int position = pointToPosition((int) ev.getX(), y);
                if (position != INVALID_POSITION && position != currentPosition) {
                    currentPosition = position;
                    adapter.onItemMoved(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag, and the last row reached becomes the end
                // position.
                dragging = false;
                // getChildAt gives null when that row is no longer on screen, so the adapter may
                // receive a null view.
                View view = getChildAt(currentPosition - getFirstVisiblePosition());
                adapter.onItemDrop(this, view, startPosition, currentPosition, dragId);
                break;
        }
        // While dragging, every event is consumed, so ListView never scrolls or clicks in the
        // middle of a drag.
        return true;
    }

    private boolean startDrag(int x, int y) {
        if (adapter == null)
            return false;
        // A drag starts only when a row is under the finger, that row has a visible handle, and
        // the touch falls inside that handle.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION)
            return false;

        // The child index is the adapter position minus the first visible position.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(adapter.getDragHandler());
        if (handle == null || handle.getVisibility() != VISIBLE)
            return false;

        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // getDrawingRect gives the handle's own coordinates, and the offset converts them to the
        // list's, where x and y were measured. Example: a handle 40 px wide at left 300, in a row
        // whose top is 120, spans 300 to 340 across and starts at 120.
        offsetDescendantRectToMyCoords(handle, rect);
        if (!rect.contains(x, y))
            return false;

        dragging = true;
        startPosition = position;
        currentPosition = position;
        // Kept for onItemDrop, which reports the id of the row that was picked up.
        dragId = adapter.getItemId(position);
        adapter.onItemDrag(this, row, position, dragId);
        return true;
    }
}
