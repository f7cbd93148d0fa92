package com.syvotor.data;

/**
 * One corner of an agency region. No accessors; Gson fills the fields from "Lat" and "Lng".
 */
public class CoordinateData {

    private double Lat;
    private double Lng;
}
