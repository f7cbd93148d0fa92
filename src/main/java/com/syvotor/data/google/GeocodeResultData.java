package com.syvotor.data.google;

import java.util.List;

/**
 * One geocoding result; Gson fills the fields from the keys of the same names.
 */
public class GeocodeResultData {

    private String formatted_address;
    private GeocodeGeometryData geometry;
    private List<String> types;

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public GeocodeGeometryData getGeometry() {
        return geometry;
    }

    public void setGeometry(GeocodeGeometryData geometry) {
        this.geometry = geometry;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
