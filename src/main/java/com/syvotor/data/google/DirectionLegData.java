/*
 * Groups one leg's distance and duration, its start and end addresses and coordinates, its list of
 * steps, and its timed arrival and departure. The class declares fields only, with no accessors.
 */
package com.syvotor.data.google;

import java.util.List;

public class DirectionLegData {

    private DirectionAttributeData distance;
    private DirectionAttributeData duration;
    private String end_address;
    private DirectionCoordinateData end_location;
    private String start_address;
    private DirectionCoordinateData start_location;
    private List<DirectionStep> steps;
    private DirectionAttributeTimeData arrival_time;
    private DirectionAttributeTimeData departure_time;
}
