/*
 * Builds request URLs for the Google directions, geocoding and places endpoints and sends them as
 * GET requests through BaseServer. A single lazily created instance reads the API key and base URL
 * from the app properties once. Each method picks json or xml from the content type and appends
 * the encoded map parameters in the map's iteration order. The geocode and places requests also
 * get the key.
 */
package com.syvotor.services;

import com.syvotor.common.RocketManApp;
import com.syvotor.common.Utility;
import com.syvotor.data.HTTPResponseData;

import java.util.Map;

public class GoogleServer extends BaseServer {
    public enum Action{
        AUTOCOMPLETE {
            @Override
            public String toString()
            {
                return "autocomplete";
            }
        };
    }

    private String API_KEY;

    private GoogleServer() {
        API_KEY = RocketManApp.properties.getProperty("GOOGLE_KEY");
        BaseUrl = RocketManApp.properties.getProperty("GOOGLE_SERVER");
    }

    /**
     * The JVM creates mInstance when getInstance first touches this holder class, which gives a
     * single instance without locking.
     */
    private static class GoogleServerHolder {
        private final static GoogleServer mInstance = new GoogleServer();
    }

    public static GoogleServer getInstance(){
        return GoogleServerHolder.mInstance;
    }

    public HTTPResponseData sendHttpGetRequestForDirection(Map<String, String> param, String contentType) {
        String format;
        String url;
        String query = "";

        // Only this exact content type string selects json; any other value, including null, falls
        // back to xml.
        if("application/json; charset=UTF-8".equals(contentType)){
            format = "json";
        } else {
            format = "xml";
        }

        // The sensor parameter already opens the query, so every map entry is joined with &; no
        // key is added here.
        url = BaseUrl + "/directions/" + format + "?sensor=false";
        for (Map.Entry<String, String> entry : param.entrySet()) {
            query += "&" + entry.getKey() + "=" + Utility.urlEncodeString(entry.getValue());
        }
        url += query;

        return sendHttpGetRequest(url, contentType);
    }

    public HTTPResponseData sendHttpGetRequestForGeocode(Map<String, String> param,  String contentType){
        String format;
        String url;
        String query = "";

        if("application/json; charset=UTF-8".equals(contentType)){
            format = "json";
        } else {
            format = "xml";
        }

        url = BaseUrl + "/geocode/" + format;
        for (Map.Entry<String, String> entry : param.entrySet()) {
            // only the first parameter starts the query string
            query += (query.isEmpty() ? "?" : "&") + entry.getKey() + "=" + Utility.urlEncodeString(entry.getValue());
        }
        query += "&key="+API_KEY;
        url += query;

        return sendHttpGetRequest(url, contentType);
    }

    public HTTPResponseData sendHttpGetRequestForPlaces(Action action, Map<String, String> param, String contentType) {
        String format;
        String url;
        String query = "";

        if("application/json; charset=UTF-8".equals(contentType)){
            format = "json";
        } else {
            format = "xml";
        }

        // For AUTOCOMPLETE with json this yields BaseUrl/place/autocomplete/json?sensor=false,
        // followed by each parameter and then the key.
        url = BaseUrl + "/place/" + action.toString() + "/" + format + "?sensor=false";
        for (Map.Entry<String, String> entry : param.entrySet()) {
            query += "&" + entry.getKey() + "=" + Utility.urlEncodeString(entry.getValue());
        }
        query += "&key="+API_KEY;
        url += query;

        return sendHttpGetRequest(url, contentType);
    }

}
