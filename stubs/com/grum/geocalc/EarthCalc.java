/*
 * Replacement for geocalc's EarthCalc (com.grum.geocalc): the distance between two points on the
 * earth, in metres, by the haversine formula on a sphere of the earth's mean radius.
 */
package com.grum.geocalc;

public final class EarthCalc {

    public static final double EARTH_RADIUS = 6371008.8;

    private EarthCalc() {
    }

    public static double getDistance(Point standPoint, Point forePoint) {
        double lat1 = Math.toRadians(standPoint.latitude.getDecimalDegrees());
        double lat2 = Math.toRadians(forePoint.latitude.getDecimalDegrees());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(forePoint.longitude.getDecimalDegrees() - standPoint.longitude.getDecimalDegrees());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
