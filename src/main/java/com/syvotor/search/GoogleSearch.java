/*
 * Resolves places to coordinates and back, and fetches directions and autocomplete suggestions.
 * Geocoding prefers the on-device Android Geocoder when Geocoder.isPresent() reports one. In that
 * case each Address is rebuilt into the same GeocodeSearchResultModel shape the web geocoding
 * response is parsed into, so callers read one shape either way. Otherwise, and for directions and
 * autocomplete, the query goes through the shared GoogleServer instance and Gson maps the JSON
 * reply. The device path needs RocketManApp.context to be set before it is called.
 */
package com.syvotor.search;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.syvotor.common.RocketManApp;
import com.syvotor.data.google.GeocodeGeometryData;
import com.syvotor.data.google.GeocodeLocationData;
import com.syvotor.data.google.GeocodeResultData;
import com.syvotor.geo.Coordinate;
import com.syvotor.model.google.DirectionSearchResultModel;
import com.syvotor.model.google.GeocodeSearchResultModel;
import com.syvotor.model.google.PlacesSearchResultModel;
import com.syvotor.services.GoogleServer;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GoogleSearch {

    /**
     * Always asks for alternative routes in metric units. Any exception from the request parse or
     * the Gson mapping is logged, and the method returns null.
     */
    public static DirectionSearchResultModel getDirection(final String mode, final String origin, final String destination,
            final String departureTime)
    {
        Map<String, String> query = new HashMap<String, String>();
        query.put("mode", mode);
        query.put("origin", origin);
        query.put("destination", destination);
        query.put("departure_time", departureTime);
        query.put("alternatives", "true");
        query.put("units", "metric");
        
        String jsonStr = GoogleServer.getInstance().sendHttpGetRequestForDirection(query, "application/json; charset=UTF-8").getContent();
        DirectionSearchResultModel directionResultModel = null;
        try {
            if (jsonStr != null) {
                JSONObject json = new JSONObject(jsonStr);
                Gson gson = new Gson();
                directionResultModel = gson.fromJson(json.toString(), DirectionSearchResultModel.class);
            }
        } catch (Exception e) {
            Log.e("RocketMan", "Unable to parse json result from google geocode search", e);
        }

        return directionResultModel;
    }

    /**
     * On the device path the status is set to "OK" before the lookup, so an IOException still
     * returns "OK" with an empty result list.
     */
    public static GeocodeSearchResultModel reverseGeocode(final Coordinate coord){
        if(Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(RocketManApp.context, Locale.getDefault());
            GeocodeSearchResultModel geocodeResultModel = new GeocodeSearchResultModel();
            geocodeResultModel.setStatus("OK");
            List<GeocodeResultData> results = new ArrayList<GeocodeResultData>();
            try {
                final List<android.location.Address> addressList = geocoder.getFromLocation(
                        coord.getLatitude(), coord.getLongitude(), 20);
                for (android.location.Address address : addressList) {
                    GeocodeLocationData geoLocation = new GeocodeLocationData();
                    geoLocation.setLat(address.getLatitude());
                    geoLocation.setLng(address.getLongitude());
                    GeocodeGeometryData geoGeometry = new GeocodeGeometryData();
                    geoGeometry.setLocation(geoLocation);
                    GeocodeResultData geoResult = new GeocodeResultData();
                    geoResult.setGeometry(geoGeometry);

                    // Addresses with no locality are dropped entirely, so the list can be shorter
                    // than what the Geocoder returned.
                    if(address.getLocality() != null){
                        StringBuilder sb = new StringBuilder();
                        // The index bound is inclusive. Lines "1 Main St" and "Springfield" join
                        // to "1 Main St, Springfield". When there are no lines,
                        // getMaxAddressLineIndex returns -1 and the text is empty.
                        for(int i=0; i<= address.getMaxAddressLineIndex(); i++){
                            if(i != 0){
                                sb.append(", ");
                            }
                            sb.append(address.getAddressLine(i));
                        }
                        geoResult.setFormatted_address(sb.toString());
                        ArrayList<String> tags = new ArrayList<String>();
                        // Each kept result is tagged "locality", whatever kind of address it is.
                        tags.add("locality");
                        geoResult.setTypes(tags);

                        results.add(geoResult);
                    }
                }

            } catch (IOException ignored) {}

            // Reached after a success or a swallowed IOException. Each item in results holds
            // coordinates, joined text and the one type tag.
            geocodeResultModel.setResults(results);

            return geocodeResultModel;
        }else {
            Map<String, String> query = new HashMap<String, String>();
            // The coordinate goes to the web service in whatever text form Coordinate.toString
            // produces.
            query.put("latlng", coord.toString());

            String jsonStr = GoogleServer.getInstance().sendHttpGetRequestForGeocode(query, "application/json; charset=UTF-8").getContent();
            GeocodeSearchResultModel geocodeResultModel = null;


            try {
                if (jsonStr != null) {
                    JSONObject json = new JSONObject(jsonStr);
                    Gson gson = new Gson();
                    geocodeResultModel = gson.fromJson(json.toString(), GeocodeSearchResultModel.class);
                }
            } catch (Exception e) {
                Log.e("RocketMan", "Unable to parse json result from google geocode search", e);
            }

            return geocodeResultModel;
        }
    }

    /**
     * Forward lookup of a free-text place that mirrors reverseGeocode: the device Geocoder when
     * present, otherwise the web geocoder with the text sent as "address".
     */
    public static GeocodeSearchResultModel geocode(final String destination)
	{
        if(Geocoder.isPresent()) {
            GeocodeSearchResultModel geocodeResultModel = new GeocodeSearchResultModel();
            geocodeResultModel.setStatus("OK");

            Geocoder geocoder = new Geocoder(RocketManApp.context, Locale.getDefault());
            List<GeocodeResultData> results = new ArrayList<GeocodeResultData>();
            try {
                // Up to 20 matches for the name. The conversion below keeps only those with a
                // locality, as in reverseGeocode.
                final List<Address> addressList = geocoder.getFromLocationName(destination, 20);
                for (Address address : addressList) {
                    GeocodeLocationData geoLocation = new GeocodeLocationData();
                    geoLocation.setLat(address.getLatitude());
                    geoLocation.setLng(address.getLongitude());
                    GeocodeGeometryData geoGeometry = new GeocodeGeometryData();
                    geoGeometry.setLocation(geoLocation);
                    GeocodeResultData geoResult = new GeocodeResultData();
                    geoResult.setGeometry(geoGeometry);

                    if(address.getLocality() != null){
                        StringBuilder sb = new StringBuilder();
                        for(int i=0; i<= address.getMaxAddressLineIndex(); i++){
                            if(i != 0){
                                sb.append(", ");
                            }
                            sb.append(address.getAddressLine(i));
                        }
                        geoResult.setFormatted_address(sb.toString());
                        ArrayList<String> tags = new ArrayList<String>();
                        tags.add("locality");
                        geoResult.setTypes(tags);

                        results.add(geoResult);
                    }
                }

            } catch (IOException ignored) {}

            // As in reverseGeocode, an IOException still yields status "OK" with an empty list.
            geocodeResultModel.setResults(results);

            return geocodeResultModel;
        }else {
            Map<String, String> query = new HashMap<String, String>();
            query.put("address", destination);

            String jsonStr = GoogleServer.getInstance().sendHttpGetRequestForGeocode(query, "application/json; charset=UTF-8").getContent();
            GeocodeSearchResultModel geocodeResultModel = null;


            try {
                if (jsonStr != null) {
                    JSONObject json = new JSONObject(jsonStr);
                    Gson gson = new Gson();
                    geocodeResultModel = gson.fromJson(json.toString(), GeocodeSearchResultModel.class);
                }
            } catch (Exception e) {
                Log.e("RocketMan", "Unable to parse json result from google geocode search", e);
            }

            return geocodeResultModel;
        }
	}

    /**
     * Sends only the typed text as "input". Any failure inside the try, including a parse error,
     * is logged and yields null.
     */
    public static PlacesSearchResultModel autocomplete(final String input) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("input", input);

        String jsonStr = GoogleServer.getInstance().sendHttpGetRequestForPlaces(
                GoogleServer.Action.AUTOCOMPLETE, query, "application/json; charset=UTF-8").getContent();
        PlacesSearchResultModel placesResultModel = null;

        try {
            JSONObject json = new JSONObject(jsonStr);
            Gson gson = new Gson();
            placesResultModel = gson.fromJson(json.toString(), PlacesSearchResultModel.class);
        } catch (Exception e) {
            Log.e("RocketMan", "Unable to parse json result from google places search", e);
        }

        return placesResultModel;
    }
}
