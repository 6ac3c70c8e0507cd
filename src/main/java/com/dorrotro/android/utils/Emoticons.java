/*
 * Replaces text smileys with emoji characters. Each SMILEYS pair maps a text form to its
 * replacement, and getSmiledText rewrites an Editable in place; newSpannable first copies any text
 * into a builder so it can be rewritten.
 */
package com.dorrotro.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Puts emoji in place of the text smileys of a message.
 */
public class Emoticons {

    private static final String[][] SMILEYS = {
            {":-)", "\uD83D\uDE42"}, {":)", "\uD83D\uDE42"},
            {":-(", "\uD83D\uDE41"}, {":(", "\uD83D\uDE41"},
            {";-)", "\uD83D\uDE09"}, {";)", "\uD83D\uDE09"},
            {":-D", "\uD83D\uDE03"}, {":D", "\uD83D\uDE03"},
            {":-P", "\uD83D\uDE1B"}, {":P", "\uD83D\uDE1B"},
            {"<3", "\u2764"},
    };

    private Emoticons() {
    }

    public static Spannable newSpannable(CharSequence text) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        getSmiledText(null, result);
        return result;
    }

    /**
     * Replaces the smileys of an editable text in place.
     *
     * @return whether any was replaced.
     */
    public static boolean getSmiledText(Context context, Spannable spannable) {
        // Only Editable text can be changed in place, so any other Spannable is left untouched and
        // reported as unchanged.
        if (!(spannable instanceof Editable))
            return false;
        Editable editable = (Editable) spannable;
        boolean replaced = false;
        for (String[] smiley : SMILEYS) {
            int index = editable.toString().indexOf(smiley[0]);
            while (index >= 0) {
                editable.replace(index, index + smiley[0].length(), smiley[1]);
                replaced = true;
                // The next search starts after the inserted replacement, so the replacement is
                // never scanned again; for ":):)" the first match is at 0, and the second is found
                // past the first emoji.
                index = editable.toString().indexOf(smiley[0], index + smiley[1].length());
            }
        }
        return replaced;
    }
}
