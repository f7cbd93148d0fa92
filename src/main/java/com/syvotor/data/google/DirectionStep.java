/*
 * Describes one step of a leg: its distance and duration, start and end coordinates, instruction
 * text, polyline, travel mode and optional transit details. Each field has a getter and setter
 * pair. The accessors hand references through unchanged, so a caller that changes a returned
 * object also changes what this step holds.
 */
package com.syvotor.data.google;

public class DirectionStep {

    private DirectionAttributeData distance;
    private DirectionAttributeData duration;
    private DirectionCoordinateData end_location;
    /**
     * Instruction text is stored exactly as given; this class neither escapes nor strips any
     * markup it may contain.
     */
    private String html_instructions;
    private DirectionPolylineData polyline;
    private DirectionCoordinateData start_location;
    /**
     * Transit details stay null until set, so callers must check for null before reading them.
     */
    private DirectionTransitDetailsData transit_details;
    /**
     * Travel mode is a free string rather than an enum, so any value set is kept without a check.
     */
    private String travel_mode;

    public DirectionAttributeData getDistance() {
        return distance;
    }

    public void setDistance(DirectionAttributeData distance) {
        this.distance = distance;
    }

    public DirectionAttributeData getDuration() {
        return duration;
    }

    public void setDuration(DirectionAttributeData duration) {
        this.duration = duration;
    }

    public DirectionCoordinateData getEnd_location() {
        return end_location;
    }

    public void setEnd_location(DirectionCoordinateData end_location) {
        this.end_location = end_location;
    }

    public String getHtml_instructions() {
        return html_instructions;
    }

    public void setHtml_instructions(String html_instructions) {
        this.html_instructions = html_instructions;
    }

    public DirectionPolylineData getPolyline() {
        return polyline;
    }

    public void setPolyline(DirectionPolylineData polyline) {
        this.polyline = polyline;
    }

    public DirectionCoordinateData getStart_location() {
        return start_location;
    }

    public void setStart_location(DirectionCoordinateData start_location) {
        this.start_location = start_location;
    }

    public DirectionTransitDetailsData getTransit_details() {
        return transit_details;
    }

    public void setTransit_details(DirectionTransitDetailsData transit_details) {
        this.transit_details = transit_details;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    public void setTravel_mode(String travel_mode) {
        this.travel_mode = travel_mode;
    }
}
