package com.syvotor.data.google;

/**
 * A point of a directions result, in degrees. No accessors; Gson fills the fields by name.
 */
public class DirectionCoordinateData {

    private double lat;
    private double lng;
}
