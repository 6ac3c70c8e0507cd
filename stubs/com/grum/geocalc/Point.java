/*
 * Replacement for geocalc's Point (com.grum.geocalc): a point on the earth.
 */
package com.grum.geocalc;

public class Point {

    final Coordinate latitude;
    final Coordinate longitude;

    public Point(Coordinate latitude, Coordinate longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
