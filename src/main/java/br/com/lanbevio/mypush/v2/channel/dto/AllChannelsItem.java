/*
 * Immutable view of one channel row: an image URL, a name, a description and the mSigned flag, all
 * set once by the constructor and read through getters.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class AllChannelsItem {
    private String mUrlImage;
    private String mChannelName;
    private String mDescription;
    /**
     * A boxed Boolean, so it can hold null as well as true or false, and callers that unbox it
     * must handle null.
     */
    private Boolean mSigned;


    public AllChannelsItem(String urlImage, String channelName, String description, Boolean signed) {
        this.mUrlImage = urlImage;
        this.mChannelName = channelName;
        this.mDescription = description;
        this.mSigned = signed;
    }

    public String getUrlImage() {
        return mUrlImage;
    }

    public String getName() {
        return mChannelName;
    }

    public String getDescription() {
        return mDescription;
    }
    public Boolean getSigned() {
        return mSigned;
    }
}
