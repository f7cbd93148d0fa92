/*
 * Holds a rectangle given by two corner coordinates, southwest and northeast. The accessors only
 * store and return the references and never check that the corners are ordered.
 */
package com.syvotor.data.google;

public class DirectionBoundData {

    private DirectionCoordinateData southwest;
    private DirectionCoordinateData northeast;

    public DirectionCoordinateData getSouthwest() {
        return southwest;
    }

    public void setSouthwest(DirectionCoordinateData southwest) {
        this.southwest = southwest;
    }

    public DirectionCoordinateData getNortheast() {
        return northeast;
    }

    public void setNortheast(DirectionCoordinateData northeast) {
        this.northeast = northeast;
    }
}
