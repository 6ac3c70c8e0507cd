/*
 * Stand-in for Google Maps' Circle (play-services-maps): a circle the GoogleMap stand-in keeps.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap map;
    private final CircleOptions options;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        map.remove(this);
    }
}
