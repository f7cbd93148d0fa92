package com.syvotor.data.google;

/**
 * A point of a geocoding result, in degrees.
 */
public class GeocodeLocationData {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
