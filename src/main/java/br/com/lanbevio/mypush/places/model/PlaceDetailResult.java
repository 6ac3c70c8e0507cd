/*
 * Adapts a PlaceEntity plus per-user like, comment and distance state to the item shape expected
 * by two IMessageBroadcastItem interfaces, one from the v2 and one from the older nearme view
 * package. Name, category, user name, id and avatar are read through the wrapped place on each
 * call, not copied, so they follow any later setPlace. While no place is set, these derived
 * getters return null, and the avatar URL is an empty string. Likes, liked, commented and distance
 * are plain fields that the caller fills through the setters.
 */
package br.com.lanbevio.mypush.places.model;

import android.content.Context;

import br.com.lanbevio.mypush.places.adapter.PlaceContentInflater;
import br.com.lanbevio.mypush.v2.nearme.view.IMessageBroadcastItem;

public class PlaceDetailResult implements IMessageBroadcastItem, br.com.lanbevio.mypush.nearme.view.IMessageBroadcastItem {

    /**
     * Returned by getType for every instance; it is static but not final, so assigning it would
     * change the type reported by all instances.
     */
    private static int TYPE = 1;

    private PlaceEntity place;

    private int likes;

    private boolean liked;

    private boolean commented;

    private float distance;

    private boolean isLiking;

    public PlaceEntity getPlace() {
        return place;
    }

    public void setPlace(PlaceEntity place) {
        this.place = place;
    }

    @Override
    public int getLikes() {
        return likes;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isCommented() {
        return commented;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    @Override
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public boolean isLiking() {
        return isLiking;
    }

    public void setLiking(boolean isLiking) {
        this.isLiking = isLiking;
    }

    public String getId() {
        return getPlace() != null ? String.valueOf(getPlace().getId()) : null;
    }

    @Override
    public String getName() {
        return getPlace() != null ? getPlace().getName() : null;
    }

    @Override
    public String getCategoryName() {
        // Both the place and its category must be present, otherwise the result is null rather
        // than an exception.
        return getPlace() != null && getPlace().getCategory() != null ? getPlace().getCategory().getName() : null;
    }

    @Override
    public String getUserName() {
        return getPlace() != null ? getPlace().getAttendentUserName() : null;
    }

    @Override
    public String getAvatarUrl(Context pContext) {
        // Gives "" instead of null when there is no place; with a place, PlaceContentInflater
        // builds the URL from the place id.
        return getPlace() != null ? PlaceContentInflater.getPlaceAvatarUrl(pContext, getPlace().getId()) : "";
    }

    @Override
    public boolean hasLikes() {
        // Always reports that likes apply to this item, whatever the count is.
        return true;
    }

    @Override
    public Integer getAvatarPlaceHolder() {
        // No placeholder resource is supplied.
        return null;
    }

}
