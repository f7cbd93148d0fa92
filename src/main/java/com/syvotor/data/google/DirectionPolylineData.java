package com.syvotor.data.google;

/**
 * The encoded polyline of a step. No accessors; Gson fills the field by name.
 */
public class DirectionPolylineData {

    private String points;
}
