/*
 * Holds one stop-time record as plain strings: departure, direction, route, stop and trip
 * identifiers, plus platform, start and end time, delay, occupancy and a synced flag. Values go in
 * through setters or, for the public fields, by direct assignment, and come out through getters.
 * Nothing is parsed, checked or converted, so callers must interpret every string themselves.
 */
package com.syvotor.data;

public class GTFSStopTimeData {


   /**
    * Kept as the raw string the caller stored; no time parsing happens here, so its format is
    * whatever the producer supplied.
    */
   private String Departure;

   private String Direction;

   private String DirectionId;

    private String RouteTag;
    private String RouteTitle;
    private String StopTag;
    private String TripId;
    /**
     * These fields are public, so they can be written directly as well as through their setters;
     * both paths change the same field.
     */
    public String platform;
    public String startTime;
    public String endTime;
    /**
     * Stored as text rather than a number, so any caller doing arithmetic must parse it and handle
     * null or non-numeric values.
     */
    public String delaySeconds;
    public String OccupancyStatus;

    public String getDeparture() {
        return Departure;
    }

    public String getDirection() {
        return Direction;
    }

    public String getDirectionId() {
        return DirectionId;
    }

    public String getRouteTag() {
        return RouteTag;
    }

    public String getRouteTitle() {
        return RouteTitle;
    }

    public String getStopTag() {
        return StopTag;
    }

    public String getTripId() {
        return TripId;
    }

    public void setDeparture(String departure) {
        Departure = departure;
    }

    public void setDirection(String direction) {
        Direction = direction;
    }

    public void setDirectionId(String directionId) {
        DirectionId = directionId;
    }

    public void setRouteTag(String routeTag) {
        RouteTag = routeTag;
    }

    public void setRouteTitle(String routeTitle) {
        RouteTitle = routeTitle;
    }

    public void setStopTag(String stopTag) {
        StopTag = stopTag;
    }

    public void setTripId(String tripId) {
        TripId = tripId;
    }
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDelaySeconds() {
        return delaySeconds;
    }

    public void setDelaySeconds(String delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    /**
     * Reads the public field declared below, which is false until setSynced or a direct assignment
     * changes it.
     */
    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public  boolean isSynced;

    public String getOccupancyStatus() {
        return OccupancyStatus;
    }

    public void setOccupancyStatus(String occupancyStatus) {
        OccupancyStatus = occupancyStatus;
    }


}
