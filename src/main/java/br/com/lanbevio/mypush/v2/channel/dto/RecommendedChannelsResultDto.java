/*
 * Channel record with the same ten fields and constructor order as ChannelsResultDto, but with a
 * getter for every field, ranking, category id and banner URL included. Only sign can be changed
 * after construction.
 */
package br.com.lanbevio.mypush.v2.channel.dto;

public class RecommendedChannelsResultDto {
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
     * Arguments are stored in the order given, with camelCase parameters such as channelId and
     * bannerUrl landing in lowercase fields channelid and bannerurl.
     */
    public RecommendedChannelsResultDto(long id, long ranking, long channelId, String channelName, String channelDescription, long categoryId, String categoryName, String avatarUrl, String bannerUrl, boolean sign) {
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

    public long getRanking() {
        return ranking;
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

    public long getCategoryId() {
        return categoryid;
    }

    public String getCategoryName() {
        return categoryname;
    }

    public String getAvatarUrl() {
        return avatarurl;
    }

    public String getBannerUrl() {
        return bannerurl;
    }

    public boolean getSign() {
        return sign;
    }

    /**
     * The only mutator, so the sign state can change on an existing instance while every other
     * field stays as built.
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }


}
