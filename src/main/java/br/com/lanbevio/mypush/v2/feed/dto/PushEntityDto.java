/*
 * Holds one push as read from JSON; every field has only a getter. pushType is kept as an int and
 * turned into a FeedItem.FeedType on each read.
 */
package br.com.lanbevio.mypush.v2.feed.dto;

import br.com.lanbevio.mypush.v2.main.view.FeedItem;

import java.util.Date;

/**
 * One push as the push detail calls send it.
 */
public class PushEntityDto {
    private long id;
    private long channelId;
    private String channelName;
    private String publisherUserName;
    /**
     * Ordinal of FeedItem.FeedType, as pushType is sent everywhere else.
     */
    private int pushType;
    private String header;
    private String body;
    private String link;
    private String hash;
    private Date date;
    /**
     * Counts as received, plus whether the current user has liked or commented.
     */
    private int likes;
    private int comments;
    private boolean liked;
    private boolean commented;

    public long getId() {
        return id;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPublisherUserName() {
        return publisherUserName;
    }

    public FeedItem.FeedType getPushType() {
        // Indexes the enum's values by ordinal, so 0 gives the first constant. A value outside 0
        // to values().length - 1 throws ArrayIndexOutOfBoundsException, so FeedType's order must
        // match the sender's.
        return FeedItem.FeedType.values()[pushType];
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    public String getHash() {
        return hash;
    }

    public Date getDate() {
        return date;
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
