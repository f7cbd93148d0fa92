package com.syvotor.data.google;

/**
 * The transit line of a directions step. No accessors; Gson fills the fields by name.
 */
public class DirectionLineData {

    private String name;
    private String short_name;
    private String color;
    private String text_color;
}
