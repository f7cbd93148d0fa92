/*
 * Queries the RocketMan server's SEARCH action for transit stops or bike stations around a point
 * or within a region, parses each JSON reply into a SearchResultModel and tags it with its result
 * type. searchForStopID fetches stops by stop id through a hand-built URL.
 * searchRouteStopsViaSearchRouteSummary is purely local and merges per-route stop entries into one
 * entry per stop.
 */
package com.syvotor.search;

import android.util.Log;

import com.syvotor.common.Constants;
import com.syvotor.data.StopSearchData;
import com.syvotor.geo.Coordinate;
import com.syvotor.geo.CoordinateRegion;
import com.syvotor.model.SearchResultModel;
import com.syvotor.services.RocketManServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitSearch {

	private static final String TAG = "TransitSearch";

	/**
	 * Sends the params as a GET, checks that the reply parses as a JSON object and then lets Gson
	 * map it. A reply that is not a JSON object is logged and gives null, as does a missing reply.
	 * Only a parsed model is tagged as Stations.
	 */
	private static SearchResultModel doSearchBixieStations(Map<String, String> params) {
		String responseJson = RocketManServer.getInstance().sendHttpGetRequest(RocketManServer.Action.SEARCH, params,
				"application/json; charset=UTF-8").getContent();
		SearchResultModel response = null;
		if (responseJson != null) {
			try {
				JSONObject jObject = new JSONObject(responseJson);
				Gson gson = new Gson();
				response = gson.fromJson(jObject.toString(), SearchResultModel.class);

			}
			catch (JSONException ex) {
				// handle exception here
				Log.e("RocketMan", ex.getMessage());
			}
		}
		if (response != null) {
			response.setType(SearchResultModel.SearchResultType.Stations);
		}
		return response;
	}

	/**
	 * Uses the same request and parsing as doSearchBixieStations, but a parsed model also runs
	 * doPostCalculation before it is tagged as Stops.
	 */
	private static SearchResultModel doSearchTransitStops(Map<String, String> params) {
		String responseJson = RocketManServer.getInstance().sendHttpGetRequest(RocketManServer.Action.SEARCH, params,
				"application/json; charset=UTF-8").getContent();
		SearchResultModel response = null;
		if (responseJson != null) {
			try {
				JSONObject jObject = new JSONObject(responseJson);
				Gson gson = new Gson();
				response = gson.fromJson(jObject.toString(), SearchResultModel.class);

			}
			catch (JSONException ex) {
				// handle exception here
				Log.e("RocketMan", ex.getMessage());
			}
		}
		if (response != null) {
			response.doPostCalculation();
			response.setType(SearchResultModel.SearchResultType.Stops);
		}
		return response;
	}

	/**
	 * Region searches send both center and span, while the point searches send only center. Both
	 * station searches add tt=1, which the stop searches do not.
	 */
	public static SearchResultModel searchBixieStationsByCoordinateRegion(CoordinateRegion region) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("center", region.getCenter().toString());
		params.put("span", region.getSpan().toString());
		params.put("tt", "1");
		return doSearchBixieStations(params);
	}

	public static SearchResultModel searchBixieStationsByCoordinate(Coordinate coordinate) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("center", coordinate.toString());
		params.put("tt", "1");
		return doSearchBixieStations(params);
	}

	public static SearchResultModel searchTransitStopsByCoordinateRegion(CoordinateRegion region) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("center", region.getCenter().toString());
		params.put("span", region.getSpan().toString());
		return doSearchTransitStops(params);
	}

	public static SearchResultModel searchTransitStopsByCoordinate(Coordinate coordinate) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("center", coordinate.toString());
		return doSearchTransitStops(params);
	}

    /**
     * Collapses the input into one entry per stop. Each incoming item is folded into the first
     * kept entry with the same agency tag whose nonzero stop id equals its own, or whose latitude
     * and longitude each differ by less than Constants.NEAR_BY_DELTA. Otherwise a copy is kept as
     * a new entry. Example: route 5 North and route 7 South at stop id 1200 of one agency yield
     * one entry listing both routes. An empty input gives an empty list.
     */
    public static List<StopSearchData> searchRouteStopsViaSearchRouteSummary(List<StopSearchData> searchRouteStopsList) {
        List<StopSearchData> finalStopsList = new ArrayList<StopSearchData>();

        for(StopSearchData stopsData : searchRouteStopsList){
            boolean shouldAddToList = false;
            for(StopSearchData locStopsData : finalStopsList){
                // stop id of the merged entry before it may be overwritten below
                int locStopIdInteger = locStopsData.getStopIdInteger();
                if(stopsData.getAgencyTag().equals(locStopsData.getAgencyTag())) {
                    // A stop id of 0 never matches by id, so such stops can merge only by
                    // position.
                    if(stopsData.getStopIdInteger()==locStopIdInteger && locStopIdInteger!=0) {
                        shouldAddToList = true;
                        locStopsData.addToRouteTagWithDirection(stopsData.getRouteTagDisplayText()+" "+stopsData.getDirName());
                        locStopsData.addStopTagToList(stopsData.getStopTag());
                        locStopsData.addRouteTagToList(stopsData.getRouteTag());
                        locStopsData.addColourToList(stopsData.getRouteColor());
                        locStopsData.addToDirName(stopsData.getDirName());
                        if(stopsData.getStopIdInteger()!=0) {
                            // The kept entry's stop id follows the latest nonzero incoming id,
                            // while its geo id is set from the id the entry had before this merge.
                            locStopsData.setStopId(stopsData.getStopId());
                        }
                        locStopsData.setGeoID(locStopIdInteger);
                        break;
                    } else if(Math.abs(stopsData.getLat() - locStopsData.getLat()) < Constants.NEAR_BY_DELTA
                            && Math.abs(stopsData.getLng() - locStopsData.getLng()) < Constants.NEAR_BY_DELTA) {
                        // filter duplicates agency|lat|lng
                        shouldAddToList = true;
                        locStopsData.addToRouteTagWithDirection(stopsData.getRouteTagDisplayText()+" "+stopsData.getDirName());
                        locStopsData.addStopTagToList(stopsData.getStopTag());
                        locStopsData.addRouteTagToList(stopsData.getRouteTag());
                        locStopsData.addColourToList(stopsData.getRouteColor());
                        locStopsData.addToDirName(stopsData.getDirName());
                        if(stopsData.getStopIdInteger()!=0) {
                            locStopsData.setStopId(stopsData.getStopId());
                        }
                        locStopsData.setGeoID(locStopIdInteger);
                        break;
                    }
                }
            }
            // setRouteTagWithDirection changes the caller's item before it is copied. The text is
            // the display route plus the direction, e.g. "5" and "North" give "5 North".
            if(!shouldAddToList){
                stopsData.setRouteTagWithDirection(stopsData.getRouteTagDisplayText()+" "+stopsData.getDirName());
                finalStopsList.add(new StopSearchData(stopsData));
            }
        }

        return finalStopsList;
    }

	/**
	 * The id is appended straight after "stopid" with no separator, e.g. 42 gives the base URL +
	 * "?search/stopid42". The result is never null: a missing reply, a reply that is not a JSON
	 * object, or a model without stops gives an empty list.
	 */
	public static List<StopSearchData> searchForStopID(int stopID){
		RocketManServer server = RocketManServer.getInstance();
		String url = server.getBaseUrl() + "?search/stopid"+ stopID;
		String responseJson = server.sendHttpGetRequest(url, "application/json; charset=UTF-8").getContent();
		SearchResultModel response = null;
		if (responseJson != null) {
			try {
				JSONObject jObject = new JSONObject(responseJson);

				Gson gson = new Gson();
				response = gson.fromJson(jObject.toString(), SearchResultModel.class);


			}
			catch (JSONException ex) {
				// handle exception here
				Log.e("RocketMan", ex.getMessage());
			}
		}
		if (response != null) {
			response.doPostCalculation();
		}
		List<StopSearchData> finalStopsList = new ArrayList<>();
		if(response !=null && response.getStops() != null)
			finalStopsList = response.getStops();
		return finalStopsList;
	}
}
