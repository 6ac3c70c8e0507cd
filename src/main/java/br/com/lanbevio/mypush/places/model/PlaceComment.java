/*
 * A BaseComment tied to one place through placeId.
 */
package br.com.lanbevio.mypush.places.model;

import br.com.lanbevio.mypush.comment.model.BaseComment;

public class PlaceComment extends BaseComment {

	private long placeId;

	/**
	 * The argument order differs from the four-argument constructor, where owner comes before
	 * placeId; both are long, so a swap still compiles.
	 */
	public PlaceComment(long placeId, long owner, String comment) {
		super(owner, comment);
		this.placeId = placeId;
	}

	public PlaceComment(long owner, String ownerName, long placeId, String comment) {
		super(owner, ownerName, comment);
		this.placeId = placeId;
	}

	/**
	 * Leaves placeId at 0 until setPlaceId is called.
	 */
	public PlaceComment(String comment) {
		super(comment);
	}

	public void setPlaceId(long placeId) {
		this.placeId = placeId;
	}

	public long getPlaceId() {
		return placeId;
	}
}
