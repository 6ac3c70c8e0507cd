/*
 * Static readers of the chat layer's notification and display settings. Each call reads the key
 * again from the application's default shared preferences, so a changed value is seen on the next
 * read. Each getter passes its own default, which is used for a key that was never written.
 */
package com.dorrotro.android.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The chat layer's settings, read from the default shared preferences.
 */
public class SettingsManager {

    static final String EVENTS_VIBRO = "events_vibro";
    static final String EVENTS_IGNORE_SYSTEM_VIBRO = "events_ignore_system_vibro";
    static final String EVENTS_LIGHTNING = "events_lightning";
    static final String EVENTS_PERSISTENT = "events_persistent";
    static final String CHATS_SHOW_TEXT = "chats_show_text";

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
    }

    /**
     * Vibration defaults to on when the key is unset, as do lights and showing message text.
     * Ignoring the system vibrate setting and the persistent notification both default to off.
     */
    public static boolean eventsVibro() {
        return preferences().getBoolean(EVENTS_VIBRO, true);
    }

    public static boolean eventsIgnoreSystemVibro() {
        return preferences().getBoolean(EVENTS_IGNORE_SYSTEM_VIBRO, false);
    }

    public static boolean eventsLightning() {
        return preferences().getBoolean(EVENTS_LIGHTNING, true);
    }

    /**
     * Whether the ongoing status notification is shown.
     */
    public static boolean eventsPersistent() {
        return preferences().getBoolean(EVENTS_PERSISTENT, false);
    }

    /**
     * Whether message notifications show the message text.
     */
    public static boolean chatsShowText() {
        return preferences().getBoolean(CHATS_SHOW_TEXT, true);
    }

    /**
     * Text appearance of chat messages.
     */
    public static int chatsAppearanceStyle() {
        // This is a fixed value that is not read from preferences, so it always gives the
        // platform's medium text style.
        return android.R.style.TextAppearance_Medium;
    }
}
