/*
 * Asks the transit server for scheduled stop times, vehicle positions and the stops of one trip,
 * and turns each JSON reply into a result model. The stop-time path does the most work: it builds
 * the query, parses the reply, reads the agency time zone, then groups the times by route, stop
 * and direction into prediction lists whose order is the order the groups first appear in the
 * reply. Every call gets its response from the shared RocketManServer instance and passes the
 * current time as "dt". A null result means there was no reply or the JSON could not be read.
 */
package com.syvotor.search;

import android.text.TextUtils;
import android.util.Log;

import com.syvotor.data.AgencyData;
import com.syvotor.data.GTFSStopTimeData;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.data.VehicleSearchData;
import com.syvotor.model.GTFSStopTimeResultModel;
import com.syvotor.model.PredictionResultModel;
import com.syvotor.model.TripStopResultModel;
import com.syvotor.model.VehiclesResultModel;
import com.syvotor.services.RocketManServer;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GTFSSearch {
	public static final String TAG = "GTFSStopTimeSearch";
	
	public static PredictionResultModel search(final StopSearchData searchData){
		// Defaults to now, upcoming times only, and the full route and stop tag lists rather than
		// the single tags.
		return search(searchData, false, new Date(), false);
	}
	
	public static PredictionResultModel search(final StopSearchData searchData, final boolean allDay, final Date date,
			final boolean useStopTagOnly)
	{

		// Seconds since the epoch, as a double, which keeps the milliseconds. Double.toString
		// writes values this large in exponent form, such as "1.7E9".
		final String dt = Double.toString(date.getTime() / 1000d);
		// Joins the tags with commas, so tags "5" and "7" become "5,7".
		final String routesTag = TextUtils.join(",", searchData.getRouteTagArray());
		final String stopsTag = TextUtils.join(",", searchData.getStopTagArray());

		Map<String, String> query = new HashMap<String, String>();

		// The direction filter is sent only when it is non-null and non-empty; otherwise the key
		// is left out.
		if (searchData.getDirectionId() != null && !searchData.getDirectionId().isEmpty()) {
			query.put("direction_id", searchData.getDirectionId());
		}
		if (allDay) {
			query.put("allday", "1");
		}
		query.put("dt", dt);
		// With useStopTagOnly, only the single stop and route tag are sent, not the joined lists
		// built above.
		query.put("stopTags", useStopTagOnly ? searchData.getStopTag() : stopsTag);
		query.put("routeTags", useStopTagOnly ? searchData.getRouteTag() : routesTag);
		query.put("agencyTag", searchData.getAgencyTag());

		String jsonStr = RocketManServer.getInstance().sendHttpGetRequest(
				RocketManServer.Action.STOPTIME, query, "application/json; charset=UTF-8").getContent();
		GTFSStopTimeResultModel stopsTime = null;
		try {
			if (jsonStr != null) {
				JSONObject json = new JSONObject(jsonStr);
				Gson gson = new Gson();
				// The JSONObject parse comes first, so malformed text raises JSONException, which
				// is caught here and leaves stopsTime null.
				stopsTime = gson.fromJson(json.toString(), GTFSStopTimeResultModel.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A missing reply or unreadable JSON gives null. A reply with no times list gives an empty
		// model instead.
		if(stopsTime == null){
			return null;
		}

		List<GTFSStopTimeData> stopTimes = stopsTime.getTimes();
		final AgencyData agencyData = stopsTime.getAgency();
		TimeZone tz = null;
		if(agencyData.getTZ() != null && !agencyData.getTZ().isEmpty()){
			tz = TimeZone.getTimeZone(agencyData.getTZ());
		}
		if(stopTimes == null){
			return new PredictionResultModel();
		}
		
		// A HashMap has no order, so groupKeys records each key when it is first seen, and the
		// loop near the end rebuilds the list in that order.
		Map<String, PredictionRouteData> predictionRouteDatas = new HashMap<String, PredictionRouteData>();
		// df reads departures in the agency zone when one is given, otherwise in the device zone.
		// udf always uses the device default zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat udf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		if (tz != null) {
			df.setTimeZone(tz);
		}
		List<String> groupKeys = new ArrayList<String>();
		for(GTFSStopTimeData stopTime : stopTimes){
			// Route "10", stop "55", direction id "0" and direction "North" give the key "10 - 55
			// - 0-North". Times that share all four values go into one group.
			final String groupKey = stopTime.getRouteTag()+" - "+stopTime.getStopTag() +" - "+stopTime.getDirectionId()+"-"+stopTime.getDirection();
			PredictionRouteData predictionRouteData = predictionRouteDatas.get(groupKey);
			if(predictionRouteData == null){
				predictionRouteData = new PredictionRouteData();
				predictionRouteData.setAgencyTag(agencyData.getTag());
				predictionRouteData.setAgencyType(agencyData.getType());
				predictionRouteData.setRouteTag(stopTime.getRouteTag());
				predictionRouteData.setStopTag(stopTime.getStopTag());
				predictionRouteData.setDirTitle(stopTime.getDirection());
				predictionRouteData.setDirectionId(stopTime.getDirectionId());
				predictionRouteData.setRouteTitle(stopTime.getRouteTitle());
				// Falls back to the route tag when the route title is null or empty.
				predictionRouteData.setRouteTitleShortText(stopTime.getRouteTitle()!= null 
						&& !stopTime.getRouteTitle().isEmpty()? stopTime.getRouteTitle() : stopTime.getRouteTag());
				predictionRouteDatas.put(groupKey, predictionRouteData);
				groupKeys.add(groupKey);
			}
			
			
			
			Date departure;
            Date deviceZoneDeparture;
            try {
                departure = df.parse(stopTime.getDeparture());
                deviceZoneDeparture = udf.parse(stopTime.getDeparture());
            } catch (ParseException e) {
                Log.e("RocketMan", "Failed to get departure time", e);
                // A departure that cannot be parsed is skipped. Its group has already been
                // created, so a group can end up with no predictions.
                continue;
            }
            Date currentTime = new Date();

            long epochTime = (departure != null ? departure.getTime() : 0);
            // The countdown uses the agency-zone instant. A departure 150 s ahead gives seconds
            // 150 and min 2, because integer division truncates. One 90 s past gives -90 and -1.
            int seconds = (int)((epochTime - currentTime.getTime()) / 1000);
            int min = seconds / 60;
            if (deviceZoneDeparture != null) {
                // The stored epoch is replaced with the device-zone reading of the same text. For
                // "08:00:00", formatting that instant in the device zone shows 08:00, the agency's
                // wall time, while the countdown above stays based on the real instant.
                epochTime = deviceZoneDeparture.getTime();
            }

            PredictionData predictionData = new PredictionData();
            predictionData.setEpoch_time(epochTime);
            predictionData.setMinutes(min);
            predictionData.setSeconds(seconds);
            predictionData.setPlatform(stopTime.getPlatform());
            predictionData.setStartTime(stopTime.getStartTime());
            predictionData.setDelaySeconds(stopTime.getDelaySeconds());
            predictionData.setEndTime(stopTime.getEndTime());
            predictionData.setDepature(stopTime.getDeparture());
            predictionData.setSynced(stopTime.isSynced());
            predictionData.setOccupancyStatus(stopTime.getOccupancyStatus());
            predictionData.setAgencyTimeZone(tz);
            predictionData.setTrip_tag(stopTime.getTripId());
			
            predictionRouteData.addPrediction(predictionData);
		}
		
		List<PredictionRouteData> orderedRoutes = new ArrayList<PredictionRouteData>();
		
		for(int i=0; i<groupKeys.size(); i++){
			orderedRoutes.add(predictionRouteDatas.get(groupKeys.get(i)));
		}
		
		PredictionResultModel result = new PredictionResultModel();
		result.setPredictionData(orderedRoutes);
		
		return result;
	}
	
	/**
	 * Same request and parse steps as the stop-time search, using the single tags and the current
	 * time. Null on no reply or bad JSON.
	 */
	public static VehiclesResultModel searchVehicles(VehicleSearchData searchData){
		final String dt = Double.toString(new Date().getTime() / 1000d);

		Map<String, String> query = new HashMap<String, String>();
		query.put("dt", dt);
		query.put("direction_id", searchData.getDirectionId());
		query.put("stopTags", searchData.getStopTag());
		query.put("routeTags", searchData.getRouteTag());
		query.put("agencyTag", searchData.getAgencyTag());
		
		String jsonStr = RocketManServer.getInstance().sendHttpGetRequest(
				RocketManServer.Action.VEHICLEPOSITION, query, "application/json; charset=UTF-8").getContent();
		VehiclesResultModel vehicles = null;
		try {
			if (jsonStr != null) {
				// Every "Bearing" in the raw text, including any inside values, becomes "heading"
				// before parsing, so a "Bearing" key reaches the model under the name "heading".
				JSONObject json = new JSONObject(jsonStr.replace("Bearing", "heading"));
				Gson gson = new Gson();
				vehicles = gson.fromJson(json.toString(), VehiclesResultModel.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return vehicles;
	}
	
	/**
	 * Requests the stops of one trip, with "shapes" set to "1". The route goes under the singular
	 * key "routeTag" here. Null on no reply or bad JSON.
	 */
	public static TripStopResultModel getTripStops(final String agencyTag, final String routeTag, final String directionId,
			final String tripId)
	{
		
		final String dt = Double.toString(new Date().getTime() / 1000d);

		Map<String, String> query = new HashMap<String, String>();
		query.put("shapes", "1");
		query.put("dt", dt);
		query.put("direction_id", directionId);
		query.put("trip_id", tripId);
		query.put("routeTag", routeTag);
		query.put("agencyTag", agencyTag);

		String jsonStr = RocketManServer.getInstance().sendHttpGetRequest(
				RocketManServer.Action.TRIPSTOPS, query, "application/json; charset=UTF-8").getContent();
		TripStopResultModel tripStops = null;
		try {
			if (jsonStr != null) {
				JSONObject json = new JSONObject(jsonStr);
				Gson gson = new Gson();
				tripStops = gson.fromJson(json.toString(), TripStopResultModel.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tripStops;
	}
	
	
}
