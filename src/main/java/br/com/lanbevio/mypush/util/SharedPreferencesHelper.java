package br.com.lanbevio.mypush.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Set;

/**
 * All reads and writes use the app's default SharedPreferences file. Writes use commit(), which
 * writes to disk synchronously on the calling thread. Its success result is ignored.
 */
public class SharedPreferencesHelper {

    public static final String UNREAD_PUSHES_COUNT = "UNREAD_PUSHES_COUNT";
    public static final String UNREAD_CHAT_MESSAGES_COUNT = "UNREAD_CHAT_MESSAGES_COUNT";
    public static final String UNREAD_INTERACTIONS_COUNT = "UNREAD_INTERACTIONS_COUNT";

    /**
     * @param context SharedPreferences context
     * @param key     The identifier of the saved data
     * @param date    Date object. It will be stored as long
     */
    public static void saveDateInSharedPreferences(Context context, String key, Date date) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        // Stored as milliseconds since the epoch. date must not be null.
        sharedPrefEditor.putLong(key, date.getTime());
        sharedPrefEditor.commit();
    }

    /**
     * @param context SharedPreferences context
     * @param key     The identifier of the saved data to be read
     * @return Date object or null if nothing is found in SharedPreferences
     */
    public static Date getDateFromSharedPreferences(Context context, String key) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Long dateLong = mSharedPref.getLong(key, 0);
        // 0 doubles as "missing", so a stored date of exactly the epoch reads back as null.
        return dateLong == 0 ? null : new Date(dateLong);
    }

    /**
     * @param context SharedPreferences context
     * @param key     The identifier of the saved data
     * @param set     Set<String> object to be saved
     */
    public static void saveStringSetInSharePreferences(Context context, String key, Set<String> set) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        sharedPrefEditor.putStringSet(key, set);
        sharedPrefEditor.commit();
    }

    /**
     * @param context SharedPreferences context
     * @param key     The identifier of the saved data to be read
     * @return Set<String> object or null if nothing is found in SharedPreferences
     */
    public static Set<String> getStringSetFromSharedPreferences(Context context, String key) {
        // The returned set must not be modified in place; copy it before changing and saving it.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, null);
    }

    /**
     * @param context SharedPreferences context
     * @param key     The identifier of the saved data to be read
     * @return String object or null if nothing is found in SharedPreferences
     */
    public static String getStringFromSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key) {
        // A missing key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void saveStringInSharedPreferences(Context context, String key, String value) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        sharedPrefEditor.putString(key, value);
        sharedPrefEditor.commit();
    }

    public static void saveBooleanInSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        sharedPrefEditor.putBoolean(key, value);
        sharedPrefEditor.commit();
    }

    public static void saveFloatInSharedPreferences(Context context, String key, float value) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        sharedPrefEditor.putFloat(key, value);
        sharedPrefEditor.commit();
    }

    public static void saveIntegerInSharedPreferences(Context context, String key, int value) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        sharedPrefEditor.putInt(key, value);
        sharedPrefEditor.commit();
    }

    public static int getIntegerInSharedPreferences(Context context, String key) {
        // A missing key reads as -1 here. The increment below starts a missing key at 0 instead.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }

    public static void incrementIntegerInSharedPreferences(Context context, String key, int valueToIncrement) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getDefaultSharedPreferences(context);
        // A missing key counts as 0, so incrementing an absent key by 3 stores 3. The sum wraps
        // past Integer.MAX_VALUE.
        int count = sharedPreferences.getInt(key, 0);
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        sharedPrefEditor.putInt(key, count+valueToIncrement);
        sharedPrefEditor.commit();
    }

    public static void removeFromSharedPreferences(Context context, String key) {
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key skips the commit and its disk write.
        if (mSharedPref.contains(key)) {
            SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
            sharedPrefEditor.remove(key);
            sharedPrefEditor.commit();
        }
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
