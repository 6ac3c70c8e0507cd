/*
 * Channel row with avatar URL, name, description, category name and channel id fixed at
 * construction, plus a sign flag that starts false and is changed only through setSign.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class UnsubscribedChannelsItemDto {
    private String avatarurl;
    private String channelname;
    private String channeldescription;
    private String categoryname;
    private long channelid;
    /**
     * Not a constructor parameter, so each new instance reports false until setSign is called;
     * being a boxed Boolean, setSign(null) makes getSign return null.
     */
    private Boolean sign = false;


    /**
     * urlImage fills avatarurl and channelId fills channelid; the getters below use the other names.
     */
    public UnsubscribedChannelsItemDto(String urlImage, String channelName, String description, String category, long channelId) {


        this.avatarurl = urlImage;
        this.channelname = channelName;
        this.channeldescription = description;
        this.categoryname = category;
        this.channelid = channelId;

    }


    /**
     * Returns the id passed as channelId; the getter keeps the lowercase field spelling, unlike
     * getName and getDescription.
     */
    public long getChannelid() {
        return channelid;
    }

    public String getUrlImage() {
        return avatarurl;
    }

    public String getName() {
        return channelname;
    }

    public String getDescription() {
        return channeldescription;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public Boolean getSign() {
        return sign;
    }

    public void setSign(Boolean sign) {
        this.sign = sign;
    }


}
