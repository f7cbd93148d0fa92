/*
 * Gson binding for a search response with agencies, stops, stations and a More flag, plus a
 * SearchResultType that callers set. doPostCalculation must run after the lists are filled: it
 * indexes agencies by tag, then fills derived fields on each stop from its own values and its
 * agency. isMore turns the string flag into a boolean.
 */
package com.syvotor.model;

import com.syvotor.data.AgencyData;
import com.syvotor.data.StationData;
import com.syvotor.data.StopSearchData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultModel {
    @SerializedName("Agency")
    private List<AgencyData> Agency;

    @SerializedName("Stops")
    private List<StopSearchData> Stops;

    @SerializedName("Stations")
    private List<StationData> Stations;

    @SerializedName("More")
    private String More;

    private SearchResultType Type;

    /**
     * Only the exact string "1" counts as more; null, "0" or "true" all give false.
     */
    public boolean isMore() {
        return More!=null && More.equals("1");
    }

    public void setMore(String more) {
        More = more;
    }

    public List<StopSearchData> getStops() {
        return Stops;
    }

    public void setStops(List<StopSearchData> stops) {
        Stops = stops;
    }

    public List<AgencyData> getAgency() {
        return Agency;
    }

    public void setAgency(List<AgencyData> agency) {
        Agency = agency;
    }

    public List<StationData> getStations() {
        return Stations;
    }

    public SearchResultType getType() {
        return Type;
    }

    public void setStations(List<StationData> stations) {
        Stations = stations;
    }

    public void setType(SearchResultType type) {
        Type = type;
    }

    public void doPostCalculation()
    {
        // Indexes agencies by tag so each stop finds its agency in one lookup; if two agencies
        // share a tag the later one wins. Both Agency and Stops must be non-null or these loops
        // throw NullPointerException.
        Map<String, AgencyData> agencyTagDataMap = new HashMap<>();
        for (AgencyData agencyData : Agency) {
            agencyTagDataMap.put(agencyData.getTag(), agencyData);
        }

        for (StopSearchData item : Stops) {
            // The short label prefers the route title and falls back to the route tag only when
            // the title is null; an empty title is still used.
            item.setRouteTagShortText(item.getRouteTitle() == null ? item.getRouteTag() : item.getRouteTitle());

            // A stop id of 0 is replaced by latitude times one million, e.g. a stop at latitude
            // 45.5 gets geo id 45500000.0.
            double geoId = item.getStopIdInteger();
            if (geoId == 0) {
                geoId = item.getLat()*1000000; // fall back to an id derived from the latitude
            }
            item.setGeoID(geoId);

            // Each per-stop list starts with exactly one element taken from this stop, even when
            // that value is null.
            List<String> stopTagArray = new ArrayList<>();
            stopTagArray.add(item.getStopTag());
            item.setStopTagArray(stopTagArray);

            List<String> routeTagArray = new ArrayList<>();
            routeTagArray.add(item.getRouteTag());
            item.setRouteTagArray(routeTagArray);

            List<String> colourArray = new ArrayList<>();
            colourArray.add(item.getRouteColor());
            item.setColourArray(colourArray);

            // Agency type and the GTFS flag come from the matching agency, where sys equal to 1
            // marks GTFS; a stop whose agency tag is not found gets type 0 and false.
            AgencyData stopAgency = agencyTagDataMap.get(item.getAgencyTag());
            if(stopAgency != null) {
                item.setAgencyType(stopAgency.getType());
                item.setIsGTFS(stopAgency.getSys() == 1);
            }
            else
            {
                item.setAgencyType(0);
                item.setIsGTFS(false); //because we do not know any better
            }
        }
    }

    public enum SearchResultType{
        Stops,
        Stations
    }
}
