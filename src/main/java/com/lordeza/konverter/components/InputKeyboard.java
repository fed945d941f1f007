/*
 * Drives an on-screen input keyboard built from inflated layouts. Each Button or ImageButton found
 * in the keyboard layout, plus the optional show and hide views, sends its clicks to onClick. Key
 * presses edit the public text and selection fields, which the owner reads and may set, and each
 * change is reported through the listener. setKeyLayout swaps the button set according to an
 * allowed-character string and rebinds clicks. show and hide toggle the keyboard and the two
 * toggle views, and a null text stands for empty input.
 */
package com.lordeza.konverter.components;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lordeza.konverter.R;

/**
 * Класс управления кастомной клавиатурой для полей ввода значения
 */

public final class InputKeyboard implements View.OnClickListener {

    /**
     * Callbacks to the owner: onTextChanged receives the new text, which is null once the input is
     * cleared or emptied, and onCursorMoved fires after the arrow keys.
     */
    public interface InputKeyboardListener {
        void onTextChanged(String text);
        void onShown();
        void onHidden();
        void onCursorMoved();
    }

    private Activity activity;
    private LinearLayout keyboardLayout;
    private View showButton, hideButton;
    private InputKeyboardListener listener;

    /**
     * Allowed-character string of the inflated layout; setKeyLayout compares against it to skip a
     * rebuild, and onHidden reapplies it.
     */
    private String layoutName = null;

    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Shared with the owner: the selection is the half-open range [selectionStart, selectionEnd)
     * into text, and a caret is a selection whose start equals its end.
     */
    public String text;
    public int selectionStart;
    public int selectionEnd;

    public InputKeyboard(Activity activity, LinearLayout keyboardLayout, View showButton, View hideButton, InputKeyboardListener listener)
    {
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.animate_keybshow);
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.animate_keybhide);

        this.activity = activity;
        this.keyboardLayout = keyboardLayout;
        this.showButton = showButton;
        this.hideButton = hideButton;
        this.listener = listener;

        if (this.showButton != null)
            this.showButton.setOnClickListener(this);
        if (this.hideButton != null)
            this.hideButton.setOnClickListener(this);

        // Binds the buttons already inside keyboardLayout; layouts added later by setKeyLayout
        // bind themselves.
        bindKeyboard();
    }

    /**
     * Walks the view tree depth-first but descends only into LinearLayout children, so buttons
     * nested in any other container type get no click listener.
     */
    private void bindButtons(LinearLayout layout)
    {
        for (int i=0; i<layout.getChildCount(); i++)
        {
            View child = layout.getChildAt(i);
            if (child instanceof Button || child instanceof ImageButton)
            {
                child.setOnClickListener(this);
            }
            else if (child instanceof LinearLayout)
            {
                bindButtons((LinearLayout)child);
            }
        }
    }

    private void bindKeyboard()
    {
        bindButtons(keyboardLayout);
    }

    /**
     * Forces both ends into [0, text.length()] with start no greater than end; e.g. text "abc"
     * with start 5 and end 2 becomes 3 and 2, then is swapped to 2 and 3. With null text both ends
     * become 0.
     */
    private void clampSelection()
    {
        if (text != null)
        {
            if (selectionStart < 0)
                selectionStart = 0;
            if (selectionStart > text.length())
                selectionStart = text.length();

            if (selectionEnd < 0)
                selectionEnd = 0;
            if (selectionEnd > text.length())
                selectionEnd = text.length();

            if (selectionStart > selectionEnd)
            {
                // Меняем местами, чтобы начало выделения не было больше конца
                int varint = selectionStart;
                selectionStart = selectionEnd;
                selectionEnd = varint;
            }
        }
        else
        {
            selectionStart = 0;
            selectionEnd = 0;
        }
    }

    /**
     * Places the caret after the last character, e.g. text "12.5" gives start and end 4.
     */
    public void onShown()
    {
        selectionStart = text!=null ? text.length() : 0;
        selectionEnd = selectionStart;
    }

    /**
     * Unless force is true, a request for the current layout is ignored, so repeated calls don't
     * reinflate the buttons. A string matching no case still inflates the standard layout but is
     * remembered as given.
     */
    public void setKeyLayout(String layout, boolean force)
    {
        if (layout == null)
        {
            layout = "0123456789.-"; // Дефолтная клава
        }

        if (!force && layout.equals(layoutName))
            return;

        layoutName = layout;
        // The old buttons are removed before the new layout is inflated and bound.
        keyboardLayout.removeAllViews();

        int layoutId = R.layout.inflate_keyboard_standart;
        switch (layoutName)
        {
            case "0123456789.-": // Стандартная десятеричная клавиатура
                layoutId = R.layout.inflate_keyboard_standart;
                break;
            case "0123456789": // Десятеричная система (без знака "минус")
                layoutId = R.layout.inflate_keyboard_desyterichnay;
                break;
            case "0123456789ABCDEF": // Шестнадцатиричная клавиатура
                layoutId = R.layout.inflate_keyboard_shesnadcatirichnay;
                break;
            case "012": // Тройчная клавиатура
                layoutId = R.layout.inflate_keyboard_troichnay;
                break;
            case "01234567": // Восьмеричная клавиатура
                layoutId = R.layout.inflate_keyboard_vosmerichnay;
                break;
            case "01": // Двоичная клавиатура
                layoutId = R.layout.inflate_keyboard_dvoichnay;
                break;
            case "IVXLCDM": // Римская клавиатура
                layoutId = R.layout.inflate_keyboard_rimskay;
                break;
        }

        keyboardLayout.addView(activity.getLayoutInflater().inflate(layoutId, keyboardLayout, false));
        bindKeyboard();
    }

    /**
     * With animation, this starts the hide animation and posts a second call with allowAnimate
     * false, which does the actual state change. The early return keeps the listener from being
     * notified twice.
     */
    public void hide(boolean allowAnimate)
    {
        if (!isKeyboardVisible())
            return;

        if (allowAnimate)
        {
            keyboardLayout.startAnimation(hideAnimation);
            keyboardLayout.post(new Runnable() {
                @Override
                public void run() {
                    hide(false);
                }
            });
            return;
        }

        keyboardLayout.setVisibility(View.GONE);
        hideButton.setVisibility(View.GONE);
        showButton.setVisibility(View.VISIBLE);

        listener.onHidden();
    }

    /**
     * Re-inflates the current layout by forcing setKeyLayout, even though the layout name is
     * unchanged.
     */
    public void onHidden()
    {
        setKeyLayout(layoutName, true);
    }

    public boolean isKeyboardVisible()
    {
        // INVISIBLE still counts as visible here; only GONE means hidden.
        return keyboardLayout.getVisibility() != View.GONE;
    }

    public void show()
    {
        if (isKeyboardVisible())
            return;

        keyboardLayout.setVisibility(View.VISIBLE);
        keyboardLayout.startAnimation(showAnimation);
        hideButton.setVisibility(View.VISIBLE);
        showButton.setVisibility(View.GONE);

        listener.onShown();
    }

    @Override
    public void onClick(View v)
    {
        // The show and hide views are recognized by id before the key switch, so their ids must
        // differ from every key id.
        if (showButton != null && showButton.getId() == v.getId()) {
            show();
            return;
        }
        else if (hideButton != null && hideButton.getId() == v.getId()) {
            hide(true);
            return;
        }

        switch (v.getId())
        {
            case R.id.keyboard_backspace:
                if (text != null)
                {
                    clampSelection();

                    boolean changed = false;
                    // A non-empty selection is deleted as a whole: text "12345" with start 1 and
                    // end 3 becomes "145", with the caret at 1.
                    if (selectionStart < selectionEnd)
                    {
                        text =
                                text.substring(0, selectionStart) +
                                text.substring(selectionEnd);
                        selectionEnd = selectionStart;
                        changed = true;
                    }
                    else if (selectionStart > 0)
                    {
                        // With only a caret, the character before it is removed: "123" with the
                        // caret at 3 becomes "12", with the caret at 2. At position 0 nothing
                        // changes.
                        text =
                                text.substring(0, selectionStart-1) +
                                text.substring(selectionStart);
                        selectionStart --;
                        selectionEnd = selectionStart;
                        changed = true;
                    }
                    else
                    {
                        selectionStart = 0;
                        selectionEnd = 0;
                    }

                    // An emptied string is turned into null so that empty input has a single form,
                    // and this counts as a change.
                    if (text.length() == 0)
                    {
                        text = null;
                        changed = true;
                    }

                    if (changed && listener!=null)
                        listener.onTextChanged(text);
                }
                break;
            case R.id.keyboard_cursorleft:
                // Moving past either end is undone by clampSelection, and any selection collapses
                // to a caret.
                selectionStart --;
                selectionEnd = selectionStart;
                clampSelection();

                if (listener!=null)
                    listener.onCursorMoved();

                break;
            case R.id.keyboard_cursorright:
                selectionStart ++;
                selectionEnd = selectionStart;
                clampSelection();

                if (listener!=null)
                    listener.onCursorMoved();

                break;
            case R.id.keyboard_clear:
                if (text != null)
                {
                    text = null;
                    selectionStart = 0;
                    selectionEnd = 0;

                    if (listener!=null)
                        listener.onTextChanged(null);
                }
                break;
            default:
                // Any other clicked view is treated as a character key, and its label is inserted
                // in place of the selection.
                Button button = (Button)v;
                String buttonText = button.getText().toString();

                // Добавляем в строку нажатый символ
                clampSelection();

                // Typing "." into empty input yields "0.", and the caret then advances by the
                // inserted length, which is 2 here.
                if (text == null || text.length() == 0) {
                    if (buttonText.equals("."))
                        buttonText = "0.";
                    text = buttonText;
                }
                else {
                    // For example, text "15" with the caret at 1 and key "3" gives "135", with the
                    // caret at 2.
                    text = text.substring(0, selectionStart)+
                                    buttonText+
                                    text.substring(selectionEnd);
                }
                selectionStart += buttonText.length();
                selectionEnd = selectionStart;

                if (listener!=null)
                    listener.onTextChanged(text);
        }
    }
}
