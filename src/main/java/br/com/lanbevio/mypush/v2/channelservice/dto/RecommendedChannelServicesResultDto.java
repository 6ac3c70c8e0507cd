/*
 * Holds one recommended service entry for the recommendation list. The constructor fills the ids,
 * ranking, names, description and channel id. The adapter fills channelAvatar later from the
 * channel id when the row is bound.
 */
package br.com.lanbevio.mypush.v2.channelservice.dto;

public class RecommendedChannelServicesResultDto {



    private long id;
    private long ranking;
    private long channelserviceid;
    private String servicename;
    private String servicedescription;
    private int servicetype;
    private String servicelink;
    private String channelname;
    private String channelAvatar;
    private long channelid;

    /**
     * servicetype, servicelink and channelAvatar keep their defaults of 0 or null until their
     * setters run.
     */
    public RecommendedChannelServicesResultDto(long id, long ranking, long channelserviceid,
                                               String servicename, String servicedescription,
                                               long serviceAction, String channelName,
                                               long channelId, String channelImageUrl) {

        this.id = id;
        this.ranking = ranking;
        this.channelserviceid = channelserviceid;
        this.servicename = servicename;
        this.servicedescription = servicedescription;
        // The field names channelname and channelid are lowercase, so any field-based JSON mapper
        // uses those keys rather than the camel-case accessor names.
        channelname = channelName;
        channelid = channelId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRanking() {
        return ranking;
    }

    public void setRanking(long ranking) {
        this.ranking = ranking;
    }

    public long getChannelserviceid() {
        return channelserviceid;
    }

    public void setChannelserviceid(long channelserviceid) {
        this.channelserviceid = channelserviceid;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getServicedescription() {
        return servicedescription;
    }

    public void setServicedescription(String servicedescription) {
        this.servicedescription = servicedescription;
    }

    public String getChannelName() {
        return channelname;
    }

    public void setChannelName(String channelName) {
        channelname = channelName;
    }

    public long getChannelId() {
        return channelid;
    }

    public void setChannelId(long channelId) {
        channelid = channelId;
    }

    public int getServicetype() {
        return servicetype;
    }

    public void setServicetype(int servicetype) {
        this.servicetype = servicetype;
    }

    public String getServicelink() {
        return servicelink;
    }

    public void setServicelink(String servicelink) {
        this.servicelink = servicelink;
    }

    /**
     * Null until RecommendedChannelServicesResultDtoArrayAdapter.getView first binds this item; it
     * is rewritten on each bind.
     */
    public String getChannelAvatar() {
        return channelAvatar;
    }

    public void setChannelAvatar(String channelAvatarUrl) {
        channelAvatar = channelAvatarUrl;
    }
}
