/*
 * Holds one agency: tag, title, a region object and a region title, sys and type numbers, and a
 * time-zone string, each with a getter and setter. Nothing is validated.
 */
package com.syvotor.data;

public class AgencyData {

    private String Tag;
    private String Title;
    private RegionData Region;
    /**
     * Sys and Type stay 0 until set; no meaning is given to the numbers here.
     */
    private int Sys;
    private int Type;
    private String RegionTitle;
    /**
     * The time zone is kept as the given text and is not parsed here.
     */
    private String TZ;

    public AgencyData() {
    }

    public RegionData getRegion() {
        return Region;
    }

    public String getRegionTitle() {
        return RegionTitle;
    }

    public int getSys() {
        return Sys;
    }

    public String getTag() {
        return Tag;
    }

    public String getTitle() {
        return Title;
    }

    public void setRegion(RegionData region) {
        Region = region;
    }

    public void setRegionTitle(String regionTitle) {
        RegionTitle = regionTitle;
    }

    public void setSys(int sys) {
        Sys = sys;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTZ() {
        return TZ;
    }

    public void setTZ(String TZ) {
        this.TZ = TZ;
    }
}
