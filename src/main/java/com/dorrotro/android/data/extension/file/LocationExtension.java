/*
 * Holds a shared place as nine strings, coordinates and address parts, and writes them as
 * attributes of a self-closing location element. AttributeExtensionProvider rebuilds it from the
 * same attribute names, including the spelling adress. No field is parsed or checked, so every
 * value stays text exactly as given.
 */
package com.dorrotro.android.data.extension.file;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A place sent with a message.
 */
public class LocationExtension implements PacketExtension {

    public static final String ELEMENT_NAME = "location";
    public static final String NAMESPACE = "urn:dorrotro:location";

    /**
     * Latitude and longitude are kept as strings, so no number format or range is enforced and a
     * value round-trips unchanged.
     */
    private String latitude;
    private String longitude;
    private String placeName;
    private String placeId;
    /**
     * The field and its attribute are both spelled adress, and the provider reads that name, so
     * changing it on one side drops the value.
     */
    private String adress;
    private String city;
    private String state;
    private String country;
    private String zipcode;

    /**
     * The provider and the sender both pass these nine strings by position. Swapping two of them
     * still compiles but mixes up the fields.
     */
    public LocationExtension(String latitude, String longitude, String placeName, String placeId, String adress, String city, String state, String country, String zipcode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeName = placeName;
        this.placeId = placeId;
        this.adress = adress;
        this.city = city;
        this.state = state;
        this.country = country;
        this.zipcode = zipcode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        // Each null field is left out and every other one is escaped, so a city of A&B is written
        // city='A&amp;B'.
        StringBuilder xml = new StringBuilder("<" + ELEMENT_NAME + " xmlns='" + NAMESPACE + "'");
        AttributeExtensionProvider.appendAttribute(xml, "latitude", latitude);
        AttributeExtensionProvider.appendAttribute(xml, "longitude", longitude);
        AttributeExtensionProvider.appendAttribute(xml, "placeName", placeName);
        AttributeExtensionProvider.appendAttribute(xml, "placeId", placeId);
        AttributeExtensionProvider.appendAttribute(xml, "adress", adress);
        AttributeExtensionProvider.appendAttribute(xml, "city", city);
        AttributeExtensionProvider.appendAttribute(xml, "state", state);
        AttributeExtensionProvider.appendAttribute(xml, "country", country);
        AttributeExtensionProvider.appendAttribute(xml, "zipcode", zipcode);
        return xml.append("/>").toString();
    }
}
