package br.com.lanbevio.mypush.validate;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats an EditText as the user types: each '#' of the mask takes one digit of the text, every
 * other mask character is inserted as it stands. "###.###.###-##" turns "12345678909" into
 * "123.456.789-09".
 */
public abstract class Mask {

    /**
     * Keeps only the digits: "123.456.789-09" gives "12345678909".
     */
    public static String unmask(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * Puts the digits of text into the mask; stops at the last digit, so the literals after it are
     * only written once a further digit is typed.
     */
    public static String format(String mask, String text) {
        String digits = unmask(text);
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i == digits.length()) {
                break;
            }
            if (m == '#') {
                out.append(digits.charAt(i++));
            } else {
                out.append(m);
            }
        }
        return out.toString();
    }

    public static TextWatcher insert(final String mask, final EditText editText) {
        return new TextWatcher() {
            boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting a literal would just put it back; the text is left as the user made it.
                if (isUpdating || (before > 0 && count == 0)) {
                    return;
                }
                String masked = format(mask, s.toString());
                isUpdating = true;
                editText.setText(masked);
                editText.setSelection(masked.length());
                isUpdating = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
