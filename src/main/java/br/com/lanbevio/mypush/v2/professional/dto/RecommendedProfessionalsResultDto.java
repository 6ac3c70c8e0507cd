/*
 * Holds one recommended professional as a plain data object: a ranking value alongside several
 * identifiers, name parts, a profession text and avatar and banner details. The ten-argument
 * constructor fills those fields in one call, and each of them also has a getter and setter, so a
 * caller can build a row at once and still adjust single values afterwards.
 */
package br.com.lanbevio.mypush.v2.professional.dto;

public class RecommendedProfessionalsResultDto {

    /**
     * The id, userid and workid fields are three separate long identifiers, and the constructor
     * takes them in different positions.
     */
    private long id;

    private long ranking;

    private String firstname;

    private String lastname;

    private long userid;

    private long workid;

    private String profession;

    /**
     * The avatar status is an int whose values are not interpreted anywhere in this class.
     */
    private int avatarstatus;

    private String avatarurl;

    private String bannerurl;

    private String userName;

    /**
     * Arguments are positional and four of them are long, so swapping id, ranking, userid or
     * workid still compiles but stores the values in the wrong fields; keep call sites in exactly
     * this order.
     */
    public RecommendedProfessionalsResultDto(long id,
                                             long ranking,
                                             String firstname,
                                             String lastname,
                                             long userid,
                                             long workid,
                                             String profession,
                                             int avatarstatus,
                                             String avatarurl,
                                             String bannerurl) {
        this.id = id;
        this.ranking = ranking;
        this.firstname = firstname;
        this.lastname = lastname;
        this.userid = userid;
        this.workid = workid;
        this.profession = profession;
        this.avatarstatus = avatarstatus;
        this.avatarurl = avatarurl;
        this.bannerurl = bannerurl;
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

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getWorkid() {
        return workid;
    }

    public void setWorkid(long workid) {
        this.workid = workid;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public int getAvatarstatus() {
        return avatarstatus;
    }

    public void setAvatarstatus(int avatarstatus) {
        this.avatarstatus = avatarstatus;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }

    public String getUserName() {
        return this.userName;
    }

}
