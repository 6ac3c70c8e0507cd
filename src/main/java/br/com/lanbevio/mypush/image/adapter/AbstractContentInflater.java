package br.com.lanbevio.mypush.image.adapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the content inflaters. While needRefresh holds, an avatar URL is fetched fresh once per
 * run (the URLs already fetched are kept in refreshedAvatars), so changed avatars show.
 */
public abstract class AbstractContentInflater {

    public static boolean needRefresh = true;

    protected static final Set<String> refreshedAvatars = new HashSet<String>();
}
