/*
 * Picks the vehicle search back end, GTFSSearch when the query's isGtfs flag is set and
 * NextBusSearch otherwise, and returns its result unchanged.
 */
package com.syvotor.search;

import com.syvotor.data.VehicleSearchData;
import com.syvotor.model.VehiclesResultModel;

public class VehiclesSearch {

    public static VehiclesResultModel search(VehicleSearchData vehicleSearchData) {
        VehiclesResultModel vehiclesResultModel;
        if (vehicleSearchData.isGtfs()) { // check GTFS
            vehiclesResultModel = GTFSSearch.searchVehicles(vehicleSearchData);
        } else {
            vehiclesResultModel = NextBusSearch.searchVehicles(vehicleSearchData);
        }
        return vehiclesResultModel;
    }

}
