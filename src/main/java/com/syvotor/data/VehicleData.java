/*
 * Mutable snapshot of one vehicle: id, position, route, direction tag, trip, heading, time since
 * report and two flags, with toString giving a one-line text dump. The two constructors fill
 * different subsets of the fields and set the others to fixed values. Neither constructor sets
 * inTrip, so it stays false until setInTrip is called.
 */
package com.syvotor.data;

public class VehicleData {
    private String Id;
    private double Lat;
    private double Lng;
    private String SubTitle;
    private String dirTag;
    private String TripId;
    private String routeTag;
    private int heading;
    private boolean predictable;
    private int secsSinceReport;
    private boolean inTrip;

    /**
     * Used where a direction tag, heading, report age and predictable flag are known. SubTitle and
     * TripId start as empty strings rather than null.
     */
    public VehicleData(String id, String routeTag, String dirTag, double lat, double lng, int secsSinceReport, boolean predictable, int heading) {
        Id = id;
        Lat = lat;
        Lng = lng;
        SubTitle = "";
        this.dirTag = dirTag;
        TripId = "";
        this.routeTag = routeTag;
        this.heading = heading;
        this.predictable = predictable;
        this.secsSinceReport = secsSinceReport;
    }

    /**
     * Used where a subtitle and trip id are known instead. dirTag is set to an empty string,
     * heading and secsSinceReport to 0, and predictable to true.
     */
    public VehicleData(String id, double lat, double lng, String subTitle, String tripId, String routeTag) {
        Id = id;
        Lat = lat;
        Lng = lng;
        SubTitle = subTitle;
        this.dirTag = "";
        TripId = tripId;
        this.routeTag = routeTag;
        this.heading = 0;
        this.predictable = true;
        this.secsSinceReport = 0;
    }

    public String getId() {
        return Id;
    }

    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public String getDirTag() {
        return dirTag;
    }

    public String getTripId() {
        return TripId;
    }

    public String getRouteTag() {
        return routeTag;
    }

    public int getHeading() {
        return heading;
    }

    public boolean isPredictable() {
        return predictable;
    }

    public int getSecsSinceReport() {
        return secsSinceReport;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public void setDirTag(String dirTag) {
        this.dirTag = dirTag;
    }

    public void setTripId(String tripId) {
        TripId = tripId;
    }

    public void setRouteTag(String routeTag) {
        this.routeTag = routeTag;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public void setPredictable(boolean predictable) {
        this.predictable = predictable;
    }

    public void setSecsSinceReport(int secsSinceReport) {
        this.secsSinceReport = secsSinceReport;
    }

    public boolean isInTrip() {
        return inTrip;
    }

    public void setInTrip(boolean inTrip) {
        this.inTrip = inTrip;
    }

    @Override
    public String toString() {
        // String.format uses the default locale, and %f prints six decimals, so 43.7 becomes
        // 43.700000, or 43,700000 in a locale that uses decimal commas. predictable is passed
        // through String.valueOf to fill %s, and inTrip is not included in the text.
        return String.format("[Id:%s, Lat:%f, Lng:%f, routeTag:%s, SubTitle:%s, dirTag:%s, TripId:%s, secsSinceReport:%d, predictable:%s, heading:%d", Id, Lat, Lng,
                routeTag, SubTitle, dirTag, TripId, secsSinceReport, String.valueOf(predictable), heading);
    }
}
