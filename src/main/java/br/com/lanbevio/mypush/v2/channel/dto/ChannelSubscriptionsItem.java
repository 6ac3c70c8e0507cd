/*
 * Immutable view of one subscribed-channel row, holding the image URL, name and description plus
 * subscriber and post counts, all fixed at construction.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class ChannelSubscriptionsItem {
    private String mUrlImage;
    private String mChannelName;
    private String mDescripition;
    /**
     * The counts are primitive ints, so they are never null; a caller with no count must pass a
     * number such as 0.
     */
    private int mNumberSubscribers;
    private int mNumberPosts;

    public ChannelSubscriptionsItem(String urlImage, String channelName, String channelDescription, int numberSubscribers, int numberPosts) {
        this.mUrlImage = urlImage;
        this.mChannelName = channelName;
        this.mDescripition = channelDescription;
        this.mNumberSubscribers = numberSubscribers;
        this.mNumberPosts = numberPosts;
    }

    public String getUrlImage() {
        return mUrlImage;
    }

    public String getName() {
        return mChannelName;
    }

    public String getDescripition() {
        return mDescripition;
    }

    public int getNumberSubscribers() {
        return mNumberSubscribers;
    }

    public int getNumberPosts() {
        return mNumberPosts;
    }
}
