/*
 * Holds one saved favourite: the route, direction and stop, coordinates, agency, color, user tags
 * and a GTFS flag. Some values are derived. getDirTitle falls back to the route title,
 * getDisplayTitle and getKeyWithoutDirection choose route title or route tag by isGTFS, and getKey
 * joins agency, route, stop and direction with dashes. compareTo orders favourites by that key.
 * toStopSearchData copies most fields into a StopSearchData. distanceToMe and primary are outside
 * both constructors and must be set separately.
 */
package com.syvotor.data;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FavouriteData implements Comparable<FavouriteData> {

    private long Id;
    private String dirName;
    private String dirTitle;
    private String routeTag;
    private String routeTitle;
    private String stopID;
    private double lat;
    private double lng;
    private String stopTitle;
    private String stopTag;
    private int orderNumber;
    /**
     * Stays -1 when the empty constructor is used and setAgencyType is never called; the full
     * constructor always overwrites it.
     */
    private int agencyType = -1;
    private String directionID;
    private String agencyTag;
    private String routeColor;
    private ArrayList<String> userFavTags;
    /**
     * Left at 0 until setDistanceToMe; it is not computed from lat and lng here.
     */
    private double distanceToMe;
    /**
     * Public, and also reachable through setGTFS and getIsGTFS. It decides whether display titles
     * and direction-free keys use routeTitle or routeTag.
     */
    public boolean isGTFS;
    private boolean primary;

    // empty constructor
    public FavouriteData() {
    }

    // constructor
    public FavouriteData(long id, String dirName, String dirTitle, String routeTag, String routeTitle,
                         String stopID, double lat, double lng, String stopTag, String stopTitle, int orderNumber, int agencyType,
                         String directionID, String agencyTag, String routeColor, ArrayList<String> userFavTags, boolean isGTFS) {
        this.Id = id;
        this.dirName = dirName;
        this.dirTitle = dirTitle;
        this.routeTag = routeTag;
        this.routeTitle = routeTitle;
        this.stopID = stopID;
        this.lat = lat;
        this.lng = lng;
        this.stopTag = stopTag;
        this.stopTitle = stopTitle;
        this.orderNumber = orderNumber;
        this.agencyType = agencyType;
        this.directionID = directionID;
        this.agencyTag = agencyTag;
        this.routeColor = routeColor;
        this.userFavTags = userFavTags;
        this.isGTFS = isGTFS;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        this.Id = id;
    }

    public String getDirName() {
        return dirName;
    }

    public String getDirTitle() {
        // With dirTitle null or "" and routeTitle "Main St", the result is "Main St"; if both are
        // null it returns null. getKey reads the raw field, not this fallback.
        if (dirTitle != null && !dirTitle.isEmpty()) {
            return dirTitle;
        } else {
            return routeTitle;
        }
    }

    public String getRouteTag() {
        return routeTag;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getStopID() {
        return stopID;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getStopTag() {
        return stopTag;
    }

    public String getStopTitle() {
        return stopTitle;
    }

    public String getDisplayTitle() {
        // With routeTag "5" and routeTitle "Main St", GTFS favourites show "Main St" and others
        // show "5".
        if (isGTFS) {
            return routeTitle;
        } else {
            return routeTag;
        }
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public int getAgencyType() {
        return agencyType;
    }

    public String getDirectionID() {
        return directionID;
    }

    public String getAgencyTag() {
        return agencyTag;
    }

    public String getRouteColor() {
        return routeColor;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setDirTitle(String dirTitle) {
        this.dirTitle = dirTitle;
    }

    /**
     * Unlike the other setters, this one returns this so calls can be chained.
     */
    public FavouriteData setRouteTag(String routeTag) {
        this.routeTag = routeTag;
        return this;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public void setStopID(String stopID) {
        this.stopID = stopID;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setStopTag(String stopTag) {
        this.stopTag = stopTag;
    }

    public void setStopTitle(String stopTitle) {
        this.stopTitle = stopTitle;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setAgencyType(int agencyType) {
        this.agencyType = agencyType;
    }

    public void setDirectionID(String directionID) {
        this.directionID = directionID;
    }

    public void setAgencyTag(String agencyTag) {
        this.agencyTag = agencyTag;
    }

    public void setRouteColor(String routeColor) {
        this.routeColor = routeColor;
    }

    public double getDistanceToMe() {
        return distanceToMe;
    }

    public void setDistanceToMe(double distanceToMe) {
        this.distanceToMe = distanceToMe;
    }

    public void setGTFS(boolean GTFS) {
        isGTFS = GTFS;
    }

    public boolean getIsGTFS() {
        return isGTFS;
    }

    public void setPrimary(boolean primary) { this.primary = primary; }

    public boolean getPrimary() { return primary; }

    public String getKey() {
        // Example: agency "ttc", route "5", stop "1234" and a null dirTitle give "ttc-5-1234-". A
        // null agency, route or stop appears as the text "null", because Java string concatenation
        // writes it that way.
        return agencyTag + "-" + routeTag + "-" + stopTag + "-" + (dirTitle == null ? "" : dirTitle);
    }

    public String getKeyWithoutDirection() {
        // Leaves out direction, so favourites that differ only by direction share this key; GTFS
        // ones use routeTitle, giving for example "ttc-Main St-1234".
        if (getIsGTFS()) {
            return agencyTag + "-" + routeTitle + "-" + stopTag;
        } else {
            return agencyTag + "-" + routeTag + "-" + stopTag;
        }
    }

    public ArrayList<String> getUserFavTags() {
        // Never returns null. When unset it returns a new empty list that is not stored, so adding
        // to it does not change this favourite.
        return userFavTags == null ? new ArrayList<String>() : userFavTags;
    }

    public void setUserFavTags(ArrayList<String> userFavTagsList) {
        this.userFavTags = userFavTagsList;
    }

    @Override
    public int compareTo(@NonNull FavouriteData favouriteData) {
        // Plain string comparison of the keys, so "a-10-…" sorts before "a-2-…" because '1' is
        // less than '2'. Equal keys compare as 0 even when other fields differ.
        return this.getKey().compareTo(favouriteData.getKey());
    }

    // converts this favourite into a StopSearchData
    public StopSearchData toStopSearchData() {
        // Id, dirTitle, orderNumber, userFavTags, distanceToMe and primary are not copied to the
        // new object.
        StopSearchData stopSearchData = new StopSearchData();

        stopSearchData.setDirName(dirName);
        stopSearchData.setRouteTag(routeTag);
        stopSearchData.setRouteTitle(routeTitle);
        stopSearchData.setStopId(stopID);
        stopSearchData.setLat(lat);
        stopSearchData.setLng(lng);
        stopSearchData.setStopTag(stopTag);
        stopSearchData.setStopTitle(stopTitle);

        // The short text comes from getDisplayTitle, so it depends on the GTFS flag at the time of
        // the call.
        stopSearchData.setRouteTagShortText(getDisplayTitle());
        stopSearchData.setAgencyType(agencyType);
        stopSearchData.setDirectionId(directionID);
        stopSearchData.setAgencyTag(agencyTag);
        stopSearchData.setRouteColor(routeColor);
        stopSearchData.addRouteTagToList(routeTag);
        stopSearchData.addStopTagToList(stopTag);
        stopSearchData.addColourToList(routeColor);
        stopSearchData.setIsGTFS(getIsGTFS());

        return stopSearchData;
    }
}
