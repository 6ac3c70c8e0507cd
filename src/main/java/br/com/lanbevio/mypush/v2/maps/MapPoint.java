/*
 * Holds one map marker's data, read and changed directly through public fields by
 * MapPointsFragment.
 */
package br.com.lanbevio.mypush.v2.maps;

import java.util.HashMap;

public class MapPoint {
	public java.lang.String address;
	public boolean selected;
	public PointType type;
	public double latitude, longitude;
	public long id;
    public boolean showAddress;
    public HashMap<String,String> aditionalValues; //para adicionar novos valores ao infowindow
    public double distance;
    public long radius;
	public static enum PointType {
		Place,PlaceWithSac, Push,ReceivedPush
	}

	public MapPoint(double latitude, double longitude,long placeId, PointType placetype,HashMap<String,String> params) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = placeId;
        type = placetype;
        aditionalValues = params;
    }

    /**
     * Builds a point from coordinates and distance only: id is -1, while type, address and
     * aditionalValues stay null, so the fragment gives it the default icon.
     */
    public MapPoint(double latitude, double longitude,double distance) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = -1;
        this.distance = distance;


    }

}
