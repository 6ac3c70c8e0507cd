package br.com.lanbevio.mypush.channel.dao;

/**
 * Like and comment counters of one push, and whether the signed-in user liked or commented it,
 * as the server answers for a like or for a batch of pushes.
 */
public class PushLikeComment {

    private long pushId;

    private int likes;

    private int comments;

    private boolean liked;

    private boolean commented;

    public long getPushId() {
        return pushId;
    }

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
