package br.com.lanbevio.mypush.v2.account.utils;

import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;

public class ProfileImageCacheManager {

    private static final String PROFILE_VERSION_KEY = "PROFILE_VERSION_KEY";

    /**
     * Increments the stored profile version, so that profile image urls built with
     * {@link #getCurrentProfileVersionUrlSufix()} change.
     */
    public static void updateCurrentProfileVersion() {
        // Starts from 0 when nothing is stored, so the first call saves 1.
        int currentProfileVersion = getCurrentProfileVersion();
        SharedPreferencesHelper.
                saveIntegerInSharedPreferences(MyPushApplication.getInstance(), PROFILE_VERSION_KEY,
                        currentProfileVersion + 1);
    }

    /**
     * Returns 0 when the key was never saved.
     */
    public static int getCurrentProfileVersion() {
        return SharedPreferencesHelper.getDefaultSharedPreferences(MyPushApplication.getInstance())
                .getInt(PROFILE_VERSION_KEY, 0);
    }

    /**
     * @return A string to be used as url suffix in gets, empty while no version was stored.
     */
    public static String getCurrentProfileVersionUrlSufix() {
        int currentVersion = getCurrentProfileVersion();
        // Example: version 3 gives "?version=3"; version 0 gives "", which leaves urls unchanged.
        return currentVersion == 0 ? "" : "?version=" + currentVersion;
    }
}
