package br.com.lanbevio.mypush.v2.util;

/**
 * Distances on the earth's surface.
 */
public class LocationUtils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle distance in kilometres between two points given in degrees (haversine formula).
     */
    public static double HaversineInKM(double lat1, double long1, double lat2, double long2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLong = Math.toRadians(long2 - long1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLong / 2) * Math.sin(dLong / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
