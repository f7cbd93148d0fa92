/*
 * Gson binding for a response whose "Agency" JSON array becomes a list of AgencyData; the list
 * stays null when the key is absent.
 */
package com.syvotor.model;

import com.syvotor.data.AgencyData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AgencySearchModel {
    @SerializedName("Agency")
    private List<AgencyData> Agency;

    public List<AgencyData> getAgency() {
        return Agency;
    }

    public void setAgency(List<AgencyData> agency) {
        Agency = agency;
    }
}
