/*
 * Data holder for a topic search result. It answers ISearchableItem with fixed values: no remote
 * avatar, a default local drawable, no placeholder change, always shown, and search order 4. Its
 * id, name and description are only read, and getExtra returns the id as decimal text.
 */
package br.com.lanbevio.mypush.topic.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.search.model.ISearchableItem;

/**
 * A topic found by the global search, listed after channels, places, contacts and groups.
 */
public class TopicEntity implements ISearchableItem {

    /**
     * Rank of topics among the kinds of search results, returned by getOrder.
     */
    public static final int SEARCH_ORDER = 4;

    private long id;

    private String name;

    private String description;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean hasRemoteAvatar() {
        return false;
    }

    @Override
    public Uri getAvatarUri(Context context) {
        return null;
    }

    @Override
    public int getLocalAvatar(Context context) {
        return R.drawable.v2_empty_icon_default;
    }

    @Override
    public String getExtra() {
        return String.valueOf(id);
    }

    @Override
    public boolean changePlaceHolder() {
        return false;
    }

    @Override
    public boolean canShow(Context context) {
        return true;
    }

    @Override
    public int getOrder() {
        return SEARCH_ORDER;
    }
}
