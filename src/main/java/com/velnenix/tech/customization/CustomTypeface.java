/*
 * Process-wide table that maps a tag to a Typeface. Both methods lock the same table, a null tag
 * reads as null, and a put with a null tag or style is ignored. Putting an existing tag again
 * replaces its typeface.
 */
package com.velnenix.tech.customization;

import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Simple cache of Typeface instances keyed by name
 */
public class CustomTypeface {

    private static Hashtable<String, Typeface> mapStyles = new Hashtable<String, Typeface>();

    private CustomTypeface() {
    }

    public static Typeface getTypeface(String tag){
        synchronized (mapStyles) {
            return tag == null ? null : mapStyles.get(tag);
        }
    }

    public static void putTypeface(String tag, Typeface style){
        synchronized (mapStyles) {
            if (tag != null && style != null)
                mapStyles.put(tag, style);
        }
    }

}
