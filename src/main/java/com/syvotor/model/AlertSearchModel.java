/*
 * Gson binding for a response whose "AlertAgency" JSON array becomes a list of AlertAgencyData;
 * the list stays null when that key is absent.
 */
package com.syvotor.model;

import com.syvotor.data.AlertAgencyData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertSearchModel {

    @SerializedName("AlertAgency")
    private List<AlertAgencyData> AlertAgency;

    public List<AlertAgencyData> getAlertAgency() {
        return AlertAgency;
    }

    public void setAlertAgency(List<AlertAgencyData> alertAgency) {
        AlertAgency = alertAgency;
    }
}
