/*
 * Finds @-prefixed words in text and attaches a clickable ShortNameSpan over each one, storing the
 * word without its @. The Spannable overload edits the spans in place and reports whether any span
 * was set. The CharSequence overload wraps the text in a new Spannable first and then delegates to
 * it.
 */
package br.com.lanbevio.mypush.chat.view;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represent shortcut item in text.
 */
public class ShortNameShortcut {
    private final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public final static Pattern SHORTNAME_PATTERN = Pattern.compile("(?<!\\w)@\\w+");

    private ShortNameShortcut(){
    }

    public static Spannable newSpannable(CharSequence source){
        return spannableFactory.newSpannable(source);
    }

    /**
     * Make short names spannable in existing Spannable.
     */
    public static boolean getShortNameText(Context context, Spannable spannable) {
        boolean changed = false;
        Matcher matcher = SHORTNAME_PATTERN.matcher(spannable);

        while (matcher.find()) {
            boolean canAdd = true;
            // Spans lying wholly inside the match are removed so the new span replaces them. One
            // that reaches past either end blocks the new span and is left in place.
            for (ShortNameSpan span : spannable.getSpans(
                    matcher.start(), matcher.end(), ShortNameSpan.class)) {
                if (spannable.getSpanStart(span) < matcher.start()
                        || spannable.getSpanEnd(span) > matcher.end()) {
                    canAdd = false;
                    break;
                } else
                    spannable.removeSpan(span);
            }
            if (canAdd) {
                ShortNameSpan span = new ShortNameSpan(context,
                        matcher.group().substring(1));
                spannable.setSpan(span, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                changed = true;
            }
        }
        // True when at least one span was set, even if it only replaced an equal one.
        return changed;
    }

    /**
     * @return Spannable with span for every short name.
     */
    public static Spannable getShortNameText(Context context, CharSequence text) {
        Spannable spannable = spannableFactory.newSpannable(text);
        // The boolean result is ignored here; the caller gets the wrapped text either way.
        getShortNameText(context, spannable);
        return spannable;
    }

}
