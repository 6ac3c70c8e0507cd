/*
 * A thin static front to android.util.Log, plus a shared map of start times keyed by tag and timer
 * name, used to measure named steps across calls.
 */
package com.velnenix.tech.instrumentation.log;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's log: hands each level on to android.util.Log. dStart and dEnd time a named step
 * and log how long it took.
 */
public final class DebugLog {
    /**
     * Access is synchronized on the map itself, since a step may be started and ended on different
     * threads.
     */
    private static final Map<String, Long> timers = new HashMap<>();

    private DebugLog() {
    }

    public static void v(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, String.valueOf(message), error);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void dStart(String tag, String timer, String message) {
        synchronized (timers) {
            timers.put(tag + "/" + timer, SystemClock.elapsedRealtime());
        }
        d(tag, message);
    }

    public static void dEnd(String tag, String timer, String message) {
        Long start;
        synchronized (timers) {
            start = timers.remove(tag + "/" + timer);
        }
        // A dEnd with no matching dStart, or a second dEnd for the same step, logs the message
        // alone. A step started at 1000 and ended at 1250 elapsed ms logs "message (250 ms)".
        d(tag, start == null ? message : message + " (" + (SystemClock.elapsedRealtime() - start) + " ms)");
    }
}
