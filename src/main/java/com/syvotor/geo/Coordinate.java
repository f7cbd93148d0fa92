package com.syvotor.geo;

/**
 * A latitude and longitude in degrees. The fields are protected so CoordinateRegion can move its
 * center.
 */
public class Coordinate {
    protected double latitude;
    protected double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Comma-joined with no space, e.g. "43.65,-79.38", the form the servers take for a point.
        return String.valueOf(latitude) + "," + String.valueOf(longitude);
    }
}
