package com.syvotor.data.google;

/**
 * A transit stop of a directions step. No accessors; Gson fills the fields by name.
 */
public class DirectionStopData {

    private DirectionCoordinateData location;
    private String name;
}
