/*
 * Mutable record for one stop: tag, title, id, position and a departure string. The five-argument
 * constructor fills everything except Departure, which stays null until setDeparture is called.
 * The no-argument constructor leaves every field at its default.
 */
package com.syvotor.data;

public class StopData {
    private double Lat;
    private double Lng;
    private String StopTitle;
    private String StopTag;
    private String Departure;
    private String  StopId;

    public StopData() {}
    /**
     * The argument order differs from the field order: tag comes before title, and stopId is last,
     * after the coordinates.
     */
    public StopData(String stopTag, String stopTitle, double lat, double lng, String stopId) {
        StopTag = stopTag;
        StopTitle = stopTitle;
        Lat = lat;
        Lng = lng;
        StopId = stopId;
    }

    public String getDeparture() {
        return Departure;
    }

    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    public String getStopTag() {
        return StopTag;
    }

    public String getStopTitle() {
        return StopTitle;
    }

    public void setDeparture(String departure) {
        Departure = departure;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public void setStopTag(String stopTag) {
        StopTag = stopTag;
    }

    public void setStopTitle(String stopTitle) {
        StopTitle = stopTitle;
    }

    public String getStopId() {
        return StopId;
    }

    public void setStopId(String stopId) {
        StopId = stopId;
    }
}
