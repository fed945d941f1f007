/*
 * Drives a search bar with two states. Collapsed shows the find button and the extra views in
 * hides, with the text field and delete button gone. Open is the reverse, with the field focused.
 * The constructor starts collapsed and wires the buttons. Typed text is trimmed, blank text
 * becomes null, and the listener hears only real changes. Opening or hiding through show and hide
 * also raises or lowers the soft keyboard, and collapsing clears the field.
 */
package com.lordeza.konverter.components;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Finds {
    private OnInterfaceFind interfaceFind;
    /**
     * Last value passed to the listener, kept so repeated values are not reported again.
     */
    private String oldSearchText;
    private View viewBack, viewSearchFind, viewSearchDelete;
    private EditText viewSearchEdit;
    /**
     * Views that are visible only while the search is collapsed.
     */
    private View[] hides;
    private Activity cnt;

    public Finds(Activity cnt, OnInterfaceFind interfaceFind, View viewBack, View viewSearchFind, View viewSearchDelete, EditText viewSearchEdit, View[] hides) {
        this.cnt = cnt;
        this.interfaceFind = interfaceFind;
        this.viewBack = viewBack;
        this.viewSearchFind = viewSearchFind;
        this.viewSearchDelete = viewSearchDelete;
        this.viewSearchEdit = viewSearchEdit;
        this.hides = hides;
        initSearch();
    }

    private void initSearch() {
        // Starts collapsed without touching the keyboard, before the text watcher is attached, so
        // the clearing done here does not reach onChangeText.
        showFind(false, false);
        if (viewSearchEdit != null) viewSearchEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every edit, including the setText("") done when the bar
                        // collapses.
                        onChangeText(s.toString());
                    }
                });
        if (viewSearchFind != null) viewSearchFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFind(true, true);
            }
        });
        if (viewSearchDelete != null) viewSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the delete button acts as back; otherwise it clears the
                // field, and the watcher passes that change to onChangeText.
                if (viewSearchEdit.getText().length() == 0) {
                    if (interfaceFind != null) interfaceFind.onBack();
                } else
                    viewSearchEdit.setText("");
            }
        });
        if (viewBack != null) viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interfaceFind != null) interfaceFind.onBack();
            }
        });
    }

    public boolean isShown() {
        // Needs the text field, since its visibility is read with no null check.
        return viewSearchEdit.getVisibility() == View.VISIBLE;
    }

    private void onChangeText(String text) {
        if (text != null) {
            // Example: "ab" and then "ab " both trim to "ab", so only the first is reported; "   "
            // becomes null.
            text = text.trim();
            if (text.length() == 0) text = null;
        }
        if (interfaceFind != null) {
            // Reports only when the value changed, so two nulls in a row produce no callback.
            if (text != null && oldSearchText == null ||
                    text == null && oldSearchText != null ||
                    text != null && !text.equals(oldSearchText)) {
                interfaceFind.onChangeText(text);
            }
        }
        oldSearchText = text;
    }

    public void showControls(boolean show) {
        // Applies the collapsed state first, or the open state when there is no find button. With
        // show false it then also hides the field, the delete and find buttons, and keeps hides
        // visible.
        showFind(false, false);
        if (!show) {
            if (viewSearchDelete != null) viewSearchDelete.setVisibility(View.GONE);
            if (viewSearchEdit != null) viewSearchEdit.setVisibility(View.GONE);
            if (viewSearchFind != null) viewSearchFind.setVisibility(View.GONE);
            if (hides != null) {
                for (View view : hides) {
                    if (view != null) view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void show() {
        showFind(true, true);
    }

    public void hide() {
        showFind(false, true);
    }

    private void showFind(boolean show, boolean syncKeyboard) {
        // When there is no find button, every call takes the open branch, hide included.
        if (viewSearchFind == null ? true : show) {
            // Fires on every switch to open, including the first one made from the constructor
            // when there is no find button.
            if (interfaceFind != null) interfaceFind.onShowFind();
            if (hides != null) {
                for (View view : hides) {
                    if (view != null) view.setVisibility(View.GONE);
                }
            }
            if (viewSearchFind != null) viewSearchFind.setVisibility(View.GONE);
            if (viewSearchDelete != null) viewSearchDelete.setVisibility(View.VISIBLE);
            if (viewSearchEdit != null) {
                viewSearchEdit.setVisibility(View.VISIBLE);
                // Focus is requested before showSoftInput, which works on the focused view.
                viewSearchEdit.requestFocus();
                if (syncKeyboard) {
                    InputMethodManager imm = (InputMethodManager) cnt.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(viewSearchEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } else {
            if (interfaceFind != null) interfaceFind.onHideFind();
            if (hides != null) {
                for (View view : hides) {
                    if (view != null) view.setVisibility(View.VISIBLE);
                }
            }
            if (viewSearchFind != null) viewSearchFind.setVisibility(View.VISIBLE);
            if (viewSearchDelete != null) viewSearchDelete.setVisibility(View.GONE);
            if (viewSearchEdit != null) {
                viewSearchEdit.setVisibility(View.GONE);
                // Clearing the text sends null to the listener through the watcher if a search was
                // active.
                viewSearchEdit.setText("");
                if (syncKeyboard) {
                    InputMethodManager imm = (InputMethodManager) cnt.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(viewSearchEdit.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Callbacks for the search bar; onHideFind has an empty default so implementers may leave it
     * out, and it also fires during the constructor's initial collapse.
     */
    public interface OnInterfaceFind {
        void onChangeText(String searchText);

        void onBack();

        void onShowFind();

        default void onHideFind() {}
    }
}
