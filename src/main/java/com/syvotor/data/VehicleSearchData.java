/*
 * Mutable bundle of an agency, route, stop and direction identifier plus a GTFS flag. The single
 * constructor sets all of them together, and the setters can change them afterwards.
 */
package com.syvotor.data;

public class VehicleSearchData {
    private String agencyTag;
    private String routeTag;
    private String stopTag;
    private String directionId;
    private boolean gtfs;

    /**
     * Takes every field at once. There is no no-argument constructor, so each instance starts with
     * the caller's values, null strings included.
     */
    public VehicleSearchData(String agencyTag, String routeTag, String stopTag, String directionId, boolean gtfs) {
        this.agencyTag = agencyTag;
        this.routeTag = routeTag;
        this.stopTag = stopTag;
        this.directionId = directionId;
        this.gtfs = gtfs;
    }

    public String getAgencyTag() {
        return agencyTag;
    }

    public String getRouteTag() {
        return routeTag;
    }

    public String getStopTag() {
        return stopTag;
    }

    public String getDirectionId() {
        return directionId;
    }

    public boolean isGtfs() {
        return gtfs;
    }

    public void setAgencyTag(String agencyTag) {
        this.agencyTag = agencyTag;
    }

    public void setRouteTag(String routeTag) {
        this.routeTag = routeTag;
    }

    public void setStopTag(String stopTag) {
        this.stopTag = stopTag;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public void setGtfs(boolean gtfs) {
        this.gtfs = gtfs;
    }
}
