/*
 * Static helpers that send GET requests to the app server for transit alerts and for agencies that
 * support alerts, then parse the JSON replies with Gson. Both return null when the reply is not a
 * valid JSON object.
 */
package com.syvotor.search;

import com.syvotor.common.AgencyType;
import com.syvotor.data.AgencyData;
import com.syvotor.geo.Coordinate;
import com.syvotor.model.AgencySearchModel;
import com.syvotor.model.AlertSearchModel;
import com.syvotor.services.RocketManServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertSearch {
    /**
     * Sends the agency tags and the inactive-filter flag as query parameters; a JSONException
     * makes the result null.
     */
    public static AlertSearchModel getAlertsForAgency(String agencyTags, boolean isFilterInactive) {
        Map<String, String> params = new HashMap<>();
        AlertSearchModel searchResults;
        params.put("agencytags", agencyTags);
        params.put("filter", String.valueOf(isFilterInactive));
        String json = RocketManServer.getInstance().sendHttpGetRequest(RocketManServer.Action.ALERT, params, "application/json; charset=UTF-8").getContent();

        try {

            // Parsing into a JSONObject first rejects replies that are not a JSON object before
            // Gson maps them.
            JSONObject responseJson = new JSONObject(json);
            Gson gson = new Gson();
            searchResults = gson.fromJson(responseJson.toString(), AlertSearchModel.class);

        } catch (JSONException ex) {
            searchResults = null;
            android.util.Log.e("RocketMan", ex.getMessage());
        }

        return searchResults;
    }

    /**
     * The center parameter is sent only when a coordinate is given; otherwise the request carries
     * no parameters.
     */
    public static AgencySearchModel getAgencyWithAlertSupport(Coordinate center) {
        Map<String, String> params = new HashMap<>();
        AgencySearchModel searchResults;

        if (center != null) {
            params.put("center", center.toString());
        }

        String json = RocketManServer.getInstance().sendHttpGetRequest(RocketManServer.Action.AGENCY, params, "application/json; charset=UTF-8").getContent();

        try {

            JSONObject responseJson = new JSONObject(json);
            Gson gson = new Gson();
            searchResults = gson.fromJson(responseJson.toString(), AgencySearchModel.class);

        } catch (JSONException ex) {
            searchResults = null;
            android.util.Log.e("RocketMan", ex.getMessage());
        }

        // Returns the same model with its agency list cut down, or null when parsing failed or the
        // reply had no agency list.
        if (searchResults != null && searchResults.getAgency() != null) {
            List<AgencyData> allAgencyList = searchResults.getAgency();
            List<AgencyData> alertAgencyList = new ArrayList<>();

            for (AgencyData agencyData : allAgencyList) {
                // The type is a bitmask, so an agency whose type has the GTFS-alerts bit plus
                // other bits still gives a non-zero AND and is kept.
                if ((agencyData.getType() & AgencyType.AgencyTypeGtfsAlerts.getValue()) != 0) {
                    alertAgencyList.add(agencyData);
                }
            }

            searchResults.setAgency(alertAgencyList);

            return searchResults;
        }

        return null;
    }
}
