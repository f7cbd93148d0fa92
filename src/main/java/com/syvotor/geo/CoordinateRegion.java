/*
 * Region on a map, stored as a center point in the inherited latitude and longitude fields plus a
 * CoordinateSpan for its extent.
 */
package com.syvotor.geo;

public class CoordinateRegion extends Coordinate {
    private CoordinateSpan span;

    /**
     * Only the center's latitude and longitude are copied; the span is kept by reference, so later
     * changes to that object show through getSpan.
     */
    public CoordinateRegion(Coordinate center, CoordinateSpan span) {
        super(center.getLatitude(), center.getLongitude());
        this.span = span;
    }

    public CoordinateRegion(double lat, double lng, double lat_span, double lng_span) {
        super(lat, lng);
        this.span = new CoordinateSpan(lat_span, lng_span);
    }


    /**
     * Builds a new Coordinate on each call, so changing the returned object does not move this
     * region; setCenter is the way to move it.
     */
    public Coordinate getCenter() {
        return new Coordinate(this.latitude, this.longitude);
    }

    public CoordinateSpan getSpan() {
        return span;
    }

    public void setCenter(Coordinate center) {
        this.latitude = center.getLatitude();
        this.longitude = center.getLongitude();
    }

    public void setSpan(CoordinateSpan span) {
        this.span = span;
    }
}
