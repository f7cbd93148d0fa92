package com.syvotor.data.google;

/**
 * A distance or duration of a directions result: display text and value (metres or seconds, or
 * epoch seconds for times). No accessors; Gson fills the fields by name.
 */
public class DirectionAttributeData {

    private String text;
    private long value;
}
