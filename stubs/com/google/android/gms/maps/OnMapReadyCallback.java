/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): GoogleMap calls it once the
 * map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
