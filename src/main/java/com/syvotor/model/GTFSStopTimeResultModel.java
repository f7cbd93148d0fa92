/*
 * Gson binding for a stop-times response: a single "Agency" object plus a "Times" list of
 * GTFSStopTimeData.
 */
package com.syvotor.model;

import com.syvotor.data.AgencyData;
import com.syvotor.data.GTFSStopTimeData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GTFSStopTimeResultModel {

    /**
     * Here the agency is one object, not a list as in the search models.
     */
    @SerializedName("Agency")
    private AgencyData Agency;

    @SerializedName("Times")
    private List<GTFSStopTimeData> Times;

    public AgencyData getAgency() {
        return Agency;
    }

    public List<GTFSStopTimeData> getTimes() {
        return Times;
    }

    public void setAgency(AgencyData agency) {
        Agency = agency;
    }

    public void setTimes(List<GTFSStopTimeData> times) {
        Times = times;
    }
}
