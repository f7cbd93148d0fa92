/*
 * Builds the list of arrival predictions for a stop, using live NextBus predictions first and GTFS
 * schedule times as the fallback, unless the stop is marked GTFS, in which case only GTFS is
 * searched. After the search, routes can be flagged as favourites through FavouritesFacade, and
 * routes without predictions are pushed to the end of the list. searchStopTime and
 * searchParallelStopTime follow the same merge steps and differ only in the arguments they pass to
 * the two back ends. allDaySearch returns GTFS times for a given date and an empty model for
 * non-GTFS stops.
 */
package com.syvotor.search;

import android.util.Log;

import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.model.PredictionResultModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class StopTimeSearch {

    private static final String TAG = "StopTimeSearch";

    /**
     * Always loads favourite flags. The map is passed on only to the NextBus search, while the
     * flags themselves come from FavouritesFacade.
     */
    public static PredictionResultModel searchStopTime(final StopSearchData stopSearchData, final Map<String, FavouriteData> favouriteDataList) {
        return searchStopTime(stopSearchData, true, favouriteDataList);
    }

    /**
     * Reorders in place so routes with predictions keep their order at the front, while each route
     * without predictions is moved to the tail section. A null or empty list is left alone.
     */
    private static void moveNoPredictionToBottom(List<PredictionRouteData> predictionRouteDataList) {
        if(predictionRouteDataList != null && predictionRouteDataList.size() != 0) {
            for (int i = 0, n = predictionRouteDataList.size(); i < n; i++) {
                PredictionRouteData routeData = predictionRouteDataList.get(i);
                if(routeData.hasPredictions()) {
                    continue;
                }
                // remove and append to last
                predictionRouteDataList.remove(i);
                // n-1 is the end of the list only on the first move; later moves land just before
                // the routes already moved. Example: [A none, B has, C none] with n=3 gives [B, C,
                // A] after A, and then C is put at index 1, leaving [B, C, A].
                predictionRouteDataList.add(n-1,routeData);
                // the next item has shifted into this index, check it again
                i--;
                // n counts the routes not yet moved, so moved routes are never visited again and
                // the loop ends before reaching them.
                n--;
            }
        }
    }

    /**
     * Called only with a non-null list. It overwrites each route's flag with FavouritesFacade's
     * answer, so a route that is no longer a favourite is reset too.
     */
    private static void setRouteDataFavourite(List<PredictionRouteData> predictionRouteDataList) {
        for (PredictionRouteData routeData : predictionRouteDataList) {
            routeData.setFavourite(FavouritesFacade.isFavourite(routeData));
        }
    }

    public static PredictionResultModel searchStopTime(final StopSearchData stopSearchData, final boolean loadFavourites, final Map<String, FavouriteData> favouriteDataList) {
        PredictionResultModel resultModel;
        // GTFS stops skip NextBus entirely, and no schedule flag is set for them here.
        if (stopSearchData.isIsGTFS()) {
            // only do gtfs
            resultModel = GTFSSearch.search(stopSearchData);
        } else {
            // nextbus primary search
            resultModel = NextBusSearch.search(stopSearchData, false, favouriteDataList);
            // gtfs fills in routes that have no nextbus predictions
            PredictionResultModel gtfsPredictions = GTFSSearch.search(stopSearchData);

            // Merge case, where NextBus returned at least one route. A route with null or empty
            // NextBus predictions takes the predictions of the first GTFS route with an equal stop
            // key and is marked as schedule-based. Routes with no GTFS match stay empty and later
            // sink to the bottom.
            if (resultModel.getPredictionData() != null && resultModel.getPredictionData().size() != 0) {
                //For each route in nextbus check empty predictions and fill them with GTFS
                if (resultModel.getPredictionData().size() > 0) {
                    for (int i = 0; i < resultModel.getPredictionData().size(); i++) {
                        if (resultModel.getPredictionData().get(i).getPredictions() == null || resultModel.getPredictionData().get(i).getPredictions().isEmpty()) {
                            Log.i("Tag", "No nextbus predictions");
                            if (gtfsPredictions != null) {
                                //for each gtfs -> check the stop key
                                for (int j = 0; j < gtfsPredictions.getPredictionData().size(); j++) {
                                    //compare stop key of nextbus route data with gtfs route data
                                    if (resultModel.getPredictionData().get(i).getStopKey().equals(gtfsPredictions.getPredictionData().get(j).getStopKey())) {
                                        resultModel.getPredictionData().get(i).setPredictions(gtfsPredictions.getPredictionData().get(j).getPredictions());
                                        resultModel.getPredictionData().get(i).setSchedulePredictions(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //if nextbus api returns empty send gtfs schedule predictions
                Log.i("StopTimeSearch","Nextbus api predictions went down. Replacing it with GTFS schedule predictions");
                // Fallback case, where NextBus gave a null or empty list. The whole GTFS result,
                // which may be null, replaces it, and every GTFS route is marked as
                // schedule-based.
                resultModel = gtfsPredictions;
                if(resultModel != null && resultModel.getPredictionData() !=null && resultModel.getPredictionData().size() >0){
                    for(int i=0; i < resultModel.getPredictionData().size(); i++){
                        resultModel.getPredictionData().get(i).setSchedulePredictions(true);
                    }
                }
            }
        }

        // Runs on every path, the GTFS-only one included. A null model or null list is returned as
        // is.
        if(resultModel != null && resultModel.getPredictionData() != null) {
            if (loadFavourites) {
                setRouteDataFavourite(resultModel.getPredictionData());
            }

            // for stops having no predictions move to bottom of list
            moveNoPredictionToBottom(resultModel.getPredictionData());
        }
        return resultModel;
    }

    /**
     * Same steps as searchStopTime, but GTFS is called with false, the current time and true, and
     * NextBus with true and no favourites map. Favourite flags load only when asked.
     */
    public static PredictionResultModel searchParallelStopTime(final StopSearchData stopSearchData, boolean loadFavourites) {
        PredictionResultModel resultModel;
        if (stopSearchData.isIsGTFS()) {
            // only do gtfs
            resultModel = GTFSSearch.search(stopSearchData, false, new Date(), true);
        } else {
            // nextbus primary search
            resultModel = NextBusSearch.search(stopSearchData, true, null);
            // gtfs fills in routes that have no nextbus predictions
            PredictionResultModel gtfsPredictions = GTFSSearch.search(stopSearchData, false, new Date(), true);
            if (resultModel.getPredictionData()!= null && resultModel.getPredictionData().size() != 0) {
                //For each route in nextbus check empty predictions and fill them with GTFS
                if (resultModel.getPredictionData().size() > 0) {
                    for (int i = 0; i < resultModel.getPredictionData().size(); i++) {
                        if (resultModel.getPredictionData().get(i).getPredictions() == null || resultModel.getPredictionData().get(i).getPredictions().isEmpty()) {
                            Log.i("Tag", "No nextbus predictions");
                            if (gtfsPredictions != null) {
                                //for each gtfs -> check the stop key
                                for (int j = 0; j < gtfsPredictions.getPredictionData().size(); j++) {
                                    //compare stop key of nextbus route data with gtfs route data
                                    if (resultModel.getPredictionData().get(i).getStopKey().equals(gtfsPredictions.getPredictionData().get(j).getStopKey())) {
                                        resultModel.getPredictionData().get(i).setPredictions(gtfsPredictions.getPredictionData().get(j).getPredictions());
                                        resultModel.getPredictionData().get(i).setSchedulePredictions(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //if nextbus api returns empty send gtfs schedule predictions
                Log.i("StopTimeSearch", "Nextbus api predictions went down. Replacing it with GTFS schedule predictions");
                resultModel = gtfsPredictions;
                if (resultModel != null && resultModel.getPredictionData() !=null && resultModel.getPredictionData().size() >0) {
                    for (int i = 0; i < resultModel.getPredictionData().size(); i++) {
                        resultModel.getPredictionData().get(i).setSchedulePredictions(true);
                    }
                }
            }
        }
        if(resultModel != null && resultModel.getPredictionData() != null) {
            if(loadFavourites) {
                setRouteDataFavourite(resultModel.getPredictionData());
            }
            // for stops having no predictions move to bottom of list
            moveNoPredictionToBottom(resultModel.getPredictionData());
        }
        return resultModel;
    }

    /**
     * Only GTFS stops get results; other stops get a new, empty PredictionResultModel rather than
     * null. GTFS is called with true, the given date and false, and no favourite flags or
     * reordering are applied.
     */
    public static PredictionResultModel allDaySearch (final StopSearchData stopSearchData, Date date) {
        PredictionResultModel alldayPredictions = new PredictionResultModel();
        if(stopSearchData.isIsGTFS()) {
            // get gtfs schedule times
            alldayPredictions = GTFSSearch.search(stopSearchData, true, date, false);
        }
        return alldayPredictions;
    }

}
