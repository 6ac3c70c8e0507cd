/*
 * Immutable channel row with the same four fields as AllChannelsItem: image URL, name, description
 * and the mSigned flag, all set by the constructor.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class UnsubscribedChannelsItem {
    private String mUrlImage;
    private String mChannelName;
    private String mDescription;
    /**
     * Boxed Boolean taken as given, so a null argument makes getSigned return null.
     */
    private Boolean mSigned;


    public UnsubscribedChannelsItem(String urlImage, String channelName, String description, Boolean signed) {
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
