/*
 * Extends the shared attribute type with a time zone string, which plain accessors read and
 * replace.
 */
package com.syvotor.data.google;

public class DirectionAttributeTimeData extends DirectionAttributeData {

    private String time_zone;

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }
}
