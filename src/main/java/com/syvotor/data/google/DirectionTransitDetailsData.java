/*
 * Describes a transit ride: the stops boarded and left, the timed departure and arrival, the
 * headsign, the line and the number of stops. Each field has a getter and setter that pass values
 * through unchanged. Object fields stay null until they are set.
 */
package com.syvotor.data.google;

public class DirectionTransitDetailsData {

    private DirectionStopData arrival_stop;
    /**
     * Arrival and departure use the type that adds a time zone, unlike the plain distance and
     * duration types used elsewhere.
     */
    private DirectionAttributeTimeData arrival_time;
    private DirectionStopData departure_stop;
    private DirectionAttributeTimeData departure_time;
    private String headsign;
    private DirectionLineData line;
    /**
     * The stop count is a primitive int, so it reads 0 when never set rather than null. No range
     * check rejects negative values.
     */
    private int num_stops;

    public DirectionStopData getArrival_stop() {
        return arrival_stop;
    }

    public void setArrival_stop(DirectionStopData arrival_stop) {
        this.arrival_stop = arrival_stop;
    }

    public DirectionAttributeTimeData getArrival_time() {
        return arrival_time;
    }

    public void setArrival_time(DirectionAttributeTimeData arrival_time) {
        this.arrival_time = arrival_time;
    }

    public DirectionStopData getDeparture_stop() {
        return departure_stop;
    }

    public void setDeparture_stop(DirectionStopData departure_stop) {
        this.departure_stop = departure_stop;
    }

    public DirectionAttributeTimeData getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(DirectionAttributeTimeData departure_time) {
        this.departure_time = departure_time;
    }

    public String getHeadsign() {
        return headsign;
    }

    public void setHeadsign(String headsign) {
        this.headsign = headsign;
    }

    public DirectionLineData getLine() {
        return line;
    }

    public void setLine(DirectionLineData line) {
        this.line = line;
    }

    public int getNum_stops() {
        return num_stops;
    }

    public void setNum_stops(int num_stops) {
        this.num_stops = num_stops;
    }
}
