/*
 * Callbacks for opening the vehicle location or the all-day schedule of a route at a searched
 * stop.
 */
package com.syvotor.adapters;

import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;

public interface OnPredictionNextClicked {
    void onVehicleLocationClicked(PredictionRouteData predictionRouteData, StopSearchData stopSearchData);
    void onAllDayScheduleClicked(PredictionRouteData predictionRouteData, StopSearchData stopSearchData);
}
