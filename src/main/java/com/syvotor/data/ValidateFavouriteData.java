/*
 * Gson-mapped result of checking one favourite: agency, route, stop, route colour, title and a
 * valid flag, each bound to the JSON key named in its SerializedName annotation rather than to its
 * field name.
 */
package com.syvotor.data;

import com.google.gson.annotations.SerializedName;

public class ValidateFavouriteData {
    @SerializedName("AgencyTag")
    private String agencyTag;

    @SerializedName("RouteTag")
    private String routeTag;

    @SerializedName("RouteColor")
    private String routeColor;

    @SerializedName("StopTag")
    private String stopTag;

    /**
     * A response with no "valid" key leaves this true, because Gson builds the object through the
     * implicit no-argument constructor, which runs this initializer.
     */
    @SerializedName("valid")
    private boolean valid = true;

    /**
     * Filled from the JSON key ShortTitle, not from a key named RouteTitle.
     */
    @SerializedName("ShortTitle")
    private String routeTitle;

    public String getRouteColor() {
        return routeColor;
    }

    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getAgencyTag() {
        return agencyTag;
    }

    public void setAgencyTag(String agencyTag) {
        this.agencyTag = agencyTag;
    }

    public String getRouteTag() {
        return routeTag;
    }

    public void setRouteTag(String routeTag) {
        this.routeTag = routeTag;
    }

    public String getStopTag() {
        return stopTag;
    }

    public void setStopTag(String stopTag) {
        this.stopTag = stopTag;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
