/*
 * Carries one recommended place as a plain value: ranking and ids, name, description, category,
 * image URLs, a boolean flag named distance, and the place's coordinates. All twelve values come
 * in through the constructor; afterwards only the avatar URL, the flag and the coordinates can
 * change. The list adapter reads the texts and coordinates and replaces the avatar URL with its
 * own sized one on each bind.
 */
package br.com.lanbevio.mypush.v2.place.dto;

public class RecommendedPlacesResultDto {

    private long id;
    private long ranking;
    private long placeid;
    private String placename;
    private String placedescription;
    private long categoryid;
    private String categoryname;
    private String avatarurl;
    private String bannerurl;
    private boolean distance;
    private double latitude;
    private double longitude;


    /**
     * Arguments are positional and several share a type (four longs, five strings, two doubles),
     * so swapping two of the same type still compiles and silently mixes up fields.
     */
    public RecommendedPlacesResultDto(long id,
                                      long ranking,
                                      long placeid,
                                      String placename,
                                      String placedescription,
                                      long categoryid,
                                      String categoryname,
                                      String avatarurl,
                                      String bannerurl,
                                      boolean distance,
                                      double latitude,
                                      double longitude) {
        this.id = id;
        this.ranking = ranking;
        this.placeid = placeid;
        this.placename = placename;
        this.placedescription = placedescription;
        this.categoryid = categoryid;
        this.categoryname = categoryname;
        this.avatarurl = avatarurl;
        this.bannerurl = bannerurl;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getId() {
        return id;
    }

    public long getRanking() {
        return ranking;
    }

    public long getPlaceId() {
        return placeid;
    }

    public String getPlaceName() {
        return placename;
    }

    public String getPlaceDescription() {
        return placedescription;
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

    /**
     * Returns the stored flag only; the distance shown in the list is computed from latitude and
     * longitude, not from this value.
     */
    public boolean getDistance() {
        return distance;
    }

    public void setDistance(boolean value) {
        this.distance = value;
    }

    public void setAvatarurl(String value) {
        avatarurl = value;
    }

    /**
     * A latitude or longitude of exactly 0 makes the list adapter show no distance for this place.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
