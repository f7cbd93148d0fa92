/*
 * Holds the location part of a geocode geometry behind a plain getter and setter.
 */
package com.syvotor.data.google;

import com.google.gson.annotations.SerializedName;

public class GeocodeGeometryData {

    /**
     * Gson fills this field from the JSON key "location" even if the Java field is renamed.
     */
    @SerializedName("location")
    private GeocodeLocationData location;

    public GeocodeLocationData getLocation() {
        return location;
    }

    public void setLocation(GeocodeLocationData location) {
        this.location = location;
    }
}
