/*
 * Holds one arrival or departure prediction and formats it for display. The int seconds field
 * drives every countdown format and is clamped to zero only by setSeconds. epoch_time feeds the
 * clock-time display through Utility.timeFormat. GTFS-related strings, sync and ghost flags and an
 * agency time zone ride along for callers. The copy constructor lets PredictionRouteData copy its
 * predictions element by element.
 */
package com.syvotor.data;

import com.syvotor.common.Utility;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * Data model for predictions.
 */
public class PredictionData {
    /**
     * Not copied by the copy constructor, so a copy starts with null here.
     */
    private Date lastUpdated;
    /**
     * Public, so it can be set directly or through setGhosted; the copy constructor does not carry
     * it over.
     */
    public boolean isGhosted;

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isGhosted() {
        return isGhosted;
    }

    public void setGhosted(boolean ghosted) {
        isGhosted = ghosted;
    }

    public PredictionData() {
    }

    /**
     * Copies the prediction timing, identifiers, GTFS timing strings and time zone, but not
     * lastUpdated, isGhosted, isGTFS, depature, isSynced or OccupancyStatus, which keep their
     * defaults in the copy. The TimeZone reference is shared with the source.
     */
    public PredictionData(PredictionData source) {
        minutes = source.minutes;
        seconds = source.seconds;
        epoch_time = source.epoch_time;
        is_departed = source.is_departed;
        affected_by_layover = source.affected_by_layover;
        branch = source.branch;
        dir_tag = source.dir_tag;
        vehicle = source.vehicle;
        block = source.block;
        trip_tag = source.trip_tag;
        startTime = source.startTime;
        endTime = source.endTime;
        delaySeconds = source.delaySeconds;
        platform = source.platform;
        agencyTimeZone = source.agencyTimeZone;
    }

    /**
     * Assigns seconds directly rather than through setSeconds, so a negative value is not clamped
     * here; agencyTimeZone stays null until set.
     */
    public PredictionData(int minutes,
                          int seconds,
                          long epoch_time,
                          boolean is_departed,
                          boolean affected_by_layover,
                          String branch,
                          String dir_tag,
                          String vehicle,
                          String block,
                          String trip_tag,
                          String startTime,
                          String endTime,
                          String delaySeconds,
                          String platform
    ) {
        this.minutes = minutes;
        this.seconds = seconds;
        this.epoch_time = epoch_time;
        this.is_departed = is_departed;
        this.affected_by_layover = affected_by_layover;
        this.branch = branch;
        this.dir_tag = dir_tag;
        this.vehicle = vehicle;
        this.block = block;
        this.trip_tag = trip_tag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.delaySeconds = delaySeconds;
        this.platform = platform;
    }

    public String getArrivalTimeDisplay() {
        return Utility.timeFormat(epoch_time);
    }


    public String getCountDownDisplay(boolean isFromArrivals) {
        // Splits seconds into h:mm:ss: 3725 gives "1:02:05", 125 gives "0:02:05".
        String cntDwn = String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60,
                (seconds % 60));

        if (isFromArrivals) {
            return cntDwn;
        } else {
            // Replace hour.
            if (cntDwn.length() == 7 && cntDwn.startsWith("0:")) {
                cntDwn = cntDwn.replaceFirst("0:", "");
            }

            // Drop the leading zero of the minutes.
            if (cntDwn.length() == 5 && cntDwn.startsWith("0") && !cntDwn.startsWith("00:")) {
                cntDwn = cntDwn.replaceFirst("0", "");
            }
        }

        return cntDwn;
    }

    public String getCountDownDisplayHoursMinutes() {
        // Integer division truncates, so leftover seconds never round up a minute.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;

        // 0 gives "Due", 45 gives "< 1 min", 300 gives "5 min", and 3900 gives "1h 05 min".
        if (seconds == 0) {
            return "Due";
        } else if (hours == 0 && minutes == 0) {
            return "< 1 min";
        } else {
            if (hours == 0) {
                return String.format(Locale.getDefault(), "%d min", (seconds % 3600) / 60);
            } else {
                return String.format(Locale.getDefault(), "%dh %02d min", (seconds / 3600),
                        (seconds % 3600) / 60);
            }
        }
    }

    public int getMinutesDisplay() {
        // Derived from seconds, not from the minutes field: 125 seconds gives 2 here and 5 from
        // getSecondsDisplay.
        return seconds / 60;
    }

    public int getSecondsDisplay() {
        return seconds % 60;
    }

    //region member declarations
    private int minutes;
    /**
     * Source for every display method; only setSeconds keeps it at or above zero.
     */
    private int seconds;
    private long epoch_time;
    private boolean is_departed;
    private boolean affected_by_layover;
    private String branch;
    private String dir_tag;
    private String vehicle;
    private String block;
    private String trip_tag;
    /**
     * The public fields below can be written directly, bypassing their setters.
     */
    public boolean isGTFS;
    public String startTime, endTime, delaySeconds, platform;
    public String depature;
    public boolean isSynced;
    public String OccupancyStatus;
    //endregion

    //region properties
    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public long getEpoch_time() {
        return epoch_time;
    }

    public boolean isIs_departed() {
        return is_departed;
    }

    public boolean isAffected_by_layover() {
        return affected_by_layover;
    }

    public String getBranch() {
        return branch;
    }

    public String getDir_tag() {
        return dir_tag;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getBlock() {
        return block;
    }

    public String getTrip_tag() {
        return trip_tag;
    }

    /**
     * Only sets the minutes field, which no display method reads; countdowns come from seconds
     * alone.
     */
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
        // Negative input, such as a prediction already past, is stored as 0, so
        // getCountDownDisplayHoursMinutes reports "Due".
        if (this.seconds < 0) {
            this.seconds = 0;
        }
    }

    public void setEpoch_time(long epoch_time) {
        this.epoch_time = epoch_time;
    }

    public void setIs_departed(boolean is_departed) {
        this.is_departed = is_departed;
    }

    public void setAffected_by_layover(boolean affected_by_layover) {
        this.affected_by_layover = affected_by_layover;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setDir_tag(String dir_tag) {
        this.dir_tag = dir_tag;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setTrip_tag(String trip_tag) {
        this.trip_tag = trip_tag;
    }

    public boolean isGTFS() {return  isGTFS;}
    public  void  setGTFS(boolean isGtfs) {this.isGTFS = isGtfs;}

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDelaySeconds() {
        return delaySeconds;
    }

    public void setDelaySeconds(String delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public String getDepature() {
        return depature;
    }

    public void setDepature(String depature) {
        this.depature = depature;
    }
    public boolean isSynced(){return  isSynced;}

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    /**
     * Set only through the setter or the copy constructor; the full constructor leaves it null.
     */
    public TimeZone getAgencyTimeZone() {
        return agencyTimeZone;
    }

    public void setAgencyTimeZone(TimeZone agencyTimeZone) {
        this.agencyTimeZone = agencyTimeZone;
    }

    //endregion
    private TimeZone agencyTimeZone;

    public String getOccupancyStatus() {
        return OccupancyStatus;
    }

    public void setOccupancyStatus(String occupancyStatus) {
        OccupancyStatus = occupancyStatus;
    }
}
