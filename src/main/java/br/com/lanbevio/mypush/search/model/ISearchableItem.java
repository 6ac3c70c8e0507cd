/*
 * Extends ISearchable with what a search result row needs: id, description, avatar source and
 * extra text, and whether it may be shown.
 */
package br.com.lanbevio.mypush.search.model;

import android.content.Context;
import android.net.Uri;

public interface ISearchableItem extends ISearchable {

    long getId();

    String getDescription();

    boolean hasRemoteAvatar();

    Uri getAvatarUri(Context context);

    int getLocalAvatar(Context context);

    String getExtra();

    boolean changePlaceHolder();

    boolean canShow(Context context);
}
