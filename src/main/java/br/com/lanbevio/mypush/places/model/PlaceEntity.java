/*
 * Place data as received from the server. Only id and name have setters. Latitude and longitude
 * keep the text the server sent, and getLatitudeDouble and getLongitudeDouble convert it to a
 * double each time they are called, through parseCoordinate, which never throws.
 */
package br.com.lanbevio.mypush.places.model;

import java.util.Date;

/**
 * A place as the server sends it; the coordinates travel as decimal strings.
 */
public class PlaceEntity {

    private long id;

    private long ownerId;

    private String name;

    private String description;

    /**
     * The category is a nested object, kept as a PlaceCategoryEntityDTO.
     */
    private PlaceCategoryEntityDTO category;

    private String address;

    private String neighborhood;

    private String city;

    private String cep;

    private String state;

    private String country;

    private String latitude;

    private String longitude;

    private String phone;

    private String site;

    private boolean official;

    private Date creationDate;

    private String attendentUserName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public PlaceCategoryEntityDTO getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getCity() {
        return city;
    }

    public String getCep() {
        return cep;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getSite() {
        return site;
    }

    public boolean isOfficial() {
        return official;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getAttendentUserName() {
        return attendentUserName;
    }

    /**
     * The latitude as a number; 0 when the place has none or it is not a number.
     */
    public double getLatitudeDouble() {
        return parseCoordinate(latitude);
    }

    /**
     * Follows the same rule as the latitude: "-46.63" gives -46.63, while null or non-numeric text
     * gives 0.
     */
    public double getLongitudeDouble() {
        return parseCoordinate(longitude);
    }

    /**
     * 0 doubles as the "missing" value, so callers cannot tell a real coordinate of exactly 0 from
     * an absent or unreadable one.
     */
    private static double parseCoordinate(String value) {
        try {
            return value != null ? Double.parseDouble(value) : 0;
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "12,5" written with a comma, ends up here and
            // yields 0 instead of an exception.
            return 0;
        }
    }

}
