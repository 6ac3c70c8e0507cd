/*
 * Strips spaces from the watched EditText after each change, including text that is pasted in.
 */
package br.com.lanbevio.mypush.validate;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes every space typed into the field it watches, keeping the cursor after the last kept
 * character.
 */
public class NoSpaceListener implements TextWatcher {

    private final EditText editText;

    public NoSpaceListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.contains(" ")) {
            // The cursor moves back by every removed space, even spaces after it. For "ab c" with
            // the cursor at 4, the result is "abc" with the cursor at 3.
            int cursor = editText.getSelectionStart() - (text.length() - text.replace(" ", "").length());
            // setText calls this watcher again, but the new text has no spaces, so that second
            // call does nothing.
            editText.setText(text.replace(" ", ""));
            editText.setSelection(Math.max(0, Math.min(cursor, editText.getText().length())));
        }
    }
}
