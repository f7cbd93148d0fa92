/*
 * Mutable pair of latitude and longitude extents, used by CoordinateRegion as the size of a
 * region.
 */
package com.syvotor.geo;

public class CoordinateSpan{
    private double lat_span;
    private double lng_span;

    public CoordinateSpan( double lat_span, double lng_span) {
        this.lat_span = lat_span;
        this.lng_span = lng_span;
    }

    public double getLat_span() {
        return lat_span;
    }

    public double getLng_span() {
        return lng_span;
    }

    public void setLat_span(double lat_span) {
        this.lat_span = lat_span;
    }

    public void setLng_span(double lng_span) {
        this.lng_span = lng_span;
    }

    @Override
    public String toString() {
        // Formats as "lat,lng" with no space, for example spans 0.5 and 0.25 give "0.5,0.25".
        return String.valueOf(lat_span) + "," + String.valueOf(lng_span);
    }
}
