/*
 * Thin wrappers over android.util.Log. The tag is the given String itself, or otherwise the simple
 * class name of the object passed.
 */
package com.dorrotro.android.data;

import android.util.Log;

/**
 * Logs under the class name of the object that writes.
 */
public class LogManager {

    private static String tag(Object obj) {
        return obj instanceof String ? (String) obj : obj.getClass().getSimpleName();
    }

    public static void i(Object obj, String message) {
        Log.i(tag(obj), message);
    }

    public static void e(Object obj, String message) {
        Log.e(tag(obj), message);
    }

    /**
     * Writes the full stack trace as one error-level entry.
     */
    public static void exception(Object obj, Throwable e) {
        Log.e(tag(obj), Log.getStackTraceString(e));
    }
}
