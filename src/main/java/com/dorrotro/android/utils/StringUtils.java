package com.dorrotro.android.utils;

import android.content.res.Resources;

/**
 * Text helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * The form for the quantity from a string array [singular, plural].
     */
    public static String getQuantityString(Resources resources, int arrayId, long quantity) {
        String[] forms = resources.getStringArray(arrayId);
        if (quantity == 1)
            return forms[0];
        return forms[forms.length - 1];
    }
}
