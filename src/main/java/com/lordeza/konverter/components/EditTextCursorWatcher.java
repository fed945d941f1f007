/*
 * An EditText that forwards every cursor or selection change to one optional listener, after the
 * base class has handled it. It can also be told not to raise the soft keyboard on focus.
 */
package com.lordeza.konverter.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Поле ввода, которое сообщает о перемещении курсора и может не открывать
 * системную клавиатуру (значения вводятся своей клавиатурой InputKeyboard).
 */
public class EditTextCursorWatcher extends EditText {

    public interface SelectionListener {
        void onSelectionChanged(int start, int end);
    }

    /**
     * Optional. With none set, selection changes are handled by EditText alone.
     */
    private SelectionListener selectionListener;

    public EditTextCursorWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Курсор остаётся видимым, но системная клавиатура не показывается.
     */
    public void disableSoftInput() {
        // The view still takes focus and shows its cursor; only the automatic keyboard on focus is
        // turned off. setShowSoftInputOnFocus exists from API 21.
        setShowSoftInputOnFocus(false);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The base class runs first, so the selection is already updated when the listener reads
        // it.
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }
}
