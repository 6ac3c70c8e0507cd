/*
 * Channel record that pairs a channel with its category and ranking, plus avatar and banner URLs
 * and the sign flag. The constructor fills all ten fields; getters expose only some of them, and
 * only sign and avatarurl can be changed afterwards.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class ChannelsResultDto {
    private long id;
    private long ranking;
    private long channelid;
    private String channelname;
    private String channeldescription;
    private long categoryid;
    private String categoryname;
    private String avatarurl;
    private String bannerurl;
    private boolean sign;

    /**
     * Parameters are camelCase while the fields are all lowercase; each value is copied in the
     * same order, for example channelId into channelid and avatarUrl into avatarurl.
     */
    public ChannelsResultDto(long id, long ranking, long channelId, String channelName, String channelDescription, long categoryId, String categoryName, String avatarUrl, String bannerUrl, boolean sign) {
        this.id = id;
        this.ranking = ranking;
        this.channelid = channelId;
        this.channelname = channelName;
        this.channeldescription = channelDescription;
        this.categoryid = categoryId;
        this.categoryname = categoryName;
        this.avatarurl = avatarUrl;
        this.bannerurl = bannerUrl;
        this.sign = sign;
    }

    public long getId() {
        return id;
    }

    public long getChannelId() {
        return channelid;
    }

    public String getChannelName() {
        return channelname;
    }

    public String getChannelDescription() {
        return channeldescription;
    }


    public String getCategoryName() {
        return categoryname;
    }

    public String getAvatarUrl() {
        return avatarurl;
    }



    public boolean getSign() {
        return sign;
    }

    /**
     * Along with setAvatarurl, one of only two mutators, so a shown item can flip its sign state
     * in place without being rebuilt.
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }

    /**
     * Replaces the URL that getAvatarUrl returns; the constructor has the only other write to this
     * field.
     */
    public  void  setAvatarurl(String avatarurl){
        this.avatarurl = avatarurl;
    }
}
