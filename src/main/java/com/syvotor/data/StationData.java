/*
 * Mutable record for a station with an ID, a name, a position and two counts, Bike and Dock. The
 * nested StationType enum lets callers pick a count or an icon through getCount and getResourceId
 * instead of branching on the fields themselves.
 */
package com.syvotor.data;

import com.syvotor.R;

public class StationData {
    private int ID;
    private double Lat;
    private double Lng;
    private String Name;

    private int Bike;
    private int Dock;

    public int getBike() {
        return Bike;
    }

    public int getDock() {
        return Dock;
    }

    public int getID() {
        return ID;
    }

    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    public String getName() {
        return Name;
    }

    public void setBike(int bike) {
        Bike = bike;
    }

    public void setDock(int dock) {
        Dock = dock;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Only Dock returns the Dock count; Bike, and also a null type, fall through to the Bike
     * count.
     */
    public int getCount(StationType type) {
        if (type == StationType.Dock)  {
            return Dock;
        }
        return Bike;
    }

    /**
     * Uses the same branch as getCount: only Dock selects ic_dock, and any other value, null
     * included, gets ic_bike.
     */
    public int getResourceId(StationType type) {
        if (type == StationType.Dock)  {
            return R.drawable.ic_dock;
        }
        return R.drawable.ic_bike;
    }

    public enum StationType {
        Bike, Dock
    }
}
