package com.syvotor.data;

/**
 * One point of a NextBus route path, in degrees.
 */
public class PointData {

    private double lat;
    private double lon;

    public PointData(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
