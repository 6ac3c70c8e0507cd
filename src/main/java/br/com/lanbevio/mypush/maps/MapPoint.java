/*
 * Holds one map marker's data in public mutable fields that MapPointsFragment reads and changes:
 * it toggles selected and fills address by geocoding.
 */
package br.com.lanbevio.mypush.maps;

import java.util.HashMap;

public class MapPoint {
    public enum PointType {
        Place, PlaceWithSac, Push, ReceivedPush
    }

    public double latitude;
    public double longitude;
    public boolean selected;
    public boolean showAddress;
    public PointType type;
    public long id;
    public String address;
    public long radius;
    public HashMap<String, String> aditionalValues;
    public double distance;

    public MapPoint(double latitude, double longitude, long id, PointType type, HashMap<String, String> aditionalValues) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
        this.type = type;
        this.aditionalValues = aditionalValues;
    }

    /**
     * Leaves type and aditionalValues null and id at -1, so the map draws a default marker and
     * shows no detail panel for such a point.
     */
    public MapPoint(double latitude, double longitude, double distance) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = -1;
        this.distance = distance;
    }
}
