/*
 * Drives an on-screen keypad that edits a text value held in the public fields value, startSel and
 * endSel. Clicks on buttons found anywhere inside the keypad container go to onClick. There the
 * show and hide buttons toggle visibility, and every other key is matched by view id to backspace,
 * clear or a cursor move, or else inserts its own label at the selection. Each edit is reported
 * through OnKeyboardListener: onChangeValue when the text changes, onUpdate when only the cursor
 * moves. setAvailableSymbols swaps the inflated key layout for the symbol set and rewires the new
 * buttons.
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

public class Keyboard implements View.OnClickListener {
    private LinearLayout keyboardBlock;
    private Activity cnt;

    private Animation animationShow;
    private Animation animationHide;
    private View btnShow;
    private View btnHide;
    private OnKeyboardListener keyboardListener;

    /**
     * Current text, or null when empty; backspace and clear reset it to null rather than an empty
     * string, and add treats null and empty alike.
     */
    public String value;
    /**
     * Selection bounds as character offsets into value; equal values mean a plain cursor. Callers
     * may set them directly, so each edit clamps them first through validateCursor.
     */
    public int startSel;
    public int endSel;

    /**
     * Symbol set behind the current layout; it stays null until setAvailableSymbols first runs, so
     * an earlier refreshKeyboard falls back to the default set.
     */
    private String currentSymbols = null;

    //Конструктор
    public Keyboard(Activity cnt, LinearLayout keyboardBlock, View btnShow, View btnHide, OnKeyboardListener keyboardListener) {

        // Both animations are loaded once here and reused by every show and hide.
        animationShow = AnimationUtils.loadAnimation(cnt, R.anim.animate_keybshow);
        animationHide = AnimationUtils.loadAnimation(cnt, R.anim.animate_keybhide);

        this.cnt = cnt;
        this.keyboardBlock = keyboardBlock;
        this.btnShow = btnShow;
        this.btnHide = btnHide;
        this.keyboardListener = keyboardListener;

        // The toggle buttons are optional; when one is null, onClick never matches it.
        if (this.btnShow != null) this.btnShow.setOnClickListener(this);
        if (this.btnHide != null) this.btnHide.setOnClickListener(this);

        // Wires the keys the container already holds at construction time; setAvailableSymbols
        // wires them again after each re-inflation.
        initActions();


    }

    private void initActions() {
        initActions(keyboardBlock);
    }

    /**
     * Walks the view tree depth first: each Button or ImageButton gets this listener, nested
     * LinearLayouts are descended into, and other containers and their children are skipped.
     */
    private void initActions(LinearLayout ld) {
        for (int i = 0; i < ld.getChildCount(); i++) {
            View childView = ld.getChildAt(i);
            if (childView instanceof Button || childView instanceof ImageButton) {
                childView.setOnClickListener(this);
            } else {
                if (childView instanceof LinearLayout) {
                    initActions((LinearLayout)childView);
                }
            }
        }
    }

    //Валидация курсора (чтобы были в рамках)
    public void validateCursor() {
        // Clamps both bounds into 0..value.length() and then orders them, e.g. for value "123"
        // with startSel 5 and endSel -1 the result is startSel 0 and endSel 3.
        if (value != null) {
            if (startSel < 0) startSel = 0;
            if (startSel > value.length()) startSel = value.length();
            if (endSel < 0) endSel = 0;
            if (endSel > value.length()) endSel = value.length();
            if (startSel > endSel) {
                int start = startSel;
                startSel = endSel;
                endSel = start;
            }
        } else {
            // A null value admits only position 0.
            startSel = endSel = 0;
        }

    }

    //Установка курсора на конец
    public void setCursorEnd() {
        startSel = (value != null) ? value.length() : 0;
        endSel = startSel;
    }

    //Сдвигаем курсор вправо
    private void cursorRight() {
        // Moving collapses any selection to a single point one past its old start, e.g. selection
        // 1..3 becomes cursor 2; validateCursor stops it at the end of the text.
        startSel++; endSel = startSel;
        validateCursor();
        if (keyboardListener != null) keyboardListener.onUpdate();
    }

    //Сдвигаем курсор влево
    private void cursorLeft() {
        // Selection 1..3 becomes cursor 0; at position 0 validateCursor keeps the cursor there.
        startSel--; endSel = startSel;
        validateCursor();
        if (keyboardListener != null) keyboardListener.onUpdate();
    }

    //Удаление с клавиатуры
    private void backspace() {
        if (value != null) {
            boolean update = false;
            validateCursor();
            // A non-empty selection is deleted as a whole and the cursor lands at its start.
            if (startSel < endSel) {
                value = value.substring(0, startSel) + value.substring(endSel);
                update = true;
                endSel = startSel;
            } else if (startSel <= 0) {
                startSel = endSel = 0;
            } else {
                // Otherwise the one character before the cursor goes, e.g. "123" with cursor 2
                // becomes "13" with cursor 1.
                value = value.substring(0, startSel - 1) + value.substring(startSel);
                startSel--; endSel = startSel;
                update = true;
            }

            // Emptying the text turns it back into null, which also counts as a change, so
            // listeners learn the value is gone.
            if (value.length() == 0) {
                value = null;
                update = true;
            }
            if (update && keyboardListener != null) keyboardListener.onChangeValue(value);
        }
    }

    //Удаление с экрана
    private void clear() {
        if (value != null) {
            // Text and cursor reset together; listeners are told only when there was something to
            // clear.
            value = null; startSel = endSel = 0;
            if (keyboardListener != null) keyboardListener.onChangeValue(value);
        }
    }

    //Добавление с клавиатуры
    private void add(String txt) {
        validateCursor();
        // Inserting over a selection replaces it, e.g. "125" with selection 1..2 and key "9" gives
        // "195".
        if (value != null && value.length() != 0) {
            value = value.substring(0, startSel) + txt + value.substring(endSel);
        } else {
            // On empty text a leading dot becomes "0.", and the cursor then advances past both
            // inserted characters.
            if (txt.equals(".")) txt = "0.";
            value = txt;
        }
        // startSel still holds the insertion point here, so adding the inserted length puts the
        // cursor right after the new text.
        startSel += txt.length(); endSel = startSel;
        if (keyboardListener != null) keyboardListener.onChangeValue(value);
    }

    public void refreshKeyboard() {
        // Passing forcing as true rebuilds the layout even when the symbol set is unchanged.
        setAvailableSymbols(currentSymbols, true);
    }

    public void setAvailableSymbols(String syms) {
        setAvailableSymbols(syms, false);
    }

    //Пересборка клавиатуры (при измененнии систест)
    public void setAvailableSymbols(String syms, boolean forcing) {
        //Символы по умолчанию
        if (syms == null) {
            // The default set of digits with dot and minus matches no case below, so it selects
            // the standard layout.
            syms = "0123456789.-";
        }
        // Asking again for the same set keeps the existing keys and their listeners.
        if (forcing || !syms.equals(currentSymbols)) {
            currentSymbols = syms;

            keyboardBlock.removeAllViews();

            int mRetVal;
            // Only an exact match of the whole string picks a dedicated layout; any other set,
            // including a reordering of these, gets the standard one.
            switch (currentSymbols) {
                case "0123456789": //Decimal (0-9)
                    mRetVal = R.layout.inflate_keyboard_desyterichnay;
                    break;
                case "0123456789ABCDEF": //Hex (0-F)
                    mRetVal = R.layout.inflate_keyboard_shesnadcatirichnay;
                    break;
                case "IVXLCDM": //Rome (I-M)
                    mRetVal = R.layout.inflate_keyboard_rimskay;
                    break;
                case "01": //Binary (0-1)
                    mRetVal = R.layout.inflate_keyboard_dvoichnay;
                    break;
                case "012": //Ternary (0-2)
                    mRetVal = R.layout.inflate_keyboard_troichnay;
                    break;
                case "01234567": //Octernary (0-7)
                    mRetVal = R.layout.inflate_keyboard_vosmerichnay;
                    break;
                default: //Default
                    mRetVal = R.layout.inflate_keyboard_standart;
            }

            // The layout is inflated with attachToRoot false and added explicitly, then its
            // buttons are wired by walking the container again.
            keyboardBlock.addView(cnt.getLayoutInflater().inflate(mRetVal, keyboardBlock, false));
            initActions();
        }
    }

    public boolean isShown() {
        // INVISIBLE still counts as shown; only GONE means hidden.
        return keyboardBlock.getVisibility() != View.GONE;
    }

    public void show() {
        if (!isShown()) {
            keyboardBlock.setVisibility(View.VISIBLE);
            // The block is made visible before the animation starts, so the animation can be seen.
            keyboardBlock.startAnimation(animationShow);
            btnHide.setVisibility(View.VISIBLE);
            btnShow.setVisibility(View.GONE);
            keyboardListener.onKeyboardShow();
        }
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean anim) {
        if (isShown()) {
            // The hide animation starts and the final state change is posted to the block's
            // message queue, where hide(false) checks isShown again before applying it.
            if (anim) {
                keyboardBlock.startAnimation(animationHide);
                keyboardBlock.post(new Runnable() {
                    @Override
                    public void run() {
                        hide(false);
                    }
                });
            } else {
                // Without animation the block and both toggle buttons flip at once and the
                // listener is notified.
                keyboardBlock.setVisibility(View.GONE);
                btnHide.setVisibility(View.GONE);
                btnShow.setVisibility(View.VISIBLE);
                keyboardListener.onKeyboardHide();
            }
        }
    }

    //Нажатие на кнопку клавиатуры
    @Override
    public void onClick(View v) {
        // The show and hide buttons are matched by id before the key ids are checked.
        if (btnShow != null && btnShow.getId() == v.getId()) {
            show();
        } else if (btnHide != null && btnHide.getId() == v.getId()) {
            hide();
        } else {
            switch (v.getId()) {
                case R.id.keyboard_backspace: //Backspace
                    backspace();
                    break;
                case R.id.keyboard_clear: //Clear
                    clear();
                    break;
                case R.id.keyboard_cursorleft: //Cursor left
                    cursorLeft();
                    break;
                case R.id.keyboard_cursorright: //Cursor right
                    cursorRight();
                    break;
                default: //Add char
                    // Any other key inserts its own label, so the button texts in the layouts
                    // define what gets typed.
                    add(((Button) v).getText().toString());
                    break;


            }
        }
    }

    //Interfaces
    public interface OnKeyboardListener {
        void onUpdate(); //Обновить значение
        void onChangeValue(String val); //Изменилось значение
        /**
         * onKeyboardShow and onKeyboardHide fire once per show or hide that takes effect; with
         * animation, the hide is reported only when the posted second step runs.
         */
        void onKeyboardShow();
        void onKeyboardHide();
    }
}
