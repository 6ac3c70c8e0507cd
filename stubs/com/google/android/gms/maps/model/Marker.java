/*
 * Stand-in for Google Maps' Marker (play-services-maps): a marker the GoogleMap stand-in keeps, with
 * its id, position, title and icon; its info window is built by the map's InfoWindowAdapter.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String id;
    private final MarkerOptions options;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.showInfoWindow(null);
    }

    public void remove() {
        map.remove(this);
    }
}
