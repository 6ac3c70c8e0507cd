/*
 * Stand-in for Google Maps' UiSettings (play-services-maps): keeps the settings; the plain map view
 * has no controls or gestures to switch.
 */
package com.google.android.gms.maps;

/**
 * No getters such as isCompassEnabled exist here, unlike Google Maps, so stored values can't be
 * read back.
 */
public class UiSettings {

    private boolean compass, mapToolbar, myLocationButton, zoomControls;
    private boolean rotateGestures, scrollGestures, tiltGestures, zoomGestures;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
