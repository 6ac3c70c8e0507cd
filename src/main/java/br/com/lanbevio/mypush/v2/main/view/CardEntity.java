package br.com.lanbevio.mypush.v2.main.view;

/**
 * One card of the feed's header as the server sends it: the ids it refers to, the user's like and
 * subscription, and its texts as a JSON string in extra (read by CardExtraParser).
 */
public class CardEntity {

    /**
     * cardType holds one of these ordinals.
     */
    public enum CardType { CHANNEL, PUSH, SERVICE, USER }

    private long id;
    private int cardType;
    /**
     * Null when the card has no push or no channel.
     */
    private Long pushId;
    private Long channelId;
    private boolean liked;
    private boolean subscribed;
    private String extra;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public Long getPushId() {
        return pushId;
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
