package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

/** Lets tests see the markers and the info window adapter the Maps stand-in keeps. */
public final class GoogleMapTestAccess {

    public static List<Marker> getMarkers(GoogleMap map) {
        return map.getMarkers();
    }

    public static GoogleMap.InfoWindowAdapter getInfoWindowAdapter(GoogleMap map) {
        return map.getInfoWindowAdapter();
    }
}
