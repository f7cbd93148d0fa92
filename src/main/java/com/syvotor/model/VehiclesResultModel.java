/*
 * Gson binding for a "Vehicles" list of VehicleData; the field is public as well as reachable
 * through its getter and setter, so code may replace it either way.
 */
package com.syvotor.model;

import com.syvotor.data.VehicleData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehiclesResultModel {
    @SerializedName("Vehicles")
    public List<VehicleData> Vehicles;

    public List<VehicleData> getVehicles() {
        return Vehicles;
    }

    public void setVehicles(List<VehicleData> vehicles) {
        Vehicles = vehicles;
    }

}
