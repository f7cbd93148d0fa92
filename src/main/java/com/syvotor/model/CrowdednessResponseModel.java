/*
 * Holds three ReportDataModel tallies for seating available, standing room and not stopping,
 * together with a user report string and a route tag. Unlike the annotated models, these fields
 * carry no @SerializedName, so any name-based JSON mapping must use these exact capitalised names.
 */
package com.syvotor.model;

public class CrowdednessResponseModel {

    /**
     * Each tally is an object, so a missing category stays null and callers must check it before
     * reading its count.
     */
    private ReportDataModel SeatingAvailable;

    private ReportDataModel StandingRoom;

    private ReportDataModel NotStopping;

    private String UserReport;

    private String RouteTag;

    public ReportDataModel getSeatingAvailable() {
        return SeatingAvailable;
    }

    public void setSeatingAvailable(ReportDataModel seatingAvailable) {
        SeatingAvailable = seatingAvailable;
    }

    public ReportDataModel getStandingRoom() {
        return StandingRoom;
    }

    public void setStandingRoom(ReportDataModel standingRoom) {
        StandingRoom = standingRoom;
    }

    public ReportDataModel getNotStopping() {
        return NotStopping;
    }

    public void setNotStopping(ReportDataModel notStopping) {
        NotStopping = notStopping;
    }

    public String getUserReport() {
        return UserReport;
    }

    public void setUserReport(String userReport) {
        UserReport = userReport;
    }

    public String getRouteTag() {
        return RouteTag;
    }

    public void setRouteTag(String routeTag) {
        RouteTag = routeTag;
    }
}
