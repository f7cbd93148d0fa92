/*
 * Describes one location entry with coordinates, a name and secondary name, a place id, an
 * optional StopSearchData and two flags. The constructor sets every field and only getters follow,
 * so the fields cannot be reassigned after creation. toString returns just the name, which is what
 * any string-based display of the entry shows.
 */
package com.syvotor.model;

import com.syvotor.data.StopSearchData;

public class LocationModel {
    /**
     * Boxed Double and Boolean fields accept null, and auto-unboxing a null value from these
     * getters throws NullPointerException.
     */
    private Double longitude;
    private Double latitude;
    private String name;
    private String secondaryName;
    private String placeId;
    private Boolean isRocketman;
    private StopSearchData stop;
    private Boolean isHeader;


    /**
     * Arguments come latitude first, then longitude, the reverse of the field declaration order.
     */
    public LocationModel(Double aLatitude, Double aLongitude, String aPlaceId, Boolean aIsRocketman, String aName, StopSearchData aStop, Boolean aIsHeader, String aSecondaryName) {
        name = aName;
        longitude = aLongitude;
        latitude = aLatitude;
        placeId = aPlaceId;
        isRocketman = aIsRocketman;
        stop = aStop;
        isHeader = aIsHeader;
        secondaryName = aSecondaryName;
    }

    @Override
    public String toString() {
        // Returns null when the entry was built without a name.
        return name;
    }

    public String getName() {
        return name;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getPlaceId() { return placeId; }

    public Boolean getRocketman() {
        return isRocketman;
    }

    public Boolean getIsHeader() {
        return isHeader;
    }

    public StopSearchData getStop() {
        return stop;
    }
}
