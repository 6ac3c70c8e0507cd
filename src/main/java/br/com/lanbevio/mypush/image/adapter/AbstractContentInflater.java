package br.com.lanbevio.mypush.image.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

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

    /**
     * Sets or clears (null) the view's background on every API level.
     */
    public static void setBackgroundCompat(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }
}
