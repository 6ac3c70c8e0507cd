package com.dorrotro.android.ui.adapter;

import android.text.Editable;
import android.widget.EditText;

/**
 * Told when the text of a chat's input changes.
 */
public interface OnTextChangedListener {
    void onTextChanged(EditText editText, Editable s);
}
