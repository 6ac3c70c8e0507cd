/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps): builds the camera moves the
 * app asks for; a bounds update picks the centre and the largest zoom (web Mercator, 256 dp tiles)
 * that shows the whole bounds inside the given size less the padding.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /**
     * This stub keeps the current tilt and bearing, unlike Google Maps, whose bounds update gives
     * a camera with a bearing of 0 and a tilt of 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
                double east = bounds.northeast.longitude;
                if (east < bounds.southwest.longitude) {
                    east += 360;
                }
                double spanX = (east - bounds.southwest.longitude) / 360;
                double north = Projection.mercatorY(bounds.northeast.latitude);
                double south = Projection.mercatorY(bounds.southwest.latitude);
                double world = 256 * Resources.getSystem().getDisplayMetrics().density;
                double zoomX = Math.log(Math.max(1, width - 2 * padding) / (world * Math.max(spanX, 1e-9))) / Math.log(2);
                double zoomY = Math.log(Math.max(1, height - 2 * padding) / (world * Math.max(south - north, 1e-9))) / Math.log(2);
                float zoom = (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY)));
                double longitude = bounds.southwest.longitude + (east - bounds.southwest.longitude) / 2;
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), longitude > 180 ? longitude - 360 : longitude);
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        };
    }
}
