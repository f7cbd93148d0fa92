/*
 * Builds NextBus feed request URLs and sends them as GET requests through BaseServer. The base URL
 * is read from Firebase Remote Config when the single instance is first created, so later config
 * updates do not reach it. Each Action renders as the command query parameter. The overloads add
 * the agency and one stops parameter per route and stop pair, or else arbitrary encoded
 * parameters. One overload first drops stops whose favourite entry is marked expired.
 */
package com.syvotor.services;

import android.util.Log;

import com.syvotor.common.AgencyType;
import com.syvotor.common.Utility;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.HTTPResponseData;
import com.syvotor.enums.RemoteConfigEnums;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.Map;

public class NextBusServer extends BaseServer {


    public enum Action{
        PREDICTION_FOR_MULTISTOP {
            @Override
            public String toString()
            {
                return "command=predictionsForMultiStops";
            }
        },VEHICLE_LOCATION {
            @Override
            public String toString()
            {
                return "command=vehicleLocations";
            }
        },ROUTE_CONFIG{

            @Override
            public String toString() {
                return "command=routeConfig";
            }
        };
    }


    private final static String TAG = "NextBusServer";
    private NextBusServer() {
        BaseUrl = FirebaseRemoteConfig.getInstance().getString(RemoteConfigEnums.nextbus_api_xml.getValue());
    }

    private static class NextBusServerHolder {

        private final static NextBusServer mInstance = new NextBusServer();
    }

    public static NextBusServer getInstance(){
        return NextBusServerHolder.mInstance;
    }

    /**
     * route_tags and stop_tags are parallel lists edited in place, so the caller's lists lose
     * expired entries and must be mutable. Each agency-route-stop key must be present in
     * favouriteDataList, since its entry is read directly.
     */
    public HTTPResponseData sendHttpGetRequest(Action action,  String agency, List<String> route_tags, List<String> stop_tags, String contentType, Map<String, FavouriteData> favouriteDataList) {

        if(favouriteDataList != null){
            for(int i=0;i<route_tags.size(); i++)
            {
                String key = agency+"-"+route_tags.get(i)+"-"+stop_tags.get(i);

                // AgencyTypeExpired is a bit flag: the entry counts as expired when masking its
                // type leaves that bit set, whatever other bits it carries.
                if((favouriteDataList.get(key).getAgencyType() & AgencyType.AgencyTypeExpired.getValue()) == AgencyType.AgencyTypeExpired.getValue())
                {
                    //removing expired entry
                    route_tags.remove(i);
                    stop_tags.remove(i);
                    // Removal shifts later items left, so the index steps back to test the item
                    // now at i.
                    i--;
                }
            }
        }
        return sendHttpGetRequest(action, agency, route_tags, stop_tags, contentType);
    }

    public HTTPResponseData sendHttpGetRequest(Action action,  String agency, String route_tag, String stop_tag, String contentType) {
        String url = BaseUrl + "?" + action.toString();

        url += "&a="+Utility.urlEncodeString(agency);
        // Route and stop travel in one stops value, joined by | before encoding.
        url += "&stops="+Utility.urlEncodeString(route_tag+"|"+stop_tag);

        return sendHttpGetRequest(url, contentType);
    }

    public HTTPResponseData sendHttpGetRequest(Action action,  String agency, List<String> route_tags, List<String> stop_tags, String contentType) {
        String url = BaseUrl + "?" + action.toString();

        url += "&a="+Utility.urlEncodeString(agency);

        StringBuilder stopQuery = new StringBuilder();
        // Mismatched lists return null instead of sending a request, so callers must handle a null
        // response.
        if(route_tags.size() != stop_tags.size())
        {
            Log.e("RocketMan","sendHttpGetRequest: route tags list size is not equal to stop tags list size");
            return null;
        }

        // Routes [5, 7] with stops [100, 200] give &stops=enc(5|100)&stops=enc(7|200); empty lists
        // send only the command and agency.
        for(int i=0;i<route_tags.size(); i++) {
                stopQuery.append("&stops=");
                stopQuery.append(Utility.urlEncodeString(route_tags.get(i) + "|" + stop_tags.get(i)));
        }

        url += stopQuery;
        return sendHttpGetRequest(url, contentType);
    }

    /**
     * Appends each map entry after the command as an encoded &key=value, in the map's iteration
     * order.
     */
    public HTTPResponseData sendHttpGetRequest(Action action,  Map<String, String> param, String contentType) {

        String url = BaseUrl + "?" + action.toString();
        String query = "";
        for (Map.Entry<String, String> entry : param.entrySet()) {
            query +=  "&" + entry.getKey() + "=" + Utility.urlEncodeString(entry.getValue());
        }
        url += query;
        return sendHttpGetRequest(url, contentType);
    }
}
