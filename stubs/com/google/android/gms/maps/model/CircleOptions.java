/*
 * Stand-in for Google Maps' CircleOptions (play-services-maps): what a new circle starts with.
 */
package com.google.android.gms.maps.model;

/**
 * Stroke width and colour default to 0, not Google Maps' 10 and black.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor, fillColor;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
