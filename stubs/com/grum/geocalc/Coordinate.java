/*
 * Replacement for geocalc's Coordinate (com.grum.geocalc): a latitude or longitude.
 */
package com.grum.geocalc;

public abstract class Coordinate {

    abstract double getDecimalDegrees();
}
