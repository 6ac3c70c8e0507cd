/*
 * Stand-in for Google Maps' Projection (play-services-maps): the part of the earth the camera shows,
 * worked out with the web Mercator projection (256 dp tiles) for the map's size in pixels.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }

    /** The point of the earth at a pixel of the map view. */
    LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double mercatorX = (camera.target.longitude + 180) / 360 + (x - width / 2.0) / world;
        double mercatorY = mercatorY(camera.target.latitude) + (y - height / 2.0) / world;
        return new LatLng(latitude(Math.max(0, Math.min(1, mercatorY))), ((mercatorX * 360) % 360 + 360) % 360 - 180);
    }

    /** The pixel of the map view that shows a point of the earth. */
    float[] toScreen(LatLng point) {
        double world = worldSize();
        double dx = (point.longitude - camera.target.longitude) / 360;
        dx -= Math.round(dx);
        double dy = mercatorY(point.latitude) - mercatorY(camera.target.latitude);
        return new float[] {(float) (width / 2.0 + dx * world), (float) (height / 2.0 + dy * world)};
    }

    private double worldSize() {
        return 256 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    /** Latitude to Mercator y, 0 at the top of the world and 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }
}
