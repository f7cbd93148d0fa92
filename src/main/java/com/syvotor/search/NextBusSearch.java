/*
 * Gets NextBus XML through the shared NextBusServer instance and hands it to NextBusParser, which
 * produces predictions, vehicle locations or a route path. Each method starts from an empty result
 * model and replaces or fills it only when a response body arrives, so a missing reply gives an
 * empty model rather than null.
 */
package com.syvotor.search;

import com.syvotor.common.AgencyType;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.data.VehicleSearchData;
import com.syvotor.model.PredictionResultModel;
import com.syvotor.model.RouteConfigResultModel;
import com.syvotor.model.VehiclesResultModel;
import com.syvotor.parser.NextBusParser;
import com.syvotor.services.NextBusServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextBusSearch {
	private static final String TAG = "NextBusSearch";
	
	
	
	/**
	 * Both branches use the multi-stop prediction action. When separateCall is false, the route
	 * and stop tag arrays and favouriteList are sent together. When it is true, only the single
	 * route and stop tag are sent.
	 */
	public static PredictionResultModel search(StopSearchData stop, boolean separateCall, Map<String, FavouriteData> favouriteList){
		
			NextBusServer server = NextBusServer.getInstance();
			String resInfo;
			if(!separateCall){
				resInfo = server.sendHttpGetRequest(
				NextBusServer.Action.PREDICTION_FOR_MULTISTOP,
				stop.getAgencyTag(),
				stop.getRouteTagArray(),
				stop.getStopTagArray(), 
				"application/xml; charset=UTF-8", favouriteList).getContent();
			}else{
				resInfo = server.sendHttpGetRequest(
				NextBusServer.Action.PREDICTION_FOR_MULTISTOP,
				stop.getAgencyTag(),
				stop.getRouteTag(),
				stop.getStopTag(), 
				"application/xml; charset=UTF-8").getContent();
			}
		
			PredictionResultModel pResult = new PredictionResultModel();
		
			if(resInfo != null){
				// The parser gets the agency tag and the AgencyTypeNone value, which go into the
				// parsed predictions.
				NextBusParser parser = new NextBusParser(stop.getAgencyTag(), AgencyType.AgencyTypeNone.getValue());
				List<PredictionRouteData> predicts = parser.parsePredictionsByXML(resInfo);
				pResult.setPredictionData(predicts);	
			}
		
			return pResult;
	}

    /**
     * Sends the agency as "a" and the route as "r". With no reply it returns the empty model, not
     * the parser's result.
     */
    public static VehiclesResultModel searchVehicles(VehicleSearchData searchData){
        NextBusServer server = NextBusServer.getInstance();
        Map<String, String> query = new HashMap<String, String>();
        query.put("a", searchData.getAgencyTag());
        query.put("r", searchData.getRouteTag());
        query.put("t", "0");

        String resInfo = server.sendHttpGetRequest(
                NextBusServer.Action.VEHICLE_LOCATION,
                query,
                "application/xml; charset=UTF-8").getContent();

        VehiclesResultModel vehicles = new VehiclesResultModel();

        if(resInfo != null){
            NextBusParser parser = new NextBusParser();
            vehicles = parser.parseVehiclesByXML(resInfo);
        }

        return vehicles;
    }

    /**
     * Asks for the route configuration with "verbose" set to "true" and returns the parsed path,
     * or an empty model when no reply arrives.
     */
    public static RouteConfigResultModel searchRoutePath(String agencyTag, String routeTag){
        NextBusServer server = NextBusServer.getInstance();
        Map<String, String> query = new HashMap<String, String>();
        query.put("a", agencyTag);
        query.put("r", routeTag);
        query.put("verbose", "true");

        String resInfo = server.sendHttpGetRequest(
                NextBusServer.Action.ROUTE_CONFIG,
                query,
                "application/xml; charset=UTF-8").getContent();

        RouteConfigResultModel routeConfig = new RouteConfigResultModel();

        if(resInfo != null){
            NextBusParser parser = new NextBusParser();
            routeConfig = parser.parseRouteConfigPathByXML(resInfo);
        }

        return routeConfig;
    }
}
