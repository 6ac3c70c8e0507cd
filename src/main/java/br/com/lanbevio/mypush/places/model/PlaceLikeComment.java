package br.com.lanbevio.mypush.places.model;

/**
 * Like and comment counters of one place, and whether the signed-in user liked or commented it.
 */
public class PlaceLikeComment {

    private int likes;

    private int comments;

    private boolean liked;

    private boolean commented;

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isCommented() {
        return commented;
    }

}
