/*
 * Replacement for geocalc's DegreeCoordinate (com.grum.geocalc): a coordinate in decimal degrees.
 */
package com.grum.geocalc;

public class DegreeCoordinate extends Coordinate {

    private final double decimalDegrees;

    public DegreeCoordinate(double decimalDegrees) {
        this.decimalDegrees = decimalDegrees;
    }

    @Override
    double getDecimalDegrees() {
        return decimalDegrees;
    }
}
