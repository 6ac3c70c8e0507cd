/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps): a move of the camera, worked out
 * from the current position and the map's size in pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
