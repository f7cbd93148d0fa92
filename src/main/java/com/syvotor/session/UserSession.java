/*
 * Keeps one process-wide store of map state. Each map marker is tracked by its Google Maps marker
 * ID in markers, and the same ID keys either stops or stations, so those maps always stay in step.
 * The addMarker overloads replace markers that show the same stop or station. pruneMarkers and
 * clearMarkers take markers off the map and drop them from all three maps, and changeStationType
 * redraws station icons in place. Campaign markers, near-me stops, campaigns, announcements and
 * location values are plain holders that callers read and replace.
 */
package com.syvotor.session;

import android.graphics.Bitmap;

import com.syvotor.common.Utility;
import com.syvotor.data.CampaignData;
import com.syvotor.data.StationData;
import com.syvotor.data.StopSearchData;
import com.syvotor.model.AgencySearchModel;
import com.syvotor.model.google.GeocodeSearchResultModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UserSession {
    private String currentLocationStr;
    /**
     * Boxed so that "never set" (null) can be told apart from false; getSawBanner reads null as
     * false.
     */
    private Boolean sawBanner;

    /**
     * The holder class is initialized on the first call, so the single instance is built lazily
     * and exactly once by the JVM's class initialization.
     */
    public static UserSession getInstance(){
        return UserSessionHolder.mInstance;
    }
    private static class UserSessionHolder {
        private static final UserSession mInstance = new UserSession();
    }

    /**
     * Every collection starts empty, so the marker methods can iterate without null checks. The
     * list setters can later swap in other lists, including null.
     */
    private UserSession(){
        markers = new HashMap<>();
        campaignMarkers = new HashMap<>();
        stops = new HashMap<>();
        stations = new HashMap<>();

        nearme = new ArrayList<>();
        campaigns = new ArrayList<>();
        announcements = new ArrayList<>();
    }

    private String sessionId;
    /**
     * Holds both stop and station markers, keyed by marker ID; stops and stations use the same
     * keys to record what each marker shows.
     */
    private Map<String, Marker> markers;
    private Map<String, Marker> campaignMarkers;
    private Map<String, StopSearchData> stops;
    private Map<String, StationData> stations;
    private List<StopSearchData> nearme;
    private List<CampaignData> campaigns;
    private List<CampaignData> announcements;
    private GeocodeSearchResultModel currentLocationInfo;
    private AgencySearchModel agencySearchModel;
    private String currentLocationMarkerId;

    /**
     * Compares as sets: both null gives true, exactly one null gives false, otherwise each tag
     * must appear in the other list. Order and repeats are ignored, so [a, a, b] matches [b, a].
     */
    private boolean isStopTagsTheSame(List<String> arr1, List<String> arr2) {
        if (arr1 == null && arr2 == null) return true;

        if (arr1 == null && arr2 != null) return false;

        if (arr1 != null && arr2 == null) return false;

        for (String tag : arr1) {
            if (!arr2.contains(tag)) return false;
        }

        for (String tag : arr2) {
            if (!arr1.contains(tag)) return false;
        }

        return true;
    }

    /**
     * Same set comparison as isStopTagsTheSame, applied to route tags.
     */
    private boolean isRouteTagsTheSame(List<String> arr1, List<String> arr2) {
        if (arr1 == null && arr2 == null) return true;

        if (arr1 == null && arr2 != null) return false;

        if (arr1 != null && arr2 == null) return false;

        for (String tag : arr1) {
            if (!arr2.contains(tag)) return false;
        }

        for (String tag : arr2) {
            if (!arr1.contains(tag)) return false;
        }

        return true;
    }

    /**
     * Removes each tracked marker from the map before emptying the maps. Campaign markers are not
     * affected.
     */
    public void clearMarkers(){
        for (Map.Entry<String, Marker> entry : markers.entrySet()) {
            Marker marker = entry.getValue();
            marker.remove();
        }
        markers.clear();
        stops.clear();
        stations.clear();
    }
    public StopSearchData getStop(String stopId) {
        return stops.get(stopId);
    }
    /**
     * A stop counts as present when a stored stop has an equal agency tag and the same route tags
     * and stop tags under set comparison. Stored stops must have a non-null agency tag, because
     * equals is called on it.
     */
    public boolean stopExists(StopSearchData ssd) {
        for(Map.Entry<String, StopSearchData> entry : stops.entrySet()) {
            StopSearchData old = entry.getValue();

            boolean isSame = false;

            String oldAgencyTag = old.getAgencyTag();
            String agencyTag = ssd.getAgencyTag();

            if (oldAgencyTag.equals(agencyTag)) {
                List<String> rts1 = old.getRouteTagArray();
                List<String> rts2 = ssd.getRouteTagArray();

                isSame = isRouteTagsTheSame(rts1, rts2);
            }

            if (isSame) {
                List<String> stps1 = old.getStopTagArray();
                List<String> stps2 = ssd.getStopTagArray();

                isSame = isStopTagsTheSame(stps1, stps2);
                if (isSame) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Linear scan that matches on station ID only.
     */
    public boolean stationExists(StationData sd) {
        for(Map.Entry<String, StationData> entry : stations.entrySet()) {
            StationData old = entry.getValue();

            int id = old.getID();

            if (id == sd.getID()) {
                return true;
            }
        }

        return false;
    }
    /**
     * Any station already stored with the same ID is replaced. Its keys are gathered first because
     * removing from stations while iterating its entrySet would throw
     * ConcurrentModificationException.
     */
    public void addMarker(Marker marker, StationData sd){
        String id = marker.getId();

        List<String> markersToDelete = new ArrayList<>();
        for(Map.Entry<String, StationData> entry : stations.entrySet()) {
            String markerId = entry.getKey();
            StationData sdAdded = entry.getValue();

            int idCompare = sdAdded.getID();
            int idNew = sd.getID();

            if (idCompare == idNew) {
                markersToDelete.add(markerId);
            }
        }

        for (String markerId : markersToDelete) {
                // Assumes each key in stations also has an entry in markers.
                Marker old = markers.get(markerId);
                markers.remove(markerId);
                stations.remove(markerId);
                old.remove();
        }

        // The new marker is stored under its own ID, so it keys both markers and stations.
        markers.put(id, marker);
        stations.put(id, sd);
    }
    /**
     * A stop is a duplicate only when latitude and longitude are exactly equal as doubles; 40.7
     * and 40.7000001 count as two stops and both markers stay.
     */
    public void addMarker(Marker marker, StopSearchData ssd){
        String id = marker.getId();

        List<String> markersToDelete = new ArrayList<>();
        for(Map.Entry<String, StopSearchData> entry : stops.entrySet()) {
            String markerId = entry.getKey();
            StopSearchData ssdAdded = entry.getValue();

            double lat1 = ssdAdded.getLat();
            double lng1 = ssdAdded.getLng();

            double lat2 = ssd.getLat();
            double lng2 = ssd.getLng();

            if (lat1 == lat2 && lng1 == lng2) {
                markersToDelete.add(markerId);
            }
        }

        for (String markerId : markersToDelete) {
            Marker old = markers.get(markerId);
            markers.remove(markerId);
            stops.remove(markerId);
            old.remove();
        }

        markers.put(id, marker);
        stops.put(id, ssd);
    }
    /**
     * With no map this does nothing. Otherwise each marker whose position lies outside the visible
     * bounds is removed from the map and from markers, stops and stations, so later addMarker
     * calls can add it again.
     */
    public void pruneMarkers(GoogleMap mMap){
        if(mMap == null) return;

        LatLngBounds mapBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        List<String> markersToDelete = new ArrayList<>();
        // Keys are only collected here; the removals happen after the loop, so the map is never
        // changed during iteration.
        Iterator<Map.Entry<String, Marker>> it = markers.entrySet().iterator();

        while(it.hasNext()){
            Map.Entry<String, Marker> entry = it.next();
            String markerId = entry.getKey();
            Marker marker = entry.getValue();

            if(!mapBounds.contains(marker.getPosition())){
                markersToDelete.add(markerId);
            }
        }

        for (String markerId : markersToDelete) {
            Marker marker = markers.get(markerId);
            marker.remove();
            markers.remove(markerId);
            stops.remove(markerId);
            stations.remove(markerId);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public void changeStationType(StationData.StationType type) {
        // Each marker is looked up in stations by its marker ID; stop markers, which have no
        // station, keep their icons.
        for(Map.Entry<String, Marker> entry : markers.entrySet()){
            Marker marker = entry.getValue();
            String id = marker.getId();
            StationData sd = stations.get(id);
            if (sd == null) continue;

            // The count for the chosen type sets the colors. 0 is red with white text, 1 to 3 (and
            // any negative value) is yellow with black text, and 4 or more is blue with white
            // text. For example, a count of 2 draws a yellow icon labelled "2".
            int count = sd.getCount(type);
            int resourceId = sd.getResourceId(type);
            String backgroundColor, foregroundColor;

            if (count == 0) {
                backgroundColor = "#FF0000";
                foregroundColor = "#FFFFFF";
            }
            else if (count < 4) {
                backgroundColor = "#FFFF00";
                foregroundColor = "#000000";
            }
            else {
                backgroundColor = "#006699";
                foregroundColor = "#FFFFFF";
            }

            Bitmap bmp = Utility.createMapMarkerIconStation(backgroundColor, foregroundColor, String.valueOf(count), 1.0, resourceId);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
        }
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen by every other user
     * of the session.
     */
    public List<StopSearchData> getNearme() {
        return nearme;
    }

    public void setNearme(List<StopSearchData> nearme) {
        this.nearme = nearme;
    }

    public List<CampaignData> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(List<CampaignData> campaigns) {
        this.campaigns = campaigns;
    }

    public List<CampaignData> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(List<CampaignData> announcements) {
        this.announcements = announcements;
    }

    public GeocodeSearchResultModel getCurrentLocationInfo() {
        return currentLocationInfo;
    }

    public void setCurrentLocationInfo(GeocodeSearchResultModel currentLocationInfo) {
        this.currentLocationInfo = currentLocationInfo;
    }

    public AgencySearchModel getAgencySearchModel() {
        return agencySearchModel;
    }

    public void setAgencySearchModel(AgencySearchModel agencySearchModel) {
        this.agencySearchModel = agencySearchModel;
    }

    public String getCurrentLocationMarkerId() {
        return currentLocationMarkerId;
    }

    public void setCurrentLocationMarkerId(String currentLocationMarkerId) {
        this.currentLocationMarkerId = currentLocationMarkerId;
    }

    public String getCurrentLocationStr() {
        return currentLocationStr;
    }

    public void setCurrentLocationStr(String currentLocationStr) {
        this.currentLocationStr = currentLocationStr;
    }

    /**
     * Unboxes without risk of a NullPointerException when the flag has never been set.
     */
    public boolean getSawBanner() {
        if (sawBanner != null){
            return sawBanner;
        }
        else{
            return false;
        }
    }

    public void setSawBanner(boolean sawBanner) {
        this.sawBanner = sawBanner;
    }

    /**
     * Returns the live map; callers add and remove campaign markers through it directly.
     */
    public Map<String, Marker> getCampaignMarkers() {
        return campaignMarkers;
    }
}
