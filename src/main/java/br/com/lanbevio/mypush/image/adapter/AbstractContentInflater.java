package br.com.lanbevio.mypush.image.adapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the content inflaters. After refreshAvatars, each avatar URL is fetched fresh once (the
 * URLs already fetched are kept in refreshedAvatars), so changed avatars show.
 */
public abstract class AbstractContentInflater {

    public static boolean needRefresh = false;

    protected static final Set<String> refreshedAvatars = new HashSet<String>();

    public static void refreshAvatars() {
        refreshedAvatars.clear();
        needRefresh = true;
    }
}
