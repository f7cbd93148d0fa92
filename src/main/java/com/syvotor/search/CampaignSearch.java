/*
 * Asks the server for campaigns near a coordinate, with one public method per campaign type, all
 * passing through doSearchCampaigns. That helper adds a SHA-256 hex hash of Utility.CAMPAIGN_NAME
 * (or a fixed hash on first install), the OS type and the app version, then parses the JSON reply
 * with Gson. It returns null when the reply is null or unparseable.
 */
package com.syvotor.search;

import com.syvotor.common.Utility;
import com.syvotor.geo.Coordinate;
import com.syvotor.model.CampaignModel;
import com.syvotor.services.RocketManServer;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignSearch {
    private final static String TAG = "CampaignSearch";

    /**
     * Adds entries to the caller's map in place before sending it.
     */
    private static CampaignModel doSearchCampaigns(Map<String, String> params) {

        CampaignModel searchResults = null;
        // The hash is added only when a campaign name is set; if SHA-256 is unavailable, the
        // parameter is left out.
        if (Utility.CAMPAIGN_NAME != null && !Utility.CAMPAIGN_NAME.isEmpty()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] encodedhash = digest.digest(Utility.CAMPAIGN_NAME.getBytes(StandardCharsets.UTF_8));
                String stringHash = Utility.toHexString(encodedhash);
                android.util.Log.d("Hash str2: ", stringHash);
                params.put("appsFlyerIds", stringHash);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // On first install the fixed value replaces any hash from the step above, and it is sent
        // even when no campaign name is set.
        if (Utility.isAppFirstInstall) {
            params.remove("appsFlyerIds");
            params.put("appsFlyerIds", "6400af95bfb532bf28d5f2a65b00fb48226d58ac6c6191e5bcbaa3acd4e70c4f");
        }
        params.put("osType", "Android");
        params.put("appVersion", Utility.getAppVersion());
        String json = RocketManServer.getInstance().sendHttpGetRequest(RocketManServer.Action.CAMPAIGNS, params, "application/json; charset=UTF-8").getContent();

        // A null body skips parsing, so the method returns null.
        if (json != null) {
            try {
                JSONObject responseJson = new JSONObject(json);
                Gson gson = new Gson();
                searchResults = gson.fromJson(responseJson.toString(), CampaignModel.class);

            } catch (JSONException ex) {
                android.util.Log.e("RocketMan", ex.getMessage());
            }
        }

        return searchResults;
    }

    /**
     * Campaign type "1"; the three methods below differ only in sending "2", "3" and "4". The
     * coordinate must be non-null.
     */
    public static CampaignModel searchCampaignByCoordinate(Coordinate coordinate) {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", Double.toString(coordinate.getLatitude()));
        params.put("longitude", Double.toString(coordinate.getLongitude()));
        params.put("campaignType", "1");
        return doSearchCampaigns(params);
    }

    public static CampaignModel searchCampaignCard(Coordinate coordinate) {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", Double.toString(coordinate.getLatitude()));
        params.put("longitude", Double.toString(coordinate.getLongitude()));
        params.put("campaignType", "2");
        return doSearchCampaigns(params);
    }

    public static CampaignModel searchCampaignAnnouncement(Coordinate coordinate) {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", Double.toString(coordinate.getLatitude()));
        params.put("longitude", Double.toString(coordinate.getLongitude()));
        params.put("campaignType", "3");
        return doSearchCampaigns(params);
    }

    public static CampaignModel searchCampaignNearMe(Coordinate coordinate) {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", Double.toString(coordinate.getLatitude()));
        params.put("longitude", Double.toString(coordinate.getLongitude()));
        params.put("campaignType", "4");
        return doSearchCampaigns(params);
    }

    /**
     * The type string is passed to the server unchecked.
     */
    public static CampaignModel searchCampaignsByType(Coordinate coordinate, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", Double.toString(coordinate.getLatitude()));
        params.put("longitude", Double.toString(coordinate.getLongitude()));
        params.put("campaignType", type);
        return doSearchCampaigns(params);
    }
}
