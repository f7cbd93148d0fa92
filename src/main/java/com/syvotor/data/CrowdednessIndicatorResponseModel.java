/*
 * Wraps the list of PassengerLoadData entries in a crowdedness response; the list is null until
 * set and returned as stored.
 */
package com.syvotor.data;

import java.util.List;

public class CrowdednessIndicatorResponseModel {

    private List<PassengerLoadData> PassengerLoad;

    public CrowdednessIndicatorResponseModel() {
    }

    public List<PassengerLoadData> getPassengerLoad() {
        return PassengerLoad;
    }

    public void setPassengerLoad(List<PassengerLoadData> passengerLoad) {
        PassengerLoad = passengerLoad;
    }
}
