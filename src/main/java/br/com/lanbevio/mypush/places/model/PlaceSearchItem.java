/*
 * Lets a PlaceEntity appear in search results through ISearchableItem. Its id becomes the extra
 * string, and its avatar is loaded remotely from the URL PlaceContentInflater builds for that id,
 * with a marker drawable as the local image. It is always shown, at order 1.
 */
package br.com.lanbevio.mypush.places.model;

import android.content.Context;
import android.net.Uri;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.search.model.ISearchableItem;

public class PlaceSearchItem extends PlaceEntity implements ISearchableItem {

	public static final int SEARCH_ORDER = 1;

	@Override
	public String getExtra() {
		return String.valueOf(super.getId());
	}

	@Override
	public boolean hasRemoteAvatar() {
		return true;
	}

	@Override
	public boolean changePlaceHolder() {
		return false;
	}

	@Override
	public Uri getAvatarUri(Context pContext) {
		return Uri.parse(PlaceContentInflater.getPlaceAvatarUrl(pContext, getId()));
	}

	@Override
	public int getLocalAvatar(Context pContext) {
		return R.drawable.ic_my_push_marker;
	}

	@Override
	public boolean canShow(Context pContext) {
		return true;
	}

	@Override
	public int getOrder() {
		return SEARCH_ORDER;
	}
}
