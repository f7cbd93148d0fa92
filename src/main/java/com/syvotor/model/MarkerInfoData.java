package com.syvotor.model;

import com.syvotor.data.StopSearchData;

/**
 * Tag of a vehicle marker, read by TrackInfoWindowAdapter. Feed status 0 shows no status icon, 2
 * the schedule icon, 3 the disconnected icon and any other value the live signal icon.
 */
public class MarkerInfoData {
    private final int feedStatus;
    private final String vehicle_id;
    private final String trip_id;
    private final StopSearchData stop;

    public MarkerInfoData(int feedStatus, String vehicle_id, String trip_id, StopSearchData stop) {
        this.feedStatus = feedStatus;
        this.vehicle_id = vehicle_id;
        this.trip_id = trip_id;
        this.stop = stop;
    }

    public int getFeedStatus() {
        return feedStatus;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public StopSearchData getStop() {
        return stop;
    }
}
