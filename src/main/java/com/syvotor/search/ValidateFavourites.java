/*
 * Asks the RocketMan server's VALIDATE action to check a batch of saved favourites, and returns
 * its JSON reply mapped by Gson into a ValidateFavoriteModel.
 */
package com.syvotor.search;

import android.text.TextUtils;
import android.util.Log;

import com.syvotor.data.FavouriteData;
import com.syvotor.model.ValidateFavoriteModel;
import com.syvotor.services.RocketManServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateFavourites {

    /**
     * Returns null with no request for a null or empty list, and null when there is no reply or
     * it is not a JSON object.
     */
    public static ValidateFavoriteModel validate(List<FavouriteData> favouriteData) {
        if (favouriteData == null || favouriteData.isEmpty()) {
            return null;
        }
        RocketManServer server = RocketManServer.getInstance();
        List<String> items = new ArrayList<>();
        for (FavouriteData favItem : favouriteData) {
            // Each favourite becomes agency|route|stop|title, e.g. two favourites give
            // "a1|r1|s1|t1,a2|r2|s2|t2" once joined. Values are not escaped, and a null field is
            // written as the text null.
            items.add(String.format("%s|%s|%s|%s", favItem.getAgencyTag(), favItem.getRouteTag(), favItem.getStopTag(), favItem.getRouteTitle()));
        }
        String itemData = TextUtils.join(",", items);
        Map<String, String> params = new HashMap<String, String>();
        params.put("items", itemData);
        // All favourites go in one request under the items parameter, so the server answers for
        // the whole batch at once.
        String responseJson = server.sendHttpGetRequest(RocketManServer.Action.VALIDATE, params, "application/json; charset=UTF-8").getContent();
        if (responseJson != null) {
            try {
                JSONObject jObject = new JSONObject(responseJson);
                Gson gson = new Gson();
                return gson.fromJson(jObject.toString(), ValidateFavoriteModel.class);
            }
            catch (JSONException ex) {
                // handle exception here
                Log.e("RocketMan", ex.getMessage());
            }
        }
        return null;
    }

}
