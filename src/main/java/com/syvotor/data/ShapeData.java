/*
 * Mutable holder for one point: a latitude, a longitude and an int i, each read and written only
 * through plain getters and setters.
 */
package com.syvotor.data;

public class ShapeData {
    private double Lat;
    private double Lng;
    private int i;

    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    public int getI() {
        return i;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public void setI(int i) {
        this.i = i;
    }
}
